// Stand-in for HMSAgent's pay-result signature check: verifies the result's sign (SHA256withRSA,
// Base64) over its fields as "key=value" pairs sorted by key and joined with '&', with the given
// Base64 X.509 public key.
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PaySignUtil {
    public static boolean checkSign(PayResultInfo info, String publicKey) {
        if (info == null || info.getSign() == null) return false;
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(info.signedContent().getBytes("UTF-8"));
            return signature.verify(Base64.decode(info.getSign(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
