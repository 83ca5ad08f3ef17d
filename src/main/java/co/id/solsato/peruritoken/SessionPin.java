/*
 * Keeps a PIN and a phone number, each with its own flag, in the private "LOGINPIN" preferences
 * file. isLoggin reports only the PIN flag, which ServiceActivity and SplashActivity use to choose
 * between setting a new PIN and entering the stored one. createSession and createSessionPhone
 * write independently with apply, and logout clears both with commit. checkLogin opens
 * MainActivity when no PIN is flagged and finishes the context, which must be a CountdownActivity.
 */
package co.id.solsato.peruritoken;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SessionPin extends AppCompatActivity {

    SharedPreferences sharedPreferencesdev;
    public Context context;
    public SharedPreferences.Editor editordev;
    private static final String PREF_NAME = "LOGINPIN";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String LOGINPIN = "IS_LOGINPIN";
    /**
     * Same key name as in SessionPhone, but it is stored in this file, so setting it here does not
     * change SessionPhone.isLoggin.
     */
    private static final String LOGINPHONE = "IS_LOGINPHONE";
    public static final String PIN = "DATA1";
    public static final String PHONE = "DATA2";



    public SessionPin(Context context) {
        this.context = context;
        sharedPreferencesdev = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editordev = sharedPreferencesdev.edit();
    }

    public void createSession(String pin) {
        editordev.putBoolean(LOGINPIN, true);
        editordev.putString(PIN, pin);
        editordev.apply();
    }

    public void createSessionPhone(String phone) {
        editordev.putBoolean(LOGINPHONE, true);
        editordev.putString(PHONE, phone);
        editordev.apply();
    }

    public boolean isLoggin() {
        return sharedPreferencesdev.getBoolean(LOGINPIN, false);
    }

    public void checkLogin() {
        if (!this.isLoggin()) {
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            ((CountdownActivity) context).finish();
        }
    }

    public String getpin() {
        return sharedPreferencesdev.getString(PIN, null);
    }

    public void logout() {
        editordev.clear();
        editordev.commit();
    }
}
