// Stand-in for the HMS SDK's sign-out result.
package com.huawei.hms.support.api.hwid;

public class SignOutResult {
}
