package com.ralrenex.www.mt45f.model;

/**
 * One row of the troubleshooting lists: a problem, an answer to a question or an error code.
 */
public class ProblemModel {
    /**
     * The row's text, set once in the constructor.
     */
    private String problem;

    public ProblemModel(String problem) {
        this.problem = problem;
    }

    public String getProblem() {
        return problem;
    }
}
