/*
 * Reads assets/city.txt into one word array per non-blank line and lists either the first word of
 * every line (the provinces) or the remaining words of one line (that province's cities). Tapping
 * a province starts a new ProfileActivity with the CITY tag, the province as title and its list
 * position as the area index, then closes this one. Tapping a city posts it to the profile setting
 * and, once the post succeeds, stores it on the logged-in user and closes the page.
 */
package com.mitarel.quketang.adapter.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.ui.user.ProfileActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The provinces (tag PROVINCE) or the cities of one province (tag CITY, the province's line in
 * assets/city.txt as the area index). A province opens its cities in place of this page; a city
 * is saved as the user's city.
 */
public class CityListAdapter extends ListBaseAdapter<String> {

    /** One line per province: the province, then its cities, separated by spaces. */
    public static final String AREA_FILE = "city.txt";

    private final ProfileActivity mActivity;
    private final String mTagId;

    /**
     * areaIndex is read only for the CITY tag and must parse as an int within the number of
     * non-blank lines, or the constructor throws.
     */
    public CityListAdapter(Context context, int resource, ProfileActivity activity, String tagId, String areaIndex) {
        super(context, resource);
        mActivity = activity;
        mTagId = tagId;

        ArrayList<String> names = new ArrayList<String>();
        // The whole file is read again on every construction.
        ArrayList<String[]> areas = readAreas(context);
        if (ProfileActivity.CITY.equals(tagId)) {
            // Example: areaIndex "2" picks the third non-blank line; its word 0 is the province
            // itself, so the cities start at word 1.
            String[] area = areas.get(Integer.parseInt(areaIndex));
            for (int i = 1; i < area.length; i++) {
                names.add(area[i]);
            }
        } else {
            for (String[] area : areas) {
                // A province's list position equals its line's index among non-blank lines, which
                // is the number passed on as the area index.
                names.add(area[0]);
            }
        }
        addItems(names);
    }

    private static ArrayList<String[]> readAreas(Context context) {
        ArrayList<String[]> areas = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AREA_FILE), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are skipped, so indices count non-blank lines only; words are split
                // on runs of whitespace.
                if (line.trim().length() > 0) {
                    areas.add(line.trim().split("\\s+"));
                }
            }
            reader.close();
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so the adapter cannot be built without the
            // file.
            throw new IllegalStateException("can't read " + AREA_FILE, e);
        }
        return areas;
    }

    @Override
    public void addItems(ArrayList<String> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.profile_info_city_name);
        name.setText(mList.get(position));
        // A recycled view still carries the listener of its previous row, so the listener is set
        // again on every call with this row's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProfileActivity.CITY.equals(mTagId)) {
                    saveCity(mList.get(position));
                } else {
                    Intent intent = new Intent(mActivity, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.TAG_ID, ProfileActivity.CITY);
                    intent.putExtra(ProfileActivity.TITLE, mList.get(position));
                    // Passed as a string because the next page's constructor parses it with
                    // Integer.parseInt.
                    intent.putExtra(ProfileActivity.AREA_INDEX_KEY, String.valueOf(position));
                    mActivity.startActivity(intent);
                    // The province page closes, so the city page takes its place instead of
                    // stacking above it.
                    mActivity.finish();
                }
            }
        });
        return convertView;
    }

    private void saveCity(final String city) {
        RequestUrl url = mActivity.app.bindUrl("My/settingProfile", true);
        url.getParams().put(ProfileActivity.CITY, city);
        mActivity.ajaxPostByLoding(url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                // The local user's city changes only after the server accepts the post; a failed
                // post never reaches this method.
                mActivity.app.loginUser.city = city;
                mActivity.longToast("保存成功");
                mActivity.setResult(200);
                mActivity.finish();
            }
        });
    }
}
