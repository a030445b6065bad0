/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
 * services): Play services are present but need an update or to be enabled.
 */
package com.google.android.gms.common;

/**
 * This stub extends Exception directly; the Play services class extends UserRecoverableException
 * and also carries a status code and an Intent.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String msg) {
        super(msg);
    }
}
