/*
 * Requests EnGMHouUrl.VISITOR_REG and adds no fields of its own; encryptGInfo runs over gTJson as
 * CommonParam leaves it.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

@HttpRequest(path = EnGMHouUrl.VISITOR_REG, builder = CommonParamBuilder.class)
public class VisitorParam extends CommonParam {
    public VisitorParam() {
        encryptGInfo();
    }
}
