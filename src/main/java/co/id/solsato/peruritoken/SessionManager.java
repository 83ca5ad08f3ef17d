/*
 * Stores the login state in the private preferences file "LOGIN": a flag plus the otacInfo, SK and
 * phone strings. SessionManagerDev opens the same file with the same keys, so values written
 * through either class are read by both. createSession sets all four with apply, and the getters
 * return null for anything never stored. logout empties the file, opens MainActivity and finishes
 * the context, which must be a CountdownActivity.
 */
package co.id.solsato.peruritoken;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SessionManager extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    public Context context;
    public SharedPreferences.Editor editor;
    private static final String PREF_NAME = "LOGIN";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String LOGIN = "IS_LOGIN";
    public static final String OTACINFO = "DATAOI";
    public static final String SK = "DATASK";
    public static final String PHONE = "DATAP";

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    public void createSession(String otacInfo, String datask, String phone) {
        editor.putBoolean(LOGIN, true);
        editor.putString(OTACINFO, otacInfo);
        editor.putString(SK, datask);
        editor.putString(PHONE, phone);
        editor.apply();
    }

    public boolean isLoggin() {
        return sharedPreferences.getBoolean(LOGIN, false);
    }

    public void checkLogin() {
        if (!this.isLoggin()) {
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            ((CountdownActivity) context).finish();
        }
    }

    public String getOtacInfo() {
        return sharedPreferences.getString(OTACINFO, null);
    }

    public String getSK() {
        return sharedPreferences.getString(SK, null);
    }


    public String getPhone() {
        return sharedPreferences.getString(PHONE, null);
    }




    public void logout() {
        editor.clear();
        // commit writes synchronously, so the file is already empty before MainActivity is
        // started.
        editor.commit();
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
        ((CountdownActivity) context).finish();
    }
}
