/*
 * Holds one shared Typeface in a lazily created singleton, so it can be set once and read later,
 * as WifiAdapter's getView does for its rows.
 */
package com.ralrenex.www.mt45f.model;

import android.graphics.Typeface;

public class TypeFaceModel {
    public Typeface m_typeFace;
    private static TypeFaceModel sInstance;
    public static synchronized TypeFaceModel getsInstance() {
        if (sInstance == null) {
            sInstance = new TypeFaceModel();
        }
        return sInstance;
    }

    public void setTypeFaceModel(Typeface typeface){
        m_typeFace=typeface;
    }
    public Typeface getM_typeFace(){
        return m_typeFace;
    }
}
