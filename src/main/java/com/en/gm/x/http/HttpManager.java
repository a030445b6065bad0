/*
 * Runs form-encoded POST requests. post hands the work to a daemon thread pool. request builds the
 * URI from RequestParams or its @HttpRequest builder, sends the fields read by reflection as the
 * body, requires a 2xx status and reads the body as UTF-8. It then turns the body into the
 * callback's declared result type: a String is returned as is, and any other class must name a
 * parser in its @HttpResponse. Every outcome is posted to the main looper, so onSuccess, onError
 * and onFinished never run on the worker thread. The singleton keeps no per-request state.
 */
package com.en.gm.x.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.en.gm.x.common.Callback;
import com.en.gm.x.http.annotation.HttpRequest;
import com.en.gm.x.http.annotation.HttpResponse;
import com.en.gm.x.http.app.ResponseParser;
import com.en.gm.x.http.request.UriRequest;
import com.en.gm.x.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form POST requests with HttpURLConnection on a background thread and hands the result
 * to the callback on the main thread: onSuccess or onError, then onFinished.
 */
public final class HttpManager {

    private static final String TAG = "HttpManager";
    /**
     * The 15 s limit applies separately to connecting and to each read, not to the whole request.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final HttpManager INSTANCE = new HttpManager();

    /**
     * Threads are made as needed and reused while idle; they are daemons so they never keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "x-http");
        thread.setDaemon(true);
        return thread;
    });

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public <T> void post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        // Created on the main looper for each call, so results reach the main thread whichever
        // thread called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result;
            try {
                // The callback's generic type is read here on the worker. Any failure, including
                // an unsupported result type, ends up in onError with isOnCallback false.
                result = request(params, resultType(callback));
            } catch (Throwable ex) {
                if (x.Ext.isDebug()) {
                    Log.d(TAG, "request failed: " + ex);
                }
                // onFinished sits in finally so it still runs when onError throws.
                mainHandler.post(() -> {
                    try {
                        callback.onError(ex, false);
                    } finally {
                        callback.onFinished();
                    }
                });
                return;
            }
            final Object answer = result;
            // result is assigned inside try and so is not effectively final; the final copy lets
            // the lambda capture it.
            mainHandler.post(() -> deliver(callback, answer));
        });
    }

    /**
     * An exception from onSuccess is reported as onError with isOnCallback true, and onFinished
     * always comes last. The cast is unchecked at run time, so a type mismatch shows up only where
     * the callback uses the result.
     */
    @SuppressWarnings("unchecked")
    private static <T> void deliver(Callback.CommonCallback<T> callback, Object result) {
        try {
            callback.onSuccess((T) result);
        } catch (Throwable ex) {
            callback.onError(ex, true);
        } finally {
            callback.onFinished();
        }
    }

    private static Object request(RequestParams params, Type type) throws Throwable {
        String uri = buildUri(params);
        // The body is built before connecting so its byte length is known for fixed-length
        // streaming.
        byte[] body = buildBody(params).getBytes(StandardCharsets.UTF_8);
        if (x.Ext.isDebug()) {
            Log.d(TAG, "POST " + uri);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        int code;
        String text;
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Giving the exact length lets the connection stream the body instead of buffering it
            // all first.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            code = connection.getResponseCode();
            // Any status outside 200..299, for example 404 or 500, fails the request before the
            // body is read, so a parser never sees an error status.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                text = readAll(in);
            }
        } finally {
            // disconnect in finally releases the connection even when writing, the status check or
            // reading throws.
            connection.disconnect();
        }

        // For CommonCallback<List<Foo>> the raw class is List, and that class's annotation is
        // looked up. For a null type or a type variable it is null, and the request fails below.
        Class<?> rawClass = rawClass(type);
        if (rawClass == String.class) {
            return text;
        }
        HttpResponse httpResponse = rawClass == null ? null : rawClass.getAnnotation(HttpResponse.class);
        if (httpResponse == null) {
            throw new IllegalArgumentException("result type not supported: " + type);
        }
        // A new parser is made for each request with its no-argument constructor; a parser class
        // without one fails here.
        ResponseParser parser = httpResponse.parser().getDeclaredConstructor().newInstance();
        // The parser gets only the status code, which is always 2xx at this point.
        parser.checkResponse(new UriRequest(code));
        // The full generic type goes along with the raw class so parsers can build parameterized
        // results.
        return parser.parse(type, rawClass, text);
    }

    private static String buildUri(RequestParams params) throws Throwable {
        // A uri given to the constructor wins over any @HttpRequest annotation.
        if (params.getUri() != null) {
            return params.getUri();
        }
        HttpRequest httpRequest = params.getClass().getAnnotation(HttpRequest.class);
        if (httpRequest == null) {
            throw new IllegalArgumentException(params.getClass().getName() + " has neither a uri nor @HttpRequest");
        }
        // A new instance of the builder class named in the annotation is made for each request.
        return httpRequest.builder().getDeclaredConstructor().newInstance().buildUri(params, httpRequest);
    }

    /**
     * The declared fields of every class below RequestParams, as url-encoded form fields.
     */
    private static String buildBody(RequestParams params) throws Exception {
        // Subclass fields come before superclass fields. Within a class the order is whatever
        // getDeclaredFields returns. For example, a subclass with name = "a b" and pwd = null
        // gives name=a+b.
        StringBuilder body = new StringBuilder();
        // The walk stops at RequestParams, so its own uri field never becomes a form field.
        for (Class<?> cls = params.getClass(); cls != null && cls != RequestParams.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static constants and compiler-made fields, such as an inner class's reference to
                // its outer instance, are left out.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(params);
                if (value == null) {
                    continue;
                }
                // The separator goes before every pair but the first, so skipped nulls leave no
                // stray &.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Names and values are URL-encoded as UTF-8, and each value is sent as its
                // toString().
                body.append(URLEncoder.encode(field.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        }
        return body.toString();
    }

    /**
     * The type argument of Callback.CommonCallback as the callback's class declares it.
     */
    private static Type resultType(Object callback) {
        // Only the interfaces each class in the chain implements directly are checked. A callback
        // that reaches CommonCallback through a sub-interface gives null. For new
        // CommonCallback<String>() {...} the result is String.class.
        for (Class<?> cls = callback.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == Callback.CommonCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    /**
     * Only plain classes and parameterized types have a raw class; wildcards, type variables and
     * generic arrays give null.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return null;
    }

    /**
     * Reads to the end in 4 KB chunks and decodes only once at the end, so a multi-byte UTF-8
     * character split across two chunks is not garbled.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
