/*
 * Hosts the three device tabs (control, display, settings) as fragments and swaps them in one
 * container when a tab button is pressed, tracking the visible tab in currentIndex. BLE events
 * arrive as local broadcasts: received bytes go to Protocol.analysisData, and only the fragment
 * whose tab is selected is asked to refresh. The fragments send commands back through sendSetCmd,
 * which writes via BluetoothLETool, either at once or after 400 ms when Protocol's read and loop
 * states are both on. Protocol's set-state flag is set after each command and cleared on resume,
 * on tab clicks and by the handler. A Timer stores the current temperature in the database every
 * ten minutes while the activity lives.
 */
package com.ralrenex.www.mt45f.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.model.ResponseOnFridgeTouch;
import com.ralrenex.www.mt45f.model.SetCmdSendInterface;
import com.ralrenex.www.mt45f.model.WKStateModel;
import com.ralrenex.www.mt45f.tools.BluetoothLETool;
import com.ralrenex.www.mt45f.tools.DatabaseUtil;
import com.ralrenex.www.mt45f.tools.ExitApplication;
import com.ralrenex.www.mt45f.tools.LanContextWrapper;
import com.ralrenex.www.mt45f.tools.NetBroadcastReceiver;
import com.ralrenex.www.mt45f.tools.NetUtil;
import com.ralrenex.www.mt45f.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/*
         tab activity hosting the control, display and setting pages of the BLE device
 */
public class TabbarActivity extends Activity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler,
        ResponseOnFridgeTouch, SetCmdSendInterface {

    /**
     * index also decides which fragment the receiver refreshes after a data frame, so it must
     * match the tab on screen.
     */
    private int index, currentIndex;  // 要跳转到的下标和当前的下标
    /**
     * Slots are indexed by tab: 0 control, 2 settings, filled in setDefaultFragment; slot 1
     * (display) stays null until the display tab is first clicked.
     */
    private Fragment[] fragments = new Fragment[3]; //Fragment的集合
    private ControlBarFragement mControlFragement;
    private DisplayBarFragement mDisplayFragement;
    private SettingBarFragement mSettingFragement;
    private boolean mIsExit;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long firstTime = 0;
    public RelativeLayout controlButton;
    public RelativeLayout displayButton;
    public RelativeLayout settingButton;
    TextView tv_device, tv_setting, tv_chart;
    /**
     * Length of the command in sendCmd, kept as a field so the delayed send in sendSetCmd can read
     * it.
     */
    private int bufLenth;

    private byte[] sendCmd = new byte[52];
    ImageView controlImage, settingImage, displayImage;
    /**
     * Reset to 0 on resume and on the settings tab, and copied into BluetoothLETool each time.
     */
    private int sendNo;
    private Context context;
    /**
     * Only what == -3 is acted on; every other message is ignored. The handler is bound to the
     * thread that creates the activity.
     */
    Handler handler = new Handler() {       //收到该消息后，允许向仪器发送参数设置命令
        public void handleMessage(Message msg) {
            if (msg.what == -3) {
                Protocol.getsInstance().changeSetState(false);
            }
        }
    };

    /*
         defined BLE handler
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        // Maps the action string to a small code first, then handles the code; an action not in
        // the first switch leaves bleEvent at -1 and matches no case in the second.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            int bleEvent = -1;
            switch (action) {
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    bleEvent = 0;
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    bleEvent = 1;
                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    bleEvent = 2;
                    break;
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    bleEvent = 3;
                    break;
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    bleEvent = 4;
                    break;
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    bleEvent = 5;
                    break;
                case ".LeProxy.ACTION_DATA_WRITE":
                    bleEvent = 6;
                    break;
                case ".LeProxy.ACTION_SEND_AVAIBLE":
                    bleEvent = 7;
                    break;

            }
            switch (bleEvent) {
                case 0:   //已连接
                    Log.e("BLE connected", "selon");
                    break;
                case 1:  //断开连接
                    Log.e("BLE disconnected", "selon");
                    // On disconnect the user is told, ExitApplication's logout is run on the
                    // registered activities, and the BLE tool is marked disconnected before its
                    // link is closed.
                    Util.showToast(getApplicationContext(), R.string.Break);      //蓝牙断开
                    ExitApplication.getInstance().logout();
                    // context here is the onReceive parameter, not the activity field of the same
                    // name.
                    BluetoothLETool btle = BluetoothLETool.getsInstance(context);
                    btle.setBleConnectState(false);
                    btle.disconnectBLE();
                    break;
                case 2:   //连接失败

                    Log.e("BLE connected failed", "selon");
                    break;
                case 3:   //连接超时

                    break;
                case 4:   //发现服务
                    Log.w("ContentValues", "task start");
                    break;
                case 5:   //收到数据
                    final byte[] recvBuf = intent
                            .getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    // A frame that analysisData rejects returns without refreshing any page.
                    if (Protocol.getsInstance().analysisData(recvBuf) == false) {
                        return;
                    }
                    // index becomes 1 only in onClick after mDisplayFragement has been created, so
                    // case 1 never reaches a fragment that was not built.
                    switch (index) {
                        case 0:
                            mControlFragement.refreshData();
                            break;
                        case 1:
                            mDisplayFragement.refreshData();
                            break;
                        case 2:
                            mSettingFragement.refreshData();
                            break;
                    }
                    break;
                case 6:   //数据已写入
                    break;
                case 7:   //可以发送
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before super attaches it, so every resource lookup of this
        // activity goes through LanContextWrapper.
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    /**
     * Must list exactly the action strings the receiver's first switch tests; an action missing
     * here is never delivered.
     */
    private IntentFilter makeFilter() {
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

    /*
          init the views in this activity and set listener events
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabbar);          //产品界面
        context = this;

        controlButton = findViewById(R.id.controlButton);
        settingButton = findViewById(R.id.settingButton);
        displayButton = findViewById(R.id.displayButton);
        tv_device = findViewById(R.id.tv_device);
        tv_setting = findViewById(R.id.tv_setting);
        tv_chart = findViewById(R.id.tv_chart);
        controlImage = findViewById(R.id.controlImage);
        settingImage = findViewById(R.id.settingImage);
        displayImage = findViewById(R.id.displayImage);
        // Registered with ExitApplication so its exit and logout calls can close this activity.
        ExitApplication.getInstance().addActivity(this);
        ExitApplication.getInstance().addLogout(this);

        initEvent();
        // Must run before the setSetCmdSendInterface calls below, because it is what creates
        // mControlFragement and mSettingFragement.
        setDefaultFragment();
        // The listener list is static, so the matching remove in onDestroy keeps it from holding a
        // finished activity.
        NetBroadcastReceiver.mListeners.add(this);
        mControlFragement.setSetCmdSendInterface(this);
        mSettingFragement.setSetCmdSendInterface(this);
        // Starts the periodic save; the first record is written ten minutes after creation.
        continueSaveData();
    }


    protected void onDestroy() {
        // Stops the save timer so no task runs against a destroyed activity.
        cancelSaveData();
        NetBroadcastReceiver.mListeners.remove(this);
        super.onDestroy();
    }

    protected void onPause() {
        // Unregistering here, paired with the register in onResume, means BLE data is handled only
        // while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        BluetoothLETool.getsInstance(this).cancelLoopSend();
        super.onPause();
    }

    protected void onResume() {
        // Each return to the foreground clears the blocked-command flag and restarts the send
        // counter before broadcasts are accepted again.
        Protocol.getsInstance().changeSetState(false);  // 允许发送参数设置命令
        sendNo = 0;
        BluetoothLETool.getsInstance(getApplicationContext()).sendNo = sendNo;
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
        super.onResume();
    }

    /*
     Define how press the back button to exit the application
 */
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms: a press at 10000 ms shows the toast and stores
        // 10000; a press at 11500 ms gives 1500, which is not over 2000, so the app exits.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            Util.showToast(this, R.string.pressAgainExit);
            firstTime = secondTime;
        } else {

            Log.e("exit the application", "selon");
            BluetoothLETool btle = BluetoothLETool.getsInstance(this);
            btle.setBleConnectState(false);
            ExitApplication.getInstance().exit();
        }
    }

    public void initEvent() {
        displayButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /*
          设置默认的控制、设置界面，并显示控制界面
     */
    @SuppressLint("ResourceType")
    private void setDefaultFragment() {
        // Only the control fragment is added now; the settings fragment is created but added to
        // the container on its first selection in onClick.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        mControlFragement = new ControlBarFragement();
        mSettingFragement = new SettingBarFragement();
        fragments[0] = mControlFragement;
        fragments[2] = mSettingFragement;
        t.add(R.id.id_content, mControlFragement);           //初始显示设备界面

        t.show(mControlFragement);
        t.commit();
        currentIndex = 0;
    }

    /*
         got different button events
     */
    public void onClick(View v) {
        // Any tab click first stops BluetoothLETool's loop send, then greys every icon and title
        // so only the chosen tab is highlighted below.
        BluetoothLETool btle = BluetoothLETool.getsInstance(this);
        btle.cancelLoopSend();
        // 将所有的图片全部设为暗色
        controlImage.setImageResource(R.drawable.deviceg);
        displayImage.setImageResource(R.drawable.chart_gray);
        settingImage.setImageResource(R.drawable.settingsg);
        // 将所有的标题设为灰色
        tv_setting.setTextColor(this.getResources().getColor(R.color.textgray));
        tv_device.setTextColor(this.getResources().getColor(R.color.textgray));
        tv_chart.setTextColor(this.getResources().getColor(R.color.textgray));
        switch (v.getId()) {
            case R.id.displayButton:                                        //图表选项卡被点击
                if (mDisplayFragement == null) {
                    mDisplayFragement = new DisplayBarFragement();
                    fragments[1] = mDisplayFragement;
                }
                index = 1;
                displayImage.setImageResource(R.drawable.chart_green);
                tv_chart.setTextColor(this.getResources().getColor(R.color.colorPrimary));
                Protocol.getsInstance().changeSetState(false);
                break;
            case R.id.controlButton:                                   // 设备选项卡被点击
                index = 0;
                if (mControlFragement == null) {
                    mControlFragement = new ControlBarFragement();
                }
                // Every tab choice clears Protocol's set-state flag, so a command blocked by an
                // earlier send can be sent again.
                Protocol.getsInstance().changeSetState(false);  //允许发送参数设置命令
                controlImage.setImageResource(R.drawable.deviceb);
                tv_device.setTextColor(this.getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.settingButton:
                index = 2;
                if (mSettingFragement == null) {
                    mSettingFragement = new SettingBarFragement();
                }
                Protocol.getsInstance().changeSetState(false);  //允许发送参数设置命令
                settingImage.setImageResource(R.drawable.settingsb);
                tv_setting.setTextColor(this.getResources().getColor(R.color.colorPrimary));
                sendNo = 0;
                BluetoothLETool.getsInstance(getApplicationContext()).sendNo = sendNo;
                break;
        }
        // Clicking the tab already shown skips the transaction, though the loop send is still
        // cancelled and the flag cleared.
        if (currentIndex != index) {                                 //如果选中的项和当前项不一样，则改变界面
            FragmentManager fm = getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            // The previous fragment is hidden rather than removed, so it keeps its state; a
            // fragment is added to the container only the first time it is shown.
            t.hide(fragments[currentIndex]);
            if (!fragments[index].isAdded()) {
                t.add(R.id.id_content, fragments[index]);
            }
            t.show(fragments[index]).commit();
        }
        currentIndex = index;
    }

    /*
           to check network or wifi state
     */
    @Override
    public void onNetChange() {
        int state = NetUtil.getNetworkState(this);
        if (state == 1) {
        } else {
            if (!isFinishing()) {

            }
        }
    }

    /*
         切换回设备控制界面
     */
    @Override
    public void turnToControl() {
        // Same switch to the control tab as a click on it, but without cancelling the loop send or
        // touching Protocol's set-state flag.
        displayImage.setImageResource(R.drawable.chart_gray);
        controlImage.setImageResource(R.drawable.deviceg);
        settingImage.setImageResource(R.drawable.settingsg);
        tv_setting.setTextColor(this.getResources().getColor(R.color.textgray));
        tv_device.setTextColor(this.getResources().getColor(R.color.textgray));
        tv_chart.setTextColor(this.getResources().getColor(R.color.textgray));
        index = 0;
        if (mControlFragement == null) {
            mControlFragement = new ControlBarFragement();
        }
        controlImage.setImageResource(R.drawable.deviceb);
        tv_device.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        if (currentIndex != index) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.hide(fragments[currentIndex]);
            if (!fragments[index].isAdded()) {
                t.add(R.id.id_content, fragments[index]);
            }
            t.show(fragments[index]).commit();
        }
        currentIndex = index;
    }

    /*
    send the command to the BLE device
     */
    public void sendSetCmd(byte[] forSendBuf, int length) throws InterruptedException {
        // Replaces the 52-byte initial buffer with one of exactly length bytes, so the copy below
        // throws if forSendBuf is shorter. sendCmd and bufLenth are fields because
        // the delayed Runnable reads them 400 ms later; a second call inside that window
        // overwrites them, and the pending send then goes out with the newer command.
        sendCmd = new byte[length];
        System.arraycopy(forSendBuf, 0, sendCmd, 0, length);
        bufLenth = length;
        // While this flag is set further set commands are held back; it is cleared by the -3
        // message, a tab click or onResume.
        Protocol.getsInstance().changeSetState(true);   //发送命令之后禁止再发送参数设置命令
        // The loop send is stopped before the command goes out, so the two writes do not mix.
        BluetoothLETool.getsInstance(this).cancelLoopSend();
        // When reading and looping are both active, the send waits 400 ms and switches the read
        // state off first; otherwise it is written at once.
        if (Protocol.getsInstance().getReadState() && Protocol.getsInstance().getLoopState()) {
            Log.e("MessageMT45F", "延时发送");
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Protocol.getsInstance().changeReadState(false);
                    try {
                        BluetoothLETool.getsInstance(getApplicationContext()).sendMoreData(sendCmd, bufLenth);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, 400);
        } else {
            Log.e("MessageMT45F", "开始发送");
            BluetoothLETool.getsInstance(this).sendMoreData(sendCmd, bufLenth);
        }
    }

    /*
         keep the default configuration (e.g. font scale) so the layout looks the same on all devices
     */
    @Override
    public Resources getResources() {
        // Each call replaces the configuration with defaults, so the system font scale never
        // changes the layout; every getColor in this class runs through here.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // A font scale other than 1 is reset to the default configuration through getResources
        // before the superclass handles the change.
        if (config.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(config);
    }

    /**
     * Created on first use in continueSaveData and set back to null by cancelSaveData.
     */
    private Timer saveDataTimer;

    /**
     * Runs on the Timer's own thread every 600000 ms (10 × 60 × 1000), after an equal first delay;
     * calling it again while the timer exists schedules a second task, doubling the saves.
     */
    public void continueSaveData() {
        if (saveDataTimer == null)
            saveDataTimer = new Timer();
        saveDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each run opens the database, inserts WKStateModel's mt_temp with a timestamp
                // formatted in GMT+08, and closes it again.
                DatabaseUtil dbUtil = new DatabaseUtil(context);
                dbUtil.open();
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String str = sdf.format(new Date(System.currentTimeMillis()));
                dbUtil.insert(WKStateModel.getsInstance().mt_temp, str);
                dbUtil.close();

                Log.e("data save", "selon");
            }
        }, 10 * 60 * 1000, 10 * 60 * 1000);

    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled to make continueSaveData
     * build a fresh one.
     */
    public void cancelSaveData() {
        if (saveDataTimer != null) {
            saveDataTimer.cancel();
            saveDataTimer = null;
        }
    }
}
