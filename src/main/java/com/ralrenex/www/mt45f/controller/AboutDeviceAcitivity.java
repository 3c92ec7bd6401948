/*
 * Shows the about-device screen from activity_about_device_acitivity, where a click on the back
 * view finishes the activity. On creation the activity also passes itself to the ExitApplication
 * singleton through addLogout.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.tools.ExitApplication;

public class AboutDeviceAcitivity extends Activity implements View.OnClickListener {
    private RelativeLayout backView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_device_acitivity);
        backView = findViewById(R.id.backView);
        backView.setOnClickListener(this);

        ExitApplication.getInstance().addLogout(this);
    }

    @Override
    public void onClick(View v) {

        // Only the back view's id is handled, and any other click does nothing.
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            default:
                break;
        }
    }
}
