/*
 * Renders the left menu's rows from a MenuItem array, inflating one row layout per position. It
 * highlights only the position in mSelected, using that item's selected icon and the pressed
 * background color. setSelected changes the index and redraws the list.
 */
package com.mitarel.quketang.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.quketang.R;

public class LeftMenuAdapter extends ArrayAdapter<MenuItem> {

    private LayoutInflater mInflater;
    /**
     * Defaults to 0, so the first row is shown as selected before setSelected is ever called.
     */
    private int mSelected;

    public LeftMenuAdapter(Context context, MenuItem[] items) {
        // Passes -1 as the resource id because getView inflates its own layout and never uses the
        // ArrayAdapter default view.
        super(context, -1, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_left_menu, parent, false);
        }
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.id_item_icon);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.id_item_title);
        titleTextView.setText(getItem(position).title);
        iconImageView.setImageResource((getItem(position)).icon);
        // Every row is reset to the normal background first, because a recycled convertView may
        // still show the selected color from an earlier position.
        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.base_menu_bg_n));
        if (position == mSelected) {
            iconImageView.setImageResource((getItem(position)).iconSelected);
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.base_menu_bg_p));
        }
        return convertView;
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
}
