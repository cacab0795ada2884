package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The forms' action button; setActionMode(true) makes it ready for the next action again once a
 * request has finished.
 */
public class ButtonWidget extends Button {
    public ButtonWidget(Context context) {
        super(context);
    }

    public ButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionMode(boolean actionMode) {
        setEnabled(actionMode);
    }
}
