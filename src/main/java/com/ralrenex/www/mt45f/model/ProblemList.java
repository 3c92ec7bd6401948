/*
 * Builds one shared list of ProblemModel entries on first request, one entry for each of the five
 * string resources P1 to P5, in that order. The strings are resolved once with the first caller's
 * Context. Later calls return the same list, so their context is ignored.
 */
package com.ralrenex.www.mt45f.model;

import android.content.Context;

import com.ralrenex.www.mt45f.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemList {
    private static ProblemList sInstance = null;
    private Context context;
    private final int[] problemR = {R.string.P1,R.string.P2,R.string.P3,R.string.P4,R.string.P5};
    private final int[] causeR = {};

    private final int[] solveR ={};

    private List<ProblemModel> problemModelList;

    /**
     * The method is synchronized so that two first calls cannot build two instances.
     */
    public static synchronized ProblemList getsInstance(Context context){
        if(sInstance == null)
        {
            sInstance = new ProblemList();
            sInstance.context = context;
            sInstance.initList();
        }
        return sInstance;
    }

    private void initList(){
        problemModelList = new ArrayList<>();
        for(int i = 0;i<problemR.length;i++)
        {
            String P =  context.getString(problemR[i]);
            ProblemModel problemModel = new ProblemModel(P);
            problemModelList.add(problemModel);
        }
    }
    /**
     * Returns the stored list itself, so any changes a caller makes are visible to every other
     * caller.
     */
    public List<ProblemModel> getProblemModelList() {
        return problemModelList;
    }
}
