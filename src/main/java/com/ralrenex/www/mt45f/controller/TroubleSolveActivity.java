/*
 * Shows the causes and remedies for one fault entry chosen by the calling screen. onCreate binds
 * the views and calls initList, which builds 27 lists of RemedyModel from paired cause and remedy
 * string resources into remedyModels. It then parses the "position" extra into an index, picks a
 * header (indices above 20 hold the E0–E5 lists), and hands the selected list to ErrorCodeAdapter
 * for the ListView. attachBaseContext wraps the base context with LanContextWrapper. The
 * getResources override applies a default Configuration on every call, and onConfigurationChanged
 * reapplies it when the font scale is not 1.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.ErrorCodeAdapter;
import com.ralrenex.www.mt45f.model.RemedyModel;
import com.ralrenex.www.mt45f.model.TypeFaceModel;
import com.ralrenex.www.mt45f.tools.LanContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障解决
 */
public class TroubleSolveActivity extends Activity implements View.OnClickListener {

    // Text on the top
    TextView remedyText;

    // The back view
    private RelativeLayout backView;

    // The error code model list
    private List<RemedyModel> remedy1ModelList;
    /**
     * Each remedyNModelList ends up at index N-1 of remedyModels, because initList adds them in
     * order; for example remedy2ModelList is index 1 and remedy21ModelList is index 20.
     */
    private List<RemedyModel> remedy2ModelList;
    private List<RemedyModel> remedy3ModelList;
    private List<RemedyModel> remedy4ModelList;
    private List<RemedyModel> remedy5ModelList;
    private List<RemedyModel> remedy6ModelList;
    private List<RemedyModel> remedy7ModelList;
    private List<RemedyModel> remedy8ModelList;
    private List<RemedyModel> remedy9ModelList;
    private List<RemedyModel> remedy10ModelList;
    private List<RemedyModel> remedy11ModelList;
    private List<RemedyModel> remedy12ModelList;
    private List<RemedyModel> remedy13ModelList;
    private List<RemedyModel> remedy14ModelList;
    private List<RemedyModel> remedy15ModelList;
    private List<RemedyModel> remedy16ModelList;
    private List<RemedyModel> remedy17ModelList;
    private List<RemedyModel> remedy18ModelList;
    private List<RemedyModel> remedy19ModelList;
    private List<RemedyModel> remedy20ModelList;
    private List<RemedyModel> remedy21ModelList;

    /**
     * The six E lists are added after all 21 remedy lists, so e0ModelList is index 21 and
     * e5ModelList is index 26.
     */
    private List<RemedyModel> e0ModelList;
    private List<RemedyModel> e1ModelList;
    private List<RemedyModel> e2ModelList;
    private List<RemedyModel> e3ModelList;
    private List<RemedyModel> e4ModelList;
    private List<RemedyModel> e5ModelList;

    /**
     * Lookup table indexed by the parsed "position" extra; its order comes only from the order of
     * the add calls in initList, so inserting or reordering a block shifts every later index.
     */
    private List<List<RemedyModel>> remedyModels;

    // The error code list view
    private ListView remedyListView;

    // The causes and remedies resource
    private final int[] cause1R = {
            R.string.P1C1, R.string.P1C2,
            R.string.P1C3
    };
    /**
     * Paired by index with cause1R: entry i of each array becomes one RemedyModel. The loops in
     * initList run to the cause array's length, so a solve array shorter than its cause array
     * throws ArrayIndexOutOfBoundsException, and extra solve entries are ignored.
     */
    private final int[] solve1R = {
            R.string.P1R1, R.string.P1R2,
            R.string.P1R3
    };

    /**
     * Second entry (index 1): three cause and remedy pairs, continuing the P1 numbering from 4.
     */
    private final int[] cause2R = {
            R.string.P1C4, R.string.P1C5,
            R.string.P1C6
    };
    private final int[] solve2R = {
            R.string.P1R4, R.string.P1R5,
            R.string.P1R6
    };

    /**
     * Single-pair entry, so its list shows one row.
     */
    private final int[] cause3R = {
            R.string.P1C7
    };
    private final int[] solve3R = {
            R.string.P1R7
    };

    /**
     * Four pairs, the largest group together with cause20R.
     */
    private final int[] cause4R = {
            R.string.P2C1, R.string.P2C2,
            R.string.P2C3, R.string.P2C4
    };
    private final int[] solve4R = {
            R.string.P2R1, R.string.P2R2,
            R.string.P2R3, R.string.P2R4
    };

    /**
     * Index 4 of remedyModels.
     */
    private final int[] cause5R = {
            R.string.P2C5
    };
    private final int[] solve5R = {
            R.string.P2R5
    };

    private final int[] cause6R = {
            R.string.P2C6
    };
    private final int[] solve6R = {
            R.string.P2R6
    };

    private final int[] cause7R = {
            R.string.P2C7
    };
    private final int[] solve7R = {
            R.string.P2R7
    };

    /**
     * Two pairs, listed in this order in the row list.
     */
    private final int[] cause8R = {
            R.string.P2C8, R.string.P2C9
    };
    private final int[] solve8R = {
            R.string.P2R8, R.string.P2R9
    };

    private final int[] cause9R = {
            R.string.P2C10
    };
    private final int[] solve9R = {
            R.string.P2R10
    };

    private final int[] cause10R = {
            R.string.P2C11
    };
    private final int[] solve10R = {
            R.string.P2R11
    };

    /**
     * First entry built from the P3 strings; index 10 of remedyModels.
     */
    private final int[] cause11R = {
            R.string.P3C1
    };
    private final int[] solve11R = {
            R.string.P3R1
    };

    private final int[] cause12R = {
            R.string.P3C2
    };
    private final int[] solve12R = {
            R.string.P3R2
    };

    /**
     * Index 12, two pairs from the P4 strings.
     */
    private final int[] cause13R = {
            R.string.P4C1, R.string.P4C2
    };
    private final int[] solve13R = {
            R.string.P4R1, R.string.P4R2
    };

    private final int[] cause14R = {
            R.string.P4C3
    };
    private final int[] solve14R = {
            R.string.P4R3
    };

    private final int[] cause15R = {
            R.string.P4C4
    };
    private final int[] solve15R = {
            R.string.P4R4
    };

    private final int[] cause16R = {
            R.string.P4C5
    };
    private final int[] solve16R = {
            R.string.P4R5
    };

    /**
     * Index 16, first entry built from the P5 strings.
     */
    private final int[] cause17R = {
            R.string.P5C1, R.string.P5C2
    };
    private final int[] solve17R = {
            R.string.P5R1, R.string.P5R2
    };

    private final int[] cause18R = {
            R.string.P5C3
    };
    private final int[] solve18R = {
            R.string.P5R3
    };

    private final int[] cause19R = {
            R.string.P5C4
    };
    private final int[] solve19R = {
            R.string.P5R4
    };

    /**
     * Index 19, four pairs.
     */
    private final int[] cause20R = {
            R.string.P5C5, R.string.P5C6,
            R.string.P5C7, R.string.P5C8
    };
    private final int[] solve20R = {
            R.string.P5R5, R.string.P5R6,
            R.string.P5R7, R.string.P5R8
    };

    /**
     * Last remedy entry, index 20; a position of 20 or below shows the cause and remedy header.
     */
    private final int[] cause21R = {
            R.string.P5C9, R.string.P5C10
    };
    private final int[] solve21R = {
            R.string.P5R9, R.string.P5R10
    };






    // E0 causes and solves
    private final int[] e0causeR = {
            R.string.E0D1
    };

    /**
     * Pairs with e0causeR; this list is index 21, the first one shown with the error-code header.
     */
    private final int[] e0solveR = {
            R.string.E0R1
    };



    // E1 causes and solves
    private final int[] e1causeR = {
            R.string.E1D1
    };

    /**
     * Pairs with e1causeR; its list is index 22.
     */
    private final int[] e1solveR = {
            R.string.E1R1
    };



    // E2 causes and solves
    private final int[] e2causeR = {
            R.string.E2D1
    };

    /**
     * Pairs with e2causeR; its list is index 23.
     */
    private final int[] e2solveR = {
            R.string.E2R1
    };



    // E3 causes and solves
    private final int[] e3causeR = {
            R.string.E3D1
    };

    /**
     * Pairs with e3causeR; its list is index 24.
     */
    private final int[] e3solveR = {
            R.string.E3R1
    };



    // E4 causes and solves
    private final int[] e4causeR = {
            R.string.E4D1
    };

    /**
     * Pairs with e4causeR; its list is index 25.
     */
    private final int[] e4solveR = {
            R.string.E4R1
    };



    // E5 causes and solves
    private final int[] e5causeR = {
            R.string.E5D1, R.string.E5D2
    };

    /**
     * Two remedies matching the two E5 descriptions; its list is index 26, the last valid
     * position.
     */
    private final int[] e5solveR = {
            R.string.E5R1, R.string.E5R2
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble_solve);

        // Views must be bound before the click listener and the header text are set below.
        backView = findViewById(R.id.backView);
        remedyText = findViewById(R.id.remedyText);
        remedyListView = findViewById(R.id.remedyList);

        backView.setOnClickListener(this);
        // Must run before remedyModels.get further down, since remedyModels is null until initList
        // assigns it.
        initList();

        // Get the relative error code
        Bundle bundle = getIntent().getExtras();
        // The extra must be a decimal string from 0 to 26. A missing extras Bundle causes a
        // NullPointerException, and a missing or non-numeric "position" value makes parseInt throw
        // NumberFormatException.
        int remedyNum = Integer.parseInt(bundle.getString("position"));

        // The causes and remedies text
        String causeRemedyStr = getText(R.string.Cause)
                + " " + getText(R.string.Remedy);

        // Concatenating with "" turns the CharSequence from getText into a plain String.
        String error0E5DescStr = "" + getText(R.string.ErrorCodeDesc);

        // Positions 21–26 are the E0–E5 lists and get the error-code description header. For
        // example, position "23" shows that header and the E2 list, while position "3" shows the
        // cause and remedy header and the four pairs of cause4R.
        if (remedyNum > 20) {
            remedyText.setText(error0E5DescStr);
        } else {
            remedyText.setText(causeRemedyStr);
        }

        // A position outside 0–26 throws IndexOutOfBoundsException here.
        List<RemedyModel> errorModels = remedyModels.get(remedyNum);
        ErrorCodeAdapter errorCodeAdapter = new ErrorCodeAdapter(this, errorModels);
        remedyListView.setAdapter(errorCodeAdapter);

        // Set the text type face
        TypeFaceModel typeFaceModel = TypeFaceModel.getsInstance();
        // Only the header TextView gets the shared typeface here.
        remedyText.setTypeface(typeFaceModel.getM_typeFace());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super.attachBaseContext makes the wrapped context the activity's base,
        // so later resource and string lookups, including those in initList, go through the
        // context returned by wrap.
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only backView is registered with this listener in onCreate; any other id falls through
        // the switch with no effect.
        switch (view.getId()) {
            case R.id.backView: {
                // Closes this screen and returns to the previous activity on the back stack.
                finish();
                break;
            }
        }
    }

    // Initialize the error code data
    private void initList() {
        // A new list is created on each call, so calling initList again rebuilds the table instead
        // of appending to the old one.
        remedyModels = new ArrayList<>();

        remedy1ModelList = new ArrayList<>();

        // getString resolves each id through getResources, which this class overrides, so every
        // lookup first reapplies the default configuration.
        for (int i = 0; i < cause1R.length; i++) {
            String causeStr = getString(cause1R[i]);
            String solveStr = getString(solve1R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy1ModelList.add(remedyModel);
        }

        // This add fixes the list's index in remedyModels; here it is index 0.
        remedyModels.add(remedy1ModelList);

        remedy2ModelList = new ArrayList<>();

        for (int i = 0; i < cause2R.length; i++) {
            String causeStr = getString(cause2R[i]);
            String solveStr = getString(solve2R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy2ModelList.add(remedyModel);
        }

        // The add order is the index: here 1, then 2 for the next block, and so on up to 20.
        remedyModels.add(remedy2ModelList);

        remedy3ModelList = new ArrayList<>();

        for (int i = 0; i < cause3R.length; i++) {
            String causeStr = getString(cause3R[i]);
            String solveStr = getString(solve3R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy3ModelList.add(remedyModel);
        }

        remedyModels.add(remedy3ModelList);

        remedy4ModelList = new ArrayList<>();

        for (int i = 0; i < cause4R.length; i++) {
            String causeStr = getString(cause4R[i]);
            String solveStr = getString(solve4R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy4ModelList.add(remedyModel);
        }

        remedyModels.add(remedy4ModelList);

        remedy5ModelList = new ArrayList<>();

        for (int i = 0; i < cause5R.length; i++) {
            String causeStr = getString(cause5R[i]);
            String solveStr = getString(solve5R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy5ModelList.add(remedyModel);
        }

        remedyModels.add(remedy5ModelList);

        remedy6ModelList = new ArrayList<>();

        for (int i = 0; i < cause6R.length; i++) {
            String causeStr = getString(cause6R[i]);
            String solveStr = getString(solve6R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy6ModelList.add(remedyModel);
        }

        remedyModels.add(remedy6ModelList);

        remedy7ModelList = new ArrayList<>();

        for (int i = 0; i < cause7R.length; i++) {
            String causeStr = getString(cause7R[i]);
            String solveStr = getString(solve7R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy7ModelList.add(remedyModel);
        }

        remedyModels.add(remedy7ModelList);

        remedy8ModelList = new ArrayList<>();

        for (int i = 0; i < cause8R.length; i++) {
            String causeStr = getString(cause8R[i]);
            String solveStr = getString(solve8R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy8ModelList.add(remedyModel);
        }

        remedyModels.add(remedy8ModelList);

        remedy9ModelList = new ArrayList<>();

        for (int i = 0; i < cause9R.length; i++) {
            String causeStr = getString(cause9R[i]);
            String solveStr = getString(solve9R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy9ModelList.add(remedyModel);
        }

        remedyModels.add(remedy9ModelList);

        remedy10ModelList = new ArrayList<>();

        for (int i = 0; i < cause10R.length; i++) {
            String causeStr = getString(cause10R[i]);
            String solveStr = getString(solve10R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy10ModelList.add(remedyModel);
        }

        remedyModels.add(remedy10ModelList);

        remedy11ModelList = new ArrayList<>();

        for (int i = 0; i < cause11R.length; i++) {
            String causeStr = getString(cause11R[i]);
            String solveStr = getString(solve11R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy11ModelList.add(remedyModel);
        }

        remedyModels.add(remedy11ModelList);

        remedy12ModelList = new ArrayList<>();

        for (int i = 0; i < cause12R.length; i++) {
            String causeStr = getString(cause12R[i]);
            String solveStr = getString(solve12R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy12ModelList.add(remedyModel);
        }

        remedyModels.add(remedy12ModelList);

        remedy13ModelList = new ArrayList<>();

        for (int i = 0; i < cause13R.length; i++) {
            String causeStr = getString(cause13R[i]);
            String solveStr = getString(solve13R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy13ModelList.add(remedyModel);
        }

        remedyModels.add(remedy13ModelList);

        remedy14ModelList = new ArrayList<>();

        for (int i = 0; i < cause14R.length; i++) {
            String causeStr = getString(cause14R[i]);
            String solveStr = getString(solve14R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy14ModelList.add(remedyModel);
        }

        remedyModels.add(remedy14ModelList);

        remedy15ModelList = new ArrayList<>();

        for (int i = 0; i < cause15R.length; i++) {
            String causeStr = getString(cause15R[i]);
            String solveStr = getString(solve15R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy15ModelList.add(remedyModel);
        }

        remedyModels.add(remedy15ModelList);

        remedy16ModelList = new ArrayList<>();

        for (int i = 0; i < cause16R.length; i++) {
            String causeStr = getString(cause16R[i]);
            String solveStr = getString(solve16R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy16ModelList.add(remedyModel);
        }

        remedyModels.add(remedy16ModelList);

        remedy17ModelList = new ArrayList<>();

        for (int i = 0; i < cause17R.length; i++) {
            String causeStr = getString(cause17R[i]);
            String solveStr = getString(solve17R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy17ModelList.add(remedyModel);
        }

        remedyModels.add(remedy17ModelList);

        remedy18ModelList = new ArrayList<>();

        for (int i = 0; i < cause18R.length; i++) {
            String causeStr = getString(cause18R[i]);
            String solveStr = getString(solve18R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy18ModelList.add(remedyModel);
        }

        remedyModels.add(remedy18ModelList);

        remedy19ModelList = new ArrayList<>();

        for (int i = 0; i < cause19R.length; i++) {
            String causeStr = getString(cause19R[i]);
            String solveStr = getString(solve19R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy19ModelList.add(remedyModel);
        }

        remedyModels.add(remedy19ModelList);

        remedy20ModelList = new ArrayList<>();

        for (int i = 0; i < cause20R.length; i++) {
            String causeStr = getString(cause20R[i]);
            String solveStr = getString(solve20R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy20ModelList.add(remedyModel);
        }

        remedyModels.add(remedy20ModelList);

        remedy21ModelList = new ArrayList<>();

        for (int i = 0; i < cause21R.length; i++) {
            String causeStr = getString(cause21R[i]);
            String solveStr = getString(solve21R[i]);

            RemedyModel remedyModel = new RemedyModel(causeStr, solveStr);
            remedy21ModelList.add(remedyModel);
        }

        // remedyModels now holds 21 lists, indices 0–20.
        remedyModels.add(remedy21ModelList);

        // The E blocks repeat the same pairing loop and continue at index 21.
        e0ModelList = new ArrayList<>();
        for (int i = 0; i < e0causeR.length; i++) {
            String causeStr = getString(e0causeR[i]);
            String solveStr = getString(e0solveR[i]);

            RemedyModel e0ErrorModel = new RemedyModel(causeStr, solveStr);
            e0ModelList.add(e0ErrorModel);
        }
        // Index 21.
        remedyModels.add(e0ModelList);

        e1ModelList = new ArrayList<>();
        for (int i = 0; i < e1causeR.length; i++) {
            String causeStr = getString(e1causeR[i]);
            String solveStr = getString(e1solveR[i]);

            RemedyModel e1ErrorModel = new RemedyModel(causeStr, solveStr);
            e1ModelList.add(e1ErrorModel);
        }
        // Index 22.
        remedyModels.add(e1ModelList);

        e2ModelList = new ArrayList<>();
        for (int i = 0; i < e2causeR.length; i++) {
            String causeStr = getString(e2causeR[i]);
            String solveStr = getString(e2solveR[i]);

            RemedyModel e2ErrorModel = new RemedyModel(causeStr, solveStr);
            e2ModelList.add(e2ErrorModel);
        }
        // Index 23.
        remedyModels.add(e2ModelList);

        e3ModelList = new ArrayList<>();
        for (int i = 0; i < e3causeR.length; i++) {
            String causeStr = getString(e3causeR[i]);
            String solveStr = getString(e3solveR[i]);

            RemedyModel e3ErrorModel = new RemedyModel(causeStr, solveStr);
            e3ModelList.add(e3ErrorModel);
        }
        // Index 24.
        remedyModels.add(e3ModelList);

        e4ModelList = new ArrayList<>();
        for (int i = 0; i < e4causeR.length; i++) {
            String causeStr = getString(e4causeR[i]);
            String solveStr = getString(e4solveR[i]);

            RemedyModel e4ErrorModel = new RemedyModel(causeStr, solveStr);
            e4ModelList.add(e4ErrorModel);
        }
        // Index 25.
        remedyModels.add(e4ModelList);

        e5ModelList = new ArrayList<>();
        for (int i = 0; i < e5causeR.length; i++) {
            String causeStr = getString(e5causeR[i]);
            String solveStr = getString(e5solveR[i]);

            RemedyModel e5ErrorModel = new RemedyModel(causeStr, solveStr);
            e5ModelList.add(e5ErrorModel);
        }
        // Last add; remedyModels ends with 27 lists, so valid positions are 0–26.
        remedyModels.add(e5ModelList);
    }

    @Override
    public Resources getResources() {
        // Each call overwrites the Resources configuration with a default one, whose fontScale is
        // 1, so the system font size setting does not scale this activity's text. The work is
        // repeated on every call, including every getString in initList.
        Resources res = super.getResources();
        Configuration newConfig = new Configuration();
        // setToDefaults puts the new Configuration into its default state, including a font scale
        // of 1.
        newConfig.setToDefaults();
        // Applies the default configuration together with the current display metrics before
        // returning the same Resources object.
        res.updateConfiguration(newConfig, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The return value of getResources is discarded; the call is made only for the
        // updateConfiguration side effect that resets the font scale. It is skipped when the scale
        // is already 1.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        // The superclass call runs after the reset, so it sees the restored default configuration.
        super.onConfigurationChanged(newConfig);
    }
}
