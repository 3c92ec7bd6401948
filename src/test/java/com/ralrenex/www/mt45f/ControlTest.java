/*
 * Drives the control page of TabbarActivity from both ends. CoolerStandIn fields are changed and
 * pushed with sendStatus, and the page's labels, images and selected states are read back; buttons
 * are clicked or touched, and the commands the cooler collects in settings are checked. Each test
 * calls openTabs first, then idle or waitFor between steps so queued work and timers run. Because
 * the page sends at most one command per 2 s, every further command is preceded by waitFor(2500).
 * The picture test also walks the permission, camera and gallery round trips through Robolectric's
 * record of started activities.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ralrenex.www.mt45f.controller.TabbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The control page, from the tabs screen connected to the cooler. */
public class ControlTest extends AppCase {
    /**
     * JUnit makes a new test instance for each test method, so each test starts from a fresh
     * cooler with this address and name.
     */
    private final CoolerStandIn cooler = new CoolerStandIn("00:11:22:33:44:55", "MT45F");

    /** The page shows the cooler's frames, in C and in F. */
    @Test
    public void showsTheCoolersState() throws Exception {
        TabbarActivity tabs = openTabs(cooler);
        assertEquals("4°C", text(tabs, R.id.tv_temp));
        assertEquals("3°C", text(tabs, R.id.tv_setTemp));
        assertEquals("12.6V", text(tabs, R.id.tv_voltage));
        assertEquals("COMPRESSOR ON", text(tabs, R.id.tv_comp));
        assertEquals("DOOR CLOSED", text(tabs, R.id.tv_door));
        assertEquals("ON", text(tabs, R.id.btn_power));
        // The unit, ring and selection views reflect the cooler's starting fields; the second half
        // checks that each one changes when those fields change.
        assertEquals(R.drawable.unit_c, imageOf(tabs, R.id.ima_setTempUnit));
        assertEquals(R.drawable.fullcircle, imageOf(tabs, R.id.ima_emptycycle));
        assertTrue(view(tabs, R.id.btn_batterylow).isSelected());
        assertTrue(view(tabs, R.id.brightm2).isSelected());

        // Every field below is changed at once and sent as one status frame, so a single idle must
        // update all the views together.
        cooler.temp = -5;
        cooler.celsius = false;
        cooler.doorOpen = true;
        cooler.compressor = false;
        cooler.power = false;
        cooler.voltage = 330;
        cooler.underVoltage = 3;
        cooler.brightness = 0;
        cooler.sendStatus();
        idle();
        // In Fahrenheit both temperatures are converted: -5 °C gives -5 × 9/5 + 32 = 23, and the
        // unchanged set point of 3 °C gives 37.4, shown as 37.
        assertEquals("23°F", text(tabs, R.id.tv_temp));
        assertEquals("37°F", text(tabs, R.id.tv_setTemp));
        assertEquals("AC", text(tabs, R.id.tv_voltage));
        assertEquals("COMPRESSOR OFF", text(tabs, R.id.tv_comp));
        assertEquals("DOOR OPENED", text(tabs, R.id.tv_door));
        assertEquals(R.drawable.door_opened, imageOf(tabs, R.id.ima_door));
        assertEquals("OFF", text(tabs, R.id.btn_power));
        assertEquals(R.drawable.unit_f, imageOf(tabs, R.id.PowerUnitImageView));
        assertEquals(R.drawable.fullcircle, imageOf(tabs, R.id.ima_fullcycle));
        assertTrue(view(tabs, R.id.btn_batteryhigh).isSelected());
        assertFalse(view(tabs, R.id.btn_batterylow).isSelected());
        assertTrue(view(tabs, R.id.brightlow).isSelected());
    }

    /** + and - (held too), the clamps, the beer preset and Send, one command per 2 s. */
    @Test
    public void setsTheTemperature() throws Exception {
        TabbarActivity tabs = openTabs(cooler);
        View minus = view(tabs, R.id.btn_minus);
        View add = view(tabs, R.id.btn_add);
        View send = view(tabs, R.id.btn_send);
        // The set point starts at 3, so eight presses of -, one step each, give -5; after edits
        // the label shows the bare number without a unit.
        for (int i = 0; i < 8; i++) {
            minus.performClick();
        }
        assertEquals("-5", text(tabs, R.id.tv_setTemp));
        send.performClick();
        idle();
        // One Send writes both units: -5 °C and its Fahrenheit value, 23.
        assertEquals(-5, cooler.setTemp);
        assertEquals(23, cooler.setTempF);
        // This second Send follows the first at once, inside the 2 s window, so settings still
        // holds only one command.
        send.performClick();
        idle();
        assertEquals("a second command within 2 s is dropped", 1, cooler.settings.size());

        // A press held for 1100 ms repeats -: from -5 the label must reach -8 or lower, which is
        // at least three repeated steps.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(1100);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue("held - repeats", Integer.parseInt(text(tabs, R.id.tv_setTemp)) <= -8);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(500);
        // ACTION_CANCEL must stop the repeat just as ACTION_UP does: the label read right after
        // the cancel must be unchanged 600 ms later.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        idle();
        String held = text(tabs, R.id.tv_setTemp);
        waitFor(600);
        assertEquals("a cancelled hold stops", held, text(tabs, R.id.tv_setTemp));
        // Twenty presses from about -8 would go far below -18, so the label stops at the lower
        // clamp.
        for (int i = 0; i < 20; i++) {
            minus.performClick();
        }
        assertEquals("-18", text(tabs, R.id.tv_setTemp));
        view(tabs, R.id.ima_beer).performClick();
        assertEquals("3", text(tabs, R.id.tv_setTemp));
        // The beer preset sets 3; ten presses from there would reach 13, but the label stops at
        // the upper clamp of 10.
        for (int i = 0; i < 10; i++) {
            add.performClick();
        }
        assertEquals("10", text(tabs, R.id.tv_setTemp));
        // More than 2 s have passed since the last accepted Send, so this one goes through and
        // sets 10.
        waitFor(2500);
        send.performClick();
        idle();
        assertEquals(10, cooler.setTemp);

        // Switching the cooler to Fahrenheit shows the set point of 10 °C as 50 °F.
        cooler.celsius = false;
        cooler.sendStatus();
        idle();
        assertEquals("50°F", text(tabs, R.id.tv_setTemp));
        // Sixty presses from 50 hit the Fahrenheit lower clamp of 0, and the beer preset in
        // Fahrenheit is 37.
        for (int i = 0; i < 60; i++) {
            minus.performClick();
        }
        assertEquals("0", text(tabs, R.id.tv_setTemp));
        view(tabs, R.id.ima_beer).performClick();
        assertEquals("37", text(tabs, R.id.tv_setTemp));
        waitFor(2500);
        // This Send fills both fields: setTempF is 37, and setTemp is 3, the nearest whole degree
        // to 37 °F (2.8 °C).
        send.performClick();
        idle();
        assertEquals(37, cooler.setTempF);
        assertEquals(3, cooler.setTemp);
    }

    /** Power, battery protection, brightness and the unit, each sent and shown. */
    @Test
    public void sendsEachSetting() throws Exception {
        TabbarActivity tabs = openTabs(cooler);
        // Power starts on, so one click sends off, and the button label follows.
        view(tabs, R.id.btn_power).performClick();
        idle();
        assertFalse(cooler.power);
        assertEquals("OFF", text(tabs, R.id.btn_power));

        // Each later setting waits 2.5 s so that the 2 s limit on commands does not drop it.
        waitFor(2500);
        view(tabs, R.id.btn_batteryhigh).performClick();
        idle();
        assertEquals(3, cooler.underVoltage);
        assertTrue(view(tabs, R.id.btn_batteryhigh).isSelected());
        assertFalse(view(tabs, R.id.btn_batterylow).isSelected());

        waitFor(2500);
        view(tabs, R.id.btn_brighthi).performClick();
        idle();
        assertEquals(3, cooler.brightness);
        assertTrue(view(tabs, R.id.btn_brighthi).isSelected());

        waitFor(2500);
        // lin_full switches the unit to Fahrenheit and lin_empty switches it back; the cooler's 4
        // °C reading becomes 39.2 °F, shown as 39.
        view(tabs, R.id.lin_full).performClick();
        idle();
        assertFalse(cooler.celsius);
        assertEquals("39°F", text(tabs, R.id.tv_temp));
        assertEquals(R.drawable.unit_f, imageOf(tabs, R.id.ima_setTempUnit));

        waitFor(2500);
        view(tabs, R.id.lin_empty).performClick();
        idle();
        assertTrue(cooler.celsius);
        assertEquals("4°C", text(tabs, R.id.tv_temp));
        // Five clicks, each 2.5 s apart, give exactly five commands: none was dropped and none was
        // sent twice.
        assertEquals(5, cooler.settings.size());
    }

    /** The background sheet: take a photo, choose one, reset, cancel; permissions first. */
    @Test
    public void setsTheBackgroundPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabbarActivity tabs = openTabs(cooler);
        View background = view(tabs, R.id.lin_background);

        // CAMERA is granted up front, yet the page still starts a permission request whose first
        // name is CAMERA; the test answers it by granting every name asked.
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openSheet(background, R.id.photograph);
        Intent ask = shadowOf(tabs).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(tabs.getApplication()).grantPermissions(asked);
        // The reply carries two results of 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(tabs).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        Intent camera = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes a picture there
        // itself and returns RESULT_OK with no data, as a camera app does when given an output
        // file.
        File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        copy(tabs.getResources().openRawResource(R.drawable.engelmt60jred), new FileOutputStream(photo));
        shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
        // The new background must be a bitmap 96 pixels wide, built from the file just written.
        assertEquals(96, backgroundOnceSet(background).getWidth());

        openSheet(background, R.id.photo);
        Intent gallery = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The gallery result is a content URI whose stream the ShadowContentResolver serves from
        // the beer drawable.
        shadowOf(tabs.getContentResolver()).registerInputStream(picture, tabs.getResources().openRawResource(R.drawable.beer));
        long before = photo.length();
        shadowOf(tabs).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(48, backgroundOnceSet(background).getWidth());
        // The camera's output file changes length, so the gallery picture is saved over that same
        // file.
        assertTrue("the chosen picture is saved", photo.length() != before);

        openSheet(background, R.id.resetConfig);
        assertEquals(R.drawable.blank, shadowOf(((BitmapDrawable) background.getBackground()).getBitmap()).getCreatedFromResId());

        // Cancel only dismisses the sheet; openSheet returns it so its state can be checked.
        Dialog sheet = openSheet(background, R.id.cancel);
        assertFalse(sheet.isShowing());
    }

    /**
     * Clicks the background to open the action sheet, fails unless a dialog is showing, clicks the
     * given entry in it, and returns the sheet so callers can check that it was dismissed.
     */
    private static Dialog openSheet(View background, int entry) {
        background.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(entry).performClick();
        idle();
        return sheet;
    }

    /** Waits for Tiny to call back with the new background. */
    private static Bitmap backgroundOnceSet(View background) throws InterruptedException {
        // Compares by identity: it polls every 50 ms, up to 100 times (about 5 s), until the
        // background object is replaced. After that it casts and reads whatever background is set,
        // so a missing callback surfaces in the caller's width check.
        Drawable old = background.getBackground();
        for (int i = 0; i < 100 && background.getBackground() == old; i++) {
            waitFor(50);
        }
        return ((BitmapDrawable) background.getBackground()).getBitmap();
    }

    /**
     * Copies in 4096-byte chunks and closes both streams, so the whole picture is on disk before
     * the camera result is delivered.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
