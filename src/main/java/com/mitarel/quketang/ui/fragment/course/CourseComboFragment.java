/*
 * Shows one course combo: its title, subtitle, original price and a single scrolling row of its
 * batches, where tapping a batch opens that batch's course page. initView binds the views from the
 * layout, and setupCombo then fills them from a Combo, so setupCombo must run after initView.
 * Batch data reaches the grid through a ComboBatchGridAdapter whose click handler hands the batch
 * id and title to the app engine.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Combo.ComboBatchGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Course.Combo;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.StringUtil;

public class CourseComboFragment extends BaseFragment {

    private TextView mComboTitle;
    private QuGridView mGridView;
    private TextView mShowBtn;
    private TextView mPrice;
    private TextView mDescription;


     @Override
    protected void initView(View view) {
        super.initView(view);
         mComboTitle = (TextView)view.findViewById(R.id.course_combo_title);
        mGridView = (QuGridView)view.findViewById(R.id.course_combo_grid_view);
         mPrice = (TextView)view.findViewById(R.id.course_combo_price);
         mShowBtn = (TextView)view.findViewById(R.id.course_combo_show_btn);
        mDescription = (TextView)view.findViewById(R.id.course_combo_desc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.course_description_layout);
    }


    public void setupCombo(Combo combo) {


        // Only the "canBuy" status changes the button text; any other status keeps the text from
        // the layout. A null comboStatus throws here, since equals is called on it.
        if ( combo.comboStatus.equals("canBuy") ) {
            mShowBtn.setText("购买系列课程");
        }



        mDescription.setText(combo.subTitle);
        mComboTitle.setText(combo.title);
        // The original price goes through StringUtil.stringByStripingTrailingDecimal with 2 as its
        // precision argument, and the yuan sign is put in front.
        mPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(combo.originPrice, 2));

        // One span laid out horizontally gives a single row of batch cards that scrolls sideways.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mGridView.setLayoutManager(staggeredGridLayoutManager);

        ComboBatchGridAdapter comboBatchGridAdapter = new ComboBatchGridAdapter(mContext, mActivity, R.layout.course_combo_item);
        // Each click casts the item back to ComboBatch and passes its id as "courseId" and its
        // title as "title" to the CoursePaperActivity plugin.
        comboBatchGridAdapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object item, int position) {

                ComboBatch batch = (ComboBatch)item;

                Bundle bundle = new Bundle();
                bundle.putInt("courseId", batch.id);
                bundle.putString("title", batch.title);
                mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
            }
        });

        mGridView.setAdapter(comboBatchGridAdapter);
        // The grid is cleared before pushData, so a repeated setupCombo call shows only this
        // combo's batches.
        mGridView.clear();
        mGridView.pushData(combo.batch);
    }
}
