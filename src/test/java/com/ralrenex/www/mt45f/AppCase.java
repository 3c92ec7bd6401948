/*
 * Robolectric base class for the app's screen tests. The @Before method nulls the singletons by
 * reflection so nothing carries over between tests. It registers BleService's binder for
 * bindService, grants the scan and connect permissions and turns the adapter on. The helpers drive
 * the paused main looper, build activities, follow the intent a screen started and read views.
 * openTabs chains them from the start screen to TabbarActivity.
 */
package com.ralrenex.www.mt45f;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrenex.www.mt45f.controller.MainActivity;
import com.ralrenex.www.mt45f.controller.TabbarActivity;
import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.model.SocketClient;
import com.ralrenex.www.mt45f.model.WKStateModel;
import com.ralrenex.www.mt45f.tools.BleService;
import com.ralrenex.www.mt45f.tools.BluetoothLETool;
import com.ralrenex.www.mt45f.tools.ExitApplication;
import com.ralrenex.www.mt45f.tools.LeProxy;
import com.ralrenex.www.mt45f.tools.UserInfoPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app as Android runs it: a fresh process (no object of an earlier test), its BLE service
 * bound, permissions granted, Bluetooth on, and each screen built from the intent that started it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void newProcess() throws Exception {
        // Fields are cleared by name, so renaming one of them makes every test fail with
        // NoSuchFieldException.
        clear(BluetoothLETool.class, "mBlueToothClient");
        clear(LeProxy.class, "sInstance");
        clear(Protocol.class, "sInstance");
        clear(WKStateModel.class, "sInstance");
        clear(ExitApplication.class, "sInstance");
        clear(UserInfoPreferences.class, "sInstance");
        clear(SocketClient.class, "socketClient");
        clear(SocketClient.class, "socketTcp");
        // Clearing this also drops receivers registered by an earlier test's screens, so they
        // cannot catch this test's broadcasts.
        clear(LocalBroadcastManager.class, "mInstance");
        Application app = RuntimeEnvironment.getApplication();
        // Without a registered binder, MainActivity's bindService would never connect to
        // BleService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With the adapter on, MainActivity does not start ACTION_REQUEST_ENABLE, which would
        // otherwise be the first started intent and make next fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Works only on static fields, because the target passed to set is null.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        // Runs every task due now on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock, running delayed messages such as MainActivity's one-second
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's own threads (timers, Tiny) run, then what they posted to the main thread. */
    static void waitFor(long millis) throws InterruptedException {
        // A real sleep, because other threads do not follow the looper clock.
        Thread.sleep(millis);
        idle();
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** The screen that from started, built from its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call returns the following one
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void clickRow(ListView list, int position) {
        // Builds the row view and passes the position as the id as well, which MainActivity
        // ignores.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int imageOf(Activity activity, int id) {
        // The resource id the drawable was created from, to compare against R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** From the start screen: the cooler found, tapped, and its first frame shown on the tabs. */
    static TabbarActivity openTabs(CoolerStandIn cooler) throws Exception {
        MainActivity main = start(MainActivity.class);
        cooler.advertise();
        // start already ran the first refresh with an empty list; advancing one second runs the
        // next refresh, so row 0 exists.
        idleFor(1000);
        clickRow(view(main, R.id.deviceList), 0);
        TabbarActivity tabs = next(main, TabbarActivity.class);
        cooler.sendStatus();
        idle();
        return tabs;
    }
}
