/*
 * Drives the activation and purchase screen. Each test sets the device id and network state first,
 * then launches the app and taps the buy button. It then builds BuyActivity from the Intent that
 * tap started. The tests cover a round trip to a local licence server, field checks before
 * sending, refusals without network or for a given device id, and the purchase error dialog's life
 * span.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CodeUtils;
import com.selrorix.flashcards.util.PurchaseResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class BuyTest extends AppTest {
    /** A serial of this product: digits 4, 5 and 11 give its PRODUCT_CODE, 123. */
    static final String SERIAL = "000120000030000";

    private Process licenceServer;
    private ActivityController<BuyActivity> buyController;
    private BuyActivity buy;

    @After
    public void stopLicenceServer() {
        if (licenceServer != null) licenceServer.destroy();
    }

    /**
     * Id and network state are set before launch, so BuyActivity reads them while it is created.
     */
    private void openBuyScreen(String androidId, boolean connected) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // With a null active network, Utils.isNetworkAvailable reports false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        chooseLanguage("EN");
        launch();
        click(R.id.ib_Buy);
        Intent started = shadowOf(activity).getNextStartedActivity();
        buyController = Robolectric.buildActivity(BuyActivity.class, started).setup();
        buy = buyController.get();
    }

    private String activate(String serial, String mobile, String email) {
        ((EditText) buy.findViewById(R.id.et_Buy_IR_Serial)).setText(serial);
        ((EditText) buy.findViewById(R.id.et_Buy_IR_MobileNo)).setText(mobile);
        ((EditText) buy.findViewById(R.id.et_Buy_IR_Email)).setText(email);
        // Toasts are reset first, so a null result means the click raised no toast at all.
        ShadowToast.reset();
        buy.findViewById(R.id.btn_Buy_IR_Activate).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String description() {
        return ((TextView) buy.findViewById(R.id.tv_Buy_IR_Desc)).getText().toString();
    }

    @Test
    public void anActivationReachesTheLicenceServerAndShowsItsRefusal() throws Exception {
        // The test's own JVM runs the server source file directly; stderr is merged into stdout.
        licenceServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/licence-server/LicenceServer.java").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so it is ready before the app connects;
        // an error line also unblocks it.
        new BufferedReader(new InputStreamReader(licenceServer.getInputStream())).readLine();
        openBuyScreen("a1b2c3d4e5f60718", true);
        // The serial field stays hidden until the licence box is ticked.
        assertEquals(View.GONE, buy.findViewById(R.id.et_Buy_IR_Serial).getVisibility());
        buy.findViewById(R.id.cb_Buy_IR_eula).performClick();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.et_Buy_IR_Serial).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.btn_Buy_IR_Activate).getVisibility());

        // No toast means every field passed; the server's answer shows in the description instead,
        // its code in brackets.
        assertEquals(null, activate(SERIAL, "09121234567", "learner@mail.example"));
        assertTrue(description(), description().endsWith("(BAD_LICENSE)"));
        assertFalse(MainActivity.isRegistered());
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() {
        assertEquals(123, CodeUtils.parseSerial(SERIAL));
        // Fourteen digits, or a non-digit, give -1.
        assertEquals(-1, CodeUtils.parseSerial("00012000003000"));
        assertEquals(-1, CodeUtils.parseSerial("00012000003000x"));

        openBuyScreen("a1b2c3d4e5f60718", true);
        buy.findViewById(R.id.cb_Buy_IR_eula).performClick();
        // Changing digit 5 makes the product code 133 instead of 123.
        assertEquals("The serial number is not valid.", activate("000130000030000", "09121234567", "learner@mail.example"));
        // Ten digits instead of eleven.
        assertEquals("The mobile number is not valid.", activate(SERIAL, "0912123456", "learner@mail.example"));
        assertEquals("The e-mail address is not valid.", activate(SERIAL, "09121234567", ""));
        // The button stays enabled after each rejection, so the user can correct and retry.
        assertTrue(buy.findViewById(R.id.btn_Buy_IR_Activate).isEnabled());
    }

    @Test
    public void withoutNetworkOrDeviceIdNoActivationStarts() {
        openBuyScreen("a1b2c3d4e5f60718", false);
        activate(SERIAL, "09121234567", "learner@mail.example");
        assertEquals("No network connection.", description());

        // For this ANDROID_ID value the screen refuses as soon as it opens and disables the
        // button.
        openBuyScreen("9774d56d682e549c", true);
        assertEquals("Activation is not supported on this device.", description());
        assertFalse(buy.findViewById(R.id.btn_Buy_IR_Activate).isEnabled());
    }

    @Test
    public void aFailedPurchaseShowsItsErrorUntilTheBillingHelperIsDisposed() {
        openBuyScreen("a1b2c3d4e5f60718", true);
        buy.purchaseListener.onPurchaseFinished(new PurchaseResult(1, "User canceled"), null);
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        TextView message = error.findViewById(android.R.id.message);
        assertEquals("Error purchasing: PurchaseResult: User canceled (response: 1)", message.getText().toString());

        buyController.pause().stop().destroy();
        buy.purchaseListener.onPurchaseFinished(new PurchaseResult(1, "User canceled"), null);
        // After destroy, no new dialog appears, so the latest one is still the first error.
        assertEquals(error, ShadowDialog.getLatestDialog());
    }
}
