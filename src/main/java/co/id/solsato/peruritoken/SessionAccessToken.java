/*
 * Keeps an access token and a flag saying one was stored, in the private preferences file
 * "ACCESSTOKEN". createSession writes both with apply, getAccessToken returns the token or null
 * when none was stored, and logout empties the file with commit. checkLogin opens MainActivity
 * when the flag is unset and then finishes the context. The context must be a CountdownActivity,
 * since it is cast to one.
 */
package co.id.solsato.peruritoken;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SessionAccessToken extends AppCompatActivity {

    SharedPreferences sharedPreferencesdev;
    public Context context;
    public SharedPreferences.Editor editordev;
    private static final String PREF_NAME = "ACCESSTOKEN";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String LOGINACCESSTOKEN = "IS_ACCESSTOKEN";
    public static final String ACCESSTOKEN = "DATAAT";

    public SessionAccessToken(Context context) {
        this.context = context;
        sharedPreferencesdev = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every write.
        editordev = sharedPreferencesdev.edit();
    }

    public void createSession(String accessToken) {
        editordev.putBoolean(LOGINACCESSTOKEN, true);
        editordev.putString(ACCESSTOKEN, accessToken);
        editordev.apply();
    }

    public boolean isLoggin() {
        return sharedPreferencesdev.getBoolean(LOGINACCESSTOKEN, false);
    }

    public void checkLogin() {
        if (!this.isLoggin()) {
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            ((CountdownActivity) context).finish();
        }
    }

    public String getAccessToken() {
        return sharedPreferencesdev.getString(ACCESSTOKEN, null);
    }

    public void logout() {
        editordev.clear();
        editordev.commit();
    }
}
