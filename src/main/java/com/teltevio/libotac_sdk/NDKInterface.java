/*
 * Binds three native methods from the otac_android library, which is loaded once when the class
 * initializes; each takes a Context and two strings and returns a String.
 */
package com.teltevio.libotac_sdk;

import android.content.Context;

public class NDKInterface {
    static {
        System.loadLibrary("otac_android");
    }
    public native String getOtac(Context context, String encAppId, String encPublicKeyData);
    public native String getOtacToken(Context context, String encAppId, String encPublicKeyData);
    public native String initSdk(Context context, String encAppId, String encPublicKeyData);
}
