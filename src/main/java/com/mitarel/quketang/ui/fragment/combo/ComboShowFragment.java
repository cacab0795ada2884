/*
 * Shows one combo as a page: title, learning dates, subtitle, an HTML description in a WebView,
 * its batches as a one-column list, and a bottom bar with the price and a pay button whose state
 * follows the combo status. The owner passes in the combo, target type, target id and page
 * position through setCombo before the view is built, and these four values are saved and restored
 * with the instance state. Pressing pay sends a user who is not logged in to the login screen.
 * Otherwise it asks Order/showOrder for an order and opens PayOrderCreateActivity. Any activity
 * result reloads the list from Combo/show and redraws the bottom bar from the entry at this page's
 * position.
 */
package com.mitarel.quketang.ui.fragment.combo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a.a.a.a.ToastUtil;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Combo.ComboShowBatchGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Combo;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.model.Course.ComboList;
import com.mitarel.quketang.model.Purchase.OrderResult;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.order.PayOrderCreateActivity;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.util.HashMap;

public class ComboShowFragment extends BaseFragment {

    public static final String TAG = "ComboShowFragment";
    /**
     * Request code used when checkAvailable starts PayOrderCreateActivity.
     */
    public static final int PAY_COMBO_REQUEST = 4;
    public static final int PAY_COMBO_SUCCESS = 5;

    private TextView mComboTitle;
    private TextView mComboDate;
    private TextView mComboSubTitle;
    private WebView mComboContent;
    private LinearLayout mComboBottomBar;
    private TextView mComboPayButton;
    private TextView mComboPrice;
    /**
     * Put into the saved state and into the comboData extra as a Serializable, and replaced by
     * initComboData on each activity result.
     */
    public Combo mCombo;
    private String mTargetType;
    /**
     * Id of the target the combo list was requested for. It is reused when reloading and sent as
     * the id extra when paying.
     */
    private int mTargetId;
    /**
     * Index of this combo in the list returned by Combo/show. initComboData picks the refreshed
     * combo by this index, so it must match the order the tab pager used.
     */
    private int mPosition;
    public QuGridView mCourseGridView;
    public int mCourseId;

    @Override
    protected void initView(View view) {
        super.initView(view);
        initComboView(view);
        // initGridViewData uses the views found in initComboView, so that call must come first.
        // setCombo (or onCreate, for a restored page) must also have run before the view is
        // built, because mCombo is read here without a null check.
        initGridViewData(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the combo status and bottom bar are refreshed
        // from the server whenever an activity returns here, including after paying.
        initComboData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.combo_fragment);
        // A page restored by the pager's manager gets its combo back from its saved state.
        if (savedInstanceState != null) {
            setCombo((Combo) savedInstanceState.getSerializable("combo"), savedInstanceState.getString("targetType"),
                    savedInstanceState.getInt("targetId"), savedInstanceState.getInt("position"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("combo", mCombo);
        outState.putString("targetType", mTargetType);
        outState.putInt("targetId", mTargetId);
        outState.putInt("position", mPosition);
    }

    private void initComboView(View view){
        mComboTitle = (TextView) view.findViewById(R.id.combo_title);
        mComboDate = (TextView) view.findViewById(R.id.combo_date);
        mComboSubTitle = (TextView) view.findViewById(R.id.combo_sub_title);
        mComboContent = (WebView) view.findViewById(R.id.combo_webview);
        mComboBottomBar = (LinearLayout) view.findViewById(R.id.combo_bottom_bar);
        mComboPrice = (TextView) view.findViewById(R.id.combo_student_price);
        mComboPayButton = (TextView) view.findViewById(R.id.combo_pay_btn);
        mComboPayButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Without a logged-in user the login screen opens and no order is checked.
                if (app.loginUser == null) {
                    LoginActivity.startForResult(mActivity);
                    return;
                }
                checkAvailable();
            }
        });
    }

    public void setCombo(Combo combo,String targetType,int targetId,int position){
        this.mCombo = combo;
        this.mTargetType = targetType;
        this.mTargetId = targetId;
        this.mPosition = position;
    }

    public void initGridViewData(View view){
        mComboTitle.setText(mCombo.title);
        // Times arrive in seconds and are scaled to milliseconds. The L suffix makes the product a
        // long, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms without int overflow. The
        // end date leaves out the year.
        mComboDate.setText("开课时间" + AppUtil.formatTime(mCombo.startLearningTime * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(mCombo.endLearningTime * 1000L, "MM月dd日"));
        mComboSubTitle.setText(mCombo.subTitle);
        // A null or empty subtitle hides its line instead of leaving a blank gap.
        if(mCombo.subTitle == null || mCombo.subTitle.equals("")){
            mComboSubTitle.setVisibility(View.GONE);
        }
        initWebView();
        mCourseGridView = (QuGridView) view.findViewById(R.id.combo_gridview);
        // A span count of one makes the staggered grid a single vertical column.
        StaggeredGridLayoutManager gridLayoutManager =new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mCourseGridView.setLayoutManager(gridLayoutManager);
        ComboShowBatchGridAdapter adapter = new ComboShowBatchGridAdapter(mContext,mActivity,R.layout.combo_batch_item);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object data, int position) {
                // Items are the ComboBatch objects pushed from mCombo.batch below, and each batch
                // id is sent as courseId.
                ComboBatch batch = (ComboBatch) data;
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", batch.id);
                bundle.putString("title",batch.title);
                mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
            }
        });
        mCourseGridView.setAdapter(adapter);
        mCourseGridView.pushData(mCombo.batch);
        // The height is fixed to what QuGridView reports after the batches are pushed, so this
        // line has to stay after pushData.
        mCourseGridView.getLayoutParams().height = mCourseGridView.getListHeight();
        initComboBottomBar();
    }

    private void initComboBottomBar() {
        // Every status other than canBuy disables the button and gives it the forbid-buy colour.
        if(!mCombo.comboStatus.equals("canBuy")){
            mComboPayButton.setEnabled(false);
            mComboPayButton.setBackground(ContextCompat.getDrawable(mContext, R.color.qu_course_forbid_buy));
        }
        String content = "";
        switch (mCombo.comboStatus){
            case "finished" :
                content = "已经结束";
                break;
            case "canBuy" :
                content = "立即购买";
                break;
            case "soldOut" :
                content = "人数已满";
                break;
            case "unstart" :
                content = "还未开放购买";
                break;
            // A bought combo hides the whole bar. content stays empty, so the hidden button's text
            // is cleared.
            case "bought" :
                mComboBottomBar.setVisibility(View.GONE);
                break;
            // An unknown status shows a generic cannot-buy text, and the button was already
            // disabled above.
            default :
                content = "无法购买";
                break;
        }
        mComboPayButton.setText(content);
        // The price text is the yen sign followed by the price passed through
        // StringUtil.stringByStripingTrailingDecimal with 2.
        mComboPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCombo.price, 2));
    }

    private void initWebView() {
        // JavaScript, DOM storage, database and app cache are all switched on before the
        // description is loaded.
        mComboContent.getSettings().setJavaScriptEnabled(true);
        mComboContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mComboContent.getSettings().setDomStorageEnabled(true);
        mComboContent.getSettings().setDatabaseEnabled(true);
        mComboContent.getSettings().setAppCacheEnabled(true);
        String about = mCombo.about;
        String html = ViewUtils.getWebviewAdaptableContent(about);
        // The about HTML is passed through ViewUtils before loading. It is loaded as it is, not as
        // a data URL, so a "#" or "%" in it is kept.
        mComboContent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // 设为透明
        mComboContent.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initComboData(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetType", mTargetType);
        params.put("targetId", String.valueOf(mTargetId));
        RequestUrl url = app.bindUrl("Combo/show", true);
        url.setParams(params);
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                ComboList result = app.gson.fromJson(json, new TypeToken<ComboList>(){}.getType());
                // If the reply or its list is missing, the previous mCombo and bar are left
                // unchanged.
                if(result == null || result.combos == null){
                    mActivity.longToast("加载课程系列信息出现错误！请尝试重新打开！");
                }else {
                    // Picks the entry at this page's position from the new list. Only the bottom
                    // bar is redrawn, so the title, dates and description keep the values from the
                    // first build.
                    mCombo = result.combos.get(mPosition);
                    initComboBottomBar();
                }
            }
        });
    }

    private void checkAvailable(){
        // mCombo is null when neither setCombo nor a restore supplied one, and the user is told to
        // try later.
        if (mCombo == null) {
            ToastUtil.show(mContext, "暂时无法加载系列信息，请稍候再试");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The order is requested for the combo itself, by its own id, not for the outer target.
        params.put("targetId", String.valueOf(mCombo.id));
        params.put("targetType", "combo");
        RequestUrl url = app.bindUrl("Order/showOrder", true);
        url.setParams(params);
        mActivity.ajaxPostByLoding(url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                OrderResult result = app.gson.fromJson(json, new TypeToken<OrderResult>(){}.getType());
                // A null parse result, as Gson gives for an empty reply, shows an error toast and
                // opens nothing.
                if (result == null) {
                    mActivity.longToast("发生未知错误，请重新打开APP！");
                } else {
                    Intent intent = new Intent(mContext, PayOrderCreateActivity.class);
                    intent.putExtra("targetId", mCombo.id);
                    intent.putExtra("targetType", "combo");
                    // id carries the outer target id, while targetId carries the combo id.
                    intent.putExtra("id", mTargetId);
                    intent.putExtra("comboData", mCombo);
                    intent.putExtra("order", result);
                    // The result comes back to onActivityResult, which reloads the combo status.
                    startActivityForResult(intent, PAY_COMBO_REQUEST);
                }
            }
        });
    }

}
