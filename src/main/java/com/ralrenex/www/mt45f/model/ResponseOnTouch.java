/*
 * Callback that passes one integer touch flag to its implementer.
 */
package com.ralrenex.www.mt45f.model;

public interface ResponseOnTouch {
    void onTouchResponse(int TouchFlag);
}
