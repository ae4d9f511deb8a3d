/*
 * Shows the cart stored in SharedPreference as a grid with two totals, one for customer prices and
 * one for member prices, and takes the user through placing an order. The order button path is
 * processOrder, then verifyCartItems, then orderConfirmationDialog, then placeOrder. processOrder
 * checks login and the item count. The verify request may rewrite stored prices and reload the
 * grid before the user is asked to confirm. Both requests share one progress dialog and read the
 * cart fresh from SharedPreference. listCartList holds whatever getCartList last loaded. A
 * successful order clears the stored cart and opens Orders.
 */
package com.seltavan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.seltavan.adapters.CartListAdapter;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is responsible to show products added in Cart
 * adds navigation back to previous activity and the Order button
 */
public class Cart extends AppCompatActivity {

    GridView cartListView;
    /**
     * Set by each getCartList call. It is null when SharedPreference returns no cart, and
     * processOrder reads its size for the minimum-item check.
     */
    List<Product> listCartList;
    SharedPreference sharedPreference = new SharedPreference();
    /**
     * Shared by the verify and place requests; each sets its own message before showing it and
     * dismisses it in both of its listeners.
     */
    private ProgressDialog progressDialog;
    /**
     * Written only by calculateCartTotal, each time the list is reloaded.
     */
    public TextView totalCartAmountCustomer, totalCartAmountMember;
    Button btnPlaceOrder;
    TextView emptyCartMessage;
    LinearLayout totalAmountRow;

    /**
     * Wraps the context so the Calligraphy library can apply its fonts to views this activity
     * inflates.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cartListView = findViewById(R.id.cart_list_view);

        progressDialog = new ProgressDialog(this);
        // Not cancelable: the spinner stays until the request answers, so the order can't be
        // sent again while one is still running.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        btnPlaceOrder = findViewById(R.id.place_order);
        emptyCartMessage = findViewById(R.id.empty_cart_message);
        totalAmountRow = findViewById(R.id.total_amount_row);

        totalCartAmountCustomer = findViewById(R.id.total_cart_amount_customer);
        totalCartAmountMember = findViewById(R.id.total_cart_amount_member);

        // Runs after every view is looked up, because getCartList toggles the visibility of the
        // grid, button, message and total row.
        getCartList();

    }

    /**
     * Get list of cart items from sharedpreference
     */
    public void getCartList(){
        listCartList = sharedPreference.getCartProducts(this);
        // Only null counts as an empty cart here; a non-null empty list takes the else branch and
        // shows the grid and order button with totals of 0.
        if(listCartList == null)
        {
            cartListView.setVisibility(View.GONE);
            btnPlaceOrder.setVisibility(View.GONE);
            emptyCartMessage.setVisibility(View.VISIBLE);
            totalAmountRow.setVisibility(View.GONE);
        }
        else
        {
            // A new adapter is built on every call, so after a price update the grid shows the new
            // prices rather than the old rows.
            CartListAdapter cartAdapter = new CartListAdapter(this, listCartList);
            cartListView.setAdapter(cartAdapter);
            cartListView.setVisibility(View.VISIBLE);
            btnPlaceOrder.setVisibility(View.VISIBLE);
            emptyCartMessage.setVisibility(View.GONE);
            totalAmountRow.setVisibility(View.VISIBLE);

            calculateCartTotal(listCartList);
        }
    }

    /**
     * this method check for prices updated after adding to cart
     * if there is any updates it will re-populate the list with updated prices
     * then shows confirmation dialog to proceed
     */
    public void verifyCartItems(){

        progressDialog.setMessage("Verifying Cart Items..");
        progressDialog.show();

        String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodCartVerify;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(sharedPreference.getUserId(this)));

        Gson gson = new Gson();
        // The cart is read again from SharedPreference rather than from listCartList. Gson turns
        // it into a string, so order_items travels as one JSON string value inside the body, not
        // as a nested array.
        String jsonOrderItems = gson.toJson(sharedPreference.getCartProducts(this));

        params.put("order_items", jsonOrderItems);

        // With a non-null body this Volley request is sent as a POST.
        JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed first so the confirmation dialog that follows is not covered
                        // by the spinner.
                        progressDialog.dismiss();

                        try {
                            JSONArray updates = response.getJSONArray("updates");
                            // An empty updates array means no price changed since the items were
                            // added. The server's msg is joined straight to the question with no
                            // separator added, so any spacing must come from msg.
                            if(updates.length() == 0) {
                               orderConfirmationDialog(response.getString("msg")+ "Are you sure, you want to place this order?");
                            }
                            else {

                                for(int i = 0 ;  i < updates.length();i++)
                                {
                                    // Each update holds id, price and member_price, and is written
                                    // into the stored cart for the product with that id.
                                    JSONObject itemObject = updates.getJSONObject(i);
                                    sharedPreference.updatePricesInCart(Cart.this, itemObject.getInt("id"), itemObject.getString("price"), itemObject.getString("member_price"));
                                }
                                // Reloads the grid and both totals from the updated store so the
                                // user sees the new prices before answering the dialog.
                                getCartList();
                                orderConfirmationDialog("Prices in your cart has been updated according to today's price. " + response.getString("msg")+ "Are you sure, you want to place this order?");
                            }

                        } catch (JSONException e) {

                            // A missing key ends here with the spinner already gone and no dialog
                            // shown, so no order is sent.
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse errorRes = error.networkResponse;
                        // A body is parsed only when the server sent one. Errors without a
                        // response body, such as a timeout or no connection, show a general message.
                        if (errorRes != null && errorRes.data != null) {
                            // Decodes the error body with the platform default charset.
                            String jsonError = new String(errorRes.data);
                            try {

                                JSONObject keyValues = new JSONObject(jsonError);
                                JSONArray errors = keyValues.getJSONArray("errors");
                                // Only the first entry of the server's errors array is shown.
                                Toast.makeText(Cart.this ,errors.getString(0), Toast.LENGTH_LONG).show();


                            } catch (JSONException e) {
                                Toast.makeText(Cart.this ,"Something went wrong on server",Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(Cart.this ,"Something went wrong. Please try again after some time",Toast.LENGTH_SHORT).show();
                        }
                        // Reached from every error branch, so the spinner closes whatever the
                        // failure was.
                        progressDialog.dismiss();

                    }
                });
        // Access the RequestQueue through your singleton class.

        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        // The policy above allows 30 seconds and no retry, so the spinner that can't be cancelled
        // waits no longer than that.
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Calculate total amount for all products in cart for both member and customer prices
     * @param listCartList
     */
    public void calculateCartTotal(List<Product> listCartList) {

        double customerTotal = 0;
        double memberTotal = 0;

        for(int i=0 ; i < listCartList.size(); i++)
        {
            // for customer
            float price = Float.parseFloat(listCartList.get(i).getPrice());
            // Each line is rounded up before it is added. For example, qty 3 at price "2.5" gives
            // 7.5, which adds 8. A price string that is not a number makes parseFloat throw.
            customerTotal = customerTotal + Math.ceil(listCartList.get(i).getQty() * price);

            // for member
            price = Float.parseFloat(listCartList.get(i).getMemberPrice());
            memberTotal = memberTotal + Math.ceil(listCartList.get(i).getQty() * price);
        }

        totalCartAmountCustomer.setText("Amount : " + Utils.getThreeDecimalNumber(customerTotal) + " (Customer)");
        totalCartAmountMember.setText("Amount : " + Utils.getThreeDecimalNumber(memberTotal) + " (Member)");

    }

    /**
     * Confirmation dialog to ask user for confirmation
     * @param message
     */
    private void orderConfirmationDialog(String message){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message);
        // Yes leads to placeOrder, which sends the cart as it is stored now, including any prices
        // the verify step just rewrote.
        alertDialogBuilder.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        placeOrder();
                    }
                });

        // An empty listener: the dialog closes and the cart is left as it was.
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Alert that user has add atleast 6 items in cart before placing order
     */
    private void minimumItemsAlert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Minimum 6 items are required to place the Order. Please add more items to cart and then try again.");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Has the click-handler signature. A user who is not logged in is sent to Registration. A
     * logged-in user needs at least 6 cart entries before verification starts.
     */
    public void processOrder(View v) {
        if(sharedPreference.getLoggedIn(this)) {
            // Counts list entries, not quantities. Six different products at qty 1 pass, while one
            // product at qty 10 shows the minimum alert.
            if(listCartList.size() >= 6) {
                verifyCartItems();
            }
            else {
                minimumItemsAlert();
            }
        }
        else {
            Intent intent = new Intent(this, Registration.class);
            startActivity(intent);
        }
    }

    /**
     * Place order on server and then clear the cart and show success message
     */
    private void placeOrder() {
        progressDialog.setMessage("Placing order...");
        progressDialog.show();

        String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodOrders;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(sharedPreference.getUserId(this)));

        Gson gson = new Gson();
        // Read fresh from SharedPreference, so prices rewritten by the verify step are what get
        // ordered.
        String jsonOrderItems = gson.toJson(sharedPreference.getCartProducts(this));

        params.put("order_items", jsonOrderItems);

        JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The response body is not read; any success reply clears the stored cart.
                        sharedPreference.removeCart(Cart.this);
                        // Reloading now finds no cart, so the grid and order button are hidden in
                        // case the activity is still seen.
                        getCartList();

                        Toast.makeText(Cart.this ,"Order placed Successfully",Toast.LENGTH_SHORT).show();

                        progressDialog.dismiss();

                        // Finishing first means Back from Orders does not return to the emptied
                        // cart.
                        finish();
                        Intent ordersIntent = new Intent(Cart.this, Orders.class);
                        startActivity(ordersIntent);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse errorRes = error.networkResponse;
                        if (errorRes != null && errorRes.data != null) {
                            String jsonError = new String(errorRes.data);
                            try {

                                JSONObject keyValues = new JSONObject(jsonError);
                                JSONArray errors = keyValues.getJSONArray("errors");
                                Toast.makeText(Cart.this ,errors.getString(0), Toast.LENGTH_LONG).show();


                            } catch (JSONException e) {
                                Toast.makeText(Cart.this ,"Something went wrong on server",Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(Cart.this ,"Something went wrong. Please try again after some time",Toast.LENGTH_SHORT).show();
                        }
                        // Always dismissed, so the user can try again; the cart is kept after a
                        // failure.
                        progressDialog.dismiss();

                    }
                });

        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        // Same timeout as the verification request; no retry, so a slow answer can't place the
        // order twice.
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply closes this screen and returns to whichever activity opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
