/*
 * Start screen that scans for coolers over Bluetooth LE and lists them. onCreate binds BleService
 * through btle.mConnection, opens the name database and attaches the list adapter. onResume starts
 * the scan and a one-second refresh loop on handler, and onPause stops both under the same canScan
 * check. Each refresh swaps in the saved names. A tap stores the shown name for that address,
 * connects and opens TabbarActivity. onDestroy unbinds and closes the database that refreshList
 * and onItemClick depend on.
 */
package com.ralrenex.www.mt45f.controller;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.WifiAdapter;
import com.ralrenex.www.mt45f.tools.BleService;
import com.ralrenex.www.mt45f.tools.BluetoothLETool;
import com.ralrenex.www.mt45f.tools.DatabaseWifiName;
import com.ralrenex.www.mt45f.tools.ExitApplication;
import com.ralrenex.www.mt45f.tools.Util;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Start screen: binds the BLE service, lists the coolers the scan finds with their saved names;
 * a tapped one is remembered, connected and opens TabbarActivity.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * From Android 12 (S), scanning and connecting also need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
     * before that only fine location is asked for. hasPermissions requires every entry.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The message code for the refresh loop; onPause removes pending messages by this code.
     */
    private static final int REFRESH_LIST = 1;
    private BluetoothLETool btle;
    private DatabaseWifiName databaseWifiName;
    private WifiAdapter wifiAdapter;
    /**
     * Replaced with btle's list on every refresh; onItemClick indexes it by row position, so it
     * must stay the list last given to the adapter.
     */
    private List<Map<String, Object>> deviceList = new ArrayList<>();

    /**
     * Refreshes the list every second while the scan runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LIST) {
                refreshList();
                // Re-posting itself keeps the loop going until onPause removes the message.
                sendEmptyMessageDelayed(REFRESH_LIST, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ExitApplication.getInstance().addActivity(this);
        btle = BluetoothLETool.getsInstance(this);
        bindService(new Intent(this, BleService.class), btle.mConnection, Context.BIND_AUTO_CREATE);
        Tiny.getInstance().init(getApplication());
        databaseWifiName = new DatabaseWifiName(this, "ble").Open();

        ListView listView = findViewById(R.id.deviceList);
        wifiAdapter = new WifiAdapter(this, deviceList);
        listView.setAdapter(wifiAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.addButton).setOnClickListener(this);

        // There is no result callback here, so a grant takes effect at the next onResume, where
        // canScan is checked again.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        // With no adapter only a toast is shown; with one that is off, the system dialog asks to
        // turn it on.
        if (btle.isAdapterNull()) {
            Util.showToast(this, R.string.noBluetooth);
        } else if (!btle.isBLEOpen()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canScan()) {
            btle.scanLeDevice(true);
            handler.sendEmptyMessage(REFRESH_LIST);
        }
    }

    @Override
    protected void onPause() {
        // The pending refresh is dropped first, so no list update runs after the scan stops.
        handler.removeMessages(REFRESH_LIST);
        if (canScan()) {
            btle.scanLeDevice(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinding must use the same connection object that was passed to bindService in
        // onCreate.
        unbindService(btle.mConnection);
        databaseWifiName.close();
        super.onDestroy();
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean canScan() {
        return hasPermissions() && !btle.isAdapterNull();
    }

    /**
     * Shows each found device under the name saved for its address, or else its advertised name.
     */
    private void refreshList() {
        // Each map is changed in place: the advertised name is kept under wifiNameOri, and
        // wifiName is overwritten only when a saved name exists. For example, advertised "MT45F"
        // with saved "Kitchen" gives wifiName "Kitchen" and wifiNameOri "MT45F".
        deviceList = btle.getDeviceList();
        for (Map<String, Object> device : deviceList) {
            String savedName = databaseWifiName.queryName((String) device.get("wifiMac"));
            device.put("wifiNameOri", device.get("wifiName"));
            if (savedName != null) {
                device.put("wifiName", savedName);
            }
        }
        wifiAdapter.update(deviceList);
        wifiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches deviceList because the adapter was last updated with this same list.
        Map<String, Object> device = deviceList.get(position);
        String address = (String) device.get("wifiMac");
        // The shown name (the saved one if any) is stored against the address, so later scans show
        // it again.
        databaseWifiName.addWifiName((String) device.get("wifiName"), address);
        // The connection is started before TabbarActivity opens.
        btle.connectBLE(address);
        startActivity(new Intent(this, TabbarActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addButton) {
            startActivity(new Intent(this, WifiLoginActivity.class));
        }
    }
}
