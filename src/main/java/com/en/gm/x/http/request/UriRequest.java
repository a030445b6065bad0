/*
 * Immutable holder of the status code; HttpManager builds it only after a 2xx response.
 */
package com.en.gm.x.http.request;

/**
 * A finished request as a response parser sees it: its HTTP status.
 */
public class UriRequest {

    private final int responseCode;

    public UriRequest(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
