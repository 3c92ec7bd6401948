/*
 * Callback with one method, turnToControl, run when its implementer is notified.
 */
package com.ralrenex.www.mt45f.model;

public interface ResponseOnFridgeTouch {
    void turnToControl();
}
