package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralrenex.www.mt45f.controller.MainActivity;
import com.ralrenex.www.mt45f.controller.TabbarActivity;
import com.ralrenex.www.mt45f.controller.WifiLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WifiLoginTest extends AppCase {

    /** Add a device by its address: length check, waiting dialog, reply, lost link, time-out, Back. */
    @Test
    public void addsADeviceByItsAddress() throws Exception {
        CoolerStandIn cooler = new CoolerStandIn("AA:BB:CC:DD:EE:FF", "MT45J");
        MainActivity main = start(MainActivity.class);
        view(main, R.id.addButton).performClick();
        WifiLoginActivity login = next(main, WifiLoginActivity.class);
        EditText address = view(login, R.id.wifiNameText);

        // Eleven characters, one short of the twelve hex digits of an address, so Done only shows
        // the textcheck toast.
        address.setText("AABBCCDDEEF");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.textcheck), ShadowToast.getTextOfLatestToast());
        view(login, R.id.connectButton).performClick();
        assertNull("Connect opens nothing for a rejected address", shadowOf(login).getNextStartedActivity());

        address.setText("aabbccddeeff");
        view(login, R.id.connectButton).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        idle();
        // One status frame goes out as 20, 20 and 12 byte notifications, which the app has to join
        // before it moves on.
        cooler.sendStatus();
        idle();
        next(login, TabbarActivity.class);

        address.setText("001122334455");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits past the attempt's timer, whose firing shows as the failure toast.
        waitFor(13000);
        assertEquals(login.getString(R.string.wifiConnectFailed), ShadowToast.getTextOfLatestToast());

        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        cooler.dropLink();
        idle();
        assertFalse("a lost link ends the wait", ShadowDialog.getLatestDialog().isShowing());
        waitFor(2000);
        address.setText("aabbccddeeff");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog retry = ShadowDialog.getLatestDialog();
        // The check falls 13000 ms after the first attempt, the span that gave the failure toast
        // above, but only 11000 ms after the retry, so a closed dialog here could only come from
        // the first attempt's timer.
        waitFor(11000);
        assertTrue("the first attempt's timer leaves the retry alone", retry.isShowing());
        cooler.sendStatus();
        idle();
        assertFalse(retry.isShowing());
        next(login, TabbarActivity.class);

        view(login, R.id.backButton).performClick();
        assertTrue(login.isFinishing());
    }

    /**
     * A link lost before any attempt is told, and an address that is no Bluetooth address ends the
     * wait at once, and a corrected one waits again.
     */
    @Test
    public void aLostLinkOrABadAddressEndsTheWait() throws Exception {
        CoolerStandIn cooler = new CoolerStandIn("AA:BB:CC:DD:EE:FF", "MT45J");
        MainActivity main = start(MainActivity.class);
        cooler.advertise();
        idleFor(1000);
        clickRow(view(main, R.id.deviceList), 0);
        WifiLoginActivity login = start(WifiLoginActivity.class);
        // The link accepted from the device list is dropped before any address is entered, and
        // that alone should show the failure toast.
        cooler.dropLink();
        idle();
        assertEquals(login.getString(R.string.wifiConnectFailed), ShadowToast.getTextOfLatestToast());

        EditText address = view(login, R.id.wifiNameText);
        // Twelve characters, but G is no hex digit; the dialog opens and closes on the next idle
        // without any timer wait.
        address.setText("A1B2C3D4E5FG");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog waiting = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(waiting.isShowing());

        address.setText("AABBCCDDEEFF");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        cooler.sendStatus();
        idle();
        assertFalse("the reply ends the wait and its timer", waiting.isShowing());
    }
}
