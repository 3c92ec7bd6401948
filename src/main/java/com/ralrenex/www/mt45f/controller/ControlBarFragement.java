/*
 * Shows a device's live state (temperature, setpoint, supply voltage, compressor, door, power,
 * unit, battery-protection and brightness levels) and turns button presses into device commands;
 * it also lets the user pick a background image for the panel. onCreateView binds the views and
 * stores the context, and refreshData/initParam then redraw everything from the WKStateModel
 * singleton. Clicks reach onClick, which either edits the local setpoint (setTempWithFlag) or
 * builds a command in the shared cmd buffer through Protocol and passes it to setCmdSendInterface
 * (setConMess). Protocol's set-state flag is shared between these paths: editing or sending sets
 * it, and while it is true initParam keeps the user's setpoint text instead of the reported one.
 * setSetCmdSendInterface and onCreateView must both run before any command is sent or any refresh
 * is drawn.
 */
package com.ralrenex.www.mt45f.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.model.SetCmdSendInterface;
import com.ralrenex.www.mt45f.model.TypeFaceModel;
import com.ralrenex.www.mt45f.model.WKStateModel;
import com.ralrenex.www.mt45f.tools.Util;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves both the panel's own controls and the items of the photo dialog built in
 * viewInit, dispatched by view id; the dialog ids only exist once that dialog has been inflated.
 */
public class ControlBarFragement extends Fragment implements View.OnClickListener {
    private View mView;
    private ImageView ima_comp, ima_door, setUnitImageView, PowerUnitImageView, ima_beer, ima_emptycycle, ima_fullcycle;
    private TextView tv_comp, tv_door, voltTextView, tv_voltageTitle, tv_temp, tv_power, PowerUnitTextView, tv_setTemp, tv_batteryMonitorTitle, tv_brightnessTitle;
    private Button powerButton, btn_send, btn_add, btn_minus, btn_batterylow, btn_batterymid, btn_batteryhigh, btn_batteryoff, btn_brightlow, btn_brightm1, btn_brightm2, btn_brighthi;
    private ImageView batteryIma, doorIma;
    private LinearLayout lin_background, lin_empty, lin_full;
    /**
     * Each Timer runs its tasks on its own background thread, so every view change they cause is
     * routed through handler rather than made inside the task.
     */
    private Timer connectSocketTime, longPlusTimer, delayAmiTimer, longMinusTimer, sendTimer, dialogTimer;

    public CharSequence[] mTextCArray;
    public CharSequence[] mTextFArray;

    private int checkSum;
    /**
     * Number of bytes that the last Protocol call wrote into cmd; it is passed to sendSetCmd
     * together with the buffer so the receiver knows how much of the 52 bytes to use.
     */
    private int bufLenth;
    private byte[] dataBuffer;
    /**
     * A single 52-byte buffer reused for every outgoing command: each Protocol setter fills it and
     * returns the used length, and each send hands this same array to setCmdSendInterface.
     */
    private byte[] cmd = new byte[52];
    /**
     * 开机
     */
    private static final int SET_POWER = 1;
    /**
     * 亮度
     */
    private static final int SET_BRIGHT = 2;
    /**
     * 输入电压
     */
    private static final int SET_VOLTAGE = 3;
    /**
     * 切换C/F
     */
    private static final int SET_CFMODE = 4;

    /**
     * 温度
     */
    private static final int SET_TEMP1 = 0;
    /**
     * Last value passed to setConMess for the temperature, brightness, battery and unit commands;
     * these are stored as commands are sent.
     */
    private float setTemp1Value;
    private int setBrightValue, setVoltageValue, setCFValue;
    private int resendFlag =0;
    private float temp1Process = 0, temp2Process = 0;
    /**
     * Receiver of the encoded commands; setConMess calls it without a null check, so it has to be
     * set through setSetCmdSendInterface before the first button press.
     */
    private SetCmdSendInterface setCmdSendInterface;

    /**
     * 记录设定温度（摄氏/华氏）
     */
    private int recordTemp;
    /**
     * Local Celsius and Fahrenheit setpoints being edited or sent; setTempWithFlag keeps them in
     * -18..10 and 0..50, and initParam reloads both from the model whenever no edit is pending.
     */
    private int recordTempF;

    private boolean firstInitFlag = false,longPressFlag;
    /**
     * Set from getActivity() in onCreateView; initParam, setConMess, showWaiting and viewInit all
     * read it, so they must not run before the view is created.
     */
    private Context context;

    /**
     * Replaced by a new dialog on each accepted command in showWaiting, and cancelled by the
     * dialogTimer task after two seconds.
     */
    private ProgressDialog progressDialog=null;

    /**
     * 是否是摄氏度，为false则是华氏度
     */
    private boolean tempType;

    /**
     * AlertDialog用于弹出对话框选择
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private View layout;

    private TextView takePhotoTV;
    private TextView choosePhotoTV;
    private TextView cancelTV;
    private TextView resetConfig;

    /**
     * Permission request codes used only with requestPermissions; they are separate from the
     * activity request codes 1 (camera) and 2 (gallery) checked in onActivityResult.
     */
    private static final int PERMISSIONS_TAKE_PHOTO = 6;
    private static final int PERMISSIONS_CHOOSE_PHOTO = 7;

    /**
     * Every click handled by onClick, dialog items included, first vibrates for 100 ms.
     */
    Vibrator vibrator;


    /**
     * handle中调用这些方法，因为Timer中是线程，线程中不能操控控件
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The no-argument Handler posts to the Looper of the thread that constructs the
            // fragment, so these cases run there: -2 and -1 come from the long-press timers and
            // step the setpoint up or down, -3 comes 200 ms after a button is released and
            // restarts the setpoint animation, -4 comes when the six-second edit window ends.
            switch (msg.what) {
                //持续加
                case -2:
                    setTempWithFlag(1);
                    break;
                //持续减
                case -1:
                    setTempWithFlag(0);
                    break;
                //动画效果
                case -3:
                    Util.setAnimation(tv_setTemp);
                    try {
                        // This sleep blocks the handler's thread for 50 ms after the animation
                        // starts, delaying any other queued messages by that amount.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                //停止动画
                case -4:
                    tv_setTemp.clearAnimation();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, since the fragment framework attaches the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.activity_control_bar_fragement, container, false);
        tv_comp = view.findViewById(R.id.tv_comp);
        ima_comp = view.findViewById(R.id.ima_snow);
        tv_door = view.findViewById(R.id.tv_door);
        ima_door = view.findViewById(R.id.ima_door);
        tv_power = view.findViewById(R.id.tv_power);
        ima_emptycycle = view.findViewById(R.id.ima_emptycycle);
        ima_fullcycle = view.findViewById(R.id.ima_fullcycle);
        ima_beer = view.findViewById(R.id.ima_beer);
        tv_setTemp = view.findViewById(R.id.tv_setTemp);
        btn_send = view.findViewById(R.id.btn_send);
        btn_add = view.findViewById(R.id.btn_add);
        btn_minus = view.findViewById(R.id.btn_minus);
        btn_batteryoff = view.findViewById(R.id.btn_batteryoff);
        btn_batterylow = view.findViewById(R.id.btn_batterylow);
        btn_batterymid = view.findViewById(R.id.btn_batterymid);
        btn_batteryhigh = view.findViewById(R.id.btn_batteryhigh);
        btn_brightlow = view.findViewById(R.id.brightlow);
        btn_brightm1 = view.findViewById(R.id.brightm1);
        btn_brightm2 = view.findViewById(R.id.brightm2);
        btn_brighthi = view.findViewById(R.id.btn_brighthi);
        tv_voltageTitle = view.findViewById(R.id.tv_voltageTitle);
        tv_batteryMonitorTitle = view.findViewById(R.id.tv_batteryMonitorTitle);
        tv_brightnessTitle = view.findViewById(R.id.tv_displayBrightnessTitle);
        voltTextView = view.findViewById(R.id.tv_voltage);
        tv_temp = view.findViewById(R.id.tv_temp);
        PowerUnitTextView = view.findViewById(R.id.PowerUnitTextView);
        PowerUnitImageView = view.findViewById(R.id.PowerUnitImageView);
        setUnitImageView = view.findViewById(R.id.ima_setTempUnit);
        powerButton = view.findViewById(R.id.btn_power);
        lin_empty = view.findViewById(R.id.lin_empty);
        lin_full = view.findViewById(R.id.lin_full);
        lin_background = view.findViewById(R.id.lin_background);

        // The asset font is applied only to the three temperature texts (measured temperature,
        // power-unit text and setpoint).
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/CursedTimerUlil-Aznm.ttf");
        tv_temp.setTypeface(mTypeface);
        PowerUnitTextView.setTypeface(mTypeface);
        tv_setTemp.setTypeface(mTypeface);

        // Add and minus get both a touch listener and a click listener: the touch listener returns
        // false, so a tap still produces one step through onClick, while holding the button adds a
        // step every 200 ms from the timer. Holding for about one second therefore gives roughly
        // five timer steps plus the one from the click on release.
        btn_add.setOnTouchListener(addButtonListener);
        btn_minus.setOnTouchListener(minusButtonListener);
        powerButton.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_batteryoff.setOnClickListener(this);
        btn_batterylow.setOnClickListener(this);
        btn_batterymid.setOnClickListener(this);
        btn_batteryhigh.setOnClickListener(this);
        btn_brightlow.setOnClickListener(this);
        btn_brightm1.setOnClickListener(this);
        btn_brightm2.setOnClickListener(this);
        btn_brighthi.setOnClickListener(this);
        ima_beer.setOnClickListener(this);
        lin_empty.setOnClickListener(this);
        lin_full.setOnClickListener(this);
        lin_background.setOnClickListener(this);

        // The context is stored here as a side effect; it must be assigned before anything else in
        // this class uses it.
        vibrator = (Vibrator) (context = getActivity()).getSystemService(Context.VIBRATOR_SERVICE);

        /**
         * 设置多语言
         */
        setTypeface();

        longPressFlag = false;

        return view;
    }


    /**
     * 按钮置为可点击
     */
    void setButtonClickOn() {
        // Enables the same thirteen controls that setButtonClickOff disables; the two unit rows
        // and the background area are not part of either set and stay clickable.
        powerButton.setEnabled(true);
        btn_add.setEnabled(true);
        btn_send.setEnabled(true);
        btn_minus.setEnabled(true);
        btn_batterylow.setEnabled(true);
        btn_batterymid.setEnabled(true);
        btn_batteryhigh.setEnabled(true);
        btn_batteryoff.setEnabled(true);
        btn_brightlow.setEnabled(true);
        btn_brightm1.setEnabled(true);
        btn_brightm2.setEnabled(true);
        btn_brighthi.setEnabled(true);
        ima_beer.setEnabled(true);
    }

    /**
     * 按钮置为不可点击
     */
    void setButtonClickOff() {
        powerButton.setEnabled(false);
        btn_add.setEnabled(false);
        btn_send.setEnabled(false);
        btn_minus.setEnabled(false);
        btn_batterylow.setEnabled(false);
        btn_batterymid.setEnabled(false);
        btn_batteryhigh.setEnabled(false);
        btn_batteryoff.setEnabled(false);
        btn_brightlow.setEnabled(false);
        btn_brightm1.setEnabled(false);
        btn_brightm2.setEnabled(false);
        btn_brighthi.setEnabled(false);
        ima_beer.setEnabled(false);
    }

    /**
     * 设置多语言
     */
    public void setTypeface() {
        // Only the power button gets the shared typeface.
        Typeface mTypeFace = TypeFaceModel.getsInstance().getM_typeFace();
        powerButton.setTypeface(mTypeFace);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("ControlBar onPause","selon");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ControlBar onResume","selon");
    }

    /**
     * Public entry point for redrawing the panel from the current WKStateModel values; it needs
     * onCreateView to have run, because it uses the bound views and the stored context.
     */
    public void refreshData(){
        initParam();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setSetCmdSendInterface(SetCmdSendInterface setCmdSendInterface) {
        this.setCmdSendInterface = setCmdSendInterface;
    }

    /**
     * Reads the model once per call and redraws every section; only the setpoint text depends on
     * Protocol's set-state flag, and the other sections always follow the model.
     */
    private void initParam() {
        boolean cfType = WKStateModel.getsInstance().mt_cfmode;
        boolean door_flag = WKStateModel.getsInstance().mt_door;
        boolean snow_flag = WKStateModel.getsInstance().mt_comp;
        boolean beep_flag = WKStateModel.getsInstance().mt_buzzmode;
        //若是按了按钮，不起作用
        if (Protocol.getsInstance().getSetState()) {
            //判断cf标志位，选择判断
            if (cfType) {
                // While an edit or a send is pending, the text keeps the user's value, and the
                // flag is cleared once the reported setpoint in the active unit equals the local
                // one. For example, if the user raises the setpoint to 5 °C while the device still
                // reports 4, the text stays 5; when a later report says 5, the flag drops and the
                // next refresh draws from the model again.
                if (recordTemp == WKStateModel.getsInstance().mt_setTemp) {
                    Protocol.getsInstance().changeSetState(false);
                }
            } else {
                if (recordTempF == WKStateModel.getsInstance().mt_setTempF) {
                    Protocol.getsInstance().changeSetState(false);
                }
            }
        } else {
            // With no edit pending, both local setpoints are resynchronised from the model, so the
            // next plus or minus press starts from the device's value rather than a stale one.
            recordTemp = WKStateModel.getsInstance().mt_setTemp;
            recordTempF = WKStateModel.getsInstance().mt_setTempF;
            if (cfType) {
                tv_setTemp.setText(WKStateModel.getsInstance().mt_setTemp + context.getString(R.string.du_c));
            } else {
                tv_setTemp.setText(WKStateModel.getsInstance().mt_setTempF + context.getString(R.string.du_f));
            }
        }
        //判断C/F来确定温度显示
        if (cfType) {
            // In Celsius mode the view named ima_emptycycle gets the filled circle and
            // ima_fullcycle the empty one; Fahrenheit swaps them, marking the active unit row.
            tv_temp.setText(WKStateModel.getsInstance().mt_temp + context.getString(R.string.du_c));
            ima_emptycycle.setImageResource(R.drawable.fullcircle);
            ima_fullcycle.setImageResource(R.drawable.emptycircle);
        } else {
            tv_temp.setText(WKStateModel.getsInstance().mt_tempF + context.getString(R.string.du_f));
            ima_emptycycle.setImageResource(R.drawable.emptycircle);
            ima_fullcycle.setImageResource(R.drawable.fullcircle);
        }
        //电压处理
        double vol = WKStateModel.getsInstance().mt_voltage / 10.0;
        if (vol > 32) {
            voltTextView.setText("AC");
        } else {
            voltTextView.setText(vol + "V");
        }
        //主要显示压缩机和进出货门
        if (!snow_flag) {
            // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not
            // shift when the compressor toggles.
            ima_comp.setVisibility(View.INVISIBLE);
            tv_comp.setText("COMPRESSOR OFF");
            tv_comp.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
        } else {
            ima_comp.setVisibility(View.VISIBLE);
            tv_comp.setText("COMPRESSOR ON");
            tv_comp.setTextColor(Color.BLACK);
        }
        if (!door_flag) {
            ima_door.setImageDrawable(getResources().getDrawable(R.drawable.door_close));
            tv_door.setText("DOOR CLOSED");
            tv_door.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
        } else {
            ima_door.setImageDrawable(getResources().getDrawable(R.drawable.door_opened));
            tv_door.setText("DOOR OPENED");
            tv_door.setTextColor(Color.BLACK);
        }

        //开关机显示
        if (!WKStateModel.getsInstance().mt_power) {
            // The button text is taken from the model, so it only changes after the device reports
            // the new power state, not when the power button is pressed.
            powerButton.setText(context.getString(R.string.PowerOff));
        } else {
            powerButton.setText(context.getString(R.string.PowerOn));
        }

        //进行C/F切换设置
        if (!WKStateModel.getsInstance().mt_cfmode) {
            PowerUnitImageView.setImageResource(R.drawable.unit_f);
            setUnitImageView.setImageResource(R.drawable.unit_f);
        } else {
            PowerUnitImageView.setImageResource(R.drawable.unit_c);
            setUnitImageView.setImageResource(R.drawable.unit_c);
        }

        //电池项
        int underVoltage = WKStateModel.getsInstance().mt_underVoltage;
        switch (underVoltage) {
            case 0:
                btn_batteryoff.setSelected(true);
                btn_batterylow.setSelected(false);
                btn_batterymid.setSelected(false);
                btn_batteryhigh.setSelected(false);
                break;
            case 1:
                btn_batteryoff.setSelected(false);
                btn_batterylow.setSelected(true);
                btn_batterymid.setSelected(false);
                btn_batteryhigh.setSelected(false);
                break;
            case 2:
                btn_batteryoff.setSelected(false);
                btn_batterylow.setSelected(false);
                btn_batterymid.setSelected(true);
                btn_batteryhigh.setSelected(false);
                break;
            case 3:
                btn_batteryoff.setSelected(false);
                btn_batterylow.setSelected(false);
                btn_batterymid.setSelected(false);
                btn_batteryhigh.setSelected(true);
                break;

            default:
                btn_batteryoff.setSelected(false);
                btn_batterylow.setSelected(false);
                btn_batterymid.setSelected(false);
                btn_batteryhigh.setSelected(false);
                break;
        }
        //亮度项
        int bright = WKStateModel.getsInstance().mt_brilel;
        // The same one-of-four pattern for brightness, where 0 to 3 match the values the four
        // brightness buttons send through SET_BRIGHT.
        switch (bright) {
            case 0:
                btn_brightlow.setSelected(true);
                btn_brightm1.setSelected(false);
                btn_brightm2.setSelected(false);
                btn_brighthi.setSelected(false);
                break;
            case 1:
                btn_brightlow.setSelected(false);
                btn_brightm1.setSelected(true);
                btn_brightm2.setSelected(false);
                btn_brighthi.setSelected(false);
                break;
            case 2:
                btn_brightlow.setSelected(false);
                btn_brightm1.setSelected(false);
                btn_brightm2.setSelected(true);
                btn_brighthi.setSelected(false);
                break;
            case 3:
                btn_brightlow.setSelected(false);
                btn_brightm1.setSelected(false);
                btn_brightm2.setSelected(false);
                btn_brighthi.setSelected(true);
                break;

            default:
                btn_brightlow.setSelected(false);
                btn_brightm1.setSelected(false);
                btn_brightm2.setSelected(false);
                btn_brighthi.setSelected(false);
                break;
        }
    }

    private void initInterface() {
        if (Protocol.getsInstance().getSetState()) {
        }
    }

    @Override
    public void onClick(View v) {
        vibrator.vibrate(100);

        switch (v.getId()) {
            case R.id.photograph:
                // A permission request is made when camera or storage is missing.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are requested together, and onRequestPermissionsResult
                    // starts the camera only if both are granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_TAKE_PHOTO);
                } else {
                    try {
                        takePhoto();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed in every case, whether the camera started or a
                // permission prompt is now showing.
                dialog.dismiss();
                break;
            case R.id.photo:
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CHOOSE_PHOTO);
                } else {
                    choosePhoto();
                }
                dialog.dismiss();
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.resetConfig:
                // The blank drawable is both written over controlbg.png and shown, so the stored
                // file and the visible background are reset together.
                Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
                saveImage(photo);
                setBackgroundImage(photo, null);
                dialog.dismiss();
                break;

            case R.id.btn_send:
                try {
                    // Sends both local setpoints; the value 1 is only stored in setTemp1Value and
                    // takes no part in encoding this command.
                    tv_setTemp.clearAnimation();
                    setConMess(SET_TEMP1, 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_power:
                // The value sent is the opposite of the power state last reported by the model: 0
                // if it says on, 1 if it says off.
                if (WKStateModel.getsInstance().mt_power) {
                    try {
                        setConMess(SET_POWER, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        setConMess(SET_POWER, 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_add:
                // A tap changes only the local setpoint and its display; nothing is sent to the
                // device until the send button is pressed.
                setTempWithFlag(1);
                Util.setAnimation(tv_setTemp);
                break;
            case R.id.btn_minus:
                setTempWithFlag(0);
                Util.setAnimation(tv_setTemp);
                break;
            case R.id.btn_batteryoff:
                try {
                    setConMess(SET_VOLTAGE, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_batterylow:
                try {
                    setConMess(SET_VOLTAGE, 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_batterymid:
                try {
                    setConMess(SET_VOLTAGE, 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_batteryhigh:
                try {
                    setConMess(SET_VOLTAGE, 3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.brightlow:
                try {
                    setConMess(SET_BRIGHT, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.brightm1:
                try {
                    setConMess(SET_BRIGHT, 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.brightm2:
                try {
                    setConMess(SET_BRIGHT, 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_brighthi:
                try {
                    setConMess(SET_BRIGHT, 3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ima_beer:
                // Both local setpoints are overwritten, and type 2 neither adds nor subtracts, so
                // this only displays the value for the current unit and opens the six-second edit
                // window; sending still needs btn_send.
                recordTemp = 3;
                recordTempF = 37;
                setTempWithFlag(2);
                Util.setAnimation(tv_setTemp);
                break;
            // The unit rows: 1 selects Celsius and 0 selects Fahrenheit, matching mt_cfmode
            // true = Celsius.
            case R.id.lin_empty:
                try {
                    setConMess(SET_CFMODE, 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lin_full:
                try {
                    setConMess(SET_CFMODE, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lin_background:
                // Tapping the panel background opens the bottom dialog for taking, choosing or
                // resetting the background image.
                viewInit();
                break;
        }
    }

    /**
     * 用于重复，设置温度处理
     * @param type 0：减°
     *          1: 加
     *          2:回复设定温度
     */
    private void setTempWithFlag(int type) {
        // Setting the flag first stops initParam from overwriting the edited value. Values are
        // clamped per unit, for example 10 °C + 1 becomes 11 and is clamped back to 10, and 0 °F -
        // 1 stays 0.
        Protocol.getsInstance().changeSetState(true);
        //判断cf标志位，选择加减
        if (WKStateModel.getsInstance().mt_cfmode) {
            if (type == 1) {
                recordTemp = recordTemp + 1;
                if (recordTemp > 10) {
                    recordTemp = 10;
                }
            }else if(type == 0){
                recordTemp = recordTemp - 1;
                if (recordTemp < -18) {
                    recordTemp = -18;
                }
            }
            // Only the number is shown here, without the unit suffix that initParam adds, so the
            // text format tells an edited value from a reported one.
            tv_setTemp.setText("" + recordTemp);
        } else {
            if (type == 1) {
                recordTempF = recordTempF + 1;
                if (recordTempF > 50) {
                    recordTempF = 50;
                }
            }else if(type == 0){
                recordTempF = recordTempF - 1;
                if (recordTempF < 0) {
                    recordTempF = 0;
                }
            }
            tv_setTemp.setText("" + recordTempF);
        }
        //设置设定温度状态
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Protocol.getsInstance().changeSetState(false);
                // Runs on the Timer thread, so the view is left to the handler.
                handler.sendEmptyMessage(-4);
            }
        }, 6000);
    }

    /**
     * At most one command is accepted while dialogTimer is set; a call made during that two-second
     * window does nothing at all. For example, tapping two brightness buttons within two seconds
     * sends only the first level. The timer task cancels the waiting dialog and clears dialogTimer
     * only if the dialog is still showing.
     */
    private void setConMess(int type, float value) throws InterruptedException {
        if (dialogTimer == null) {
            showWaiting();
            dialogTimer = new Timer();
            dialogTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                        dialogTimer.cancel();
                        dialogTimer = null;
                    }
                }
            }, 2000);
            // Every command type sets the flag, so after any send initParam keeps the setpoint
            // text until the reported setpoint matches recordTemp or recordTempF, or until the
            // six-second edit timer clears the flag.
            Protocol.getsInstance().changeSetState(true);
            switch (type) {
                case SET_TEMP1:
                    setTemp1Value = value;
                    bufLenth = Protocol.getsInstance().setTemp(cmd, recordTemp,recordTempF);
                    setCmdSendInterface.sendSetCmd(cmd, bufLenth);
                    break;
                case SET_POWER:
                    // The float value is cast to int for every command except the temperature one,
                    // so the 0 and 1 from the power branch are sent as whole numbers.
                    bufLenth = Protocol.getsInstance().setPower(cmd, (int) value);
                    setCmdSendInterface.sendSetCmd(cmd, bufLenth);
                    break;
                case SET_BRIGHT:
                    setBrightValue = (int) value;
                    bufLenth = Protocol.getsInstance().setBriLev(cmd, setBrightValue);
                    setCmdSendInterface.sendSetCmd(cmd, bufLenth);
                    break;
                case SET_VOLTAGE:
                    setVoltageValue = (int) value;
                    bufLenth = Protocol.getsInstance().setUnderVoltage(cmd, setVoltageValue);
                    setCmdSendInterface.sendSetCmd(cmd, bufLenth);
                    break;
                case SET_CFMODE:
                    setCFValue = (int) value;
                    bufLenth = Protocol.getsInstance().setCFMode(cmd, setCFValue);
                    setCmdSendInterface.sendSetCmd(cmd, bufLenth);
                    break;
            }
        }
    }

    //监听到点击加号的动作，就发一个定时信息；放开时取消循环
    private View.OnTouchListener addButtonListener = new View.OnTouchListener(){

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only DOWN, UP and CANCEL are compared against the raw action, so MOVE events leave
            // the repeating timer running while the finger stays down.
            int action = event.getAction();
            if( action == MotionEvent.ACTION_DOWN ){

                // A new Timer on each ACTION_DOWN, replacing one still running. ACTION_UP and
                // ACTION_CANCEL stop it.
                if(longPlusTimer != null) longPlusTimer.cancel();
                longPlusTimer = new Timer();
                longPlusTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(-2);
                    }
                }, 200, 200);
            }else{
                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                    if(longPlusTimer != null){//此时button放开，如果原来是执行循环，应该取消，如果不是，取消也没事
                        longPlusTimer.cancel();
                        longPlusTimer = null;
                    }
                    // delayAmiTimer is created once and reused, and each release schedules one
                    // more one-shot task that posts -3 after 200 ms to restart the setpoint
                    // animation.
                    if (delayAmiTimer == null) delayAmiTimer = new Timer();
                    delayAmiTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(-3);
                        }
                    }, 200);

                }
            }
            // Returning false lets the event continue to the click listener, which gives the
            // single step of a short tap.
            return false;
        }

    };

    //监听到点击减号的动作，就发一个定时信息；放开时取消循环
    private View.OnTouchListener minusButtonListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Mirrors the add listener, but the repeating timer posts -1, so holding minus steps
            // the setpoint down every 200 ms, with the same release handling.
            if (action == MotionEvent.ACTION_DOWN) {
                if (longMinusTimer != null) longMinusTimer.cancel();
                longMinusTimer = new Timer();
                longMinusTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(-1);
                    }
                }, 200, 200);

            } else {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (longMinusTimer != null) {//此时button放开，如果原来是执行循环，应该取消，如果不是，取消也没事
                        longMinusTimer.cancel();
                        longMinusTimer = null;
                    }
                    if (delayAmiTimer == null) delayAmiTimer = new Timer();
                    delayAmiTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(-3);
                        }
                    }, 200);
                }
            }
            return false;
        }

    };

    /**
     * A new indeterminate dialog that the user cannot dismiss is shown for each accepted command;
     * only the dialogTimer task in setConMess closes it.
     */
    private void showWaiting(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.messagesend));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A new dialog and layout are built on every call; the four item listeners point to this
     * fragment, so onClick handles them, and the dialog field always refers to the most recently
     * opened one.
     */
    public void viewInit() {
        builder = new AlertDialog.Builder(context);
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.dialog_select_photo, null);
        builder.setView(layout);
        dialog = builder.create();
        //设置弹出栏的位置
        Window window = dialog.getWindow();
        // Gravity BOTTOM anchors the dialog at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

        dialog.show();

        takePhotoTV = layout.findViewById(R.id.photograph);
        choosePhotoTV = layout.findViewById(R.id.photo);
        cancelTV = layout.findViewById(R.id.cancel);
        resetConfig = layout.findViewById(R.id.resetConfig);

        takePhotoTV.setOnClickListener(this);
        choosePhotoTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        resetConfig.setOnClickListener(this);

    }

    /*
     * 打开相机
     */
    private void takePhoto() throws IOException {
        Intent i = new Intent();
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera is pointed at a fixed file, so each capture overwrites the previous one at
        // the same path that readpic returns.
        File f = createFileIfNeed("controlbg" + ".png");

        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        } else {
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 1 selects the camera branch in onActivityResult, which reads the image back
        // from the fixed file.
        startActivityForResult(i, 1);
    }

    /*
     * 创建文件夹,如果需要的话
     */
    private File createFileIfNeed(String fileName) throws IOException {
        // The folder and file are created under the public Pictures directory only if absent, and
        // the results of mkdirs and createNewFile are not checked; an existing file is returned
        // as-is.
        String fileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        fileDir =  fileDir + "/nbinpic";
        File files = new File(fileDir);
        if (!files.exists()) {
            files.mkdirs();
        }
        File file = new File(fileDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /*
     * 打开相册
     */
    private void choosePhoto() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 selects the gallery branch in onActivityResult, which uses the content
        // Uri returned in the result intent.
        startActivityForResult(i, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 6 needs both camera and storage. An interrupted request has no results.
        if (requestCode == PERMISSIONS_TAKE_PHOTO) {
            // The results come in the same order as the request, camera first and then storage, so
            // both entries must be granted before the camera is started.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    takePhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == PERMISSIONS_CHOOSE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_CANCELED is treated as a capture. The image is then read back from
        // the fixed path, not from the intent.
        if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED) {
            // Without mounted external storage the captured file cannot be read, so the result is
            // dropped and the background stays unchanged.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return;
            }
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // Tiny compresses the captured file on its own and calls back with a decoded bitmap
            // and an output path; the bitmap becomes the background. It is not passed to
            // saveImage, because the camera already wrote it to controlbg.png.
            Tiny.getInstance().source(readpic()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess,Bitmap bitmap, String outfile, Throwable t) {
                    setBackgroundImage(bitmap,outfile);
                }
            });

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is compressed, shown, and then written to controlbg.png, so the
            // fixed path holds the latest choice; any exception raised while starting the
            // compression is caught and ignored.
            try {
                Uri uri = data.getData();
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                Tiny.getInstance().source(uri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSucc, Bitmap bitmap, String outfile, Throwable t) {
                        setBackgroundImage(bitmap,outfile);
                        saveImage(bitmap);
                    }
                });
            } catch (Exception e) {
            }
        }
    }


    /**
     * Must build the same path as createFileIfNeed("controlbg.png") and saveImage, because the
     * camera writes there and the camera branch reads from here.
     */
    private String readpic() {
        String fileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        fileDir = fileDir + "/nbinpic/controlbg.png";
        return fileDir;
    }

    /*
     * 将图片显示为背景
     */
    private void setBackgroundImage(Bitmap bitmap,String path) {
        // The path argument is unused, and the bitmap replaces the layout's current background
        // drawable.
        lin_background.setBackground(new BitmapDrawable(bitmap));
        return;
    }

    /*
     * 在本地端保存图片
     */
    public void saveImage(Bitmap bitmap) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        try {
                String fileDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
                fileDir = fileDir + "/nbinpic/controlbg.png";
                FileOutputStream fo = new FileOutputStream(fileDir);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.flush();
                fo.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

}
