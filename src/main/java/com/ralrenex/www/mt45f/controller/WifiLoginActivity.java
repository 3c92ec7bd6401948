/*
 * Screen where the user enters a 12-character address and waits while a Bluetooth LE connection is
 * made to it through BluetoothLETool. A progress dialog and a Timer are started with each attempt.
 * Connection events come back as local broadcasts, received only between onResume and onPause. A
 * data reply during an attempt is posted to the handler, which passes it to Protocol and opens
 * TabbarActivity. If the dialog is still up 12 seconds later, the timer posts CONNECT_TIMEOUT.
 * connectState allows only one attempt at a time, and backGroundState stops replies being acted on
 * while the screen is paused.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.tools.BluetoothLETool;
import com.ralrenex.www.mt45f.tools.ExitApplication;
import com.ralrenex.www.mt45f.tools.Util;

import java.util.Timer;
import java.util.TimerTask;

public class WifiLoginActivity extends Activity implements View.OnClickListener,TextView.OnEditorActionListener {
    private Button connectButton;
    private Button scanButton;
    private EditText wifiNameText;
    private Button backButton;
    private String wifiText;
    /**
     * Set in onPause and cleared in onResume; message 200 is dropped while it is true.
     */
    private boolean backGroundState;
    /**
     * True while an attempt is waiting for a result. checkInput refuses a new attempt while it is
     * set, and the receiver forwards data replies only while it is set.
     */
    private boolean connectState;
    private byte[] cmd;
    private Timer timer;
    private ProgressDialog progressDialog;
    private Vibrator vibrator;
    /**
     * Message code that the timer posts to the handler; it is distinct from the reply code 200.
     */
    private static final int CONNECT_TIMEOUT = -3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_login);
        connectButton = findViewById(R.id.connectButton);
        scanButton = findViewById(R.id.scanButton);
        backButton = findViewById(R.id.backButton);
        wifiNameText = findViewById(R.id.wifiNameText);
        connectButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        wifiNameText.setOnClickListener(this);
        wifiNameText.setOnEditorActionListener(this);
        backButton.setOnClickListener(this);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        init();
    }

    /**
     * Stopping the timer and dismissing the dialog here means no timeout toast can appear for an
     * attempt that was left behind. Setting connectState blocks checkInput until onResume clears
     * it. Once the receiver is unregistered, BLE events during the pause are not seen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        backGroundState = true;
        connectState = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
    }

    /**
     * Both flags are reset, so an attempt that was cut short by onPause does not block a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        backGroundState = false;
        connectState = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver,makeFilter());
    }

    private void init(){
        ExitApplication.getInstance().addActivity(this);
        connectState = false;
        backGroundState = false;
    }

    /**
     * The action strings must match the case labels in mLocalReceiver exactly. An action that is
     * not listed here never reaches the receiver.
     */
    private IntentFilter makeFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(".LeProxy.ACTION_DATA_WRITE");
        intentFilter.addAction(".LeProxy.ACTION_SEND_AVAIBLE");
        return intentFilter;
    }

    /**
     * The keyboard's Done key does the same as the connect button. Returning false lets the
     * editor's default Done handling still run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId){
            case EditorInfo.IME_ACTION_DONE:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(wifiNameText.getWindowToken(), 0);
                }
                if(!checkInput()) break;
                wifiText = wifiNameText.getText().toString();
                connectBLE(wifiText);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click, including the back button, first gives a 100 ms vibration.
        vibrator.vibrate(100);
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.connectButton:
                // As with Done: the handler opens TabbarActivity once the device replies.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(wifiNameText.getWindowToken(), 0);
                }
                if(!checkInput()) break;
                wifiText = wifiNameText.getText().toString();
                connectBLE(wifiText);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * timer thread and the receiver hand their results to the UI thread through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 200:
                    // While paused, the reply is dropped completely and no navigation happens.
                    // onPause has already stopped the timer.
                    if(backGroundState)break;
                    byte[] reply = (byte[]) msg.obj;
                    // The reply is parsed before the timer is stopped, and before the dialog is
                    // closed and the next screen opened.
                    Protocol.getsInstance().analysisData(reply);
                    stopTimer();
                    progressDialog.dismiss();
                    // Clearing the flag ends the attempt, so later data broadcasts are no longer
                    // forwarded.
                    connectState = false;
                    Intent intent = new Intent(WifiLoginActivity.this, TabbarActivity.class);
                    startActivity(intent);
                    break;
                case CONNECT_TIMEOUT:
                    Util.showToast(WifiLoginActivity.this,R.string.wifiConnectFailed);
                    connectState = false;
                    break;
            }
        }
    };

    /**
     * Checks the length first, so a wrong length always shows the toast. For example,
     * "AABBCCDDEEFF" (12 characters) passes, while an 11- or 13-character entry fails. A busy
     * attempt is refused without any message. On success it sets connectState, so each caller must
     * go on to call connectBLE.
     */
    public boolean checkInput(){
        if(wifiNameText.getText().length() != 12){
            Util.showToast(this,R.string.textcheck);
            return false;
        }
        if(connectState)
            return false;
        connectState = true;
        return true;
    }

    public void connectBLE(String address){
        // A new dialog and timer are made on each attempt; an earlier attempt's timer is cancelled
        // first, so it cannot time out this one.
        stopTimer();
        progressDialog = ProgressDialog.show(this,"Device adding...", "please wait for a minute");
        timer = new Timer();
        // The first run is 12000 ms after scheduling. The run cancels its own timer, so the 50000
        // ms repeat period does not produce a second timeout.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The dialog is still showing only if no reply, disconnect or error has dismissed
                // it during the 12 seconds.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(CONNECT_TIMEOUT);
                    Log.e("send timeout message","selon");
                }
                stopTimer();
            }
        },12000,50000);
        BluetoothLETool.getsInstance(this).connectBLE(address);
    }
    /**
     * Nulling the field lets connectBLE, onPause, the handler and the timer task all call this,
     * whether or not a timer exists.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Receives the BLE events listed in makeFilter. Disconnect, timeout and error each end the
     * attempt by clearing connectState and closing the dialog. Only disconnect and timeout show
     * the failure toast.
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action){
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    Log.e("BLE connected","selon");
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    Log.e("BLE disconnected","selon");
                    connectState = false;
                    // progressDialog is null if no connection has been attempted yet.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Util.showToast(WifiLoginActivity.this,R.string.wifiConnectFailed);
                    break;
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    Log.w("ContentValues","task start");
                    break;
                // This timeout is broadcast by the BLE layer and is separate from this activity's
                // own 12-second timer; both show the same toast.
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Util.showToast(WifiLoginActivity.this,R.string.wifiConnectFailed);
                    connectState = false;
                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    Log.e("BLE connected failed","selon");
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    connectState = false;
                    break;
                case ".LeProxy.ACTION_SEND_AVAIBLE":
                    break;
                // A reply while an attempt waits goes to the handler as message 200.
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    if (connectState) {
                        handler.obtainMessage(200, intent.getByteArrayExtra(".LeProxy.EXTRA_DATA")).sendToTarget();
                    }
                    break;
                case ".LeProxy.ACTION_DATA_WRITE":
                    Log.e("data send success","selon");
                    break;
            }
        }
    };
}
