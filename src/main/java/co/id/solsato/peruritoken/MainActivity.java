package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: sends the typed phone number to /login/v1, then goes to OTP entry for a device
 * that is not active yet, or straight to the code for one that is.
 */
public class MainActivity extends AppCompatActivity {

    EditText edPhone;
    Button btnLogin;
    SessionManager sessionManager;
    SessionAccessToken sessionAccessToken;
    GetImeiDevice getimei;
    ApiManager apiManager = new ApiManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        sessionManager = new SessionManager(MainActivity.this);
        sessionAccessToken = new SessionAccessToken(MainActivity.this);
        getimei = new GetImeiDevice(MainActivity.this);

        edPhone = findViewById(R.id.edtPhone);
        btnLogin = findViewById(R.id.btnLogin);

        String requestDevice = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiLogin(edPhone.getText().toString(), requestDevice);
            }
        });

        // CountdownActivity sends flag "1" after the gateway refused the access token.
        if ("1".equals(getIntent().getStringExtra("flag"))) {
            dialog("Info", "You Already Logout");
        }
    }

    public void apiLogin(final String phone, String device) {
        JSONObject headerdata = new JSONObject();
        JSONObject getdata = new JSONObject();
        try {
            getdata.put("phoneNo", phone);
            getdata.put("imei", getimei.getDeviceID());
            getdata.put("device", device);
            headerdata.put("param", getdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        AndroidNetworking.post(apiManager.getBase_url() + "/login/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("x-Gateway-APIKey", apiManager.getKey())
                .addStringBody(headerdata.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")) {
                                JSONObject data = response.getJSONObject("data");
                                // The gateway hands the access token out already encrypted.
                                sessionAccessToken.createSession(data.get("accessToken").toString());
                                if (data.get("otacInfo").toString().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(MainActivity.this, OtpActivity.class);
                                    intent.putExtra("tokenOtp", data.get("tokenOtp").toString());
                                    intent.putExtra("phoneNo", phone);
                                    startActivity(intent);
                                } else {
                                    sessionManager.createSession(data.get("otacInfo").toString(),
                                            data.get("skey").toString(), encrypt(phone));
                                    startActivity(new Intent(MainActivity.this, CountdownActivity.class));
                                }
                                finish();
                            } else {
                                dialog("Info", response.get("resultDesc").toString());
                            }
                        } catch (JSONException x) {
                            dialog("JSONException", x.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        dialog("anError", anError.getMessage());
                    }
                });
    }

    public void dialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public String encrypt(String data) {
        String encryptedString = "";
        try {
            encryptedString = AESUtils.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }
}
