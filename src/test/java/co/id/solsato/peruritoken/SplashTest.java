/*
 * Robolectric tests that prepare a session state, launch the app through the shared base class,
 * and check which screen or dialog follows. They cover a sign-in with no PIN, a token the gateway
 * refuses, a device with test-keys build tags, and a gateway that cannot be reached.
 */
package co.id.solsato.peruritoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.net.ServerSocket;

public class SplashTest extends AppTestBase {

    @Test
    public void validTokenWithoutPinOpensPinCreation() throws Exception {
        signIn();
        // Drops only the PIN session and keeps the sign-in, so the launch has to ask for a new
        // PIN.
        new SessionPin(app()).logout();
        launch();
        assertTrue(next() instanceof InputNewPinActivity);
    }

    @Test
    public void refusedTokenClearsTheSessionAndSignsInAgain() throws Exception {
        signIn();
        // Overwrites the stored token with an encrypted value the gateway never issued, so the
        // token check at launch fails.
        new SessionAccessToken(app()).createSession(AESUtils.encrypt("stale"));
        launch();
        assertEquals("You Already Logout", dialogMessage());
        assertFalse(new SessionManagerDev(app()).isLoggin());
        assertNull(new SessionAccessToken(app()).getAccessToken());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void rootedDeviceOpensNothing() throws Exception {
        // Sets the build tags to test-keys, which this test treats as a rooted device, so nothing
        // may start.
        ShadowBuild.setTags("test-keys");
        launch();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void gatewayDownOffersARelaunch() throws Exception {
        new SessionManagerDev(app()).createSession(AESUtils.encrypt("info"), AESUtils.encrypt("key"), AESUtils.encrypt(PHONE));
        // Binding port 0 and closing the socket at once leaves a local port with no listener, so
        // every request to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiManager.base_url = "http://127.0.0.1:" + closed.getLocalPort() + "/gateway/keylaPack/1.0";
        }
        launch();
        assertEquals("Oops! Something wrong , Please try again", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The positive button relaunches the splash screen itself.
        assertEquals(SplashActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
