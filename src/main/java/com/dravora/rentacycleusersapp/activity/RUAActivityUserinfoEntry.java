/*
 * Shows and edits the user's name, kana reading, phone, email and credit card, loading the stored
 * values from the app's user data store and writing changes back to it. On confirm, each changed
 * profile field is checked and written to the store, while card data is handled only when the
 * number and both expiry fields hold newly typed text. In that case the card data is DES-encrypted
 * with a key decrypted from DATA and a fresh IV, and sent to the server by getConvertWord, whose
 * success handler stores the returned values and the last four digits and closes with RESULT_OK. A
 * card.io scan or a Facebook login can prefill fields, and onActivityResult routes both results;
 * the Facebook profile JSON kept in resultJSON is sent along with the card data.
 */
package com.dravora.rentacycleusersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dravora.rentacycleusersapp.R;
import com.dravora.rentacycleusersapp.activity.frame.RUABaseActivity;
import com.dravora.rentacycleusersapp.common.RUAConst;
import com.dravora.rentacycleusersapp.common.RUAUtils;
import com.dravora.rentacycleusersapp.common.dataobject.xml.ConvertWord;
import com.dravora.rentacycleusersapp.common.task.RUAProcessTask;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RUAActivityUserinfoEntry extends RUABaseActivity {

    // PRIVATE ITEMS
    private Button confirmButton;
    private Button loginButton;
    private EditText eTName;
    private EditText eTKana;
    private EditText eTTel;
    private EditText eTEmail;

    private EditText eTNumber;
    private EditText eTExp1;
    private EditText eTExp2;

    private LinearLayout kanaEntry;

    private ImageButton cameraButton;

    /**
     * onActivityResult uses this to tell scan results apart; any other request code is passed to
     * the Facebook callback manager.
     */
    public final static int SCAN_REQUEST_CODE = 9934;

    // first 8 characters are the local key, the rest is the encrypted common key
    private final String DATA = "Lk4Pm9Tx3efz7mzLA/KKdr0bxqIDyA==";

    /* FACEBOOK OBJECTS */
    private CallbackManager cbManager;
    /**
     * Stays null until a Graph "me" request completes after a Facebook login; when set, confirm
     * sends it encrypted as data4.
     */
    private JSONObject resultJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.rua_activity_userinfoentry, "", true, false, false, true);

        eTName = (EditText) this.findViewById(R.id.userinfoentry_name);
        eTKana = (EditText) this.findViewById(R.id.userinfoentry_kana);
        eTTel = (EditText) this.findViewById(R.id.userinfoentry_tel);
        eTEmail = (EditText) this.findViewById(R.id.userinfoentry_email);

        eTNumber = (EditText) this.findViewById(R.id.userinfoentry_number);
        eTExp1 = (EditText) this.findViewById(R.id.userinfoentry_exp1);
        eTExp2 = (EditText) this.findViewById(R.id.userinfoentry_exp2);

        kanaEntry = (LinearLayout) this.findViewById(R.id.userinfoentry_container2);

        // The match is exact, so a default locale of plain Japanese without a country, or any
        // other country, also hides the kana row.
        Locale locale = Locale.getDefault();

        // for non-Japanese use, kana field is invisible
        if (!Locale.JAPAN.equals(locale)) {
            kanaEntry.setVisibility(View.GONE);
        }

        // set hint (user can enter last two number of year)
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The hint shows the accepted range of two-digit years, from the current year minus 2000
        // up to that value plus 14, which is 15 years; the expiry check on confirm uses the same
        // bounds.
        eTExp2.setHint(getString(R.string.string_user_info_year) + "(" + (year - 2000) + "～" + (year - 1986) + ")");

        // set presaved values as initial values for each item
        eTName.setText(getAppData().getUserDataStore().getUname());
        eTKana.setText(getAppData().getUserDataStore().getKana());
        eTTel.setText(getAppData().getUserDataStore().getTelno());
        eTEmail.setText(getAppData().getUserDataStore().getMadr());

        // Only the last four digits are kept in plain form, so the number is shown masked; the
        // leading asterisks later make confirm skip the card branch unless the user retypes the
        // number.
        if (getAppData().getUserDataStore().getCdno() != null) {
            eTNumber.setText("************" + getAppData().getUserDataStore().getCdnouf());
        }

        if (getAppData().getUserDataStore().getExp() != null) {
            // based on format of expiration date we do not have any way to extract the value for year and month
            // therefore set the initial values as asteriks
            eTExp1.setText("**");
            eTExp2.setText("**");
        }

        // whenever credit card number has focus, number, month and year get reset
        eTNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clears only when all three fields hold text, so the masked placeholders are
                // wiped together on first focus, while a half-typed card entry is left alone.
                if (hasFocus && eTNumber.getText().length() > 0 && eTExp1.getText().length() > 0 && eTExp2.getText().length() > 0) {
                    // reset whole info
                    eTNumber.setText("");
                    eTExp1.setText("");
                    eTExp2.setText("");
                }
            }
        });

        // whenever month for credit card has focus, number, month and year get reset
        eTExp1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same rule as the number field, so focusing any one of the three card fields
                // resets all of them.
                if (hasFocus && eTNumber.getText().length() > 0 && eTExp1.getText().length() > 0 && eTExp2.getText().length() > 0) {
                    // reset whole info
                    eTNumber.setText("");
                    eTExp1.setText("");
                    eTExp2.setText("");
                }
            }
        });

        // whenever year for credit card has focus, number, month and year get reset
        eTExp2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same rule as the other two card fields.
                if (hasFocus && eTNumber.getText().length() > 0 && eTExp1.getText().length() > 0 && eTExp2.getText().length() > 0) {
                    // reset whole info
                    eTNumber.setText("");
                    eTExp1.setText("");
                    eTExp2.setText("");
                }
            }
        });

        confirmButton = (Button) this.findViewById(R.id.userinfoentry_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each failed check sets this to false but the others still run, so every invalid
                // field shows its error text at once.
                boolean result = true;

                // EXTRACT USER INPUTS AND CHECK VALIDATION
                if (!eTName.getText().toString().equals(getAppData().getUserDataStore().getUname())) {
                    if (eTName.getText() != null && eTName.getText().toString().length() > 0) {
                        getAppData().getUserDataStore().setUname(eTName.getText().toString());

                        // hide alert message
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext0);
                        textView.setVisibility(View.GONE);
                    } else {
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext0);
                        textView.setVisibility(View.VISIBLE);

                        result = false;
                    }
                }

                // Kana is checked with the default locale, while field enabling further down uses
                // RUAUtils.getLanguageCode(); the two tests can disagree.
                Locale locale = Locale.getDefault();

                // make this only when Locale is Japanese
                if (Locale.JAPAN.equals(locale)) {
                    // old kana has changed
                    if (!eTKana.getText().toString().equals(getAppData().getUserDataStore().getKana())) {
                        // check user-specified kana string is all katakana
                        // \u30FC is for the prolonged sound mark
                        // \u3000 is for full-width space
                        if (eTKana.getText().toString().matches("^[ァ-ヶー　]+$")) {
                            // Reached only for non-empty text made solely of katakana, the long
                            // mark and full-width spaces; an empty field fails the + quantifier
                            // and shows errortext1.
                            getAppData().getUserDataStore().setKana(eTKana.getText().toString());

                            // hide alert message
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext1);
                            textView.setVisibility(View.GONE);
                        } else {
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext1);
                            textView.setVisibility(View.VISIBLE);

                            result = false;
                        }
                    }
                }

                // phone number has changed
                if (!eTTel.getText().toString().equals(getAppData().getUserDataStore().getTelno())) {
                    // With a leading plus, every '+' is removed and 10 to 15 digits must remain; a
                    // plus sign anywhere later in the text is also dropped before the check.
                    if (eTTel.getText().toString().startsWith("+")) {
                        if (eTTel.getText().toString().replace("+", "").matches("^[0-9]{10,15}$")) {
                            getAppData().getUserDataStore().setTelno(eTTel.getText().toString());

                            // hide alert message
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext2);
                            textView.setVisibility(View.GONE);
                        } else {
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext2);
                            textView.setVisibility(View.VISIBLE);

                            result = false;
                        }
                    } else {
                        // Without a plus, the number must be a leading 0 followed by 9 or 10
                        // digits, so 10 or 11 digits in all.
                        if (eTTel.getText().toString().matches("^0[0-9]{9,10}$")) {
                            getAppData().getUserDataStore().setTelno(eTTel.getText().toString());

                            // hide alert message
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext2);
                            textView.setVisibility(View.GONE);
                        } else {
                            TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext2);
                            textView.setVisibility(View.VISIBLE);

                            result = false;
                        }
                    }
                }

                // mailing address has changed
                if (!eTEmail.getText().toString().equals(getAppData().getUserDataStore().getMadr())) {
                    if (eTEmail.getText().toString().matches("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$")) {
                        getAppData().getUserDataStore().setMadr(eTEmail.getText().toString());

                        // hide alert message
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext3);
                        textView.setVisibility(View.GONE);
                    } else {
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext3);
                        textView.setVisibility(View.VISIBLE);

                        result = false;
                    }
                }

                // do not make any update for credit card info when every item is not actually updated
                if (eTNumber.getText().toString().equals(getAppData().getUserDataStore().getCdno())
                        || eTNumber.getText().toString().length() <= 0
                        || eTExp1.getText().toString().equals(getAppData().getUserDataStore().getExp())
                        || eTExp1.getText().toString().length() <= 0
                        || eTExp2.getText().toString().equals(getAppData().getUserDataStore().getExp())
                        || eTExp2.getText().toString().length() <= 0
                        || eTNumber.getText().toString().startsWith("*")
                        || eTExp1.getText().toString().startsWith("*")
                        || eTExp2.getText().toString().startsWith("*")) {
                    // if credit card information has not been previously saved, input is required
                    if (getAppData().getUserDataStore().getCdno() == null
                            && getAppData().getUserDataStore().getExp() == null) {

                        // Reached when a card field is empty, masked, or equal to a stored value.
                        // If no card was ever stored, both card errors are shown; result is left
                        // as it is, so nothing is saved and no dialog appears.
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext4);
                        textView.setVisibility(View.VISIBLE);

                        textView = (TextView) findViewById(R.id.userinfoentry_errortext5);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        // otherwise do not modify credit card info
                        if (result) {
                            // Saves only the profile fields changed above; the stored card data is
                            // kept as is. This path closes without setting a result code.
                            getAppData().getUserDataStore().save();

                            // confirm information is valid
                            RUAUtils.dispDialog(RUAActivityUserinfoEntry.this, null, getString(R.string.str_complete_user_entry), false, getString(R.string.str_common_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null, null);
                        }
                    }
                } else {
                    // check value of each item is in valid format
                    if (eTNumber.getText().toString().matches("^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14}|6011[0-9]{12}|3(?:0[0-5]|[68][0-9])[0-9]{11}|3[47][0-9]{13}|(?:2131|1800|35[0-9]{3})[0-9]{11})$")) {
                        // Accepts only a set of fixed prefixes with matching lengths, such as a 4
                        // followed by 12 or 15 digits, or 34 or 37 followed by 13 digits; spaces
                        // or dashes make the match fail.
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext4);
                        textView.setVisibility(View.GONE);
                    } else {
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext4);
                        textView.setVisibility(View.VISIBLE);

                        result = false;
                    }

                    // The year must be exactly two digits within the same 15-year window shown in
                    // the hint; parseInt runs only after the two-digit match succeeds, so it
                    // cannot throw here.
                    if (eTExp1.getText().toString().matches("^0[1-9]|1[0-2]$") && eTExp2.getText().toString().matches("^[0-9]{2}$")
                            && Integer.parseInt(eTExp2.getText().toString()) >= Calendar.getInstance().get(Calendar.YEAR) - 2000
                            && Integer.parseInt(eTExp2.getText().toString()) <= Calendar.getInstance().get(Calendar.YEAR) - 1986) {
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext5);
                        textView.setVisibility(View.GONE);
                    } else {
                        TextView textView = (TextView) findViewById(R.id.userinfoentry_errortext5);
                        textView.setVisibility(View.VISIBLE);

                        result = false;
                    }

                    // The common key comes from decrypting the tail of DATA in ECB mode with its
                    // first 8 characters as key and no IV; a new IV is drawn for each submission
                    // and used for every encrypted field below.
                    if (result) {
                        // encrypt credit card info and send it to the server
                        String key = decryptLocal(DATA.substring(8), DATA.substring(0, 8), null, "DES/ECB/PKCS5Padding");
                        String iv = generateIv();

                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                        // Each encrypted value is Base64 text produced by encrypt with the same
                        // key and IV.
                        nameValuePairs.add(new BasicNameValuePair("data1", encrypt(eTNumber.getText().toString(), key, iv, "DES/CBC/ZeroBytePadding")));
                        // Expiry is sent as year then month, each zero-padded to two digits; year
                        // "27" and month "09" give "2709".
                        nameValuePairs.add(new BasicNameValuePair("data2", encrypt(zPadding(eTExp2.getText().toString(), 2) + zPadding(eTExp1.getText().toString(), 2), key, iv, "DES/CBC/ZeroBytePadding")));
                        // The IV goes out Base64-encoded but not encrypted, as the receiver needs
                        // it to decrypt data1, data2 and data4.
                        nameValuePairs.add(new BasicNameValuePair("data3", Base64.encodeToString(iv.getBytes(), Base64.DEFAULT)));

                        // data4 is added only after a Facebook login in this activity has filled
                        // resultJSON.
                        if (resultJSON != null) {
                            nameValuePairs.add(new BasicNameValuePair("data4", encrypt(resultJSON.toString(), key, iv, "DES/CBC/ZeroBytePadding")));
                        }
                        // Sent on every card submission along with data1 to data3.
                        nameValuePairs.add(new BasicNameValuePair("type", "1"));

                        // start asynctask
                        new getConvertWord().execute(nameValuePairs);
                    }
                }
            }
        });

        // set up credit card scanner
        cameraButton = (ImageButton) findViewById(R.id.userinfoentry_camerascan);
        // The scan result comes back through onActivityResult with SCAN_REQUEST_CODE.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // card.io is asked for number and expiry but not CVV or postal code.
                Intent scanIntent = new Intent(RUAActivityUserinfoEntry.this, CardIOActivity.class);

                // require expiry date only
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

                // SCAN_REQUEST_CODE is only used within this activity.
                startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
            }
        });

        // check if information has been entirely correct and decide if each item should be enabled or not
        if (RUAConst.RUA_LANGUAGE_CODE.JAPANESE.toString().equals(RUAUtils.getLanguageCode())) {
            // Because && binds tighter than ||, fields stay enabled when kana already has text or
            // any stored profile or card value is null; they are locked only when kana is empty
            // and all six stored values exist. The kana field and the buttons other than the
            // camera are never disabled here.
            if (eTKana != null && eTKana.getText().length() > 0
                    || getAppData().getUserDataStore().getUname() == null
                    || getAppData().getUserDataStore().getTelno() == null
                    || getAppData().getUserDataStore().getMadr() == null
                    || getAppData().getUserDataStore().getCdno() == null
                    || getAppData().getUserDataStore().getCdnouf() == null
                    || getAppData().getUserDataStore().getExp() == null) {
                eTName.setEnabled(true);
                eTTel.setEnabled(true);
                eTEmail.setEnabled(true);
                eTNumber.setEnabled(true);
                eTExp1.setEnabled(true);
                eTExp2.setEnabled(true);
                cameraButton.setEnabled(true);
            } else {
                eTName.setEnabled(false);
                eTTel.setEnabled(false);
                eTEmail.setEnabled(false);
                eTNumber.setEnabled(false);
                eTExp1.setEnabled(false);
                eTExp2.setEnabled(false);
                cameraButton.setEnabled(false);
            }
        } else {
                // Outside the Japanese language code, every field is always editable.
                eTName.setEnabled(true);
                eTTel.setEnabled(true);
                eTEmail.setEnabled(true);
                eTNumber.setEnabled(true);
                eTExp1.setEnabled(true);
                eTExp2.setEnabled(true);
                cameraButton.setEnabled(true);
        }

        // set up facebook login button
        loginButton = (Button) this.findViewById(R.id.userinfoentry_facebook);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if the user is currently logged in with Facebook, we want to log out
                if (AccessToken.getCurrentAccessToken() != null) {
                    // Logging out clears the current access token, so the next refresh shows the
                    // login label.
                    LoginManager.getInstance().logOut();

                    // otherwise, we want to log in with Facebook
                } else {
                    // Asks for profile and email read access; the result comes back through
                    // onActivityResult and cbManager to the callback registered below.
                    LoginManager.getInstance().logInWithReadPermissions(RUAActivityUserinfoEntry.this, Arrays.asList("public_profile","email"));
                }

                // Runs right after the call, so after a login request the label still shows the
                // state before the login completes; onResume refreshes it again.
                refreshFacebookButton();
            }
        });

        // register callbacks for each facebook login scenario
        cbManager = CallbackManager.Factory.create();
        // cbManager is created here before any result can arrive; onActivityResult forwards every
        // non-scan result to it.
        LoginManager.getInstance().registerCallback(cbManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("DEBUG", "SUCCEED");

                // A successful login alone fills nothing: the profile is fetched by a second,
                // asynchronous Graph request.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // On error resultJSON keeps its old value and no field is touched.
                        if (response.getError() != null) {
                            Log.d("DEBUG", "AN ERROR OCCURRED PARSING JSON");
                        } else {
                            // get JSON
                            resultJSON = object;

                            try {
                                // inject data to fields if valid
                                if (object.has("name")) {
                                    // Prefilled name and email still go through the normal checks
                                    // on confirm, as they now differ from the stored values.
                                    eTName.setText(object.getString("name"));
                                }

                                if (object.has("email")) {
                                    eTEmail.setText(object.getString("email"));
                                }

                            } catch (JSONException e) {
                                Log.d("DEBUG", "AN ERROR OCCURRED PARSING JSON");
                            }
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Lists every profile field asked for; the whole returned object, not just name
                // and email, is what gets encrypted into data4.
                parameters.putString("fields", "id, name, first_name, last_name, age_range, link, gender, locale, picture, timezone, updated_time, verified, email, name_format, birthday, location");
                request.setParameters(parameters);
                // Runs off the calling thread; the callback above fills the fields when the
                // response arrives.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login leaves all fields and resultJSON unchanged.
                Log.d("DEBUG", "CANCELLED");
            }

            @Override
            public void onError(FacebookException exception) {
                // Login errors are only logged; no message is shown to the user.
                Log.d("DEBUG", "AN ERROR OCCURRED");

                exception.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here catches login state changes that finished while the login screen was in
        // front.
        refreshFacebookButton();
    }

    // refresh button text every time on creation and when user log-in/log-out
    private void refreshFacebookButton() {
        // The label depends only on whether a current access token exists, not on whether the
        // profile request succeeded.
        if (AccessToken.getCurrentAccessToken() != null) {
            loginButton.setText("Log out");
        } else {
            loginButton.setText("Log in with Facebook");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the scan result has been returned correctly, inject info to corresponding fields
        if (requestCode == SCAN_REQUEST_CODE) {
            // A missing intent or missing scan result counts as a cancel and shows the canceled
            // toast.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // inject values to fields
                if (scanResult.isExpiryValid()) {
                    // Month and year are set only when card.io reports a valid expiry, so an
                    // invalid one leaves the fields as they were.
                    eTExp1.setText(RUAUtils.zPadding(scanResult.expiryMonth, 2));
                    // The year is padded to four digits and cut to its last two, to fit the
                    // two-digit field and the confirm check.
                    eTExp2.setText(RUAUtils.zPadding(scanResult.expiryYear, 4).substring(2));
                }

                if (scanResult.cardNumber != null) {
                    // Setting text this way does not move focus, so the focus listeners do not
                    // clear the scanned values.
                    eTNumber.setText(scanResult.cardNumber);
                }
            } else {
                Toast.makeText(this, getString(R.string.string_user_info_canceled), Toast.LENGTH_LONG).show();
            }
        } else {
            // Any request code other than the scan, including the Facebook login result, goes to
            // the callback manager.
            cbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The UUID text is 36 characters; resizeArray XOR-folds those bytes down to 8, which are then
     * turned back into a String with the default charset.
     */
    public String generateIv() {
        // generate IV from a random UUID (drawn from SecureRandom), which is represented as string
        String iv = UUID.randomUUID().toString();

        // get byte array from the string
        byte[] current = iv.getBytes();

        // resize array and convert byte array into string, which will be exactly 8 bytes
        return new String(resizeArray(current, 8));
    }

    /**
     * XOR-folds base into a new array of the given length, with byte i going into slot i mod
     * length. For 36 input bytes and length 8, slots 0 to 3 combine five bytes each and slots 4 to
     * 7 four each. Length must be positive whenever base is not empty.
     */
    public byte[] resizeArray(byte[] base, int length) {
        byte[] ret = new byte[length];

        int index = 0;
        for(int i = 0; i < base.length; i++) {
            ret[index] = (byte)(ret[index] ^ base[i]);

            // modify index and loop it if needed
            if (length <= ++index) {
                index = 0;
            }
        }

        return ret;
    }

    // zero-padding string in order to make input size the same as field length
    private String zPadding(String number, int unit) {
        // Left-pads with zeros up to unit characters; "5" with unit 2 gives "05", and a string
        // already at or above unit, such as "123", is returned unchanged.
        StringBuffer result = new StringBuffer();

        if (unit > number.length()) {
            for (int i = 0; i < unit - number.length(); i++) {
                result.append("0");
            }
            number = result.append(number).toString();
        }

        return number;
    }

    /**
     * Encrypts str with the given key, IV and transformation, and returns Base64 text, or null if
     * any checked crypto or encoding exception occurs.
     */
    public String encrypt(String str, String commonKey, String iv, String mode) {
        // setting key for 56bit DES algorithm
        // "DES" designates 56bit DES (not 3DES/Triple DES)
        try {
            // Card data is expected to be ASCII; characters outside that set become '?' instead of
            // raising an error.
            byte[] strBytes = str.getBytes("US-ASCII");
            // Key and IV bytes use the platform default charset, unlike decryptLocal, which uses
            // UTF-8.
            byte[] keyBytes = commonKey.getBytes();
            byte[] ivBytes = iv.getBytes();
            SecretKeySpec kSpec = new SecretKeySpec(keyBytes, "DES");

            // ivBytes should match to block size of encryption algorithm
            // (8 bytes for DES/TripleDES)
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            // setting (algorithm, mode, padding)
            Cipher cipher = Cipher.getInstance(mode);
            // A DES key must be 8 bytes; a key of another length makes init fail, and the method
            // then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, kSpec, ivSpec);
            byte[] encrypted = cipher.doFinal(strBytes);

            // Base64.DEFAULT inserts line breaks into the output, and the server receives them as
            // part of the value.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception has been printed.
        return null;
    }

    /**
     * Inverse of encrypt for Base64 input: decodes data, decrypts it with key and optional iv
     * under mode, and returns the UTF-8 text, or null on any caught failure.
     */
    public String decryptLocal(String data, String key, String iv, String mode) {
        try {
            SecretKey sksSpec = new SecretKeySpec(key.getBytes("UTF-8"), "DES");
            IvParameterSpec spec = null;

            // A null iv leaves spec null, which suits ECB mode as used in confirm; a CBC mode
            // would need one.
            if (iv != null) {
                spec = new IvParameterSpec(iv.getBytes("UTF-8"));
            }

            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.DECRYPT_MODE, sksSpec, spec);

            // Decoding happens after cipher setup; an invalid Base64 string raises an unchecked
            // exception that the catch blocks below do not cover.
            byte[] d = Base64.decode(data, Base64.DEFAULT);

            // The key and the returned text both use UTF-8, so the result is the common key as
            // written before encryption.
            return new String(cipher.doFinal(d), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception has been printed.
        return null;
    }

    /**
     * Sends the encrypted card pairs as a CONVERT_WORD server request and parses the response into
     * ConvertWord, then calls onSuccess or onFailure.
     */
    protected class getConvertWord extends RUAProcessTask<ConvertWord> {

        public getConvertWord() {
            // Passes the activity as context, the response class, the progress dialog title and
            // message, and the request type.
            super(RUAActivityUserinfoEntry.this, ConvertWord.class, R.string.str_inprogress, R.string.str_pleasewait, RUAConst.RUA_SERVER_REQUEST.CONVERT_WORD);
        }

        @Override
        protected void onSuccess(ConvertWord convertWord) {
            // A non-null error code means the server rejected the card: the invalid-card dialog is
            // shown and nothing is stored. Otherwise the response status number is used as an
            // index into the status enum, and the values are saved only if checkResponseStatus
            // accepts it.
            if (convertWord.getErrorCode() != null) {
                RUAUtils.dispDialog(getContext(), null, getContext().getString(R.string.string_error_invalid_credit_card), false, getContext().getString(R.string.str_common_close), null, null, null);
            } else {
                // check response status
                if (RUAUtils.checkResponseStatus(this.getContext(), RUAConst.RUA_SERVER_RESPONSE_STATUS.values()[convertWord.getResponseStatus()], null)) {
                    // save into userData
                    getAppData().getUserDataStore().setCdno(convertWord.getData1());
                    getAppData().getUserDataStore().setExp(convertWord.getData2());
                    getAppData().getUserDataStore().setIv(convertWord.getData3());
                    // Taken from the still-typed number, so the masked display on the next visit
                    // shows these four digits; a number shorter than four characters cannot reach
                    // here because the prefix check requires at least 13 digits.
                    getAppData().getUserDataStore().setCdnouf(eTNumber.getText().toString().substring(eTNumber.getText().toString().length() - 4));

                    // Writes the new card values together with any profile fields already set
                    // during confirm.
                    getAppData().getUserDataStore().save();

                    // save card information into Parse
                    getAppData().getCurrentInstallation().put("card", RUAUtils.getHashString(eTNumber.getText().toString()));
                    // The Parse installation gets a hash of the number, not the number itself;
                    // saving runs in the background and does not hold up the dialog.
                    getAppData().getCurrentInstallation().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A failed Parse save is only logged; the local save above has already
                            // happened.
                            if (e != null) {
                                Log.d("DEBUG", "FAILED TO REGISTER HASH STRING TO PARSE");
                                e.printStackTrace();
                            }
                        }
                    });

                    // confirm information is valid
                    RUAUtils.dispDialog(RUAActivityUserinfoEntry.this, null, getString(R.string.str_complete_user_entry), false, getString(R.string.str_common_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            // Unlike the profile-only path in confirm, this path sets RESULT_OK
                            // before finishing, so the caller can tell that card data was
                            // registered.
                            setResult(RESULT_OK, data);

                            finish();
                        }
                    }, null, null);
                }
            }
        }

        @Override
        protected void onFailure() {
            // Shown when the request itself fails; nothing is stored, and the activity stays open
            // with the typed card data.
            RUAUtils.dispDialog(RUAActivityUserinfoEntry.this, null, getString(R.string.str_error_network), false, getString(R.string.str_common_open_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system Wi-Fi settings screen; this activity stays in the back
                    // stack.
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }, getString(R.string.str_common_close), null);
        }
    }
}
