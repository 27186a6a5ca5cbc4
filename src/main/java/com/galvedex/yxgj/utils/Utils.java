/*
 * Collects device identity and build details, such as those carried in a login body, and maps
 * option numbers to letters.
 */
package com.galvedex.yxgj.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息与选项字母
 */
public class Utils {

    /**
     * Hashes ANDROID_ID into a name-based UUID, so the same device id always yields the same
     * string; throws when no id is available.
     */
    public static String getUUIDDeviceId(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new Exception("no android id");
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
    }

    /**
     * Random UUID, different on each call, unlike getUUIDDeviceId.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * An option's value as its letter: 1 is "A", 2 is "B", and so on.
     */
    public static String getLetterById(int value) {
        // Values 1 to 26 give A to Z, for example 3 gives "C", while values outside that range
        // give non-letter characters, for example 0 gives "@".
        return String.valueOf((char) ('A' + value - 1));
    }
}
