/*
 * Runs the screen that unlocks the app, either through in-app billing results or by activating a
 * serial number against a remote server. onCreate wires up the form, shows its inputs only while
 * the EULA box is checked, and derives a shortened device id from the phone's device id or
 * ANDROID_ID plus manufacturer and model. Tapping activate validates the serial, mobile and email
 * locally, locks the inputs and starts ActivationTask. That task POSTs the form off the main
 * thread, then either saves credentials through MainActivity or shows a server status message. The
 * billing helper is created in onCreate and disposed in onDestroy.
 */
package com.selrorix.flashcards;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorix.flashcards.util.CodeUtils;
import com.selrorix.flashcards.util.DesCipher;
import com.selrorix.flashcards.util.IabHelper;
import com.selrorix.flashcards.util.PurchaseInfo;
import com.selrorix.flashcards.util.PurchaseResult;
import com.selrorix.flashcards.util.Utils;
import com.selrorix.flashcards.ir.german.R;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class BuyActivity extends AppCompatActivity {

    /**
     * Created in onCreate and nulled in onDestroy; onActivityResult and the purchase listener
     * check for null, so they do nothing once the activity is destroyed.
     */
    private IabHelper billingHelper;

    private CheckBox eulaCheckBox;
    private TextView serialInput,
            mobileInput,
            emailInput,
            descriptionView;
    private Button activateButton;
    /**
     * Set in onCreate only for unregistered users: the telephony device id, else ANDROID_ID, then
     * suffixed with manufacturer and model and shortened by CodeUtils.shortCode. It feeds
     * CodeUtils.buildKey when activating, and stays null when already registered.
     */
    private String deviceId;
    /**
     * Holds this activity so ActivationTask can build its progress dialog on it.
     */
    public Context context;

    /**
     * Logs the message with the class name as tag, then shows a modal alert whose single OK button
     * just closes it.
     */
    public void showError(String message) {
        Log.e(this.getClass().getName(), message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the billing helper the first chance at the result; only results it does not
        // consume go on to the superclass.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the end of a billing flow. A failed result, or a purchase rejected by
     * MainActivity.verifyPurchase, shows an error. A verified purchase sets a static MainActivity
     * flag chosen by which SKU string resource it matches; any other SKU changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, PurchaseInfo purchase) {
            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                return;
            } else if (!MainActivity.verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                return;
            } else if (purchase.getSku().equals(getString(R.string.SKU_FULL_VERSION))) {
                MainActivity.darkModeEnabled = true;
            } else if (purchase.getSku().equals(getString(R.string.SKU_NO_AD))) {
                MainActivity.databaseReady = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        context = this;
        billingHelper = new IabHelper(this);
        LinearLayout ll_playStore = (LinearLayout) findViewById(R.id.ll_Buy_PlayStore);
        LinearLayout ll_ir = (LinearLayout) findViewById(R.id.ll_Buy_IR);

        // Only the serial activation layout is shown; the Play Store layout stays hidden.
        ll_ir.setVisibility(View.VISIBLE);
        ll_playStore.setVisibility(View.GONE);

        TextView activationTitle = (TextView) findViewById(R.id.tv_Buy_IR_ActTitle);
        eulaCheckBox = (CheckBox) findViewById(R.id.cb_Buy_IR_eula);
        // The serial, mobile and email fields and the activate button are visible only while the
        // box is checked. The listener reads fields assigned further down, and it fires only on a
        // real state change, which here comes after they are set.
        eulaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serialInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mobileInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                emailInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                activateButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        descriptionView = (TextView) findViewById(R.id.tv_Buy_IR_Desc);
        serialInput = (EditText) findViewById(R.id.et_Buy_IR_Serial);
        mobileInput = (EditText) findViewById(R.id.et_Buy_IR_MobileNo);
        emailInput = (EditText) findViewById(R.id.et_Buy_IR_Email);
        activateButton = (Button) findViewById(R.id.btn_Buy_IR_Activate);
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the message goes into the description view and nothing else is
                // checked.
                if (!Utils.isNetworkAvailable(getApplicationContext())) {
                    descriptionView.setText(getString(R.string.msg_not_connected));
                    return;
                }
                // The serial must decode through CodeUtils.parseSerial to the number in the
                // PRODUCT_CODE resource; Integer.parseInt throws if that resource is not numeric.
                int code = CodeUtils.parseSerial(serialInput.getText().toString());
                if (code != Integer.parseInt(getString(R.string.PRODUCT_CODE))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_invalid_serial), Toast.LENGTH_LONG).show();
                    serialInput.requestFocus();
                    return;
                } else if (mobileInput.getText().toString().isEmpty() || (mobileInput.getText().length() < 11)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_invalid_mobile), Toast.LENGTH_LONG).show();
                    mobileInput.requestFocus();
                    return;
                } else {
                    if (!Utils.isValidEmail(emailInput.getText().toString())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_invalid_email), Toast.LENGTH_LONG).show();
                        emailInput.requestFocus();
                        return;
                    } else {
                        // Inputs stay locked while the request runs; ActivationTask re-enables
                        // them only when the request threw.
                        serialInput.setEnabled(false);
                        mobileInput.setEnabled(false);
                        emailInput.setEnabled(false);
                        activateButton.setEnabled(false);
                        // Params go in this order: activation URL, key built from the shortened
                        // device id and serial, email, mobile; requestActivation reads them by
                        // these positions.
                        new ActivationTask()
                                .execute(getString(R.string.ACT_LINK) + CodeUtils.getActivationPage(),
                                        CodeUtils.buildKey(deviceId, serialInput.getText().toString()),
                                        emailInput.getText().toString(),
                                        mobileInput.getText().toString());
                    }
                }
            }
        });

        eulaCheckBox.setChecked(false);

        // Registered users see only a centered title; every input is hidden and no device id is
        // computed.
        if (MainActivity.isRegistered()) {
            activationTitle.setText(getString(R.string.msg_already_active));
            activationTitle.setGravity(Gravity.CENTER);
            eulaCheckBox.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            serialInput.setVisibility(View.GONE);
            mobileInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            activateButton.setVisibility(View.GONE);
        } else {
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // One specific ANDROID_ID value is treated as absent, so it never becomes the device
            // id.
            if (androidId.equals("9774d56d682e549c"))
                androidId = "";

            // getDeviceId can throw, for example a SecurityException without phone-state
            // permission; the error is logged and the ANDROID_ID fallback below is used.
            try {
                deviceId = ((TelephonyManager) getApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Sett, Act, Device ID Error! " + e.getMessage());
            }

            if (deviceId == null)
                deviceId = androidId;

            // With no usable id (empty, or a fixed all-zero value) the form is disabled and a
            // not-supported message shown, and onCreate returns before building the purchase link.
            if (deviceId.length() == 0 ||
                    deviceId.equals("") ||
                    deviceId.isEmpty() ||
                    deviceId.equals("000000000000000")) {
                serialInput.setEnabled(false);
                mobileInput.setEnabled(false);
                emailInput.setEnabled(false);
                activateButton.setEnabled(false);
                descriptionView.setText(getString(R.string.msg_not_supported));
                return;
            }

            // Purchase link built from string resources: product id, reseller id and a fixed
            // res=android parameter.
            String sLink = getString(R.string.BUY_LINK)
                    + "?id=" + getString(R.string.PRODUCT_ID)
                    + "&reseller_id=" + getString(R.string.RESELLER_ID)
                    + "&res=" + "android";
            descriptionView.setText(getString(R.string.msg_act_info)
                    + "\n" + sLink + "\n" + getString(R.string.buy_ir_eulatext));
            // Makes the purchase link and any other URLs in the description tappable.
            Linkify.addLinks(descriptionView, Linkify.ALL);
            // Appending manufacturer and model before shortening means the same raw id on a
            // different hardware model gives a different key input.
            deviceId += (Build.MANUFACTURER + "-" + Build.MODEL);
            deviceId = CodeUtils.shortCode(deviceId);
        }
    }

    @Override
    protected void onDestroy() {
        // dispose may throw IllegalArgumentException, which is printed and ignored; the helper is
        // nulled either way so late billing callbacks return early.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Takes four string params (URL, key, email, mobile) and yields the server's reply body, or
     * error text when the request fails.
     */
    public class ActivationTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;
        /**
         * Set only when requestActivation throws; showResult then shows the raw error text and
         * unlocks the form.
         */
        boolean failed = false;

        /**
         * The activation key from params[1], kept for checking the server reply and for saving
         * credentials.
         */
        String code = "";

        /**
         * Runs on the background thread. Sends a URL-encoded form POST with code, email, mobile,
         * reseller id and type=I, using 30-second connect and read timeouts, and returns the
         * response lines joined with no separators.
         */
        protected String requestActivation(String... params) {
            code = params[1];
            String result = "";
            try {
                String data;
                data = "code=" + (URLEncoder.encode(code, "utf-8"))
                        + "&email=" + (URLEncoder.encode(params[2], "utf-8"))
                        + "&mobile=" + (URLEncoder.encode(params[3], "utf-8"))
                        + "&reseller_id=" + (URLEncoder.encode(getString(R.string.RESELLER_ID), "utf-8"))
                        + "&type=" + (URLEncoder.encode("I", "utf-8"));

                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setDefaultUseCaches(false);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // Fixed-length mode needs the exact byte count; the body is plain ASCII after URL
                // encoding, so this length matches what PrintWriter writes.
                connection.setFixedLengthStreamingMode(data.getBytes().length);
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(data);
                out.close();

                // A non-200 status puts EXCEPTION and the status code first in the result; for 4xx
                // and 5xx statuses getInputStream then throws, so the exception message is
                // appended and failed is set.
                boolean codeOK = connection.getResponseCode() == 200;
                if (!codeOK)
                    result = "EXCEPTION" + connection.getResponseCode();

                Scanner in = new Scanner(connection.getInputStream());
                while (in.hasNextLine()) {
                    result += in.nextLine();
                }
                in.close();
            } catch (Exception e) {
                result += e.getMessage();
                failed = true;
            }
            return result;
        }

        /**
         * Runs on the UI thread. A reply equal to CodeUtils.makeCode(code) means success: the
         * reply is encrypted by DesCipher together with CodeUtils.getActivationPage() and saved
         * with the key through MainActivity.saveCredentials. Known error tokens map to localized
         * messages, and anything else shows the unknown message followed by the raw reply.
         */
        protected void showResult(String result) {
            if (failed) {
                descriptionView.setText(result);
                serialInput.setEnabled(true);
                mobileInput.setEnabled(true);
                emailInput.setEnabled(true);
                activateButton.setEnabled(true);
            } else {
                if (result.equals(CodeUtils.makeCode(code))) {
                    String license = new DesCipher().encrypt(CodeUtils.getActivationPage(), result);

                    MainActivity.saveCredentials(code, license);

                    SpannableString ss = new SpannableString(getString(R.string.msg_active_done));
                    // Colors the first line of the success message green, up to and including its
                    // first newline.
                    ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.toString().indexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descriptionView.setText(ss);
                    // Lets links inside the success message respond to taps.
                    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                    serialInput.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.GONE);
                    activateButton.setVisibility(View.GONE);
                } else if (result.equals("bad_code")) {
                    descriptionView.setText(getString(R.string.msg_act_badCode) + "\n" + "(BAD_CODE)");
                } else if (result.equals("bad_license")) {
                    descriptionView.setText(getString(R.string.msg_act_badLicense) + "\n" + "\n" + "(BAD_LICENSE)");
                } else if (result.equals("dead_license")) {
                    descriptionView.setText(getString(R.string.msg_act_deadLicense) + "\n" + "(DEAD_LICENSE)");
                } else if (result.equals("timeout")) {
                    descriptionView.setText(getString(R.string.msg_act_timeout) + "\n" + "(TIMEOUT)");
                } else
                    descriptionView.setText(getString(R.string.msg_act_unknown) + "\n" + "(UNKNOWN)" + "\n\n" + result);
            }
            // The progress dialog is dismissed on every outcome, success, server error or
            // exception.
            progressDialog.dismiss();

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return requestActivation(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows a waiting status and an untitled progress dialog that neither the back button
            // nor outside touches can close; it stays until showResult dismisses it.
            descriptionView.setText("در حال برقراری ارتباط، لطفاً صبر کنید...");
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            super.onPreExecute();
        }
    }
}
