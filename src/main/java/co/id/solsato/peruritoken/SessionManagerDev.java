/*
 * Reads and writes the same private "LOGIN" preferences file and keys as SessionManager: the login
 * flag with otacInfo, SK and phone. ServiceActivity and SplashActivity read and decrypt the phone
 * from here, and SplashActivity routes on isLoggin. SplashActivity also calls destroy when the
 * server rejects the access token. createSessionPhone replaces only the phone and leaves the flag
 * as it was. destroy and logout both empty the file with commit, and logout also opens
 * MainActivity and finishes the context, which must be a CountdownActivity.
 */
package co.id.solsato.peruritoken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SessionManagerDev extends AppCompatActivity {

    SharedPreferences sharedPreferencesdev;
    public Context context;
    public SharedPreferences.Editor editordev;
    private static final String PREF_NAME = "LOGIN";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String LOGIN = "IS_LOGIN";
    public static final String OTACINFO = "DATAOI";
    public static final String SK = "DATASK";
    public static final String PHONE = "DATAP";

    public SessionManagerDev(Context context) {
        this.context = context;
        sharedPreferencesdev = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editordev = sharedPreferencesdev.edit();
    }

    public void createSession(String otacInfo, String datask, String phone) {
        editordev.putBoolean(LOGIN, true);
        editordev.putString(OTACINFO, otacInfo);
        editordev.putString(SK, datask);
        editordev.putString(PHONE, phone);
        editordev.apply();
    }

    public void createSessionPhone( String phone) {
        editordev.putString(PHONE, phone);
        editordev.apply();
    }

    public boolean isLoggin() {
        return sharedPreferencesdev.getBoolean(LOGIN, false);
    }

    public void checkLogin() {
        // Unlike logout, this path casts the context only to Activity, so any activity can call
        // it.
        if (!this.isLoggin()) {
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            ((Activity) context).finish();
        }
    }

    public String getOtacInfo() {
        return sharedPreferencesdev.getString(OTACINFO, null);
    }

    public String getSK() {
        return sharedPreferencesdev.getString(SK, null);
    }


    public String getPhone() {
        return sharedPreferencesdev.getString(PHONE, null);
    }

    public void destroy() {
        editordev.clear();
        editordev.commit();
    }


    public void logout() {
        editordev.clear();
        editordev.commit();
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
        ((CountdownActivity) context).finish();
    }
}
