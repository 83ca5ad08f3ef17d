package co.id.solsato.peruritoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;

public class PinTest extends AppTestBase {
    static final int[] DOTS = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4, R.id.circle5, R.id.circle6};

    @Test
    public void pinCreationStoresThePinEncrypted() throws Exception {
        press(open(new Intent(app(), InputNewPinActivity.class)), PIN);
        press(next(), PIN);
        assertEquals("Are you sure ?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CountdownActivity.class.getName(), nextIntent().getComponent().getClassName());
        String stored = new SessionPin(app()).getpin();
        assertNotEquals(PIN, stored);
        assertEquals(PIN, decrypt(stored));
    }

    @Test
    public void differentSecondPinDoesNotMatch() throws Exception {
        press(open(new Intent(app(), ConfirmPinActivity.class)), PIN);
        press(next(), "246802");
        assertEquals("PIN doesn't match", dialogMessage());
        assertNull(new SessionPin(app()).getpin());
    }

    @Test
    public void wrongPinShowsMismatchAndClearsTheDots() throws Exception {
        new SessionPin(app()).createSession(AESUtils.encrypt(PIN));
        Activity unlock = open(new Intent(app(), InputOldPinActivity.class));
        press(unlock, "111111");
        assertEquals("PIN doesn't match", dialogMessage());
        for (int dot : DOTS) {
            assertEquals(state(unlock, R.drawable.ic_abucircle), state(unlock, dot));
        }
    }

    @Test
    public void deleteGreysTheLastDot() throws Exception {
        Activity pad = open(new Intent(app(), ConfirmPinActivity.class));
        press(pad, "12");
        pad.findViewById(R.id.btnhapus).performClick();
        assertEquals(state(pad, R.drawable.bluecircle), state(pad, R.id.circle1));
        assertEquals(state(pad, R.drawable.ic_abucircle), state(pad, R.id.circle2));
        press(pad, "34567");
        assertEquals("134567", next().getIntent().getStringExtra("pin"));
    }

    @Test
    public void resetPinOpensPinSetup() throws Exception {
        open(new Intent(app(), InputOldPinActivity.class)).findViewById(R.id.resetPin).performClick();
        assertEquals(ConfirmPinActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void rightPinWithoutLoginSessionSignsInAgain() throws Exception {
        signIn();
        new SessionManagerDev(app()).destroy();
        new SessionPhone(app()).createSessionPhone(AESUtils.encrypt(PHONE));
        press(open(new Intent(app(), InputOldPinActivity.class)), PIN);
        assertEquals(CountdownActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(PHONE, decrypt(new SessionManager(app()).getPhone()));
    }

    /** The drawable a dot shows, or the one a drawable id stands for. */
    static Drawable.ConstantState state(Activity screen, int id) {
        if (id == R.drawable.bluecircle || id == R.drawable.ic_abucircle) {
            return screen.getDrawable(id).getConstantState();
        }
        return ((ImageView) screen.findViewById(id)).getDrawable().getConstantState();
    }
}
