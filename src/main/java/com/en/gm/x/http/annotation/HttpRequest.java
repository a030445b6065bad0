/*
 * Read at run time by HttpManager when a RequestParams has no uri. HttpManager makes a builder
 * with its no-argument constructor and passes it this annotation, so the builder can use path.
 */
package com.en.gm.x.http.annotation;

import com.en.gm.x.http.app.DefaultParamsBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a RequestParams subclass: the path of the request and the builder that turns it into the URI.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequest {
    String path();

    Class<? extends DefaultParamsBuilder> builder();
}
