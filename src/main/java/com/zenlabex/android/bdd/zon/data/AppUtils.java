/*
 * Static helpers that report environment values: the server base address and the API endpoint
 * built on it, a fixed platform tag, the OS release string, a screen density bucket name, and the
 * app's installed version name. None of them keeps state, so each call reads the current value
 * again.
 */
package com.zenlabex.android.bdd.zon.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * ユーティリティクラス
 */
public class AppUtils {

    /**
     * 基点URLを取得
     *
     * @return 基点URL (the system property zon.base_url points it at another server)
     */
    public static String getBaseUrl() {
        return System.getProperty("zon.base_url", "https://service.example/");
    }

    /**
     * APIのURLを取得
     *
     * @return APIのURL
     */
    public static String getApiUrl() {
        // The API address is the base plus a relative path with no separator added. A base set
        // through the property must therefore keep its trailing slash, or the two parts run
        // together.
        return getBaseUrl() + "api/api.php";
    }

    /**
     * プラットフォームを取得
     *
     * @return "android"
     */
    public static String getPlatform() {
        return "android";
    }

    /**
     * OSバージョンを取得
     *
     * @return OSバージョン
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 画面の解像度を取得
     *
     * @param activity Activity
     * @return "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi"
     */
    public static String getDensityName(Activity activity) {
        String name = null;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only exact bucket values match a named case. Any other density, including values between
        // or above the listed buckets, falls to the default and reports "xxhdpi", so the method
        // never returns null.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                name = "ldpi";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                name = "mdpi";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                name = "hdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                name = "xhdpi";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
            default:
                name = "xxhdpi";
                break;
        }
        return name;
    }

    /**
     * アプリバージョンを取得
     *
     * @return アプリバージョン
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // the empty string is returned instead of a version name.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
