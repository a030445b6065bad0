/*
 * Checks that gMPayEn refuses at once, with the same code and a stated reason, first before
 * initSdk and then after it but before any login, and that neither refusal reaches the server's
 * order endpoint. It needs a JVM of its own so the SDK singleton has never been initialised.
 */
package com.en.gm.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.en.gm.EnGMMainSDK;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pay before init and before login answers onFail 10005 at once (its own JVM, so the SDK starts
 * uninitialised).
 */
@RunWith(RobolectricTestRunner.class)
public class PayBeforeLoginTest {

    @Test
    public void payBeforeInitOrLoginFailsAtOnce() throws Exception {
        StandInServer server = SdkTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnGMPayBean bean = new EnGMPayBean.PayBuilder().payOrderId("game-1").payMoney(6.48f)
                .payGoodsId("gem60").build();

        Recorder beforeInit = new Recorder();
        // The answer is read right after the call with no wait, so the refusal must be delivered
        // synchronously.
        EnGMMainSDK.getInstance().gMPayEn(activity, bean, beforeInit);
        assertEquals("[onFail: 10005 sdk not initial.]", beforeInit.calls.toString());

        SdkTestSupport.initSdk(activity, "nazhenen");
        Recorder beforeLogin = new Recorder();
        EnGMMainSDK.getInstance().gMPayEn(activity, bean, beforeLogin);
        assertEquals("[onFail: 10005 sdk not login.]", beforeLogin.calls.toString());
        // Settling first lets any queued work run, so the zero count below shows no order request
        // was sent for either refused call.
        SdkTestSupport.settle();
        assertEquals(0, server.received(EnGMHouUrl.M_PAY_ORDER).size());
        server.stop();
    }
}
