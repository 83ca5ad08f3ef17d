/*
 * Puts a native binding and keystore helpers behind methods that return strings; each catches any
 * Exception and returns its default value. The context and binding are static fields, so all
 * instances share them and the latest constructor sets the context. initialize creates the binding
 * and must run before getOtac or getToken.
 */
package com.teltevio.libotac_sdk;

import android.content.Context;

public class OtacManager {

    public static final String TAG = "OtacManager";
    private static Context mContext;
    private static NDKInterface ndkInterface;

    /**
     * Assigning through this still writes the shared static field.
     */
    public OtacManager(Context context) {
        this.mContext = context;
    }

    private String decryptWithKeystore(String encPlainText, String aliasStr) {
        String decOtacResult = "";
        try {
            decOtacResult = KeystoreCrypto.decrypt(mContext, encPlainText, aliasStr);
        } catch (Exception e) {
        }
        return decOtacResult;
    }

    private String encryptWithKeystore(String encPlainText) {
        String encOtacResult ="";
        try {
            // The keystore is initialized again before every encryption call.
            KeystoreCrypto.initKeystore(mContext);
            encOtacResult = KeystoreCrypto.encrypt(mContext, encPlainText);
        } catch (Exception e) {
        }
        return encOtacResult;
    }

    private String getSHA256(String enc) {
        String result = "";
        try {
            result = KeystoreCrypto.sha256(enc);
        } catch (Exception e) {
        }
        return result;
    }

    public String initialize(String encAppId, String encPublicKeyData) {
        String initStr="";
        try {
            // Constructing the binding triggers the static library load on first use.
            ndkInterface = new NDKInterface();
            initStr = ndkInterface.initSdk(mContext, encAppId, encPublicKeyData);
        } catch (Exception e) {
        }
        return initStr;
    }

    public String getOtac(String encAppId, String encPublicKeyData) {
        // The default is the literal text "null", so callers can tell this failure from
        // initialize's empty result. Before initialize, the binding is null and this value is
        // returned.
        String getOtacResult = "null";
        try {
            getOtacResult = ndkInterface.getOtac(mContext, encAppId, encPublicKeyData);
        } catch (Exception e) {
        }
        return getOtacResult;
    }

    public String getToken(String encAppId, String encPublicKeyData){
        String getOtacResult = "null";
        try {   getOtacResult = ndkInterface.getOtacToken(mContext, encAppId, encPublicKeyData);
        } catch (Exception e) {
        }
        return getOtacResult;
    }

    public String getVersion(){
        // This is a fixed JSON string and does not query the native library.
        return "{\"version\":\"1.0.1\"}";
    }
}
