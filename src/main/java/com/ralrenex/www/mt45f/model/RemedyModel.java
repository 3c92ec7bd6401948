package com.ralrenex.www.mt45f.model;

/**
 * One cause of a problem with its remedy.
 */
public class RemedyModel {
    /**
     * Both fields are set only in the constructor and never change.
     */
    private String cause;
    private String remedy;

    public RemedyModel(String cause, String remedy) {
        this.cause = cause;
        this.remedy = remedy;
    }

    public String getCause() {
        return cause;
    }

    public String getRemedy() {
        return remedy;
    }
}
