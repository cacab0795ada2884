/*
 * Shows error messages as list rows, one per item, with each row's button given a single shared
 * click listener. Items are copied once from the constructor's array. Each row is stretched to the
 * parent list's current height.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.mitarel.quketang.R;

import java.util.ArrayList;

public class ErrorAdapter<T> extends ListBaseAdapter<T> {

    private Context mContext;
    private String mErrorText;
    private View.OnClickListener mOnClickListener;

    public ErrorAdapter(Context context, T[] items, int resource, View.OnClickListener listener) {
        super(context, resource);

        mContext = context;

        // A null array throws here; otherwise each element is appended to the inherited mList.
        for (T object : items) {
            mList.add(object);
        }

        mOnClickListener = listener;
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void addItems(ArrayList dataList) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(mResource, null);

        TextView errorView = (TextView) convertView.findViewById(R.id.list_error_text);
        Button errorButton = (Button) convertView.findViewById(R.id.list_error_btn);

        // Each item is cast to String, so a non-String element throws ClassCastException.
        errorView.setText((String) mList.get(position));

        // With a null listener, a recycled row keeps whatever button listener it already had.
        if (mOnClickListener != null) {
            errorButton.setOnClickListener(mOnClickListener);
        }

        // The error item fills the whole list
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The parent's current height in pixels, which is 0 if the list has not been laid out yet.
        params.height = parent.getHeight();
        convertView.setLayoutParams(params);

        return convertView;
    }
}
