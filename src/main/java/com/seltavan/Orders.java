/*
 * Shows the order history for the user whose id is kept in SharedPreference. onCreate sets up the
 * toolbar and views, then getOrderList sends one Volley GET (no request body) to the orders
 * endpoint with that id in a "user_id" header. The response's "results" array is parsed into
 * listOrderList and bound to an OrdersListAdapter. Tapping a row opens OrderItems with that
 * order's item JSON, member flag, id and amount. The options menu holds a cart action view whose
 * counter is filled from the stored cart, plus logout and about entries.
 */
package com.seltavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.seltavan.adapters.OrdersListAdapter;
import com.seltavan.models.Order;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Orders extends AppCompatActivity {
    /**
     * Orders parsed from the response, in server order; a tapped row's position indexes straight
     * into this list, so it must match what the adapter was given. getOrderList appends without
     * clearing and is called only from onCreate.
     */
    List<Order> listOrderList = new ArrayList<>();
    OrdersListAdapter ordersListAdapter;
    ListView ordersListView;
    TextView topBar;
    /**
     * Made visible only when the response holds zero orders.
     */
    TextView noRecordsFound = null;
    ProgressBar progressBar;

    SharedPreference sharedPreference = new SharedPreference();
    /**
     * Stays null until onCreateOptionsMenu inflates the cart action view; updateCartCounter checks
     * for null, so calling it earlier does nothing.
     */
    public TextView cartCounter = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        //Adding toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Orders");

        // The action bar can be null, so the up arrow is enabled only when one exists; its tap
        // arrives as android.R.id.home in onOptionsItemSelected, which finishes the activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ordersListView = findViewById(R.id.orders_list_view);
        topBar = findViewById(R.id.topbar);
        noRecordsFound = findViewById(R.id.no_records_found);
        progressBar = findViewById(R.id.loading_progress);

        // Runs after every view lookup above, because the response callbacks write to topBar,
        // progressBar, noRecordsFound and ordersListView.
        getOrderList();

        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(Orders.this, OrderItems.class);
                intent.putExtra("orderItems", listOrderList.get(position).getOrderItems());
                intent.putExtra("isMember", listOrderList.get(position).getIsMember());
                // Member orders (isMember == 1) use the member amounts and all others use the
                // regular ones. Within each branch the changed amount is sent when the strings
                // differ, and the original when they are equal. Since equal strings carry the same
                // value, the extra always holds the changed amount string. For example, amount
                // "500" with changed "450" sends "450". The check is exact String.equals, so "500"
                // and "500.00" count as different.
                if (listOrderList.get(position).getIsMember() == 1) {
                    if (listOrderList.get(position).getAmountMember().equals(listOrderList.get(position).getChangedAmountMember()))
                        intent.putExtra("orderAmount", listOrderList.get(position).getAmountMember());
                    else
                        intent.putExtra("orderAmount", listOrderList.get(position).getChangedAmountMember());
                } else {
                    if (listOrderList.get(position).getAmount().equals(listOrderList.get(position).getChangedAmount()))
                        intent.putExtra("orderAmount", listOrderList.get(position).getAmount());
                    else
                        intent.putExtra("orderAmount", listOrderList.get(position).getChangedAmount());
                }
                // The server's order id is passed on as the order number.
                intent.putExtra("orderNumber", listOrderList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the list, then queues the request; every later visibility change happens in the
     * callbacks, which Volley delivers on the main thread.
     */
    private void getOrderList() {
        ordersListView.setVisibility(View.GONE);
        String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodOrders;

        JsonObjectRequest req = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    // Holds the last parsed "results" array for this listener.
                    JSONArray listOrders;

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Throws JSONException when "results" is missing or not an array; the
                            // catch below then hides the spinner and shows a toast, and no adapter
                            // is set.
                            listOrders = response.getJSONArray("results");

                            // The count text is set here but topBar is only made visible in the
                            // non-empty branch below.
                            topBar.setText(listOrders.length() + " Orders Found");
                            for (int i = 0; i < listOrders.length(); i++) {
                                JSONObject obj = listOrders.getJSONObject(i);
                                // Every element must carry all ten keys. A missing key throws
                                // partway through the loop, so orders parsed before it stay in
                                // listOrderList, but the adapter is never attached.
                                Order order = new Order(obj.getInt("id"),
                                        obj.getInt("is_member"),
                                        obj.getString("amount_member"),
                                        obj.getString("amount"),
                                        obj.getString("total_items"),
                                        obj.getString("is_completed"),
                                        obj.getString("created_at"),
                                        obj.getString("changed_amount_member"),
                                        obj.getString("changed_amount"),
                                        obj.getJSONArray("order_items").toString());
                                listOrderList.add(order);
                            }

                            // The adapter is created only after the whole array has parsed, so it
                            // sees the complete list.
                            ordersListAdapter = new OrdersListAdapter(Orders.this, listOrderList);
                            ordersListView.setAdapter(ordersListAdapter);

                            // With zero orders the spinner is hidden and the empty message is
                            // shown, while the list and count bar stay hidden. Otherwise the list
                            // and the count bar are shown instead.
                            if (listOrders.length() == 0) {
                                progressBar.setVisibility(View.GONE);
                                noRecordsFound.setVisibility(View.VISIBLE);
                            } else {
                                ordersListView.setVisibility(View.VISIBLE);
                                topBar.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Orders.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error only the spinner is hidden; the list stays
                        // hidden and no empty message appears.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Orders.this, "Something went wrong on server", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("user_id", String.valueOf(sharedPreference.getUserId(Orders.this)));
                return headers;
            }
        };


        // Timeout 2,500,000 ms with one retry and backoff multiplier 1.0. Volley grows the timeout
        // by timeout × multiplier on a retry, so the second attempt waits 5,000,000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(2500000, 1, 1.0F));

        // Queued on the app-wide request queue held by ApplicationController.
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_cart);
        // A custom action view does not pass its clicks to onOptionsItemSelected, so both the icon
        // and the counter get listeners that call it directly with the cart item.
        MenuItemCompat.setActionView(item, R.layout.cart_icon_layout);
        View cartActionView = MenuItemCompat.getActionView(item);
        cartActionView.findViewById(R.id.cart_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        cartActionView.findViewById(R.id.counter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });

        // The counter is taken from the freshly inflated view, so each menu rebuild rebinds it and
        // then refreshes its number.
        cartCounter = cartActionView.findViewById(R.id.counter);
        updateCartCounter();

        // Logout is switched visible only for a logged-in user; otherwise it keeps whatever
        // visibility the menu resource gives it.
        if (sharedPreference.getLoggedIn(this)) {
            menu.findItem(R.id.action_logout).setVisible(true);
        }

        return true;
    }

    /**
     * Shows the number of products in the stored cart, or 0 when no cart list is stored.
     */
    public void updateCartCounter() {
        if (cartCounter != null) {
            List<Product> listCartList = sharedPreference.getCartProducts(this);
            if (listCartList != null)
                cartCounter.setText(String.valueOf(listCartList.size()));
            else
                cartCounter.setText(String.valueOf(0));
        }
    }

    /**
     * Cart and about start their activities and return true. Logout clears the session through
     * SharedPreference, hides its own item, and falls through to the home check and super. Home
     * finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            Intent i = new Intent(this, Cart.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_logout) {
            sharedPreference.logoutUser(this);
            item.setVisible(false);
            Toast.makeText(this, "You are successully logged out", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_about_us) {
            Intent i = new Intent(this, AboutUs.class);
            startActivity(i);
            return true;
        }

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
