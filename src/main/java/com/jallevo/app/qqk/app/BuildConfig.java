package com.jallevo.app.qqk.app;

/**
 * Build constants of this variant: channel huawei, flavor QQKDoctor, release.
 * API_BASE_URL and RSA_PUBLIC_KEY are the app's server settings; they point at the stand-in server
 * on this machine (stubs/server), which holds the private half of the key.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.qqk.doctor.huawei";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "QQKDoctor";
    public static final String FLAVOR_channel = "huawei";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "1.0";
    public static final String API_BASE_URL = "http://127.0.0.1:18090/";
    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqdWyL6304klMI3pMOT93fX2RBC1bZeABGGnSlr7UXGW97Kiwt08FJiFzat7yFruGjRSbi3if5J9tRik7I8zjYDiRTGgSfvAPIPc69EcTns6D65ZBwgO+2V3ZA2/Vopl8Q8JVVt5Kuqh2sfBC5tgHOKVP7sn/mls4QHAPewwAgcwIDAQAB";
}
