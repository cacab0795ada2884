package compat.view;

import android.os.Build;
import android.view.View;

/**
 * Posts a runnable for the next animation frame; before API level 16 (JellyBean)
 * it falls back to a 16 ms delayed post.
 */
public class PostCompat {

	public static void postFrame(View v, Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			PostOnAnimationCompat.post(v, r);
		} else {
			v.postDelayed(r, 16);
		}
	}
}
