/*
 * Shows one switch per service the server lists for this phone and device, and sends each flip of
 * a switch back to the server. onCreate decrypts the stored phone, builds a device description and
 * calls getService. Its response builds the rows, and each switch's listener calls UpdateService
 * with that row's system id and product. Both requests post a JSON body shaped as {"param": {...}}
 * with the API key header, and show a non-cancelable progress dialog until a callback answers. The
 * Done button opens PIN creation when no PIN is stored, otherwise CountdownActivity, and closes
 * this screen.
 */
package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity {
    /**
     * Decrypted phone number, set in onCreate before getService runs.
     */
    String phone = "";
    GetImeiDevice getimei;
    SessionManagerDev sessionManager;
    SessionPin sessionpin;
    Button btnDone;
    /**
     * Product names in the order of the server's service array. Index i matches the id given to
     * the i-th switch, which is how a flipped switch finds its product.
     */
    ArrayList<String> product = new ArrayList<>();

    /**
     * Supplies the base URL and the x-Gateway-APIKey value for both requests.
     */
    ApiManager apiManager = new ApiManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        btnDone = findViewById(R.id.done);
        getSupportActionBar().setTitle("Change Service");

        sessionpin = new SessionPin(ServiceActivity.this);
        sessionManager = new SessionManagerDev(ServiceActivity.this);
        getimei = new GetImeiDevice(ServiceActivity.this);
        // The stored value is decrypted first; if decryption throws, decrypt returns "" and the
        // request goes out with an empty phone number.
        phone = decrypt(sessionManager.getPhone());

        // Names the release by the VERSION_CODES constant that equals SDK_INT.
        String model = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + GetImeiDevice.getVersionCodeName();
        // Runs once per creation of the activity. The paths that reload the screen finish and
        // restart the activity, which runs this again with an empty product list.
        getService(phone, model);


        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the PIN session, not the login session, so a user without a stored PIN is
                // sent to set one first.
                if (!sessionpin.isLoggin()) {
                    Intent intent = new Intent(ServiceActivity.this, InputNewPinActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so Back does not return to it.
                    finish();

                } else {
                    startActivity(new Intent(ServiceActivity.this, CountdownActivity.class));
                    finish();

                }

            }
        });
    }



    /**
     * Fetches the service list and adds a row with a switch to serviceList for each entry. The
     * request is asynchronous, so rows appear only in onResponse and only when resultCode is "0".
     * Any other code shows the server's resultDesc in a closable dialog. A missing field or bad
     * JSON shows a generic message, and a network error offers to reload the whole activity.
     */
    public void getService(String phone, String model) {

        JSONObject jsonObject = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("phoneNo", phone);
            param.put("imei", getimei.getDeviceID());
            param.put("device", model);
            jsonObject.put("param", param);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }


        // Because it is not cancelable, the user can't touch the screen until a callback dismisses
        // it. Every branch of both callbacks below does so.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        AndroidNetworking.post(apiManager.getBase_url() + "/getService/v1")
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
                            // The code is compared as text, so a numeric 0 and the string "0" both
                            // count as success.
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")) {
                                progressDialog.dismiss();
                                LinearLayout serviceList = findViewById(R.id.serviceList);
                                // The array is looked up again on each pass and for each field. An
                                // entry missing product, system_id, org_name or status throws
                                // JSONException, which leaves the rows already added on screen and
                                // shows the generic error.
                                for (int i = 0; i < response.getJSONObject("data").getJSONArray("service").length(); i++) {


                                    TableRow tlrow = new TableRow(ServiceActivity.this);
                                    tlrow.setId(i);

                                    // Appended in loop order, so product.get(i) is this entry's
                                    // product.
                                    product.add(response.getJSONObject("data").getJSONArray("service").getJSONObject(i).get("product").toString());

                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tlrow.setLayoutParams(rowParams);

                                    Switch btnSwitch = new Switch(ServiceActivity.this);
                                    // The switch id is the array index i, and the listener reads
                                    // it back to pick its product. The row and the switch of one
                                    // entry share that number.
                                    btnSwitch.setId(i);
                                    // Captured as final for each row, so each listener sends its
                                    // own entry's system id.
                                    final String systemId = response.getJSONObject("data").getJSONArray("service").getJSONObject(i).get("system_id").toString();
                                    // The label is product and org_name joined by one space; for
                                    // example, product "A" and org_name "B" give "A B".
                                    btnSwitch.setText(response.getJSONObject("data").getJSONArray("service").getJSONObject(i).get("product").toString() + " " + response.getJSONObject("data").getJSONArray("service").getJSONObject(i).get("org_name").toString());
                                    // Only a status of "1", compared as text with case ignored,
                                    // starts the switch on. Any other value leaves it off.
                                    if (response.getJSONObject("data").getJSONArray("service").getJSONObject(i).get("status").toString().equalsIgnoreCase("1")) {
                                        btnSwitch.setChecked(true);
                                    }

                                    // The listener is attached after setChecked, so showing the
                                    // server's initial state sends no update. From here on, every
                                    // flip sends one request.
                                    btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                            if (isChecked) {
                                                // Sends "1" when switched on and "0" when switched
                                                // off, with the phone and model passed to
                                                // getService.
                                                UpdateService(phone, model, systemId, product.get(btnSwitch.getId()), "1");
                                            } else {
                                                UpdateService(phone, model, systemId, product.get(btnSwitch.getId()), "0");
                                            }

                                        }
                                    });


                                    tlrow.addView(btnSwitch);
                                    // Rows are appended, so the screen keeps the order of the
                                    // service array.
                                    serviceList.addView(tlrow);
                                }

                            } else {
                                progressDialog.dismiss();

                                AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
                                dialog.setTitle("Info");
                                // A missing resultDesc throws here, and the catch below shows the
                                // generic message instead.
                                dialog.setMessage(response.get("resultDesc").toString());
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
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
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
                        progressDialog.dismiss();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
                        dialog.setTitle("Info");
                        dialog.setMessage("Oops! Something wrong , Please try again");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(
                                "Oke",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Finishes and restarts this activity with its original
                                        // intent, which shows the progress dialog and fetches the
                                        // list again from scratch.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                });

                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                });
    }


    /**
     * Sends a single switch change.
     */
    public void UpdateService(String phone, String model, String systemId, String service,  String status) {

        // The body carries the same phoneNo, imei and device fields as getService, plus systemId,
        // service and status.
        JSONObject jsonObject = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("phoneNo", phone);
            param.put("imei", getimei.getDeviceID());
            param.put("device", model);
            param.put("systemId", systemId);
            param.put("service", service );
            param.put("status", status);
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        // Non-cancelable, so the user can't flip another switch until this request answers.
        progressDialog.show();

        AndroidNetworking.post(apiManager.getBase_url() + "/updateServiceStatus/v1")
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

                            // Dismissed before the reply is read, so a JSONException below still
                            // leaves no progress dialog. On success nothing more happens, and the
                            // switch keeps the position the user gave it.
                            progressDialog.dismiss();
                            // A refused change is shown with the server's resultDesc; "Oke" reloads
                            // the screen so the switches show the server's state again.
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")) {


                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
                                dialog.setTitle("Info");
                                dialog.setMessage(response.get("resultDesc").toString());
                                // Not cancelable, so tapping Oke, which reloads the screen, is the
                                // only way out of a refusal.
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(
                                        "Oke",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(getIntent());
                                            }
                                        });

                                AlertDialog alert = dialog.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
                            // Unlike the refusal path, this dialog only closes, so the switch
                            // stays where the user flipped it. The title and message are the raw
                            // exception name and text.
                            dialog.setTitle("JSONException");
                            dialog.setMessage(e.getMessage());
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
                        progressDialog.dismiss();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceActivity.this);
                        dialog.setTitle("anError");
                        // Shows the library's error message. There is no reload, so the switch
                        // also keeps its new position.
                        dialog.setMessage(anError.getMessage());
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
                });
    }





    /**
     * Wraps AESUtils.encrypt. Any exception is logged and "" is returned in place of the result.
     */
    public String encrypt(String value) {
        String encryptedString = "";
        try {
            encryptedString = AESUtils.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Wraps AESUtils.decrypt the same way: any exception is logged and swallowed, and the initial
     * "" is returned.
     */
    public String decrypt(String value) {
        String decryptedString = "";
        try {
            decryptedString = AESUtils.decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }


}
