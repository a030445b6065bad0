/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
 * services): Play services are present but need an update or to be enabled.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
