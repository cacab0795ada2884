package com.mitarel.quketang.ui.common;

import android.content.Intent;

import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * The login screen: it shows LoginFragment and answers LOGIN_RESULT (1003) to LOGIN_REQUEST
 * (1001) when the user has logged in.
 */
public class LoginActivity extends QKTFragmentPageActivity {
    public static final int LOGIN_REQUEST = 1001;
    public static final int LOGIN_RESULT = 1003;

    public static void startForResult(ActionBarBaseActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class).putExtra(FRAGMENT, "LoginFragment");
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }
}
