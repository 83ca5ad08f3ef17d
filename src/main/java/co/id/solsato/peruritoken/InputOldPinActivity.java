/*
 * Collects a six-digit PIN from a custom on-screen keypad and checks it against the PIN kept in
 * SessionPin. On a match it either goes straight to CountdownActivity or first logs in through the
 * remote API. Each digit button appends to the shared pin string and bumps count. changecircle,
 * changecircleabu and changeall keep the six indicator images in step with count. On the sixth
 * digit the stored value is decrypted and compared, and a mismatch clears the state and shows
 * dialogfailed. When SessionManager reports no login, apiLogin posts the decrypted phone number
 * and device data, and the reply decides between OtpActivity and storing a new session.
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
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InputOldPinActivity extends AppCompatActivity {

    /**
     * Each of the ten digit buttons appends one fixed digit, as its listener in onCreate shows:
     * satu appends 1 and nol appends 0. resetpin leaves for ConfirmPinActivity instead.
     */
    Button satu,dua,tiga,empat,lima,enam,tujuh,delapan,sembilan,nol,resetpin;
    /**
     * Required PIN length: the digit handlers stop appending once count reaches it, and the tap
     * that reaches it triggers the check. changecircle and changecircleabu only address six
     * indicators, so raising this value alone would not add circles.
     */
    int max=6;
    /**
     * Number of digits typed so far. Every handler that changes pin keeps it equal to
     * pin.length(), and the circle methods use it to pick which indicator to repaint.
     */
    int count=0;
    /**
     * One indicator image per PIN position, switched between the bluecircle drawable for a typed
     * digit and ic_abucircle for an empty slot.
     */
    ImageView cirlcle1,cirlcle2,cirlcle3,cirlcle4,cirlcle5,cirlcle6;
    /**
     * Digits typed so far as plain text, built by string concatenation; it is reset to empty,
     * together with count, after a mismatch.
     */
    String pin="";
    /**
     * Two separate SessionPin instances are created for this activity. The 1 button reads the
     * stored PIN through sessionPin, and every other digit reads it through sessionManager.
     */
    SessionPin sessionManager;
    SessionPin sessionPin;
    /**
     * Source of the stored phone number, which is kept encrypted and is decrypted before being
     * sent to the login API.
     */
    SessionPhone sessionManagerPhone;
    /**
     * Login state: isLoggin decides whether a correct PIN skips the API call, and createSession
     * stores the values returned by a successful login.
     */
    SessionManager sessionManager_;
    ImageView delete;
    /**
     * Supplies the base URL and the gateway key used by apiLogin.
     */
    ApiManager apiManager;
    /**
     * Provides the device identifier sent as the imei field of the login request.
     */
    GetImeiDevice getimei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_old_pin);

        getSupportActionBar().hide();

        sessionManager = new SessionPin(InputOldPinActivity.this);
        sessionPin = new SessionPin(InputOldPinActivity.this);

        sessionManagerPhone = new SessionPhone(InputOldPinActivity.this);

        sessionManager_ = new SessionManager(InputOldPinActivity.this);
        apiManager = new ApiManager();

        getimei = new GetImeiDevice(InputOldPinActivity.this);

        satu = findViewById(R.id.btnsatu);
        dua = findViewById(R.id.btndua);
        tiga = findViewById(R.id.btntiga);
        empat = findViewById(R.id.btnempat);
        lima = findViewById(R.id.btnlima);
        enam = findViewById(R.id.btnenam);
        tujuh = findViewById(R.id.btntuju);
        delapan = findViewById(R.id.btndelapan);
        sembilan = findViewById(R.id.btnsembilan);
        nol = findViewById(R.id.btnnol);
        delete = findViewById(R.id.btnhapus);

        // Built once here and captured by every digit listener for apiLogin. For example,
        // manufacturer M, model X and release 13 give M X 13, separated by single spaces.
        String requestDevice = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;


        cirlcle1 = findViewById(R.id.circle1);
        cirlcle2 = findViewById(R.id.circle2);
        cirlcle3 = findViewById(R.id.circle3);
        cirlcle4 = findViewById(R.id.circle4);
        cirlcle5 = findViewById(R.id.circle5);
        cirlcle6 = findViewById(R.id.circle6);

        // Leaves this screen for ConfirmPinActivity without checking anything; finish removes this
        // activity so back does not return to a half-typed PIN.
        resetpin = findViewById(R.id.resetPin);
        resetpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(InputOldPinActivity.this,ConfirmPinActivity.class);
                startActivity(i);
                finish();

            }
        });

        // Every digit listener below follows the same steps: append its digit while fewer than max
        // are typed, light the circle for the new count, and on the sixth digit compare against
        // the stored PIN. Only the digit and the SessionPin instance used for reading differ.
        satu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a seventh digit. After a correct PIN that starts apiLogin, pin
                // and count stay at 6, so further digit taps do nothing here.
                if(count < max) {
                    pin = pin + "1";
                    count++;
                    // Called after count++ so changecircle lights the circle for the position just
                    // filled; for example, the first tap makes count 1 and paints cirlcle1.
                    changecircle();

                    if (count == max) {

                        // The stored PIN is kept encrypted. decrypt returns an empty string if
                        // AESUtils throws, and an empty string never equals six typed digits, so
                        // such a failure reads as a wrong PIN.
                        String pinencrypt = sessionPin.getpin();
                        // equalsIgnoreCase acts as plain equality here because the typed value
                        // holds only digits.
                        if (decrypt(pinencrypt).equalsIgnoreCase(pin)) {



                            // With no active login session, the app must first log in with the
                            // saved phone number; otherwise it goes straight to the countdown
                            // screen.
                            if(!sessionManager_.isLoggin()){

                                // The saved phone number is decrypted before sending, and apiLogin
                                // encrypts it again only when storing a new session.
                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                // apiLogin returns at once; the next screen is chosen later in its
                                // response callback.
                                apiLogin(msisdn, requestDevice);

                            }else{

                                // Already logged in, so the PIN check alone unlocks the countdown
                                // screen; finish keeps this keypad out of the back stack.
                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        } else {
                            // Order matters here. changeall greys all six circles, then pin and
                            // count go back to empty and zero so the next tap fills position one,
                            // and only then is the failure dialog shown.
                            changeall();
                            pin = "";
                            count = 0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        // Same flow as the 1 button, but it reads the stored PIN through sessionManager.
        dua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"2";
                    count++;
                    changecircle();

                    if(count==max) {

                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        tiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"3";
                    count++;
                    changecircle();

                    if(count==max) {

                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        empat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"4";
                    count++;
                    changecircle();

                    if(count==max) {
                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){


                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }

                }

            }
        });

        lima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"5";
                    count++;
                    changecircle();

                    if(count==max) {

                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }

                }

            }
        });

        enam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"6";
                    count++;
                    changecircle();

                    if(count==max) {
                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        tujuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"7";
                    count++;
                    changecircle();

                    if(count==max) {
                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        delapan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"8";
                    count++;
                    changecircle();

                    if(count==max) {

                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        sembilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"9";
                    count++;
                    changecircle();

                    if(count==max) {

                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        // Digit 0 works like the others. Because the PIN is compared as text rather than as a
        // number, a PIN may start with 0.
        nol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count < max){
                    pin = pin+"0";
                    count++;
                    changecircle();


                    if(count==max) {
                        String pinencrypt = sessionManager.getpin();
                        if(decrypt(pinencrypt).equalsIgnoreCase(pin)){

                            if(!sessionManager_.isLoggin()){

                                String No_Hp = sessionManagerPhone.getNoHp();
                                String msisdn = decrypt(No_Hp);

                                apiLogin(msisdn, requestDevice);

                            }else{

                                Intent i = new Intent(InputOldPinActivity.this,CountdownActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }else{
                            changeall();
                            pin = "";
                            count=0;
                            dialogfailed();
                        }

                    }
                }
            }
        });

        // Backspace removes the last typed digit and greys its circle. It is ignored when nothing
        // is typed, so substring never runs on an empty string.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count > 0){

                    // Drops the last character; for example, pin 123 becomes 12.
                    pin = pin.substring(0,pin.length()-1);
                    // changecircleabu must run before count-- because it greys the circle at the
                    // current count. With three digits typed it greys cirlcle3, then count becomes
                    // 2.
                    changecircleabu();
                    count--;

                }
            }
        });




    }

    /**
     * Paints the circle at index count blue. Callers increment count first and never pass max, so
     * count is 1 to 6 here, and the final else handles 6.
     */
    public void changecircle(){
        if(count==1){
            cirlcle1.setImageResource(R.drawable.bluecircle);
        }else if(count == 2){
            cirlcle2.setImageResource(R.drawable.bluecircle);
        }else if(count == 3){
            cirlcle3.setImageResource(R.drawable.bluecircle);
        }else if(count == 4){
            cirlcle4.setImageResource(R.drawable.bluecircle);
        }else if(count == 5){
            cirlcle5.setImageResource(R.drawable.bluecircle);
        }else{
            cirlcle6.setImageResource(R.drawable.bluecircle);
        }
    }

    /**
     * Greys the circle at index count, the slot about to be emptied. The only caller runs it while
     * count is between 1 and 6, and 6 falls into the else branch.
     */
    public void changecircleabu(){
        if(count==1){
            cirlcle1.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 2){
            cirlcle2.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 3){
            cirlcle3.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 4){
            cirlcle4.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 5){
            cirlcle5.setImageResource(R.drawable.ic_abucircle);
        }else{
            cirlcle6.setImageResource(R.drawable.ic_abucircle);
        }
    }

    /**
     * Greys all six circles at once, used after a wrong PIN so the display matches the cleared pin
     * and zero count.
     */
    public void changeall(){
        cirlcle1.setImageResource(R.drawable.ic_abucircle);
        cirlcle2.setImageResource(R.drawable.ic_abucircle);
        cirlcle3.setImageResource(R.drawable.ic_abucircle);
        cirlcle4.setImageResource(R.drawable.ic_abucircle);
        cirlcle5.setImageResource(R.drawable.ic_abucircle);
        cirlcle6.setImageResource(R.drawable.ic_abucircle);


    }

    /**
     * Shows a cancelable info dialog for a wrong PIN; the Oke button only closes it, leaving the
     * cleared keypad ready for a new attempt.
     */
    public void dialogfailed(){

        AlertDialog.Builder builder = new AlertDialog.Builder(InputOldPinActivity.this);

        builder.setTitle("Info");
        builder.setMessage("PIN doesn't match");
        builder.setCancelable(true);

        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Posts the phone number, device identifier and device description to the login endpoint, then
     * routes the user from the reply. phone is final because the response callback reuses it for
     * the OTP screen and for the encrypted session value.
     */
    public void apiLogin(final String phone, String device){



        // The request body nests the fields under a param object holding phoneNo, imei and device,
        // e.g. device M X 13.
        JSONObject headerdata = new JSONObject();
        JSONObject getdata = new JSONObject();
        try{
            getdata.put("phoneNo",phone);
            getdata.put("imei",getimei.getDeviceID());
            getdata.put("device",device);

            headerdata.put("param",getdata);

        }catch(JSONException e){
            // A JSONException is only printed; the request below is still sent with whatever
            // fields were put.
            e.printStackTrace();

        }

        // A non-cancelable progress dialog stays up until the response or error callback dismisses
        // it, so the back button cannot close it while the request is in flight.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        // Sends the body as a JSON string to the base URL plus /login/v1, with the gateway key
        // from apiManager in the x-Gateway-APIKey header.
        AndroidNetworking.post(apiManager.getBase_url()+"/login/v1")
                .setPriority(Priority.HIGH)
                .setContentType("application/json; charset=utf-8")
                .addHeaders("Content-Type","application/json")
                .addHeaders("x-Gateway-APIKey",apiManager.getKey())
                .addStringBody(headerdata.toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Dismissed first, inside the try, so the progress dialog is already
                            // closed when a later get throws JSONException.
                            progressDialog.dismiss();
                            // resultCode is compared as text, so an integer 0 or the string 0
                            // counts as success; any other code shows resultDesc instead.
                            if (response.get("resultCode").toString().equalsIgnoreCase("0")) {
                                // An empty otacInfo means OTP verification comes first: the token
                                // and phone number go to OtpActivity, and no session is created
                                // here.
                                if (response.getJSONObject("data").get("otacInfo").toString().equalsIgnoreCase("")) {

                                    // tokenOtp and phoneNo are passed as extras under these exact
                                    // keys.
                                    Intent intent = new Intent(InputOldPinActivity.this, OtpActivity.class);
                                    intent.putExtra("tokenOtp", response.getJSONObject("data").get("tokenOtp").toString());
                                    intent.putExtra("phoneNo", phone);
                                    startActivity(intent);
                                    finish();
                                } else {

                                    // A non-empty otacInfo completes login. It is stored with skey
                                    // and the phone number re-encrypted by encrypt before moving
                                    // to CountdownActivity; encrypt yields an empty string if
                                    // encryption fails.
                                    sessionManager_.createSession(response.getJSONObject("data").get("otacInfo").toString(),
                                            response.getJSONObject("data").get("skey").toString(),
                                            encrypt(phone)
                                    );


                                    Intent intent = new Intent(InputOldPinActivity.this, CountdownActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Non-zero result: the server's resultDesc is shown in a
                                // cancelable dialog, and the activity stays open with pin and
                                // count left as they were.
                                AlertDialog.Builder builder = new AlertDialog.Builder(InputOldPinActivity.this);

                                builder.setTitle("Info");
                                builder.setMessage(response.get("resultDesc").toString());
                                builder.setCancelable(true);

                                builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                builder.create().show();
                            }

                        }catch(JSONException x){

                            // Reached when resultCode, resultDesc, data or one of data's fields is
                            // missing or of the wrong type; the exception message is shown
                            // unchanged.
                            AlertDialog.Builder builder = new AlertDialog.Builder(InputOldPinActivity.this);

                            builder.setTitle("JSONException");
                            builder.setMessage(x.getMessage());
                            builder.setCancelable(true);

                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();

                        }
                    }

                    // Network or HTTP failure: the progress dialog is closed and the library's
                    // error message is shown, and the typed PIN is not cleared.
                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(InputOldPinActivity.this);

                        builder.setTitle("anError");
                        builder.setMessage(anError.getMessage());
                        builder.setCancelable(true);

                        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.create().show();

                    }
                });
    }


    /**
     * Wraps AESUtils.encrypt so callers get a String without handling exceptions. On any failure
     * the stack trace is printed and an empty string is returned.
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

    /**
     * Counterpart of encrypt for values read from the session stores. It returns an empty string
     * when AESUtils.decrypt throws, which the PIN check then treats as a mismatch.
     */
    public String decrypt(String data) {

        String decryptedString = "";

        try {
            decryptedString = AESUtils.decrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedString;
    }

}
