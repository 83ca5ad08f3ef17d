package co.id.solsato.peruritoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void launcherToCodeThenPinOnTheNextLaunch() throws Exception {
        launch();
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        type(main, R.id.edtPhone, PHONE);
        main.findViewById(R.id.btnLogin).performClick();
        Activity otp = next();
        assertEquals(PHONE, otp.getIntent().getStringExtra("phoneNo"));
        type(otp, R.id.edtOTP, lastOtp(PHONE));
        otp.findViewById(R.id.sendotp).performClick();
        Activity newPin = next();
        assertTrue(newPin instanceof ConfirmPinActivity);
        press(newPin, PIN);
        press(next(), PIN);
        assertEquals("Are you sure", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        Activity countdown = next();
        TextView code = countdown.findViewById(R.id.otacTextView);
        TextView left = countdown.findViewById(R.id.countdownTextView);
        await(() -> code.getText().toString().matches("\\d{6}") && left.getText().toString().matches("00:[0-3]\\d"));

        launch();
        Activity unlock = next();
        assertTrue(unlock instanceof InputOldPinActivity);
        press(unlock, PIN);
        Activity again = next();
        assertTrue(again instanceof CountdownActivity);

        again.findViewById(R.id.btnservice).performClick();
        LinearLayout list = next().findViewById(R.id.serviceList);
        await(() -> list.getChildCount() == 2);
    }

    @Test
    public void unregisteredNumberShowsTheGatewayReason() throws Exception {
        Activity main = open(new Intent(app(), MainActivity.class));
        type(main, R.id.edtPhone, "0800");
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals("Phone number 0800 is not registered", dialogMessage());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void activeDeviceGoesStraightToTheCode() throws Exception {
        signIn();
        new SessionManagerDev(app()).destroy();
        Activity main = open(new Intent(app(), MainActivity.class));
        type(main, R.id.edtPhone, PHONE);
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals(CountdownActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(PHONE, decrypt(new SessionManager(app()).getPhone()));
    }

    @Test
    public void wrongOtpShowsTheGatewayReason() throws Exception {
        Activity main = open(new Intent(app(), MainActivity.class));
        type(main, R.id.edtPhone, PHONE);
        main.findViewById(R.id.btnLogin).performClick();
        Activity otp = next();
        type(otp, R.id.edtOTP, "x");
        otp.findViewById(R.id.sendotp).performClick();
        assertEquals("Wrong OTP", dialogMessage());
        assertFalse(new SessionManager(app()).isLoggin());
    }

    @Test
    public void refusedTokenFlagShowsLogoutDialog() throws Exception {
        open(new Intent(app(), MainActivity.class).putExtra("flag", "1"));
        assertEquals("You Already Logout", dialogMessage());
    }
}
