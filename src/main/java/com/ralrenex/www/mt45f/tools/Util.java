/*
 * Small UI helpers: a short toast from a string resource, and a blink animation.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

public class Util {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the view blink until its animation is cleared.
     */
    public static void setAnimation(View view) {
        // Fades from full opacity to 20% over 500 ms and back, so each blink cycle lasts one
        // second and repeats until the animation is cleared.
        Animation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }
}
