/*
 * Passes pay information straight to UploadpayTask, which starts one upload attempt.
 */
package com.en.gm.sdk.track;

public class Track {
    public static void  trackPay(String pJsonPayInfo){
        UploadpayTask.uploadPay(pJsonPayInfo);
    }
}
