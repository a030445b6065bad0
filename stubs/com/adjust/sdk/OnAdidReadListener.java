/*
 * Stand-in for com.adjust.sdk.OnAdidReadListener (Adjust attribution SDK): receives the device's
 * Adjust id.
 */
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
