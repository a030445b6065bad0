package com.en.gm.sdk.pay.google;

import org.litepal.crud.LitePalSupport;

/**
 * Order kept locally after the server rejected its notification. Rows are found, updated and
 * deleted by signature, so there is one row per signature.
 */
public class GoogleOrderEnity extends LitePalSupport {

    /**
     * verify : token
     * uuid : uuid
     */

    private String verify;
    private String uuid;
    private String signature;

    public String getSignature() {
        return signature;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVerify() {
        return verify;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    @Override
    public String toString() {
        return "GoogleOrderEnity{" +
                "verify='" + verify + '\'' +
                ", uuid='" + uuid + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
