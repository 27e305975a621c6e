// Stand-in for the HMS SDK's pay result.
package com.huawei.hms.support.api.pay;

import java.util.Map;
import java.util.TreeMap;

public class PayResultInfo {
    private final TreeMap<String, String> fields = new TreeMap<>();
    private final String sign;

    public PayResultInfo(Map<String, String> fields, String sign) {
        this.fields.putAll(fields);
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /** The signed text: the fields as "key=value" sorted by key, joined with '&'. */
    public String signedContent() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        return text.toString();
    }
}
