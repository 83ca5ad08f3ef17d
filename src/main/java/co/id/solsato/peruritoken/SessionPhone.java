/*
 * Keeps a phone number and a set flag in the private "LOGINPHONE" preferences file.
 * createSessionPhone writes both with apply, getNoHp returns the number or null, and logout clears
 * the file with commit. checkLogin opens MainActivity when the flag is unset, then finishes the
 * context, which must be a CountdownActivity. Its key "DATA1" lives in a different file from
 * SessionPin's "DATA1", so the two don't overlap.
 */
package co.id.solsato.peruritoken;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SessionPhone extends AppCompatActivity {

    SharedPreferences sharedPreferencesdev;
    public Context context;
    public SharedPreferences.Editor editordev;
    private static final String PREF_NAME = "LOGINPHONE";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String LOGINPHONE = "IS_LOGINPHONE";
    public static final String PHONE = "DATA1";

    public SessionPhone(Context context) {
        this.context = context;
        sharedPreferencesdev = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editordev = sharedPreferencesdev.edit();
    }

    public void createSessionPhone(String phone) {
        editordev.putBoolean(LOGINPHONE, true);
        editordev.putString(PHONE, phone);
        editordev.apply();
    }

    public boolean isLoggin() {
        return sharedPreferencesdev.getBoolean(LOGINPHONE, false);
    }

    public void checkLogin() {
        if (!this.isLoggin()) {
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            ((CountdownActivity) context).finish();
        }
    }

    public String getNoHp() {
        return sharedPreferencesdev.getString(PHONE, null);
    }

    public void logout() {
        editordev.clear();
        editordev.commit();
    }
}
