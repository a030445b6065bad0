/*
 * Made by reflection for each request, so subclasses need a no-argument constructor. The path
 * alone works as the URI only when it is already a full URL.
 */
package com.en.gm.x.http.app;

import com.en.gm.x.http.RequestParams;
import com.en.gm.x.http.annotation.HttpRequest;

/**
 * Builds the URI of a request from its HttpRequest annotation. This plain builder takes the path
 * itself as the URI; subclasses put a host in front of it.
 */
public class DefaultParamsBuilder {

    public String buildUri(RequestParams params, HttpRequest httpRequest) throws Throwable {
        return httpRequest.path();
    }
}
