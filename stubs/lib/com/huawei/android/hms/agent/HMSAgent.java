// Stand-in for Huawei's HMSAgent kit (HMS Core services: connection, update check, HUAWEI ID
// sign-in and in-app pay; not rebuilt). Connect and update check answer success; sign-in answers
// with one account whose open id a test can set, and sign-out ends it; pay answers unpaid (the
// user cancelled) unless a test's own call sets the next result.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.hwid.handler.SignOutHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignOutResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
    private static Application application;

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(application == null ? -1 : 0);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(0);
    }

    public static final class Hwid {
        private static String openId = "hwid-openid-0001";
        private static boolean signedIn;

        public static void setOpenId(String id) {
            openId = id;
        }

        /**
         * forceLogin is ignored; the real kit may show the sign-in screen when it is true.
         */
        public static void signIn(boolean forceLogin, SignInHandler handler) {
            signedIn = true;
            handler.onResult(0, new SignInHuaweiId(openId));
        }

        public static void signOut(SignOutHandler handler) {
            signedIn = false;
            handler.onResult(0, new SignOutResult());
        }

        public static boolean isSignedIn() {
            return signedIn;
        }
    }

    public static final class Pay {
        /** HMS code for a payment the user cancelled. */
        public static final int PAY_STATE_CANCEL = 30000;
        private static int nextCode = PAY_STATE_CANCEL;
        private static PayResultInfo nextInfo;
        private static PayReq lastRequest;

        public static void setNextResult(int code, PayResultInfo info) {
            nextCode = code;
            nextInfo = info;
        }

        public static void pay(PayReq request, PayHandler handler) {
            lastRequest = request;
            int code = nextCode;
            PayResultInfo info = nextInfo;
            nextCode = PAY_STATE_CANCEL;
            nextInfo = null;
            handler.onResult(code, info);
        }

        public static PayReq getLastRequest() {
            return lastRequest;
        }
    }
}
