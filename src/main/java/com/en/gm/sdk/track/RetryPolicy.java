/*
 * Allows a retry while its count stays below a shared limit, 3 unless reset.
 */
package com.en.gm.sdk.track;

class RetryPolicy {

    private static int maxRetry = 3;

    static boolean canRetry(int retry)
    {
        if (retry < maxRetry) {
            return true;
        }

        return false;
    }
    static void setMaxRetry(int pMaxRetry)
    {
        maxRetry=pMaxRetry;
    }
}
