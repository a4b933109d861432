/*
 * Records device details once, at construction. ANDROID_ID and the "bluetooth_name" secure setting
 * are read through the context's ContentResolver, and the OS release comes from Build. The os,
 * device, token and app version are supplied by the caller. No method changes a field afterwards,
 * and the getters only read them.
 */
package com.melvabex.orderalert.library.model.local;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    private String mUnis;
    private String mOs;
    private String mDevice;
    private String mFcmToken;
    private String mAppVersion;
    private String mOsVersion;
    private String mDeviceName;

    /**
     * Leaves every field null, and the class has no setters to fill them later.
     */
    @SuppressWarnings("unused")
    private DeviceInfo() {
    }

    public DeviceInfo(Context context, String os, String device, String fcmToken, String appVersion) {
        mUnis = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mOs = os;
        mDevice = device;
        mFcmToken = fcmToken;
        mAppVersion = appVersion;
        mOsVersion = Build.VERSION.RELEASE;
        mDeviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
    }

    public String getUnis() {
        return mUnis;
    }

    public String getOs() {
        return mOs;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
