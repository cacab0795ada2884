/*
 * Runs a runnable on a view's next animation frame, a JellyBean-only API.
 */
package compat.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PostOnAnimationCompat {

	public static void post(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
