/*
 * Builds the request URI for every CommonParam request: the annotated path is encrypted with
 * EnGMHouUrl.KEY, URL-encoded and appended to the configured host.
 */
package com.en.gm.net.builder;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.x.http.RequestParams;
import com.en.gm.x.http.annotation.HttpRequest;
import com.en.gm.x.http.app.DefaultParamsBuilder;
import com.en.gm.x.utils.EncodeUtils;

import java.net.URLEncoder;

public class CommonParamBuilder extends DefaultParamsBuilder {

    private static String host = EnGMHouUrl.HOST;

    /**
     * 用来修改host的配置方式
     *
     * @param newHost
     */
    public static void setHost(String newHost) {
        // Applies to every request built after this call, since buildUri reads the static field
        // each time.
        host = newHost;
    }

    @Override
    public String buildUri(RequestParams requestParams, HttpRequest httpRequest) throws Throwable {
        return host + "/" + URLEncoder.encode(EncodeUtils.aes128EcbEncryptor(httpRequest.path(), EnGMHouUrl.KEY), "UTF-8");
    }
}
