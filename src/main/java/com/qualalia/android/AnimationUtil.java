package com.qualalia.android;

import android.view.View;

/**
 * Small view animations.
 */
public class AnimationUtil {

    /** Hides a view: fades it out, or at once when animate is false. */
    public static void hide(final View view, boolean animate) {
        if (!animate) {
            view.setVisibility(View.GONE);
            return;
        }
        view.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
