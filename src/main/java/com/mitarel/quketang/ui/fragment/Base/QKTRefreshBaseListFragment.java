/*
 * Runs a paged pull-to-refresh list. The refresh layout's delegate callbacks post the subclass's
 * request URL with a "start" offset, and the JSON reply is parsed into a ListResult. Its rows feed
 * a single-section adapter. A pull-down refresh asks for offset 0 and replaces the rows, while
 * loading more asks from the current row count and appends to them. The row list and the
 * no-more-data flag are shared between the network callback and the adapter. Subclasses supply the
 * URL, create and bind the content holders, and get header and footer rows only by overriding the
 * matching create methods.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.mitarel.listener.ResultCallback;
import com.mitarel.plugin.CHSectionListView.CHIndexPath;
import com.mitarel.plugin.CHSectionListView.CHSectionListBaseAdapter;
import com.mitarel.plugin.CHSectionListView.CHSectionListView;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.util.AppUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class QKTRefreshBaseListFragment<T, H extends RecyclerView.ViewHolder> extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * View types for the header and footer rows; content rows use a different value in the
     * adapter, so the view-type dispatch can tell all three apart.
     */
    private final int LIST_VIEW_HEADER_TYPE = 0x11;
    private final int LIST_VIEW_FOOTER_TYPE = 0x12;
    private final String LOG_TAG = "QKTRefreshListFragment";

    protected BGARefreshLayout mRefreshLayout;
    protected QKTListBaseAdapter mAdapter;
    /**
     * Backing rows for the adapter: replaced when the first page arrives and appended to by later
     * pages.
     */
    protected ArrayList<T> mList;
    private boolean mShowHeader = false;
    private boolean mShowFooter = false;

    protected int mEmptyIcon = R.drawable.qkt_list_empty_icon;
    protected String mEmptyText = "列表为空";
    /**
     * Set from each parsed response; while true, load-more requests are declined.
     */
    protected boolean mHasNoMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.qkt_refresh_list_layout);
        mList = new ArrayList<T>();

        // Header and footer rows exist only when the subclass overrides their create methods; the
        // adapter returns -1 as their type otherwise.
        mShowHeader = AppUtil.isMethodOverriden(this, "onCreateHeaderHolder", ViewGroup.class);
        mShowFooter = AppUtil.isMethodOverriden(this, "onCreateFooterHolder", ViewGroup.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View view) {
        // The adapter must exist before setIsRefreshing is called, so the list is set up before
        // the first refresh starts.
        mRefreshLayout = (BGARefreshLayout)view.findViewById(R.id.qkt_refresh_layout);
        initRefreshLayout(mRefreshLayout);
        initListView(view);

        mAdapter.setIsRefreshing(true);
        // Starts the first load; the layout calls back into onBGARefreshLayoutBeginRefreshing,
        // which requests offset 0.
        mRefreshLayout.beginRefreshing();
    }

    private void initListView(View view) {
        CHSectionListView listView = (CHSectionListView)view.findViewById(R.id.qkt_refresh_list_view);
        mAdapter = new QKTListBaseAdapter(mContext);
        listView.setAdapter(mAdapter);
    }

    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always starts at offset 0, so its response replaces mList instead of
        // appending.
        loadDataFromNet(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more; an empty list also declines it, leaving the first
        // page to a refresh.
        if (mHasNoMoreData || mList.size() == 0) {
            return false;
        }
        // The offset is the number of rows already held, e.g. 20 loaded rows request start=20.
        loadDataFromNet(mList.size());
        return true;
    }

    private void loadDataFromNet(final int start) {
        RequestUrl url = getRequestURL();
        // The offset is written into the params of the URL object returned by getRequestURL, as a
        // string.
        url.getParams().put("start", start + "");

        // Item class taken from the subclass's first type argument, used for generic JSON parsing
        final Class clazz = (Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        mActivity.ajaxPost(false, url, new ResultCallback() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                ListResult result = parseJson(json);
                if (result == null) {
                    // Fallback when parseJson gives null: Gson gets ListResult<item class> so the
                    // data entries are built as the subclass's item type.
                    ParameterizedTypeImpl type = new ParameterizedTypeImpl(ListResult.class, new Class[]{clazz});
                    result = mActivity.gson.fromJson(json, type);
                }

                if (result != null) {
                    // Compares against a page of 10: start 20 with total 25 gives 30 > 25, so no
                    // more loads; with total 30 it gives 30 > 30, false, so one more is allowed.
                    mHasNoMoreData = start + 10 > result.total;

                    if (start == 0) {
                        // A first page with null data keeps the previous rows but still reloads
                        // the adapter and ends the refresh.
                        if (result.data != null)
                            mList = result.data;
                        mAdapter.reloadData();
                        mRefreshLayout.endRefreshing();
                    } else {
                        // Later pages are appended, and only the new rows are inserted at the old
                        // end of the list. A page without data adds nothing.
                        int position = mList.size();
                        if (result.data != null) {
                            mList.addAll(result.data);
                            mAdapter.insertItems(new CHIndexPath(0, position), result.data.size());
                        }
                        mRefreshLayout.endLoadingMore();
                    }

                    onRequestSucceed(result);
                    mAdapter.setIsRefreshing(false);

                } else {
                    // Nothing could be parsed: both the refresh and the load-more indicators are
                    // ended, whichever was running.
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }
            }

            @Override
            public void error(String url, AjaxStatus status) {
                super.error(url, status);

                // Only the indicator that matches the failed request is ended, chosen by the
                // offset it asked for.
                if (start == 0)
                    mRefreshLayout.endRefreshing();
                else
                    mRefreshLayout.endLoadingMore();

                mAdapter.setIsRefreshing(false);
            }
        });
    }

    /**
     * Hook run after each parsed response, once the rows and adapter are updated and before the
     * refreshing flag is cleared; the default does nothing.
     */
    protected void onRequestSucceed(ListResult<T> result) {

    }

    protected void onRequestFailed(String errorStr) {

    }

    protected void setShowSeparator(boolean showSeparator) {
        this.mAdapter.setShowSeparator(showSeparator);
    }

    public void reloadData() {
        this.mAdapter.reloadData();
    }

    protected boolean shouldHighlightAtRow(int row) {
        return false;
    }

    /**
     * The default click handler only logs a warning.
     */
    protected void onItemClickAtRow(int row, T data) {
        Log.w(LOG_TAG, "Please override \"onItemClickAtRow\" method!");
    }

    abstract protected void onBindViewHolder(H holder, T data, int position);

    /**
     * Custom parsing hook; returning null, as this default does, makes the callback use Gson with
     * the subclass's item type.
     */
    protected ListResult<T> parseJson(String json){
        return null;
    }

    abstract protected RequestUrl getRequestURL();

    public void setEmptyIcon(int iconID){
        this.mEmptyIcon = iconID;
    }

    public void setEmptyText(String text){
        this.mEmptyText = text;
    }

    public void setRowSpacing(int spacing){
        this.mAdapter.setRowSpacing(spacing);
    }

    /**
     * Plain holder that wraps the default header and footer layouts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    abstract protected H onCreateViewHolder(ViewGroup parent);

    /**
     * Default header: an empty full-width, zero-height layout. The header row is only shown when a
     * subclass overrides this, per the check in onCreate.
     */
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent){
        RelativeLayout layout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        layout.setLayoutParams(params);
        return new ViewHolder(layout);
    }

    public void onBindListViewHeaderHolder(RecyclerView.ViewHolder holder){

    }

    /**
     * Default footer, built the same way as the default header and shown under the same override
     * rule.
     */
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parent){
        RelativeLayout layout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        layout.setLayoutParams(params);
        return new ViewHolder(layout);
    }

    public void onBindListViewFooterHolder(RecyclerView.ViewHolder holder){

    }

    /**
     * Maps one section onto mList: each row index is the list index, and the calls are forwarded
     * to the fragment's row-based hooks.
     */
    public class QKTListBaseAdapter extends CHSectionListBaseAdapter {

        /**
         * The single view type used for every content row.
         */
        private int QKT_ITEM_TYPE_CONTENT = 0x1b;

        QKTListBaseAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getFooterTypeOfSection(int section) {
            return mShowFooter ? LIST_VIEW_FOOTER_TYPE : -1;
        }

        @Override
        protected void onBindFooterHolder(RecyclerView.ViewHolder holder, int section) {
            onBindListViewFooterHolder(holder);
        }

        @Override
        protected int getHeaderTypeOfSection(int section) {
            return mShowHeader ? LIST_VIEW_HEADER_TYPE : -1;
        }

        @Override
        protected void onBindHeaderHolder(RecyclerView.ViewHolder holder, int section) {
           onBindListViewHeaderHolder(holder);
        }

        @Override
        protected int getItemViewType(CHIndexPath indexPath) {
            return QKT_ITEM_TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderWithViewType(ViewGroup parent, int viewType) {

           // Header and footer types get their own holders; any other type is a content row
           // created by the subclass.
           return viewType == LIST_VIEW_HEADER_TYPE ? onCreateHeaderHolder(parent) :
                   (viewType == LIST_VIEW_FOOTER_TYPE ? onCreateFooterHolder(parent) : QKTRefreshBaseListFragment.this.onCreateViewHolder(parent));
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, CHIndexPath indexPath) {
            // The holder is cast to H without a check; it was created by the subclass's
            // onCreateViewHolder for content rows.
            QKTRefreshBaseListFragment.this.onBindViewHolder((H)holder, mList.get(indexPath.getRow()), indexPath.getRow());
        }

        @Override
        protected boolean shouldHighlightAtIndexPath(CHIndexPath indexPath) {
            return QKTRefreshBaseListFragment.this.shouldHighlightAtRow(indexPath.getRow());
        }

        @Override
        protected void onItemClickAtIndexPath(CHIndexPath indexPath, View view) {
            QKTRefreshBaseListFragment.this.onItemClickAtRow(indexPath.getRow(), mList.get(indexPath.getRow()));
        }

        @Override
        protected int getSectionCount() {
            return 1;
        }

        @Override
        protected int getRowCountAtSection(int section) {
            // The row count is read from mList each time, so replacing the list in the callback
            // takes effect on the next reload.
            return mList.size();
        }

        @Override
        protected int getEmptyIcon() {
            return mEmptyIcon;
        }

        @Override
        protected String getEmptyText() {
            return mEmptyText;
        }
    }

    /**
     * Minimal ParameterizedType describing ListResult<item class>, so Gson knows the element type
     * of the data list.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {
        private final Class raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            // A null argument array becomes an empty one, so getActualTypeArguments never returns
            // null.
            this.args = args != null  ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            // The owner type is null because ListResult is used as a top-level type here.
            return null;
        }
    }
}
