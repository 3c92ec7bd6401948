/*
 * Stand-in for the cooler, a Bluetooth LE device we don't have, on Robolectric's Bluetooth
 * shadows. It advertises to the app's scan under a model name, accepts the app's GATT connection
 * with one notifying and one writable characteristic, sends its state as 52-byte status frames in
 * 20 + 20 + 12 byte notifications, and applies each 52-byte setting frame the app writes, as the
 * cooler does, before sending its new state.
 */
package com.ralrenex.www.mt45f;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CoolerStandIn {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public boolean power = true, buzzer = true, compressor = true, doorOpen, celsius = true, usb;
    public int temp = 4, setTemp = 3, setTempF = 37, voltage = 126, underVoltage = 1, brightness = 2, password;
    /** Every setting frame the app wrote, rebuilt from its pieces. */
    public final List<byte[]> settings = new ArrayList<>();
    public BluetoothGatt gatt;

    private final BluetoothDevice device;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCallback app;

    /** Makes the device at this address answer the app's connections. */
    public CoolerStandIn(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Shows the cooler to every scan the app runs. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                receive(characteristic.getValue());
            }
        });
        shadowOf(gatt).notifyConnection(address);
    }

    /** Sends the cooler's state as one status frame. */
    public void sendStatus() {
        send(frame());
    }

    /** Sends any bytes as notifications of at most 20 bytes. */
    public void send(byte[] bytes) {
        for (int at = 0; at < bytes.length; at += 20) {
            byte[] piece = Arrays.copyOfRange(bytes, at, Math.min(at + 20, bytes.length));
            notify.setValue(piece);
            app.onCharacteristicChanged(gatt, notify, piece);
        }
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** The status frame of the cooler's state. */
    public byte[] frame() {
        byte[] frame = new byte[52];
        Arrays.fill(frame, (byte) '0');
        frame[0] = '5';
        frame[1] = '0';
        frame[2] = hex((power ? 1 : 0) | (buzzer ? 2 : 0));
        frame[3] = hex((compressor ? 1 : 0) | (doorOpen ? 2 : 0) | (celsius ? 4 : 0) | (usb ? 8 : 0));
        if (password != 0) {
            frame[4] = (byte) (password >> 8);
            frame[5] = (byte) password;
        }
        field(frame, 6, Math.round(temp * 1.8f + 32));
        field(frame, 10, temp);
        field(frame, 14, voltage);
        field(frame, 18, setTempF);
        field(frame, 22, setTemp);
        field(frame, 26, underVoltage);
        field(frame, 30, brightness);
        frame[50] = '\r';
        frame[51] = '\n';
        return frame;
    }

    private void receive(byte[] piece) {
        incoming.write(piece, 0, piece.length);
        if (incoming.size() >= 52) {
            byte[] frame = Arrays.copyOf(incoming.toByteArray(), 52);
            incoming.reset();
            settings.add(frame);
            apply(frame);
            sendStatus();
        }
    }

    /** Takes the settings of a frame; the other unit's set temperature follows the one changed. */
    private void apply(byte[] frame) {
        power = (digit(frame[2]) & 1) != 0;
        buzzer = (digit(frame[2]) & 2) != 0;
        celsius = (digit(frame[3]) & 4) != 0;
        underVoltage = read(frame, 26);
        brightness = read(frame, 30);
        if (read(frame, 22) != setTemp) {
            setTemp = read(frame, 22);
            setTempF = Math.round(setTemp * 1.8f + 32);
        } else if (read(frame, 18) != setTempF) {
            setTempF = read(frame, 18);
            setTemp = Math.round((setTempF - 32) / 1.8f);
        }
    }

    /** Low byte then high byte, two hex digits each; a high byte above 0 means value - 256. */
    private static void field(byte[] frame, int at, int value) {
        byte[] digits = String.format("%02X%02X", value & 0xFF, value < 0 ? 0xFF : value >> 8).getBytes();
        System.arraycopy(digits, 0, frame, at, 4);
    }

    private static int read(byte[] frame, int at) {
        int low = digit(frame[at]) * 16 + digit(frame[at + 1]);
        return digit(frame[at + 2]) * 16 + digit(frame[at + 3]) > 0 ? low - 256 : low;
    }

    private static byte hex(int value) {
        return (byte) Character.toUpperCase(Character.forDigit(value, 16));
    }

    private static int digit(byte b) {
        return Character.digit(b, 16);
    }
}
