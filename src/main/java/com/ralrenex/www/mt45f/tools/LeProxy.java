/*
 * Singleton that runs Bluetooth GATT connections and turns their events into local broadcasts.
 * setBleService must be given BleService's binder first, because connect and broadcast use that
 * service as their context. mGatts holds one client per address in uppercase colon form. connect
 * replaces and closes any older client, and the callback removes a client when it disconnects. A
 * connection leads to service discovery and then notification setup. Notified bytes come out as
 * ACTION_DATA_AVAILABLE, and send writes to the first writable characteristic found.
 */
package com.ralrenex.www.mt45f.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does the GATT work for BluetoothLETool: connects to a device, enables the notifications of its
 * first notifying characteristic, writes to its first writable one and reports every event as a
 * local broadcast carrying the device address (and the bytes, for data).
 */
public class LeProxy {
    /**
     * Receivers must register these exact strings with LocalBroadcastManager to get the events.
     */
    public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITE = ".LeProxy.ACTION_DATA_WRITE";
    public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";
    public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it tells the device to start notifying.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static LeProxy sInstance;
    private Context mBleService;
    /**
     * Keyed by the toMac form. It is concurrent because GATT callbacks arrive on binder threads
     * while connect, send and disconnect run on the caller's thread.
     */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();

    public static synchronized LeProxy getInstance() {
        if (sInstance == null) {
            sInstance = new LeProxy();
        }
        return sInstance;
    }

    public void setBleService(IBinder binder) {
        mBleService = ((BleService.LocalBinder) binder).getService();
    }

    /**
     * The address may come with or without colons; anything else is reported as a connect error.
     */
    public boolean connect(String address, boolean autoConnect) {
        String mac = toMac(address);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            // The error broadcast carries the address as it was given, not the normalized form.
            broadcast(ACTION_CONNECT_ERROR, address, null);
            return false;
        }
        BluetoothAdapter adapter = ((BluetoothManager) mBleService.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // put returns any previous client for this address, and closing it keeps one open client
        // per device. The new client is stored before it connects, so send finds it but has
        // nothing to write to until discovery completes.
        BluetoothGatt old = mGatts.put(mac, adapter.getRemoteDevice(mac).connectGatt(mBleService, autoConnect, mGattCallback));
        if (old != null) {
            old.close();
        }
        return true;
    }

    public void disconnect(String address) {
        // Removed first, so a later connect to this address starts with no old client to close.
        BluetoothGatt gatt = mGatts.remove(toMac(address));
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public boolean send(String address, byte[] data, boolean withResponse) {
        BluetoothGatt gatt = mGatts.get(toMac(address));
        // A characteristic with either write property qualifies; the first one found in service
        // order is used.
        BluetoothGattCharacteristic characteristic = gatt == null ? null : find(gatt,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (characteristic == null) {
            Log.e("LeProxy", "nothing to write to at " + address);
            return false;
        }
        // WRITE_TYPE_DEFAULT asks the device to acknowledge the write; the no-response type does
        // not.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        // Returns whether the write was started. Android runs one GATT operation at a time per
        // connection, so a write while another is pending is refused.
        return gatt.writeCharacteristic(characteristic);
    }

    private static String toMac(String address) {
        // null becomes "", which then fails checkBluetoothAddress. Example: "0011223344aa" becomes
        // "00:11:22:33:44:AA".
        String mac = address == null ? "" : address.toUpperCase(Locale.US);
        if (mac.length() == 12 && mac.indexOf(':') < 0) {
            // Adds a colon after every pair except the last, which the lookahead for the end of
            // the string skips.
            mac = mac.replaceAll("(..)(?!$)", "$1:");
        }
        return mac;
    }

    /**
     * Before services are discovered getServices is empty, so this returns null.
     */
    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, int properties) {
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Any one of the requested property bits is enough to match.
                if ((characteristic.getProperties() & properties) != 0) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    private void broadcast(String action, String address, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // The status is not checked, and intermediate states such as connecting are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, address, null);
                // Discovery may only start once connected; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The two-argument remove drops the entry only if it still maps to this client, so
                // a newer client stored by connect for the same address stays.
                mGatts.remove(address, gatt);
                gatt.close();
                broadcast(ACTION_GATT_DISCONNECTED, address, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic characteristic = find(gatt, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            // setCharacteristicNotification only turns on local delivery; the descriptor write is
            // what makes the device send.
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Sent even when no notifying characteristic was found.
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress(), null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcast(ACTION_DATA_AVAILABLE, gatt.getDevice().getAddress(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Carries the value last set on the characteristic; the write status is not included.
            broadcast(ACTION_DATA_WRITE, gatt.getDevice().getAddress(), characteristic.getValue());
        }
    };
}
