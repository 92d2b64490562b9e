/*
 * Holds app keys as public static fields that are not final, so any code can reassign them: vendor
 * push aliases, signing and product keys, and the WeChat and Tencent IDs that WeChatSdk.init
 * reads.
 */
package com.lorrera.basic.thirdpart;

public class ThirdPartConfig {
    /**
     * 个人版应用key
     */
    public static class AppKeys {
        public static String MI_ALIAS = "HBPersonalMi";
        public static String MEIZU_ALIAS = "HBPersonalMZ";
        public static String OPPO_ALIAS = "HBPersonalOPPO";
        public static String HUAWEI_ALIAS = "HBPersonalHW";
        public static String VIVO_ALIAS = "HBPersonalVIVO";

        public static String SIGN_KEY = "YOUR_SIGN_KEY";
        public static String PRODUCT_KEY = "YOUR_PRODUCT_KEY";

        public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        public static String WECHAT_SECRET = "YOUR_WECHAT_SECRET";
        public static String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    }
}
