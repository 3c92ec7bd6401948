/*
 * Covers the settings page of TabbarActivity, and KeyboardDialog on its own. The buzzer switch
 * sends one command for each accepted change. When the cooler's status frame carries a non-zero
 * password, the switch first opens KeyboardDialog, and only a matching PIN lets the command
 * through. The dialog test records each dismiss string in a list to check what every way of
 * closing reports.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.ralrenex.www.mt45f.controller.AboutActivity;
import com.ralrenex.www.mt45f.controller.AboutDeviceAcitivity;
import com.ralrenex.www.mt45f.controller.TabbarActivity;
import com.ralrenex.www.mt45f.controller.TroubleShotActivity;
import com.ralrenex.www.mt45f.tools.KeyboardDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppCase {

    /** The buzzer, with the device's PIN when its frame has one, and the page's entries. */
    @Test
    public void switchesTheBuzzerAndOpensTheEntries() throws Exception {
        CoolerStandIn cooler = new CoolerStandIn("00:11:22:33:44:55", "MT45F");
        TabbarActivity tabs = openTabs(cooler);
        view(tabs, R.id.settingButton).performClick();
        idle();
        assertEquals(tabs.getString(R.string.BuzzerOn), text(tabs, R.id.btn_buzzer));
        // With password 0 in the frame, the click sends the command directly, without a PIN
        // dialog.
        view(tabs, R.id.btn_buzzer).performClick();
        idle();
        assertFalse(cooler.buzzer);
        assertEquals(tabs.getString(R.string.BuzzerOff), text(tabs, R.id.btn_buzzer));

        // Once a frame with password 1234 arrives, each click opens the PIN dialog. Four wrong
        // digits toast pwdError, and the close icon sends nothing, so settings stays at one
        // command.
        cooler.password = 1234;
        cooler.sendStatus();
        idle();
        view(tabs, R.id.btn_buzzer).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.p)).setText("4321");
        idle();
        assertEquals(tabs.getString(R.string.pwdError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cooler.settings.size());
        view(tabs, R.id.btn_buzzer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_key).performClick();
        idle();
        assertEquals(1, cooler.settings.size());
        view(tabs, R.id.btn_buzzer).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.p)).setText("1234");
        idle();
        assertTrue(cooler.buzzer);
        assertEquals(tabs.getString(R.string.BuzzerOn), text(tabs, R.id.btn_buzzer));

        // Each entry on the page starts its own activity, checked in turn by next.
        view(tabs, R.id.tv_trouble).performClick();
        next(tabs, TroubleShotActivity.class);
        view(tabs, R.id.tv_about).performClick();
        next(tabs, AboutActivity.class);
        view(tabs, R.id.tv_aboutDevice).performClick();
        next(tabs, AboutDeviceAcitivity.class);
    }

    /** It opens wide enough for Clear and 4 digits. A full PIN closes with the text; Clear empties; close, Back and 20 s idle close with "10000". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyboardDialogClosesWithThePinOrWithoutOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> closes = new ArrayList<>();
        KeyboardDialog dialog = show(activity, closes);
        EditText pin = dialog.findViewById(R.id.p);
        Button clear = dialog.findViewById(R.id.btn);
        // A layout check in native graphics mode: the Clear label's measured width fits inside the
        // button's padding, and four zeros fit in the PIN field.
        assertTrue(clear.getPaint().measureText(clear.getText().toString())
                <= clear.getWidth() - clear.getTotalPaddingLeft() - clear.getTotalPaddingRight());
        assertTrue(pin.getPaint().measureText("0000") <= pin.getWidth());
        pin.setText("12");
        clear.performClick();
        assertEquals("", pin.getText().toString());
        // Five digits close the dialog at once, reporting only the first four, 9876.
        pin.setText("98765");
        assertEquals("[9876]", closes.toString());
        assertFalse(dialog.isShowing());

        // The close icon, Back, and 22.5 s untouched (past the 20 s limit) each close a new dialog
        // with 10000, so closes ends with three of them.
        show(activity, closes).findViewById(R.id.iv_close_key).performClick();
        show(activity, closes).onBackPressed();
        KeyboardDialog idleDialog = show(activity, closes);
        waitFor(22500);
        assertFalse(idleDialog.isShowing());
        assertEquals("[9876, 10000, 10000, 10000]", closes.toString());
    }

    /**
     * Creates and shows a new dialog whose dismiss callback appends the reported string; 1, 1234
     * and the activity are passed as the listener's other arguments.
     */
    private static KeyboardDialog show(Activity activity, final List<String> closes) {
        KeyboardDialog dialog = new KeyboardDialog(activity);
        dialog.setOnDialogDismissListener(new KeyboardDialog.DialogCancelInterface() {
            @Override
            public void dismiss(String string, int dataInt, int datapassword) {
                closes.add(string);
            }
        }, 1, 1234, activity);
        dialog.show();
        idle();
        return dialog;
    }
}
