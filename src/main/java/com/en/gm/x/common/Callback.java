/*
 * Defines the callbacks HttpManager.post reports to: exactly one of onSuccess or onError for each
 * request, always followed by onFinished. The result type is read by reflection from the type
 * argument that the implementing class gives CommonCallback, so that class must name it directly.
 */
package com.en.gm.x.common;

/**
 * Callbacks of an HTTP request made through {@link com.en.gm.x.x#http()}; each runs on the main thread.
 */
public interface Callback {

    /**
     * Result of one request: onSuccess or onError, then onFinished.
     *
     * @param <ResultType> String for the raw body, or a class annotated with HttpResponse
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true when the error was thrown inside onSuccess
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /**
     * Handed to onCancelled when a request is cancelled.
     */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
