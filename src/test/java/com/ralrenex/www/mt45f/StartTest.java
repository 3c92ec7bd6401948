/*
 * Covers the start screen: devices found by the scan are listed in MainActivity's list, and
 * tapping one opens TabbarActivity connected to that device. DatabaseWifiName keeps the user-given
 * names shown in the list; the list test saves a name first, so that row shows the saved name in
 * place of the advertised one.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrenex.www.mt45f.controller.MainActivity;
import com.ralrenex.www.mt45f.controller.TabbarActivity;
import com.ralrenex.www.mt45f.tools.BluetoothLETool;
import com.ralrenex.www.mt45f.tools.DatabaseWifiName;

import org.junit.Test;

public class StartTest extends AppCase {

    /** Coolers found by the scan are listed once each, with picture and saved name. */
    @Test
    public void listsCoolersAndConnectsTheTappedOne() throws Exception {
        MainActivity main = start(MainActivity.class);
        new DatabaseWifiName(main, "ble").Open().addWifiName("Boat fridge", "00:11:22:33:44:55");
        CoolerStandIn boat = new CoolerStandIn("00:11:22:33:44:55", "MT45F-0001");
        CoolerStandIn combi = new CoolerStandIn("00:11:22:33:44:66", "MT60J-COMBI");
        // These two devices are created but never advertise, so they must not appear among the
        // rows.
        new CoolerStandIn("00:11:22:33:44:77", "Speaker");
        new CoolerStandIn("00:11:22:33:44:88", null);
        boat.advertise();
        combi.advertise();
        // boat advertises twice but must be listed once, so the list has two rows.
        boat.advertise();
        idleFor(1000);

        ListView list = view(main, R.id.deviceList);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Boat fridge", "00:11:22:33:44:55", R.drawable.engeldevice);
        assertRow(list, 1, "MT60J-COMBI", "00:11:22:33:44:66", R.drawable.engelmt60jblack);

        // Tapping the second row must connect combi's GATT and open the tabs. The connect state is
        // then true only for combi's address, and combi's status reaches the tabs screen.
        clickRow(list, 1);
        TabbarActivity tabs = next(main, TabbarActivity.class);
        assertNotNull(combi.gatt);
        BluetoothLETool btle = BluetoothLETool.getsInstance(main);
        btle.setBleConnectState(true);
        assertFalse("another device's state", btle.getBleConnectState("00:11:22:33:44:55"));
        assertTrue(btle.getBleConnectState("00:11:22:33:44:66"));
        combi.temp = -5;
        combi.sendStatus();
        idle();
        assertEquals("-5°C", ((TextView) view(tabs, R.id.tv_temp)).getText().toString());
    }

    /** The saved names: a known address is renamed, and only the two newest addresses are kept. */
    @Test
    public void keepsTheNamesOfTheLastTwoDevices() {
        DatabaseWifiName names = new DatabaseWifiName(start(MainActivity.class), "ble").Open();
        names.addWifiName("Boat", "00:11:22:33:44:55");
        names.addWifiName("Car", "00:11:22:33:44:66");
        // Adding an existing address renames it in place. Adding a third address then drops the 55
        // address even though it was renamed last, so renaming does not make an entry newer.
        names.addWifiName("Camper", "00:11:22:33:44:55");
        assertEquals("Camper", names.queryName("00:11:22:33:44:55"));
        names.addWifiName("Shed", "00:11:22:33:44:77");
        assertEquals(null, names.queryName("00:11:22:33:44:55"));
        assertEquals("Car", names.queryName("00:11:22:33:44:66"));
        assertEquals("Shed", names.queryName("00:11:22:33:44:77"));
        names.close();
    }

    private static void assertRow(ListView list, int position, String name, String mac, int picture) {
        // A null convertView makes the adapter build a fresh row for the position.
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.SSIDText)).getText().toString());
        assertEquals(mac, ((TextView) row.findViewById(R.id.BSSIDText)).getText().toString());
        assertEquals(picture, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }
}
