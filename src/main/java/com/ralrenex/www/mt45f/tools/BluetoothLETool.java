/*
 * Wraps the platform Bluetooth adapter in one shared instance. It scans for LE devices and keeps
 * those whose advertised names contain MT45F, MT45J or MT60J, then turns that list into maps for
 * display. Connecting, disconnecting and writing all go through LeProxy using the stored address,
 * so connectBLE must run before send. Each write carries at most 20 bytes, and sendMoreData splits
 * longer buffers into 20-byte packets with 50 ms pauses. A Timer sends a status query built by
 * Protocol every 300 ms, and loopSendFlag records whether continueSendLoopMessage has already
 * started it.
 */
package com.ralrenex.www.mt45f.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ralrenex.www.mt45f.model.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothLETool {
    String TAG = "Mega";
    public String address;      //连接设备的地址
    /**
     * Shared instance returned by getsInstance; it is built from the first context passed in and
     * then kept.
     */
    private static BluetoothLETool mBlueToothClient = null;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> deviceList;              //用于保存设备列表
    private static final int SCAN_PERIOD = 8000;
    private boolean bleConnectState;            //用于保存连接状态

    //定时发送
    public boolean isScanning = false;
    /**
     * Set by continueSendLoopMessage after it starts the timer and cleared by cancelLoopSend, so
     * continueSendLoopMessage does not start a second loop.
     */
    private boolean loopSendFlag = false;

    private Handler mHandler = new Handler();

    BluetoothGatt mBluetoothGatt;
    private Timer timer;


    //最近一次发送的长度
    int sendlength = 0;
    //发送锁
    Mutex mMutex = new Mutex();


    //--------------以下定义部分内容的全局变量--------------
    public int sendNo = 0;      //用于记录查询指令的发送指令
    /**
     * Filled by Protocol.loopGetStatus on every timer tick and sent with the length that call
     * returns; the same array is reused across ticks.
     */
    private byte[] loopCmd = new byte[5];
    private int bufLength;

    public BluetoothLETool(Context context) {
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        deviceList = new ArrayList<>();
        bleConnectState = false;

        // The tool starts with the send lock released.
        mMutex.unlock();
    }

    /**
     * Only the first call creates the instance, so later contexts are ignored and the adapter
     * comes from the first caller's context.
     */
    public static BluetoothLETool getsInstance(Context ctx){
        if(mBlueToothClient == null) {
            synchronized (BluetoothLETool.class) {
                mBlueToothClient = new BluetoothLETool(ctx);
            }
        }
        return mBlueToothClient;
    }

    //设置当前蓝牙连接状态
    public void setBleConnectState(boolean connected){
        this.bleConnectState = connected;
    }
    //查看当前蓝牙连接状态
    public boolean getBleConnectState(String address){
        boolean flag = false;
        // Only the connected device's address gets the connection state.
        if(address != null && address.equals(this.address)){
            flag = bleConnectState;
        }
        return flag;
    }


    //判断设备是否支持蓝牙
    public Boolean isAdapterNull(){
        return mBluetoothAdapter == null;
    }
    public Boolean isBLEOpen(){
        // Calls the adapter directly, so on a device without Bluetooth isAdapterNull must be
        // checked first.
        return mBluetoothAdapter.isEnabled();
    }

    //扫描BLE设备
    public void scanLeDevice(boolean enable) {
        // Both branches pass the same callback object, which lets stopLeScan end the scan that
        // startLeScan began; nothing here stops it on a timer.
        if (enable) {
            Log.e("开始扫描","bleapp");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //获取设备列表
    public List<Map<String, Object>> getDeviceList()
    {
        List<Map<String, Object>> clist = new ArrayList<Map<String, Object>>();
        if(deviceList == null)
            return null;

        for (BluetoothDevice device : deviceList)
        {
            Map<String, Object> map = new HashMap<String, Object>();

            // The map keys are reused as they stand: "level" holds the device type from getType,
            // not a signal strength.
            map.put("wifiName", device.getName());
            map.put("level", device.getType());
            map.put("wifiMac", device.getAddress());
            clist.add(map);
        }

        return clist;
    }

    public void clearList(){
        deviceList.clear();
    }

    //判断地址是否和当前连接的设备地址一致
    public Boolean ifAddressEqual(String address){
        // Throws NullPointerException before any connectBLE call, because address starts null;
        // after disconnectBLE it is the empty string and matches no real address.
        return (this.address.equals(address));
    }

    //用于连接保存过的设备
    public void connectBLE(String btAdress){
        // The address is stored before connecting so that later send and disconnect calls target
        // this device.
        this.address = btAdress;
        LeProxy.getInstance().connect(address, true);
    }
    //断开蓝牙连接
    public void disconnectBLE(){
        LeProxy.getInstance().disconnect(address);
        this.address = "";
    }
    //多包数据

    //数据过长时分成每包20个byte发送，包间暂停50ms
    public void sendMoreData(byte[] cmd,int packLength) throws InterruptedException {
        // Example: packLength 45 sends 20 bytes from offset 0, sleeps, sends 20 from offset 20,
        // sleeps, then sends the last 5 from offset 40 with no trailing sleep. Every chunk is 20
        // bytes or fewer, so send takes its short path. The calling thread blocks during the
        // pauses.
        int offset = 0;
        int j = packLength;
        while(j >= 20){
            byte[] temp = new byte[20];
            System.arraycopy(cmd,offset,temp,0,20);
            this.send(temp,20);
            offset = offset + 20;
            j = j-20;
            Thread.sleep(50);
        }
        if(j>0){
            byte[] temp = new byte[j];
            System.arraycopy(cmd,offset,temp,0,j);
            this.send(temp,j);
        }

    }

    public int send(byte[] cmd,int packLength) {
        // A payload of up to 20 bytes is copied and written whole. For a longer payload only the
        // first 20 bytes are written, and the return value tells the caller how many bytes were
        // taken. sendlength keeps that count.
        if (packLength <= 20) {
            //不超过20字节时先解锁再发送
            mMutex.unlock();
            byte[] temp = new byte[packLength];
            System.arraycopy(cmd,0,temp,0,packLength);
            sendlength = packLength;
            LeProxy.getInstance().send(this.address, temp, false);
            return packLength;
        }
        else {
            mMutex.lock();

            byte[] temp = new byte[20];
            System.arraycopy(cmd,0,temp,0,20);
            sendlength = 20;
            LeProxy.getInstance().send(this.address, temp, false);
            return 20;
        }
    }

    BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // The system calls this for each advertisement, so the same device arrives
                    // many times. Unnamed devices and addresses already listed are skipped, and
                    // only names containing a listed model string are added.
                    if(device != null){
                        String name = device.getName();

                        if(TextUtils.isEmpty(name)){
                            return;
                        }
                        for(BluetoothDevice temp : deviceList){
                            if(temp.getAddress().equals(device.getAddress())){//exist
                                return;
                            }
                        }

                        boolean pass = name.contains("MT45F") ||
                                        name.contains("MT45J") ||
                                        name.contains("MT60J");
                        if(pass) {
                            deviceList.add(device);
                        }
                    }
                }
            };

    //用于定时发送查询指令，获取状态。
    public synchronized void sendLoopMessage(){
        // The timer is reused if one exists. Each call adds another task to it with no initial
        // delay and a 300 ms period.
        if(timer==null)
            timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread. Each tick marks the loop state in
                // Protocol, rebuilds loopCmd for sendNo and sends it.
                Protocol.getsInstance().changeLoopState(true);
                bufLength = Protocol.getsInstance().loopGetStatus(sendNo,loopCmd);
                send(loopCmd,bufLength);

            }
        },0,300);
    }

    //停止定时发送
    public synchronized void cancelLoopSend(){
        if(timer!=null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and the next
            // sendLoopMessage creates a new one.
            timer.cancel();
            timer = null;
            loopSendFlag = false;
        }
    }

    //未在定时发送且不在设置状态时，恢复定时发送
    public synchronized void continueSendLoopMessage(){
        // The loop restarts only if it is not already flagged as running and Protocol is not in
        // its setting state.
        if(!loopSendFlag && !Protocol.getsInstance().getSetState()) {
            sendLoopMessage();
            loopSendFlag = true;
        }
    }



    //字节数组转十六进制字符串
    public static String bytesToHexString(byte[] src){
        // Each byte becomes two uppercase hex digits, with a leading 0 added for values below
        // 0x10. For example, {0x0A, 0xFF} gives "0AFF", and an empty array gives "".
        String stringBuilder = "";
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder += 0;
            }
            stringBuilder +=hv.toUpperCase();
        }
        return stringBuilder;

    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.w(TAG, "onServiceConnected()");
            // The bound service's binder is handed to LeProxy; until this runs, LeProxy has no
            // service to use.
            LeProxy.getInstance().setBleService(service);

        }
    };
}
