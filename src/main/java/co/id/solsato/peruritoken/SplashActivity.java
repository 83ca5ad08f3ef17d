/*
 * Decides where the app starts. After a rooted-device check and a one-second delay, a device
 * without the login flag goes to MainActivity. Otherwise the stored access token and phone, both
 * decrypted, are sent to the server to be checked. An accepted token leads to new or existing PIN
 * entry depending on SessionPin. A rejected token clears the token and login stores and sends the
 * user to MainActivity after a notice, and a network error offers to restart the splash, which
 * repeats the whole check.
 */
package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    SessionManagerDev sessionManager;
    SessionPhone sessionPhone;
    GetImeiDevice getImeiDevice;
    SessionPin sessionpin;
    SessionAccessToken sessionAccessToken;

    RootUtil rootUtil;
    ApiManager apiManager = new ApiManager();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        rootUtil = new RootUtil();


        // On a rooted device the splash finishes and onCreate stops here, so no routing is set up.
        if(RootUtil.isDeviceRooted()){
            finish();
            return;
        }


        sessionPhone = new SessionPhone(SplashActivity.this);
        getImeiDevice = new GetImeiDevice(SplashActivity.this);
        sessionManager = new SessionManagerDev(SplashActivity.this);
        sessionpin = new SessionPin(SplashActivity.this);
        sessionAccessToken = new SessionAccessToken(SplashActivity.this);

        // Read and decrypted once, before the delay, and captured by the Runnable and the request.
        // An empty store yields null from the getter before decryption.
        final String accessToken = decrypt(sessionAccessToken.getAccessToken());
        final String phone = decrypt(sessionManager.getPhone());

        PreferenceManager.getDefaultSharedPreferences(this);

        getSupportActionBar().hide();
        // The delay is in milliseconds, so routing starts one second after onCreate.
        int SPLASH_TIME_OUT = 1000;
        // Handler() binds to the looper of the calling thread, which here is the main thread, so
        // run executes on the UI thread and may start activities.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reads IS_LOGIN from the shared "LOGIN" file, so a session written through
                // SessionManager counts too.
                if (!sessionManager.isLoggin()) {
                    Intent Main_Activity = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(Main_Activity);
                    finish();
                } else {
                    // Names the release by the VERSION_CODES constant that equals SDK_INT.
                    String model = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + GetImeiDevice.getVersionCodeName();

                    apiCheckAccessToken(phone, model, accessToken);
                }

            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Posts phone, device id, model and token to checkAccessToken and routes on the reply. No
     * progress dialog is shown, so the splash layout stays up until a callback starts another
     * screen or shows a dialog.
     */
    public void apiCheckAccessToken(String phone, String model, String accessToken) {

        JSONObject jsonObject = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("phoneNo", phone);
            param.put("imei", getImeiDevice.getDeviceID());
            param.put("device", model);
            param.put("accessToken", accessToken);

            jsonObject.put("param", param);

        } catch (JSONException e) {
            // Only logged, so the request is still sent with the fields put so far.
            e.printStackTrace();
        }

        AndroidNetworking.post(apiManager.getBase_url() + "/checkAccessToken/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("x-Gateway-APIKey", apiManager.getKey())
                .addStringBody(jsonObject.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The code is compared as text; "0" means the server accepted the
                            // token.
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")) {

                                // With no PIN flagged, the user must create one; otherwise they
                                // confirm the stored PIN.
                                if (!sessionpin.isLoggin()) {
                                    Intent intent = new Intent(SplashActivity.this, InputNewPinActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, InputOldPinActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {

                                // Both stores are emptied with commit before the notice appears,
                                // so the next launch finds no login flag and goes straight to
                                // MainActivity.
                                sessionAccessToken.logout();
                                sessionManager.destroy();

                                AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                                dialog.setTitle("Info");
                                dialog.setMessage("You Already Logout");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(
                                        "Oke",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                AlertDialog alert = dialog.create();
                                // The alert can't be dismissed without tapping the button, which
                                // goes on to MainActivity.
                                alert.setCanceledOnTouchOutside(false);
                                alert.show();


                            }
                        } catch (JSONException e) {
                            // A malformed reply only shows a message. Its button just closes the
                            // dialog, so the user stays on the splash with no further routing.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                            dialog.setTitle("Info");
                            dialog.setMessage("Oops! Something wrong , Please try again");
                            dialog.setCancelable(true);
                            dialog.setPositiveButton(
                                    "Oke",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert = dialog.create();
                            alert.show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                        dialog.setTitle("Info");
                        dialog.setMessage("Oops! Something wrong , Please try again");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(
                                "Oke",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                        // Restarting with the same intent runs onCreate again:
                                        // root check, delay and token check.
                                        startActivity(getIntent());
                                    }
                                });

                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                });


    }


    /**
     * Wraps AESUtils.decrypt. Any exception is logged and "" is returned, so the request still
     * carries a string.
     */
    public String decrypt(String value){
        String decryptedString = "";
        try {
            decryptedString = AESUtils.decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
}
