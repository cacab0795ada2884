/*
 * Stand-in for the toast helper of an outside utility library that is not served.
 */
package cn.a.a.a.a;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
