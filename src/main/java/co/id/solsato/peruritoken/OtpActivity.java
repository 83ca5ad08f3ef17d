/*
 * Verifies a one-time password typed by the user against a server. On success it stores the
 * returned session values and moves on to ConfirmPinActivity. The phone number and OTP token
 * arrive as intent extras and are captured by the click listener. Each tap on the send button
 * posts them, with the typed code, through apiAuth. The response decides between saving the
 * session and navigating, or showing the server's description or an error in a dialog.
 */
package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class OtpActivity extends AppCompatActivity {

    /**
     * Supplies the base URL and the value of the x-Gateway-APIKey header for the request.
     */
    ApiManager apiManager = new ApiManager();
    Button btnOtp;
    EditText edOtp;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        getSupportActionBar().hide();

        sessionManager = new SessionManager(OtpActivity.this);

        // Both extras are read once here and captured by the listener. The launching intent must
        // carry extras, since getExtras() returns null otherwise.
        String phone = getIntent().getExtras().getString("phoneNo");
        String tokenOtp = getIntent().getExtras().getString("tokenOtp");

        btnOtp = findViewById(R.id.sendotp);
        edOtp = findViewById(R.id.edtOTP);

        btnOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP is sent exactly as typed, so an empty field still triggers a request.
                apiAuth(phone,tokenOtp,edOtp.getText().toString());
            }
        });
    }

    /**
     * Sends {"param":{"phoneNo","tokenOtp","otp"}} as a JSON string body. The reply is handled in
     * the listener callbacks.
     */
    public void apiAuth(String phone, String tokenOtp, String Otp){
        final ProgressDialog progressDialog;

        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        // A JSONException while building the body is only printed, and the request is still sent
        // with whatever fields were put so far.
        try {
            param.put("phoneNo",phone);
            param.put("tokenOtp",tokenOtp);
            param.put("otp",Otp);
            json.put("param",param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(OtpActivity.this);
        // Not cancelable, so the screen is blocked until onResponse or onError dismisses the
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        AndroidNetworking.post(apiManager.getBase_url()+"/authorize/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("x-Gateway-APIKey", apiManager.getKey())
                .addStringBody(json.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // The dialog is dismissed first, before any JSON access, so a parse
                            // failure below still clears it.
                            progressDialog.dismiss();
                            // resultCode is compared as text, so a numeric 0 and a string "0" both
                            // match: get returns Integer 0, and toString gives "0".
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")){
                                // All three arguments are read before createSession runs, so a
                                // missing data, otacInfo or skey throws JSONException and nothing
                                // is saved. The phone is saved encrypted here, but it is passed to
                                // the next screen in plain form.
                                sessionManager.createSession(response.getJSONObject("data").get("otacInfo").toString(),response.getJSONObject("data").get("skey").toString(),encrypt(phone));

                                Intent intent = new Intent(OtpActivity.this, ConfirmPinActivity.class);
                                intent.putExtra("otacInfo",response.getJSONObject("data").get("otacInfo").toString());
                                intent.putExtra("skey",response.getJSONObject("data").get("skey").toString());
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                                // finish() removes this screen, so back from ConfirmPinActivity
                                // does not return to OTP entry.
                                finish();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(OtpActivity.this);
                                builder.setTitle("Info");
                                // Any other result shows the server's resultDesc. The user stays
                                // on this screen and can send again.
                                builder.setMessage(response.get("resultDesc").toString());
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        "Oke",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            // Reached when resultCode, data or one of its fields is missing or of
                            // the wrong type; the exception message is shown to the user.
                            AlertDialog.Builder builder = new AlertDialog.Builder(OtpActivity.this);
                            builder.setTitle("JSONException");
                            builder.setMessage(e.getMessage());
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "Oke",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures land here. The progress dialog is dismissed
                        // before the message is shown.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(OtpActivity.this);
                        builder.setTitle("anError");
                        builder.setMessage(anError.getMessage());
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "Oke",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
    }

    /**
     * Returns the result of AESUtils.encrypt, or an empty string after printing the exception, so
     * the session can be created with an empty phone value.
     */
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
