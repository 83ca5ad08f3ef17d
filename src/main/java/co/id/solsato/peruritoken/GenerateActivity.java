/*
 * Shows one OTAC on demand: each press of the button asks the OtacManager for the code at the
 * current time and shows it. onCreate runs the session login check, binds the views, builds the
 * OtacManager and initializes it from decrypted session values, in that order, so the button
 * handler can read mSECRET. getOtac gives "" when the library reply is not SUCCESS or cannot be
 * read, and the text view then shows nothing.
 */
package co.id.solsato.peruritoken;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevio.libotac_sdk.OtacManager;

import org.json.JSONObject;

public class GenerateActivity extends AppCompatActivity {


    private String mSECRET;
    /**
     * Set by initializeOtac for parity with CountdownActivity; this screen never reads it.
     */
    private int mINTERVAL;
    private TextView mOtacTextView;
    private Button mOtacButton;
    private OtacManager mOtacManager;
    SessionManagerDev sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate);
        sessionManager = new SessionManagerDev(this);
        sessionManager.checkLogin();
        initResource();
        initLibrary();
        initializeOtac();

        mOtacButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers already run on the main thread, so runOnUiThread runs this block
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each press uses the clock at that moment, so two presses in the same
                            // period give the same code.
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String otac = getOtac(mSECRET, timestamp);
                            mOtacTextView.setText(otac);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the views; it must run before onCreate attaches the click listener to mOtacButton.
     */
    private void initResource() {
        try {
            mOtacTextView = findViewById(R.id.genOtacText);
            mOtacButton = findViewById(R.id.generateOtacButton);
        } catch (Exception e) {
        }
    }

    private void initLibrary() {
        mOtacManager = new OtacManager(this);
    }

    /**
     * Decrypts the OTAC info and skey stored in the session and passes them to the OtacManager, as
     * CountdownActivity does. On an empty reply or an exception, mSECRET and mINTERVAL stay unset.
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
     * Returns the OTAC field only when RESULT equals SUCCESS, ignoring case; any other result or
     * exception gives "".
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
     * Wraps AESUtils.decrypt, printing any exception and returning "".
     */
    public String decrypt(String key) {
        String decryptedString = "";
        try {
            decryptedString = AESUtils.decrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
}
