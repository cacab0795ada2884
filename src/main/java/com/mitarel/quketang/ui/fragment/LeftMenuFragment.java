/*
 * Provides a list fragment for a four-entry navigation menu. onCreate builds the MenuItems from
 * R.array.array_left_menu, pairing each index with a nav button id and an icon, and onViewCreated
 * installs the divider and the adapter. A row click goes through setSelection, which scrolls the
 * list, reports the row's nav button id to the optional listener and then marks the row selected
 * in the adapter.
 */
package com.mitarel.quketang.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitarel.quketang.R;

public class LeftMenuFragment extends ListFragment {

    public interface OnMenuItemSelectedListener {
        void menuItemSelected(int navButtonId);
    }

    /**
     * IMAGES and TITLE_MAPPING_RID are indexed in parallel with the string array. For example,
     * index 1 pairs the works icon with nav_homework_btn.
     */
    private static final int[] IMAGES = new int[]{R.drawable.qkt_menu_course_icon, R.drawable.qkt_menu_works_icon,
            R.drawable.qkt_menu_icon_video, R.drawable.qkt_menu_mine_icon};

    private static final int[] TITLE_MAPPING_RID = new int[]{R.id.nav_found_btn, R.id.nav_homework_btn,
            R.id.nav_video_btn, R.id.nav_me_btn};

    private OnMenuItemSelectedListener mMenuItemSelectedListener;
    private static final int SIZE_MENU_ITEM = 4;
    private MenuItem[] mItems = new MenuItem[SIZE_MENU_ITEM];

    private LeftMenuAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < SIZE_MENU_ITEM; i++) {
            // The string array needs at least SIZE_MENU_ITEM entries or this indexing throws. The
            // same IMAGES entry is passed for both icon arguments.
            MenuItem item = new MenuItem(getResources().getStringArray(R.array.array_left_menu)[i],
                    TITLE_MAPPING_RID[i], false,
                    IMAGES[i], IMAGES[i]);
            mItems[i] = item;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The click is routed through the overridden setSelection below, so a click and a
        // programmatic selection behave the same.
        setSelection(position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(new ColorDrawable(Color.parseColor("#d3ccc6")));
        getListView().setDividerHeight(1);
        // mAdapter is first assigned here, so setSelection must not be called before this
        // fragment's view is created.
        mAdapter = new LeftMenuAdapter(getActivity(), mItems);
        setListAdapter(mAdapter);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
        mMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mMenuItemSelectedListener != null) {
            // The listener receives the row's nav button id, not its position. For example,
            // position 3 gives R.id.nav_me_btn.
            mMenuItemSelectedListener.menuItemSelected(((MenuItem) getListAdapter().getItem(position)).resourceId);
        }
        // The highlight changes only after the listener has been notified.
        mAdapter.setSelected(position);
    }
}
