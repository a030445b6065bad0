package com.en.gm.x.http.request;

/**
 * A finished request as a response parser sees it: the URI it went to and the HTTP status.
 */
public class UriRequest {

    private final String requestUri;
    private final int responseCode;

    public UriRequest(String requestUri, int responseCode) {
        this.requestUri = requestUri;
        this.responseCode = responseCode;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
