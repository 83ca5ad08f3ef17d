package co.id.solsato.peruritoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServiceTest extends AppTestBase {

    @Test
    public void toggleIsKeptByTheGateway() throws Exception {
        signIn();
        Switch vpn = services().get(1);
        assertTrue(services().get(0).isChecked());
        assertFalse(vpn.isChecked());
        vpn.performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(services().get(1).isChecked());
        vpn.performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedToggleIsShownAndReloaded() throws Exception {
        signIn();
        Switch vpn = services().get(1);
        drainRequests();
        fakeGateway("{\"resultCode\":\"1\",\"resultDesc\":\"Service is locked\"}");
        vpn.performClick();
        assertEquals("Service is locked", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ServiceActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void listWithoutResultCodeClosesTheWait() throws Exception {
        fakeGateway("{}");
        open(new Intent(app(), ServiceActivity.class));
        assertEquals("Oops! Something wrong , Please try again", dialogMessage());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void doneReturnsToTheCode() throws Exception {
        signIn();
        Activity service = open(new Intent(app(), ServiceActivity.class));
        service.findViewById(R.id.done).performClick();
        assertEquals(CountdownActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Opens ServiceActivity and returns its switches once the gateway's list is shown. */
    static java.util.List<Switch> services() throws Exception {
        LinearLayout list = open(new Intent(app(), ServiceActivity.class)).findViewById(R.id.serviceList);
        await(() -> list.getChildCount() == 2);
        java.util.List<Switch> switches = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            switches.add((Switch) ((LinearLayout) list.getChildAt(i)).getChildAt(0));
        }
        return switches;
    }
}
