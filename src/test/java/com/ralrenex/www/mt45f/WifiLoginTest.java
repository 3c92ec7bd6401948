package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    /** Job 2: add a device by its address: length check, waiting dialog, reply, time-out, Back. */
    @Test
    public void addsADeviceByItsAddress() throws Exception {
        CoolerStandIn cooler = new CoolerStandIn("AA:BB:CC:DD:EE:FF", "MT45J");
        MainActivity main = start(MainActivity.class);
        view(main, R.id.addButton).performClick();
        WifiLoginActivity login = next(main, WifiLoginActivity.class);
        EditText address = view(login, R.id.wifiNameText);

        address.setText("AABBCCDDEEF");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.textcheck), ShadowToast.getTextOfLatestToast());

        address.setText("aabbccddeeff");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        idle();
        cooler.sendStatus();
        idle();
        next(login, TabbarActivity.class);

        address.setText("001122334455");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(13000);
        assertEquals(login.getString(R.string.wifiConnectFailed), ShadowToast.getTextOfLatestToast());

        view(login, R.id.backButton).performClick();
        assertTrue(login.isFinishing());
    }

    /** An address that is no Bluetooth address ends the wait at once, and a corrected one waits again. */
    @Test
    public void aBadAddressEndsTheWait() throws Exception {
        start(MainActivity.class);
        WifiLoginActivity login = start(WifiLoginActivity.class);
        EditText address = view(login, R.id.wifiNameText);
        address.setText("A1B2C3D4E5FG");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog waiting = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(waiting.isShowing());

        address.setText("A1B2C3D4E5F6");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
