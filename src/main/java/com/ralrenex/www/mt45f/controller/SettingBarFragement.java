/*
 * Settings page fragment. onCreateView wires the buttons and draws the buzzer state from the
 * shared WKStateModel. refreshData redraws it and can be called again once the view exists. A
 * buzzer tap computes the opposite state. When the model holds a nonzero PIN, KeyboardDialog
 * collects one and calls back dismiss, which compares it before sending. The host must call
 * setSetCmdSendInterface before any buzzer command goes out, because sendBuzMode uses it.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.Protocol;
import com.ralrenex.www.mt45f.model.SetCmdSendInterface;
import com.ralrenex.www.mt45f.model.WKStateModel;
import com.ralrenex.www.mt45f.tools.KeyboardDialog;
import com.ralrenex.www.mt45f.tools.Util;

/**
 * Settings page: the buzzer on/off, which first asks for the device's PIN when its frame carries
 * one, and the entries to Troubleshooting, About and About device.
 */
public class SettingBarFragement extends Fragment implements View.OnClickListener, KeyboardDialog.DialogCancelInterface {
    private Button btn_buzzer;
    private Context context;
    private SetCmdSendInterface setCmdSendInterface;
    /**
     * Reused frame buffer that Protocol.setBuzMode fills; only the first bufLenth bytes are sent.
     */
    private byte[] cmd = new byte[52];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting_bar_fragement, container, false);
        btn_buzzer = view.findViewById(R.id.btn_buzzer);
        btn_buzzer.setOnClickListener(this);
        view.findViewById(R.id.tv_trouble).setOnClickListener(this);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
        view.findViewById(R.id.tv_aboutDevice).setOnClickListener(this);
        context = getActivity();
        refreshData();
        return view;
    }

    public void setSetCmdSendInterface(SetCmdSendInterface setCmdSendInterface) {
        this.setCmdSendInterface = setCmdSendInterface;
    }

    /**
     * Uses btn_buzzer, so it only works after onCreateView has run.
     */
    public void refreshData() {
        btn_buzzer.setText(WKStateModel.getsInstance().mt_buzzmode ? R.string.BuzzerOn : R.string.BuzzerOff);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the opposite of the buzzer state last reported by the device.
            case R.id.btn_buzzer:
                // Example: the model reports the buzzer on (true), so 0 is sent to turn it off.
                int status = WKStateModel.getsInstance().mt_buzzmode ? 0 : 1;
                int password = WKStateModel.getsInstance().m_password;
                // A PIN of 0 means none is set, so the command is sent at once.
                if (password != 0) {
                    KeyboardDialog keyboardDialog = new KeyboardDialog(context);
                    // The status and PIN are handed to the dialog so they come back to dismiss as
                    // dataInt and datapassword.
                    keyboardDialog.setOnDialogDismissListener(this, status, password, getActivity());
                    keyboardDialog.show();
                } else {
                    sendBuzMode(status);
                }
                break;
            case R.id.tv_trouble:
                startActivity(new Intent(context, TroubleShotActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.tv_aboutDevice:
                startActivity(new Intent(context, AboutDeviceAcitivity.class));
                break;
        }
    }

    /**
     * Called when the PIN dialog closes: "10000" means it was closed without a PIN.
     */
    @Override
    public void dismiss(String string, int dataInt, int datapassword) {
        if ("10000".equals(string)) {
            return;
        }
        // The comparison is numeric, so with PIN 1234 an entry of "1234" sends the command and
        // anything else shows the error toast.
        if (Integer.parseInt(string) == datapassword) {
            sendBuzMode(dataInt);
        } else {
            Util.showToast(context, R.string.pwdError);
        }
    }

    private void sendBuzMode(int status) {
        // Fills cmd with the buzzer frame and returns its length.
        int bufLenth = Protocol.getsInstance().setBuzMode(cmd, status);
        try {
            setCmdSendInterface.sendSetCmd(cmd, bufLenth);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
