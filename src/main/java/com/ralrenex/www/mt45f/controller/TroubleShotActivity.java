/*
 * Shows two tappable lists, general problems and error codes, built from the string ids in
 * problemR and errorProblemR. A tap routes to the next screen. A problem row opens
 * TroubleSelectActivity with its position as the starting question. An error code row opens
 * TroubleSolveActivity directly, with a solution number placed after the 0 to 20 range that the
 * question flow sends. The activity also registers with ExitApplication, wraps its base context
 * with LanContextWrapper, and pins text to the default font scale.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.ProblemAdapter;
import com.ralrenex.www.mt45f.model.ProblemModel;
import com.ralrenex.www.mt45f.model.TypeFaceModel;
import com.ralrenex.www.mt45f.tools.ExitApplication;
import com.ralrenex.www.mt45f.tools.LanContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class TroubleShotActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private List<ProblemModel> problemModelList;
    private List<ProblemModel> errorModelList;
    private ListView problemListView;
    private ListView errorCodeListView;
    /**
     * Five problems. Their positions 0 to 4 become selectState in TroubleSelectActivity, which
     * handles those values as its first questions.
     */
    private final int[] problemR = {R.string.P1,R.string.P2,R.string.P3,R.string.P4,R.string.P5};
    /**
     * Six error codes, sent on as solution numbers 21 to 26.
     */
    private final int[] errorProblemR = {R.string.E0,R.string.E1,R.string.E2,R.string.E3,R.string.E4,R.string.E5};
    private RelativeLayout backView;
    private TextView problemText;
    private TextView errorCodeText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);

        backView = findViewById(R.id.backView);
        backView.setOnClickListener(this);

        problemListView = findViewById(R.id.problemList);
        errorCodeListView = findViewById(R.id.ErrorCodeList);
        problemText = findViewById(R.id.problemText);
        errorCodeText = findViewById(R.id.ErrorText);

        problemText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
        errorCodeText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());

        ExitApplication.getInstance().addLogout(this);
        // Must run before the adapters are built, because it creates both lists.
        initList();
        ProblemAdapter problemAdapter = new ProblemAdapter(this,problemModelList);
        problemListView.setAdapter(problemAdapter);
        problemListView.setOnItemClickListener(this);
        ProblemAdapter adapter = new ProblemAdapter(this,errorModelList);
        errorCodeListView.setAdapter(adapter);
        // Both lists share one click handler, which tells them apart by the parent view's id.
        errorCodeListView.setOnItemClickListener(this);
    }
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backView:
                finish();
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Any list other than ErrorCodeList falls to default; here that can only be problemList.
        switch (parent.getId()){
            case R.id.ErrorCodeList:
                intent.setClass(this, TroubleSolveActivity.class);
                // Error rows map to 21 plus their position, so the third row (position 2) sends
                // "23".
                intent.putExtra("position",""+(21+position));
                startActivity(intent);
                break;
            default:
                intent.setClass(this,TroubleSelectActivity.class);
                intent.putExtra("position",""+position);
                startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    private void initList(){
        problemModelList=new ArrayList<ProblemModel>();
        int listLen = problemR.length;
        String str;
        for(int i=0;i<listLen;i++){
            str = this.getString(problemR[i]);
            ProblemModel problemModel = new ProblemModel(str);
            problemModelList.add(problemModel);
        }
        errorModelList = new ArrayList<ProblemModel>();
        listLen = errorProblemR.length;
        for(int j = 0;j<listLen;j++){
            str = this.getString(errorProblemR[j]);
            ProblemModel problemModel2 = new ProblemModel(str);
            errorModelList.add(problemModel2);
        }
    }

    /**
     * Each call applies a default Configuration, with font scale 1, before returning the
     * resources, so text size ignores the system font setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 如果系统的字体大小改变后，将configuration.fontScale设置为1，
        // 避免系统字体大小影响app的字体大小
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }
}
