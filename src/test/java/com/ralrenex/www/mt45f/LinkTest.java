/*
 * Checks what a dropped Bluetooth link does to the screens that are open, and the two-press Back
 * exit from the tab screen.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralrenex.www.mt45f.controller.AboutActivity;
import com.ralrenex.www.mt45f.controller.MainActivity;
import com.ralrenex.www.mt45f.controller.TabbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinkTest extends AppCase {

    /** A lost link closes the tab screens and lets Bluetooth go; Back twice exits. */
    @Test
    public void lostLinkClosesTheTabsAndBackTwiceExits() throws Exception {
        CoolerStandIn cooler = new CoolerStandIn("00:11:22:33:44:55", "MT45F");
        TabbarActivity tabs = openTabs(cooler);
        AboutActivity about = start(AboutActivity.class);
        // With the tabs and About screens open, the drop must toast R.string.Break, finish both
        // screens and close the GATT client.
        cooler.dropLink();
        idle();
        assertEquals(tabs.getString(R.string.Break), ShadowToast.getTextOfLatestToast());
        assertTrue(tabs.isFinishing());
        assertTrue(about.isFinishing());
        assertTrue(shadowOf(cooler.gatt).isClosed());

        MainActivity main = start(MainActivity.class);
        TabbarActivity again = start(TabbarActivity.class);
        // The first Back only toasts pressAgainExit; the second Back finishes the tabs screen and
        // also the MainActivity started before it.
        again.onBackPressed();
        assertEquals(again.getString(R.string.pressAgainExit), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
    }
}
