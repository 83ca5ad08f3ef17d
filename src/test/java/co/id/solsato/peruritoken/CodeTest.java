package co.id.solsato.peruritoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevio.libotac_sdk.OtacManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class CodeTest extends AppTestBase {

    @Test
    public void codeIsTheSdkCodeForNowAndCopies() throws Exception {
        Activity countdown = signIn();
        TextView code = countdown.findViewById(R.id.otacTextView);
        await(() -> code.getText().length() == 6);
        String shown = code.getText().toString();
        assertIsTheSessionCode(shown);

        countdown.findViewById(R.id.btncopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusedTokenEndsTheSession() throws Exception {
        signIn();
        drainRequests();
        new SessionAccessToken(app()).createSession(AESUtils.encrypt("stale"));
        open(new Intent(app(), CountdownActivity.class));
        Intent main = nextIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("flag"));
        assertFalse(new SessionManagerDev(app()).isLoggin());
    }

    @Test
    public void logoutKeepsThePinAndThePhone() throws Exception {
        Activity countdown = signIn();
        drainRequests();
        shadowOf(countdown).clickMenuItem(R.id.logoutbutton);
        assertEquals("Are you sure", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(new SessionManager(app()).isLoggin());
        assertEquals(PIN, decrypt(new SessionPin(app()).getpin()));
        assertEquals(PHONE, decrypt(new SessionPhone(app()).getNoHp()));
    }

    @Test
    public void codeAndCountdownRunAgainAfterAPause() throws Exception {
        signIn();
        ActivityController<CountdownActivity> controller = Robolectric.buildActivity(CountdownActivity.class).setup();
        TextView code = controller.get().findViewById(R.id.otacTextView);
        TextView countdown = controller.get().findViewById(R.id.countdownTextView);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        code.setText("");
        countdown.setText("");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, code.getText().length());
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("00:\\d\\d"));
    }

    @Test
    public void undecryptableSessionShowsNoCodeAndDoesNotCrash() throws Exception {
        signIn();
        new SessionManagerDev(app()).createSession("broken", "broken", AESUtils.encrypt(PHONE));
        TextView code = open(new Intent(app(), CountdownActivity.class)).findViewById(R.id.otacTextView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", code.getText().toString());
    }

    @Test
    public void tokenCheckNamesTheRelease() throws Exception {
        signIn();
        drainRequests();
        fakeGateway("{\"resultCode\":\"0\"}");
        open(new Intent(app(), CountdownActivity.class));
        await(() -> !fakeRequests.isEmpty());
        String device = new JSONObject(fakeRequests.get(0)).getJSONObject("param").getString("device");
        assertTrue(device, device.endsWith(" VANILLA_ICE_CREAM"));
    }

    @Test
    public void generateShowsACodeOnDemand() throws Exception {
        signIn();
        Activity generate = open(new Intent(app(), GenerateActivity.class));
        generate.findViewById(R.id.generateOtacButton).performClick();
        assertIsTheSessionCode(((TextView) generate.findViewById(R.id.genOtacText)).getText().toString());
    }

    @Test
    public void generateWithoutSessionGoesToSignIn() throws Exception {
        Activity generate = open(new Intent(app(), GenerateActivity.class));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(generate.isFinishing());
    }

    /** The SDK's code for the session's decrypted OTAC info and skey, now or five seconds ago. */
    private static void assertIsTheSessionCode(String shown) throws Exception {
        SessionManager session = new SessionManager(app());
        OtacManager sdk = new OtacManager(app());
        String secret = new JSONObject(sdk.initialize(decrypt(session.getOtacInfo()), decrypt(session.getSK()))).getString("SECRET");
        String before = new JSONObject(sdk.getOtac(secret, String.valueOf(System.currentTimeMillis() - 5000))).getString("OTAC");
        String now = new JSONObject(sdk.getOtac(secret, String.valueOf(System.currentTimeMillis()))).getString("OTAC");
        assertTrue(shown, shown.equals(now) || shown.equals(before));
    }

    @Test
    public void sdkCallsGiveSecretAndCodes() throws Exception {
        OtacManager sdk = new OtacManager(app());
        JSONObject init = new JSONObject(sdk.initialize("info", "key"));
        assertEquals("SUCCESS", init.getString("RESULT"));
        assertEquals("30", init.getString("INTERVAL"));
        String secret = init.getString("SECRET");
        String time = String.valueOf(System.currentTimeMillis());
        JSONObject otac = new JSONObject(sdk.getOtac(secret, time));
        assertEquals("SUCCESS", otac.getString("RESULT"));
        assertTrue(otac.getString("OTAC").matches("\\d{6}"));
        assertEquals(otac.getString("OTAC"), new JSONObject(sdk.getToken(secret, time)).getString("OTAC"));
        assertEquals("1.0.1", new JSONObject(sdk.getVersion()).getString("version"));
    }

    @Test
    public void pinLayoutOpens() throws Exception {
        Activity pin = open(new Intent(app(), PinActivity.class));
        TextView label = (TextView) ((ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("PIN", label.getText().toString());
    }
}
