/*
 * Read at run time by HttpManager when the callback's result type is not String; a new parser
 * instance is made for every response.
 */
package com.en.gm.x.http.annotation;

import com.en.gm.x.http.app.ResponseParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a result class: the parser that turns a response body into it.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponse {
    Class<? extends ResponseParser> parser();
}
