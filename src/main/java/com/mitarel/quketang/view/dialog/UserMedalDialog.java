/*
 * Shows one medal in a title-less dialog. The constructor inflates the medal layout, sizes the
 * icon, loads the icon from its URL through the shared ImageLoader and fills in the two texts. The
 * static create is the only way to build one, and the caller still has to call show().
 */
package com.mitarel.quketang.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One medal: its icon (iconSize px square), title and description; a tap closes it.
 */
public class UserMedalDialog extends Dialog {

    private UserMedalDialog(ActionBarBaseActivity activity, String title, String about, String iconUrl, int iconSize) {
        super(activity);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_medal_dialog);
        setCanceledOnTouchOutside(true);

        ImageView icon = (ImageView) findViewById(R.id.user_medal_dialog_icon);
        // Replaces the layout's icon size with iconSize pixels on both sides, so 120 gives a
        // 120x120 icon whatever the XML says.
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        icon.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(iconUrl, icon, ImageUtil.getChallengeMedalOptions());
        ((TextView) findViewById(R.id.user_medal_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.user_medal_dialog_about)).setText(about);
        // A tap anywhere on the root layout also dismisses the dialog, on top of the outside
        // touches allowed above.
        findViewById(R.id.user_medal_dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static UserMedalDialog create(ActionBarBaseActivity activity, String title, String about, String iconUrl, int iconSize) {
        return new UserMedalDialog(activity, title, about, iconUrl, iconSize);
    }
}
