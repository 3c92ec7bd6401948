/*
 * Runs a small question tree for one trouble-shooting topic inside a single screen. The starting
 * question comes from the integer in the "position" string extra, the question text goes into
 * selectText, and its answers fill the list. Tapping an answer either moves to a follow-up
 * question in place or opens TroubleSolveActivity with a solution number in its own "position"
 * extra. selectState is the state they share: onItemClick reads it to route an answer and rewrites
 * it for follow-ups, and refreshList and initList then rebuild the title and answer list from it.
 * The base context is wrapped by LanContextWrapper.wrap, and getResources pins text to the default
 * font scale.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.ProblemAdapter;
import com.ralrenex.www.mt45f.model.ProblemModel;
import com.ralrenex.www.mt45f.model.RemedyModel;
import com.ralrenex.www.mt45f.model.TypeFaceModel;
import com.ralrenex.www.mt45f.tools.LanContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class TroubleSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout backView;
    private ListView selectListView;
    /**
     * Answer rows for the current question. initList assigns a new ArrayList on each matched state
     * rather than clearing the old one, which is why a new ProblemAdapter is built around it after
     * each change, both in onCreate and in handler.
     */
    private List<ProblemModel> selectModelList;
    TextView selectText;

    private ProblemAdapter problemAdapter;
    private List<RemedyModel> remedy1ModelList;
    private List<List<RemedyModel>> remedyModels;
    /**
     * Current question index, from 0 to 10. It is the index into questList and the case value in
     * both initList and onItemClick. onCreate sets it from the intent, and onItemClick moves it
     * only to states 5 to 10 when an answer leads to a follow-up question.
     */
    private int selectState = 0;
    /**
     * Indexed by selectState, not by question number: index 1 holds q3 and index 5 holds q2. Each
     * initList case pairs index n with the answer array of the same question, so state 1 uses q3
     * with selectList3.
     */
    private final int[] questList = {R.string.q1, R.string.q3, R.string.q8, R.string.q9, R.string.q10, R.string.q2, R.string.q4, R.string.q5, R.string.q6, R.string.q7,R.string.q11};
    /**
     * One array of answer ids per question. The array length sets how many rows are shown and
     * therefore which positions onItemClick must handle; selectList3, for example, has three
     * answers to match the three branches of state 1.
     */
    private final int[] selectList1 = {R.string.q1y, R.string.q1n};
    private final int[] selectList2 = {R.string.q2y, R.string.q2n};
    private final int[] selectList3 = {R.string.q3y, R.string.q3n,R.string.q3m};
    private final int[] selectList4 = {R.string.q4y, R.string.q4n};
    private final int[] selectList5 = {R.string.q5y, R.string.q5n};
    private final int[] selectList6 = {R.string.q6y, R.string.q6n};
    private final int[] selectList7 = {R.string.q7y, R.string.q7n};
    private final int[] selectList8 = {R.string.q8y, R.string.q8n};
    private final int[] selectList9 = {R.string.q9y, R.string.q9n, R.string.q9m,R.string.q9k};
    private final int[] selectList10 = {R.string.q10y, R.string.q10n, R.string.q10m,R.string.q10k};
    private final int[] selectList11 = {R.string.q11y,R.string.q11n};
    /**
     * Message code that handler reacts to by swapping in a new adapter. Any other what value is
     * ignored.
     */
    private static final int refreshMsg = -1;
    /**
     * Created on the main thread while the activity is constructed, so a posted message runs on
     * the UI thread after the current event, such as the item click that called refreshList, has
     * returned.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMsg:
                    // Rebuilds selectModelList from selectState again, then wraps that new list in
                    // a fresh adapter so the ListView shows the current question's answers.
                    initList();
                    problemAdapter = new ProblemAdapter(TroubleSelectActivity.this, selectModelList);
                    selectListView.setAdapter(problemAdapter);
                    problemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble_select);
        backView = findViewById(R.id.backView);
        selectText = findViewById(R.id.selectText);
        selectListView = findViewById(R.id.selectList);
        backView.setOnClickListener(this);
        // Runs while selectState still holds its default of 0, so the title and selectModelList
        // are filled before the intent is read. If the intent value matches no case, this state-0
        // content stays on screen.
        initList();
        Bundle bundle = this.getIntent().getExtras();
        // The caller passes the start question as a decimal string; TroubleShotActivity sends a
        // problem row position from 0 to 4. If the extras are absent this line throws a
        // NullPointerException, and a missing or non-numeric value makes parseInt throw.
        selectState = Integer.parseInt(bundle.getString("position"));
        initList();
        problemAdapter = new ProblemAdapter(TroubleSelectActivity.this, selectModelList);
        selectListView.setAdapter(problemAdapter);
        selectListView.setOnItemClickListener(this);
        selectText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Back always finishes the whole activity. There is no step back to an earlier question,
        // because refreshList replaces the question in place.
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
        }
    }

    /**
     * Sets the title and builds a new answer list for selectState by looking up each string id in
     * array order, so list position i is answer i of that array. A selectState outside 0 to 10
     * matches no case and leaves both the title and the list as they were.
     */
    private void initList() {
        String str;
        switch (selectState) {
            case 0:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList1.length; i++) {
                    str = this.getString(selectList1[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            // Three answers here, so in onItemClick's state 1 the third row (position 2) goes
            // through the default branch to state 9.
            case 1:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList3.length; i++) {
                    str = this.getString(selectList3[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 2:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList8.length; i++) {
                    str = this.getString(selectList8[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 3:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList9.length; i++) {
                    str = this.getString(selectList9[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            // Four answers. In onItemClick only the second one (position 1) leads on, to state 10.
            case 4:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList10.length; i += 1) {
                    str = this.getString(selectList10[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 5:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList2.length; i += 1) {
                    str = this.getString(selectList2[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 6:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList4.length; i++) {
                    str = this.getString(selectList4[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 7:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList5.length; i++) {
                    str = this.getString(selectList5[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 8:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList6.length; i++) {
                    str = this.getString(selectList6[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;


            case 9:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList7.length; i++) {
                    str = this.getString(selectList7[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;
            case 10:
                str = this.getString(questList[selectState]);
                selectText.setText(str);
                selectModelList = new ArrayList<>();
                for (int i = 0; i < selectList11.length; i++) {
                    str = this.getString(selectList11[i]);
                    ProblemModel problemModel = new ProblemModel(str);
                    selectModelList.add(problemModel);
                }
                break;

        }
    }

    /**
     * Hides the title and list, fills them for the new selectState, then fades both back in over
     * 2000 ms. setListener(null) clears any listener left on each view's reused
     * ViewPropertyAnimator.
     */
    private void refreshList() {
        selectText.setAlpha(0.0f);
        selectListView.setAlpha(0.0f);
        initList();
        selectText.animate()
                .alpha(1.0f)
                .setDuration(2000)
                .setListener(null);
        selectListView.animate().alpha(1.0f).setDuration(2000).setListener(null);
        // The adapter swap is posted rather than done here, so it runs on a later pass of the main
        // loop. The notifyDataSetChanged call below acts on the adapter that is still attached at
        // this point.
        handler.sendEmptyMessage(refreshMsg);
        problemAdapter.notifyDataSetChanged();

    }

    /**
     * Each call applies a default Configuration, whose font scale is 1, to the resources before
     * returning them. As a result, every lookup through this activity ignores the system font size
     * setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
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
    /**
     * Routes the tapped answer for the current question. It either sets selectState and calls
     * refreshList to show another question, or starts TroubleSolveActivity with a solution number
     * as a string extra. The intent is built up front but only started in the solution branches.
     * For example, from state 1 position 2 leads to state 9 (question q7), and tapping its first
     * answer then sends "8". Across all states the solution numbers sent run from 0 to 20.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, TroubleSolveActivity.class);
        switch (selectState) {

            // The first answer leads on to state 5 (q2); any other row goes through default to
            // solution 2.
            case 0:
                switch (position) {
                    case 0:
                        selectState = 5;
                        refreshList();
                        break;
                    default:
                        intent.putExtra("position", "2");
                        startActivity(intent);
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        intent.putExtra("position", "3");
                        startActivity(intent);
                        break;
                    case 1:
                        selectState = 6;
                        refreshList();
                        break;
                    default:
                        selectState = 9;
                        refreshList();
                        break;
                }
                break;

            // A position with no matching case does nothing.
            case 2:
                switch (position) {
                    case 0:
                        intent.putExtra("position", "10");
                        startActivity(intent);
                    break;
                    case 1:
                        intent.putExtra("position", "11");
                        startActivity(intent);
                    break;
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        intent.putExtra("position", "12");
                        startActivity(intent);
                      break;
                    case 1:
                        intent.putExtra("position", "13");
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("position", "14");
                        startActivity(intent);
                        break;
                    case 3:
                        intent.putExtra("position", "15");
                        startActivity(intent);
                    break;
                }
                break;
            // Solutions 17 and 18 are reached only through state 10, while the other answers here
            // go straight to 16, 19 and 20.
            case 4:
                switch (position) {
                    case 0:
                            intent.putExtra("position", "16");
                            startActivity(intent);
                    break;
                    case 1:
                        selectState=10;
                        refreshList();
                        break;
                    case 2:
                        intent.putExtra("position", "19");
                        startActivity(intent);
                    break;
                    case 3:
                        intent.putExtra("position", "20");
                        startActivity(intent);
                    break;
                }
                break;
            case 5:
                switch (position) {
                    case 0:
                        intent.putExtra("position", "0");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("position", "1");
                        startActivity(intent);
                        break;
                }

                break;
            // States 6, 7 and 8 form a chain: the first answer here leads to state 7, and state
            // 7's second answer leads to state 8.
            case 6:
                switch (position) {
                    case 0:
                        selectState = 7;
                        refreshList();
                        break;
                    case 1:
                        intent.putExtra("position", "7");
                        startActivity(intent);
                        break;
                }
                break;
            case 7:

                switch (position) {
                    case 0:
                        intent.putExtra("position", "4");
                        startActivity(intent);
                        break;

                    case 1:
                        selectState = 8;
                        refreshList();
                        break;
                }
                break;
            case 8:

                switch (position) {
                    case 0:
                        intent.putExtra("position", "5");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("position", "6");
                        startActivity(intent);
                        break;
                }
                break;
            case 9:

                switch (position) {
                    case 0:
                        intent.putExtra("position", "8");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("position", "9");
                        startActivity(intent);
                        break;
                }
                break;
            case 10:

                switch (position) {
                    case 0:
                        intent.putExtra("position", "17");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("position", "18");
                        startActivity(intent);
                        break;
                }
                break;

        }
    }
}
