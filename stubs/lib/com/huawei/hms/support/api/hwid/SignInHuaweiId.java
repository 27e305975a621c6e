// Stand-in for the HMS SDK's signed-in HUAWEI ID.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;

    public SignInHuaweiId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
