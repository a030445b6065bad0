/*
 * Base of every request. HttpManager uses only getUri from this class and reads the body from
 * subclass fields, never from this class's own uri field.
 */
package com.en.gm.x.http;

/**
 * Parameters of a POST request. Made with a uri, the request goes to that uri; otherwise the
 * subclass's {@link com.en.gm.x.http.annotation.HttpRequest} builds it. The fields declared by
 * subclasses are the form fields of the body (field name = parameter name, null fields left out).
 */
public class RequestParams {

    private String uri;

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    String getUri() {
        return uri;
    }
}
