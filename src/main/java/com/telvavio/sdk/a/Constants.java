/*
 * Holds shared static settings: an ad script template with ZONE_ID placeholders and a bare HTML
 * page around it, the API base and two endpoint URLs built from it, key names, and a check that
 * TlsSocketFactory uses to choose which bundled certificate to trust.
 */
package com.telvavio.sdk.a;

import android.text.TextUtils;

import com.telvavio.sdk.Sdk;

@SuppressWarnings("unused")
public class Constants {

    public static String adZoneKey = "ad_zone";
    /**
     * ZONE_ID appears three times, in the script variable, the fallback link and the fallback
     * image, and nothing here substitutes it.
     */
    public static String adTemplate =
            "<script type=\"text/javascript\">\n"
                    + "ad_idzone = \"ZONE_ID\";\n"
                    + "ad_width = \"300\";\n"
                    + "ad_height = \"250\";\n"
                    + "</script>\n"
                    + "<script type=\"text/javascript\" src=\"https://ads.adnetwork.example/ads.js\"></script>\n"
                    + "<noscript><a href=\"http://main.adnetwork.example/img-click.php?idzone=ZONE_ID\" target=\"_blank\"><img src=\"https://syndication.adnetwork.example/ads-iframe-display.php?idzone=ZONE_ID&output=img&type=300x250\" width=\"300\" height=\"250\"></a></noscript>";

    private static String apiBaseUrl = "https://api.sdk-dev.example/mobile/";

    public static String htmlAdTemplate =
            "<html><body>" + Constants.adTemplate + "</body></html>";

    public static String gcmPrivateKeyName = "gcm_private_key";

    public static String gcmRegEmailUrl = apiBaseUrl + "gcm_reg_email.php";
    public static String gcmDataUrl = apiBaseUrl + "gcm/data";

    /**
     * Evaluated once when the class initializes, through DisplayInfo, so Sdk.init must already
     * have run or class initialization fails.
     */
    public static String registrationIdKey = Sdk.getInstance().getPackageName() + "registration_id";

    /**
     * True only when apiBaseUrl is exactly the v1 base; the comparison is on the whole string, so
     * a trailing slash matters.
     */
    public static boolean usesV1Endpoint() {
        return TextUtils.equals(apiBaseUrl, "https://api.sdk-dev.example/v1/");
    }
}
