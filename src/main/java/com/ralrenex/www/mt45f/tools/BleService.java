package com.ralrenex.www.mt45f.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's Bluetooth LE service. The start screen binds it with BluetoothLETool.mConnection, and
 * its binder hands LeProxy the service, the context of LeProxy's GATT work and broadcasts.
 */
public class BleService extends Service {
    /**
     * One binder for the service's life. Every bind returns it, and it gives in-process callers
     * this instance.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
