/*
 * HttpManager calls checkResponse and then parse on a new instance, on the worker thread. Whatever
 * parse returns is passed to onSuccess, and anything either method throws reaches onError.
 */
package com.en.gm.x.http.app;

import com.en.gm.x.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Turns a response body into the result class that names this parser in its HttpResponse.
 */
public interface ResponseParser {

    /**
     * Called first with the finished request; throwing makes the request fail.
     */
    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
