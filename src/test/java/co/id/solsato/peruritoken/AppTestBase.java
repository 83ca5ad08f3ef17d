package co.id.solsato.peruritoken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import gateway.Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the phone's part for the tests and the start: the gateway stand-in on 127.0.0.1, a device
 * id for each test, the launcher, and the hand-over from one activity to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PHONE = "081234567890";
    static final String PIN = "135790";
    static final int[] KEYS = {R.id.btnnol, R.id.btnsatu, R.id.btndua, R.id.btntiga, R.id.btnempat,
            R.id.btnlima, R.id.btnenam, R.id.btntuju, R.id.btndelapan, R.id.btnsembilan};

    static Gateway gateway;
    static final ByteArrayOutputStream smsOutput = new ByteArrayOutputStream();
    static int devices;
    static HttpServer fake;
    static final List<String> fakeRequests = new CopyOnWriteArrayList<>();

    @Before
    public void setUpPhone() throws Exception {
        if (gateway == null) {
            gateway = Gateway.start(Integer.getInteger("gateway.port", 0), new PrintStream(smsOutput, true));
        }
        ApiManager.base_url = gateway.url();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime() + "-" + ++devices);
    }

    /** Lets answers still on their way reach the main looper before the next test starts. */
    @After
    public void drainRequests() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (fake != null) {
            fake.stop(0);
            fake = null;
        }
        fakeRequests.clear();
    }

    /** Points the app at a server on 127.0.0.1 that keeps each request body and answers it with body. */
    static void fakeGateway(String body) throws Exception {
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            fakeRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        fake.start();
        ApiManager.base_url = "http://127.0.0.1:" + fake.getAddress().getPort();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does and lets its delay pass. */
    static void launch() throws Exception {
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void await(BooleanSupplier done) throws Exception {
        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The last activity the app started, once it has started one. */
    static Intent nextIntent() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        for (Intent later; (later = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started[0] = later;
        }
        return started[0];
    }

    static Activity next() throws Exception {
        return open(nextIntent());
    }

    /** The newest dialog that is not a progress dialog, once one shows. */
    static AlertDialog dialog() throws Exception {
        await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() throws Exception {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void answer(int button) throws Exception {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(Activity pad, String digits) {
        for (char digit : digits.toCharArray()) {
            pad.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String lastOtp(String phone) {
        Matcher sms = Pattern.compile("SMS to " + phone + ": OTP (\\d{6})").matcher(smsOutput.toString());
        String otp = null;
        while (sms.find()) {
            otp = sms.group(1);
        }
        return otp;
    }

    /** Phone, OTP and a new PIN through the app's screens; returns the code screen. */
    static Activity signIn() throws Exception {
        Activity main = open(new Intent(app(), MainActivity.class));
        type(main, R.id.edtPhone, PHONE);
        main.findViewById(R.id.btnLogin).performClick();
        Activity otp = next();
        type(otp, R.id.edtOTP, lastOtp(PHONE));
        otp.findViewById(R.id.sendotp).performClick();
        Activity newPin = next();
        press(newPin, PIN);
        press(next(), PIN);
        answer(AlertDialog.BUTTON_POSITIVE);
        Activity countdown = next();
        shadowOf(Looper.getMainLooper()).idle();
        return countdown;
    }

    static String decrypt(String value) throws Exception {
        return AESUtils.decrypt(value);
    }
}
