/*
 * Opens each About screen with AppCase.start, clicks its back view and checks that the screen is
 * finishing.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrenex.www.mt45f.controller.AboutActivity;
import com.ralrenex.www.mt45f.controller.AboutDeviceAcitivity;

import org.junit.Test;

public class AboutTest extends AppCase {

    /** About and About device open, and Back closes them. */
    @Test
    public void aboutScreensCloseOnBack() {
        // The same check runs for both screens in turn, each on a freshly built activity.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(AboutActivity.class, AboutDeviceAcitivity.class)) {
            Activity about = start(screen);
            view(about, R.id.backView).performClick();
            assertTrue(about.isFinishing());
        }
    }
}
