/*
 * Shows the about screen, whose only wired control is the back view, which finishes the activity.
 * On creation the activity also passes itself to the ExitApplication singleton through addLogout.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.tools.ExitApplication;

public class AboutActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backView = findViewById(R.id.backView);
        backView.setOnClickListener(this);

        ExitApplication.getInstance().addLogout(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks from any view other than the back view fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            default:
                break;
        }
    }
}
