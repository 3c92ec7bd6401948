/*
 * Holds one saved temperature as an int together with the Date it was saved. The constructor takes
 * the temperature first and the date second.
 */
package com.ralrenex.www.mt45f.model;

import java.util.Date;

public class ChartModel {

    public ChartModel(int saveTemp, Date saveDate) {
        this.saveDate = saveDate;
        this.saveTemp = saveTemp;
    }

    private Date saveDate;
    private int saveTemp;

    public Date getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }

    public int getSaveTemp() {
        return saveTemp;
    }

    public void setSaveTemp(int saveTemp) {
        this.saveTemp = saveTemp;
    }
}
