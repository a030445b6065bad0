/*
 * Thrown by EnGMResponseParser when a reply has state 2, the visitor case; the message is the
 * reply's JSON form, and msg and data are kept for the handler.
 */
package com.en.gm.net.exception;

import com.en.gm.net.EnGMResponse;

public class XLSSVisitorException extends Exception {
    private String serverMsg;

    public String getServerData() {
        return serverData;
    }

    public String getServerMsg() {
        return serverMsg;
    }

    private String serverData;

    public XLSSVisitorException(EnGMResponse data) {
        super(data.toString());
        this.serverMsg = data.msg;
        this.serverData = data.data;
    }
}
