/*
 * Shows a rolling one-time code (OTAC) and the time left in its period for a logged-in user, and
 * offers copy, logout and a link to ServiceActivity. onCreate sends a user without a login to
 * MainActivity. Otherwise it binds the views, builds an OtacManager and initializes it from
 * decrypted session values, which sets mSECRET and mINTERVAL. Two handler loops on the main thread
 * then redraw the countdown every 100 ms and the code every 500 ms. Every 90th code tick also
 * posts the stored access token to the server, which forces a logout on any result code but "0";
 * onPause stops both loops through mPauseFlag and onResume restarts them.
 */
package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teltevio.libotac_sdk.OtacManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CountdownActivity extends AppCompatActivity {


    /**
     * OTAC secret set by initializeOtac and passed to getOtac on each code tick; it stays null if
     * the library reply is empty or cannot be parsed.
     */
    private String mSECRET;
    /**
     * Length of one code period in seconds, read from the INTERVAL field; countdown() multiplies
     * it by 1000 to work in milliseconds. It stays 0 when setup fails, and the guard in
     * mCountdownRunnable then keeps countdown() from taking a remainder by zero.
     */
    private int mINTERVAL;
    private TextView mCountdownText;
    private TextView mOtacText;
    private OtacManager mOtacManager;
    Button btnService;
    SessionManagerDev sessionManager;
    SessionPhone sessionManagerPhone;
    SessionPin sessionManagerpin;
    /**
     * Both handlers are created in onCreate only on the logged-in branch, so they stay null after
     * a redirect to MainActivity, which is why onResume tests mOtacHandler first.
     */
    Handler mCountdownHandler;
    Handler mOtacHandler;
    SessionAccessToken sessionAccessToken;
    ClipboardManager clipboardManager;
    TelephonyManager tm;
    GetImeiDevice getimei;
    int isLogin= 1;
    /**
     * Counts mOtacRunnable runs between access-token checks; it starts at 0, so the first run
     * after onCreate checks at once.
     */
    int tickCount  = 0;
    /**
     * Read by both runnables. While it is true, each runnable returns without posting itself
     * again, so its loop ends until onResume posts it again.
     */
    private boolean mPauseFlag = false;
    /**
     * Device text sent with logout; unlike the one built in mOtacRunnable, it has no version code
     * name.
     */
    final String reqString = Build.MANUFACTURER
            + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    /**
     * Supplies the base URL and the gateway key that both requests send.
     */
    ApiManager apiManager = new ApiManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);
        getimei = new GetImeiDevice(this);
        getSupportActionBar().setTitle("KEYLA");
        sessionManagerPhone = new SessionPhone(this);
        tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        sessionManager = new SessionManagerDev(this);
        sessionManagerpin = new SessionPin(this);
        btnService = findViewById(R.id.btnservice);
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ServiceActivity replaces this screen, and finish keeps this screen off the back
                // stack.
                Intent intent = new Intent(CountdownActivity.this,ServiceActivity.class);
                startActivity(intent);
                finish();

            }
        });
        sessionAccessToken = new SessionAccessToken(this);
        // Only isLoggin decides the branch: false hands over to MainActivity and skips every OTAC
        // setup step below.
        sessionManager.checkLogin();
        if(sessionManager.isLoggin() == false){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
        else{


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String otac = getOtac(mSECRET, timestamp);
                        mOtacText.setText(otac);
                    } catch (Exception e) {
                    }
                }
            });
            // Order matters: the views must be bound before the loops write to them, and the
            // OtacManager must exist before initializeOtac uses it. initializeOtac must run before
            // the loops so mSECRET and mINTERVAL are set when they first run.
            initResource();
            initLibrary();
            initializeOtac();
            mCountdownHandler = new Handler();
            // The post only queues the runnable, so its first run comes after onCreate and
            // onResume have returned.
            mCountdownHandler.post(mCountdownRunnable);

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String ipAddress;
            if(wm.isWifiEnabled() == true){
                ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            }else
                ipAddress = getMobileIPAddress();
            mOtacHandler = new Handler();
            mOtacHandler.post(mOtacRunnable);

        }
        // copy button
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Wired on both branches of the login check; a click copies whatever the code view shows
        // at that moment, which is "" after a failed getOtac.
        Button btncopy = findViewById(R.id.btncopy);
        btncopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipData clipData = ClipData.newPlainText("text", mOtacText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(CountdownActivity.this,
                        "The text is copied to" +
                                "clipboard", Toast.LENGTH_SHORT).show();
            }
        });




    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout is never sent straight from the menu; it waits for the Yes button in
        // confirmdialog.
        if(item.getItemId() ==  R.id.logoutbutton){
            confirmdialog();
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks before logging out; Yes sends apiLogout with the field reqString, and No only closes
     * the dialog.
     */
    public void confirmdialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("INFO");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure");

        // Setting Positive "Yes" Button
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                apiLogout(reqString);
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }
    @Override
    protected void onStop() {
        // Ends the activity whenever it is no longer visible, so a return to the app goes through
        // onCreate and its login check again.
        super.onStop();
        finish();
    }


    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address, which may be IPv4 or IPv6. Any exception, or no such address, gives "".
     */
    public static String getMobileIPAddress() {
        try {
            for (Iterator<NetworkInterface> en = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); en.hasNext(); ) {
                NetworkInterface networkinterface = en.next();
                for (Iterator<InetAddress> enumIpAddr = Collections.list(networkinterface.getInetAddresses()).iterator(); enumIpAddr.hasNext(); ) {
                    InetAddress inetAddress = enumIpAddr.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes the activity on a HOME key-down and consumes the event; every other key goes to
        // the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_HOME)) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.logout, menu);
        // Inflates the menu that holds the logout item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag and posts both runnables again, as their loops end while paused.
        mPauseFlag = false;
        if (mOtacHandler != null) {
            // Removing each runnable before posting it keeps one copy of each loop: onCreate has
            // already posted both, and onResume runs right after it.
            mCountdownHandler.removeCallbacks(mCountdownRunnable);
            mCountdownHandler.post(mCountdownRunnable);
            mOtacHandler.removeCallbacks(mOtacRunnable);
            mOtacHandler.post(mOtacRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loops only see this flag on their next run, so at most one more tick of each may be
        // queued, and it returns at once.
        mPauseFlag = true;
    }

    @Override
    public void onBackPressed() {

        // Ends the activity without calling the default back handling.
        finish();
    }

    /**
     * Posts {"param":{phoneNo, imei, device, accessToken}} to the access-token endpoint; imei
     * carries the ANDROID_ID from GetImeiDevice. A result code of "0" leaves everything as it is,
     * and any other code logs the user out.
     */
    public void apiCheckAccessToken(String phone, String reqString, String accesstoken ) {
        JSONObject param = new JSONObject();
        JSONObject root = new JSONObject();
        // If building the JSON throws, the trace is printed and the request is still sent with the
        // fields put so far.
        try {
            param.put("phoneNo",phone );
            param.put("imei", getimei.getDeviceID() );
            param.put("device", reqString );
            param.put("accessToken",accesstoken);
            root.put("param",param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(apiManager.getBase_url() + "/checkAccessToken/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("x-Gateway-APIKey", apiManager.getKey())
                .addStringBody(root.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String resultcode = response.get("resultCode").toString();

                            // Any other code clears both the access-token session and the device
                            // session before MainActivity opens, so its login check sees no user.
                            if (!resultcode.equalsIgnoreCase("0")) {
                                sessionAccessToken.logout();
                                sessionManager.destroy();
                                Intent intent = new Intent(CountdownActivity.this, MainActivity.class);
                                // This is the only path that gives MainActivity the extra "flag"
                                // with value "1".
                                intent.putExtra("flag", "1");
                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            // Reached when the reply has no resultCode; the session is left as it
                            // is.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(CountdownActivity.this);
                            builder.setTitle("Info");
                            builder.setMessage("Oops! Something wrong , Please try again");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure only shows a dialog. The check repeats about
                        // every 45 s, so repeated failures each show a dialog of their own.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CountdownActivity.this);
                        builder.setTitle("Info");
                        builder.setMessage("Oops! Something wrong , Please try again");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
    }
    /**
     * Sends the decrypted phone, OTAC info and skey with the ANDROID_ID and the device text to the
     * logout endpoint, while a progress dialog blocks the screen until a reply or an error
     * arrives.
     */
    public void apiLogout(String device ) {
        JSONObject param = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            param.put("phoneNo", decrypt(sessionManager.getPhone()));
            param.put("otacInfo", decrypt(sessionManager.getOtacInfo()));
            param.put("skey", decrypt(sessionManager.getSK()));
            param.put("imei", getimei.getDeviceID() );
            param.put("device", device );
            root.put("param",param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user cannot cancel this dialog, so each callback must dismiss it before doing
        // anything else.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        AndroidNetworking.post(apiManager.getBase_url() + "/logout/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("x-Gateway-APIKey", apiManager.getKey())
                .addStringBody(root.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        try {

                            String resultcode  = response.get("resultCode").toString();

                            if(resultcode.equalsIgnoreCase("0")){
                                isLogin = 0; //false
                                // The phone and pin are read before sessionManager.logout() and
                                // written back into their own sessions afterwards, so they are
                                // still there after logout. The phone is kept as stored, without
                                // decrypting it.
                                String phone = sessionManager.getPhone();
                                String pin = sessionManagerpin.getpin();
                                sessionManager.logout();
                                sessionManagerpin.createSession(pin);
                                sessionManagerPhone.createSessionPhone(phone);
                            }else{
                                final AlertDialog.Builder builder = new AlertDialog.Builder(CountdownActivity.this);
                                builder.setTitle("Info");
                                // Shows the server's own resultDesc for a non-zero code; if that
                                // field is missing, the JSONException branch shows the generic
                                // message instead.
                                builder.setMessage(response.get("resultDesc").toString());
                                builder.setCancelable(true);
                                builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }

                        } catch (JSONException e) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(CountdownActivity.this);
                            builder.setTitle("Info");
                            builder.setMessage("Oops! Something wrong , Please try again");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CountdownActivity.this);
                        builder.setTitle("Info");
                        builder.setMessage("Oops! Something wrong , Please try again");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Restarts the screen with its launch intent, so onCreate runs the
                                // login check and OTAC setup again.
                                finish();
                                startActivity(getIntent());
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
    }

    /**
     * Redraws the mm:ss time until the next code every 100 ms. It stops once it sees mPauseFlag
     * set, and does not run while mINTERVAL is 0 because the OTAC setup failed.
     */
    Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPauseFlag || mINTERVAL == 0)
                return;

            // Example with mINTERVAL 30: at a clock remainder of 12345 ms, countdown() gives
            // (int)(30 - 12.345) = 17, and the +1 makes totalCount 18.
            int totalCount = countdown() + 1;
            float fsecond;
            String minute;
            String second;
            String countdown;

            // Continuing the example: 18 / 60 gives minute "00" and 18 % 60 gives second "18",
            // shown as "00:18"; a period over 59 s would show minutes above zero.
            minute = String.format(Locale.getDefault(), "%02d", (int) (totalCount / 60.0f));
            fsecond = totalCount % 60.0f;
            second = String.format(Locale.getDefault(), "%02d", (int) fsecond);
            countdown = minute + ":" + second;
            mCountdownText.setText(countdown);
            // Reposts itself to keep the loop going; the early return above is the only way the
            // loop ends.
            mCountdownHandler.postDelayed(mCountdownRunnable, 100);
        }
    };
    Runnable mOtacRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPauseFlag)
                return;

            // The code is derived from the current epoch time in milliseconds, written as a
            // decimal string; getOtac gives "" when the library does not report SUCCESS.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String otac = getOtac(mSECRET, timestamp);
            // Names the release by the VERSION_CODES constant that equals SDK_INT. This string is
            // used only for the access-token check.
            String reqString = Build.MANUFACTURER
                    + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                    + " " + GetImeiDevice.getVersionCodeName();


            // Both values are decrypted on every tick, including the 89 of each 90 that send no
            // check.
            String phone = decrypt(sessionManager.getPhone());
            String accesstoken = decrypt(sessionAccessToken.getAccessToken());
            // the access token is checked on every 90th tick
            if(tickCount % 90 == 0 ) {
                // At one run per 500 ms this sends a check about every 45 s; the interval grows by
                // the time each run itself takes.
                apiCheckAccessToken(phone, reqString,accesstoken);
                tickCount = 0;
            }
            tickCount++;
            mOtacText.setText(otac);
            // Reposts with this, the same runnable object that onResume removes, so
            // removeCallbacks finds it.
            mOtacHandler.postDelayed(this, 500);
        }
    };

    /**
     * Binds the two text views that both loops write; it must run before either loop is posted.
     */
    private void initResource() {
        try {
            mOtacText = findViewById(R.id.otacTextView);
            mCountdownText = findViewById(R.id.countdownTextView);
        } catch (Exception e) {
        }
    }

    private void initLibrary() {
        mOtacManager = new OtacManager(this);
    }

    /**
     * Decrypts the OTAC info and skey from the session and passes them to the library, which
     * replies with JSON holding SECRET and INTERVAL. An empty reply or any exception leaves
     * mSECRET null and mINTERVAL 0. The return value is not used by onCreate.
     */
    private String initializeOtac() {
        String result = "";

        try {
            String otacInfo = decrypt(sessionManager.getOtacInfo());
            String sk = decrypt(sessionManager.getSK());

            result = mOtacManager.initialize(otacInfo, sk);
            if (!(result.isEmpty())) {
                JSONObject jObjOti = new JSONObject(result);
                String secret = jObjOti.getString("SECRET");
                String interval = jObjOti.getString("INTERVAL");
                mSECRET = secret;
                mINTERVAL = Integer.parseInt(interval);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Asks the library for the code at the given timestamp and returns the OTAC field only when
     * RESULT equals SUCCESS, ignoring case. Any other result, an unparsable reply or an exception
     * gives "".
     */
    private String getOtac(String inSecret, String timestamp) {
        String result = "";

        try {
            String resOtac = mOtacManager.getOtac(inSecret, timestamp);
            String reqOtac = "";
            String otac = "";
            JSONObject jObjOtac = new JSONObject(resOtac);

            reqOtac = jObjOtac.getString("RESULT");

            if (reqOtac.equalsIgnoreCase("SUCCESS")) {
                otac = jObjOtac.getString("OTAC");
            }

            result = otac;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Seconds left in the current period: the epoch time modulo the period in ms gives the elapsed
     * part, which is turned into seconds and taken from mINTERVAL. The cast truncates, so a result
     * of 0 still means less than a second is left.
     */
    private int countdown() {
        long timeStickOffset = System.currentTimeMillis();
        int timestick = (int) (mINTERVAL - (timeStickOffset % (mINTERVAL * 1000)) / 1000.0f);

        return timestick;

    }

    /**
     * Wraps AESUtils.encrypt; any exception is printed and "" is returned.
     */
    public  String encrypt(String key){
        String encryptedString = "";

        try {
            encryptedString = AESUtils.encrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;

    }
    /**
     * Wraps AESUtils.decrypt; any exception is printed and "" is returned, and that "" then goes
     * into the request bodies and library calls as if it were a stored value.
     */
    public String decrypt (String key)  {

        String decryptedString = "";

        try {
            decryptedString = AESUtils.decrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;

    }





}
