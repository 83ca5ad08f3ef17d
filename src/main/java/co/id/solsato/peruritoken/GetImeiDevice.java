package co.id.solsato.peruritoken;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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
        String imei = telephonyManager.getDeviceId();
       return imei;
    }
}
