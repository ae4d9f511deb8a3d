/*
 * One screen holds both a sign-up form and a sign-in form in two LinearLayouts, switched by the
 * two switchTo methods. createAccount and signIn first validate their fields locally. They then
 * POST a JSON body that includes the stored FCM token, showing a shared ProgressDialog that each
 * callback dismisses. A successful registration stores the returned user id and flips to the login
 * form. A successful sign-in stores the id, sets the logged-in flag and finishes the activity.
 * Errors show the first entry of the server's "errors" array when the body can be read.
 */
package com.seltavan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Registration extends AppCompatActivity {
    /**
     * Sign-up inputs, read by validateRegistrationFields and createAccount.
     */
    EditText name;
    EditText phone;
    EditText code;
    EditText address;
    /**
     * Sign-in inputs, read by validateSignInFields and signIn.
     */
    EditText phoneLogin;
    EditText codeLogin;

    /**
     * One dialog serves both requests, with its message set per action. It is cancelable, so a
     * back press hides it, but nothing here cancels the queued request.
     */
    private ProgressDialog progressDialog;

    SharedPreference sharedPreference = new SharedPreference();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone_sign_up);
        code = findViewById(R.id.code_sign_up);
        address = findViewById(R.id.address);

        phoneLogin = findViewById(R.id.phone_login);
        codeLogin = findViewById(R.id.code_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Takes a View so it can serve as a click handler. It does nothing beyond a toast when
     * validation fails.
     */
    public void createAccount(View v) {
        if (validateRegistrationFields()) {
            progressDialog.setMessage("Creating Account...");
            progressDialog.show();

            String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodUsers;

            HashMap<String,String> params = new HashMap<>();
            params.put("name", name.getText().toString());
            params.put("phone", phone.getText().toString());
            params.put("code", code.getText().toString());
            params.put("address", address.getText().toString());
            // The FCM token is sent with the account so the server can link this device to the new
            // user.
            params.put("device_token", sharedPreference.getFCMToken(this));

            // A non-null JSON body makes Volley send a POST.
            JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the user id is stored here, not the logged-in flag; the
                                // user still signs in through the login form shown below. If
                                // "user" or "id" is missing, the exception is only printed, and
                                // the success toast and layout switch still happen.
                                sharedPreference.setUserId(Registration.this, response.getJSONObject("user").getInt("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(Registration.this, "Account Registered Successfully", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            LinearLayout loginLayout = findViewById(R.id.loginLayout);
                            loginLayout.setVisibility(View.VISIBLE);
                            LinearLayout registrationLayout = findViewById(R.id.registrationLayout);
                            registrationLayout.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // networkResponse is null when no HTTP reply arrived, such as on a
                            // timeout or no connection; that case gets the generic retry toast.
                            // Otherwise the body must be JSON with a non-empty "errors" array. A
                            // parse failure, a missing array or an empty array all throw and fall
                            // to the server toast.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                // Decodes the body with the platform default charset, which is
                                // UTF-8 on Android.
                                String responseBody = new String(response.data);
                                try {
                                    JSONObject responseObj = new JSONObject(responseBody);
                                    JSONArray errors = responseObj.getJSONArray("errors");
                                    Toast.makeText(Registration.this, errors.getString(0), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(Registration.this, "Something went wrong on server", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(Registration.this, "Something went wrong. Please try again after some time", Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed after every error path so the spinner never stays up.
                            progressDialog.dismiss();
                        }
                    });

            // 30,000 ms timeout and zero retries, so a timed-out sign-up is never sent twice.
            req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Click handler for the sign-in form; it sends only after validateSignInFields passes.
     */
    public void signIn(View v) {
        if (validateSignInFields()) {
            progressDialog.setMessage("Signing in...");
            progressDialog.show();

            String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodLogin;

            HashMap<String,String> params = new HashMap<>();
            params.put("phone", phoneLogin.getText().toString());
            params.put("code", codeLogin.getText().toString());
            params.put("device_token", sharedPreference.getFCMToken(this));

            JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If parsing throws here, setLoggedIn is skipped, yet the success
                                // toast and finish still run.
                                sharedPreference.setUserId(Registration.this, response.getJSONObject("user").getInt("id"));
                                sharedPreference.setLoggedIn(Registration.this, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(Registration.this, "Logged in Successfully", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // Closing the activity returns the user to the screen that opened it.
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                String responseBody = new String(response.data);
                                try {
                                    JSONObject responseObj = new JSONObject(responseBody);
                                    JSONArray errors = responseObj.getJSONArray("errors");
                                    Toast.makeText(Registration.this, errors.getString(0), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(Registration.this, "Something went wrong on server", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(Registration.this, "Something went wrong. Please try again after some time", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });

            // Same single-attempt, 30,000 ms policy as sign-up.
            req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Hides the login form and shows the sign-up form; switchToLoginView below does the reverse.
     */
    public void switchToRegistrationView(View v) {
        LinearLayout loginLayout = findViewById(R.id.loginLayout);
        loginLayout.setVisibility(View.GONE);
        LinearLayout registrationLayout = findViewById(R.id.registrationLayout);
        registrationLayout.setVisibility(View.VISIBLE);
    }

    public void switchToLoginView(View v) {
        LinearLayout loginLayout = findViewById(R.id.loginLayout);
        loginLayout.setVisibility(View.VISIBLE);
        LinearLayout registrationLayout = findViewById(R.id.registrationLayout);
        registrationLayout.setVisibility(View.GONE);
    }

    /**
     * Checks fields in order and stops at the first failure, focusing that field and showing a
     * toast. Phone must be exactly 10 characters and code exactly 4; only length is checked, so
     * "abcd" passes as a code. Name and address only need to be non-empty, so a lone space passes.
     */
    private boolean validateRegistrationFields() {
        boolean valid = false;

        if (name.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter full name", Toast.LENGTH_SHORT).show();
            name.requestFocus();
        } else if (phone.getText().toString().length() != 10) {
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            phone.requestFocus();
        } else if (code.getText().toString().length() != 4) {
            Toast.makeText(this, "Please enter any 4 digit code. This code will be used during log in", Toast.LENGTH_SHORT).show();
            code.requestFocus();
        } else if (address.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
            address.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Same length rules as registration: phone exactly 10 characters, then code exactly 4,
     * stopping at the first failure.
     */
    private boolean validateSignInFields() {
        boolean valid = false;

        if (phoneLogin.getText().toString().length() != 10) {
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            phoneLogin.requestFocus();
        } else if (codeLogin.getText().toString().length() != 4) {
            Toast.makeText(this, "Please enter 4 digit code which you entered at registration time.", Toast.LENGTH_SHORT).show();
            codeLogin.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
}
