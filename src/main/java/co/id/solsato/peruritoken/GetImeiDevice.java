package co.id.solsato.peruritoken;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GetImeiDevice {
    Context context;
    public GetImeiDevice(Context context){
       this.context = context;
    }
    /**
     * Returns Settings.Secure.ANDROID_ID, not a telephony identifier. This is the value the API
     * requests send as "imei".
     */
    public String getDeviceID(){
        return  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }
    /**
     * TelephonyManager.getDeviceId needs the phone-state permission, and recent Android versions
     * restrict it further.
     */
    public String getImeiNumber(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
       return telephonyManager.getDeviceId();
    }
    /**
     * The name of the Build.VERSION_CODES constant that equals SDK_INT, found by value so that it
     * does not rest on the order of the class's fields; "" when none does.
     */
    public static String getVersionCodeName(){
        String name = "";
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    name = field.getName();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return name;
    }
}
