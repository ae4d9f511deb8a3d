/*
 * Lists the products of one category in a grid. The launching Intent supplies "category_name" for
 * the title and "category_id" for the request URL. getProductList sends a Volley GET, parses the
 * "results" array into Product objects and binds a ProductsListAdapter. The toolbar menu has a
 * cart action view with a live counter, plus logout, orders and about entries. onResume refreshes
 * the counter, redraws the grid and rebuilds the menu, so cart changes made on other screens show
 * on return.
 */
package com.seltavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.seltavan.adapters.ProductsListAdapter;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Products extends AppCompatActivity {
    /**
     * Products in server order, appended by the response listener and handed to the adapter.
     */
    List<Product> listProductList = new ArrayList<>();
    ProductsListAdapter productsListAdapter;
    GridView productsListView;
    TextView topBar;
    TextView noRecordsFound = null;
    ProgressBar progressBar;
    /**
     * Saved in onCreate before getProductList runs, because the URL builder reads "category_id"
     * from it.
     */
    Intent intent = null;

    SharedPreference sharedPreference = new SharedPreference();
    public TextView cartCounter = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        //Adding toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intent = getIntent();

        setTitle(intent.getStringExtra("category_name"));

        productsListView = findViewById(R.id.productsListView);
        topBar = findViewById(R.id.topbar);
        noRecordsFound = findViewById(R.id.no_records_found);
        progressBar = findViewById(R.id.loading_progress);

        // Called after the view lookups, since the callbacks write to those views.
        getProductList();
    }

    private void getProductList() {
        productsListView.setVisibility(View.GONE);
        // URL is base, categories method, category id, then products method, each joined by
        // Utils.SEPARATOR. For example, id 7 gives base/<categories>/7/<products>. When the extra
        // is missing, 1001 is used as the id.
        String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodCategoryList + Utils.SEPARATOR + intent.getIntExtra("category_id", 1001) + Utils.SEPARATOR + Utils.methodProducts;

        JsonObjectRequest req = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    // Holds the last parsed "results" array for this listener.
                    JSONArray listProducts;

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-array "results" throws into the catch, which hides
                            // the spinner and shows a toast without setting an adapter.
                            listProducts = response.getJSONArray("results");

                            topBar.setText(listProducts.length() + " Products Found");
                            for (int i = 0; i < listProducts.length(); i++) {
                                JSONObject obj = listProducts.getJSONObject(i);
                                // Each element needs all eight keys. One missing key aborts the
                                // loop, leaving any earlier products in the list but no adapter
                                // attached.
                                Product product = new Product(obj.getInt("id"),
                                        obj.getString("name"),
                                        obj.getString("icon"),
                                        obj.getString("product_type"),
                                        obj.getString("unit"),
                                        obj.getString("weight"),
                                        obj.getString("price"),
                                        obj.getString("member_price"));
                                listProductList.add(product);
                            }

                            // Built once the full array has parsed; onResume later calls
                            // notifyDataSetChanged on this same adapter.
                            productsListAdapter = new ProductsListAdapter(Products.this, listProductList);
                            productsListView.setAdapter(productsListAdapter);

                            // Zero products shows the empty message and keeps the grid and count
                            // bar hidden. Otherwise the grid and count bar become visible.
                            if (listProducts.length() == 0) {
                                progressBar.setVisibility(View.GONE);
                                noRecordsFound.setVisibility(View.VISIBLE);
                            } else {
                                productsListView.setVisibility(View.VISIBLE);
                                topBar.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Products.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only hide the spinner and show a toast; the grid stays hidden.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Products.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });

        // Timeout 2,500,000 ms with one retry at multiplier 1.0, so a retried request waits
        // 5,000,000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(2500000, 1, 1.0F));

        // Access the RequestQueue through your singleton class.
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_cart);
        // The custom cart layout does not pass its clicks to onOptionsItemSelected, so the icon
        // and counter below call it themselves with the cart item.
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

        // Rebound on each menu rebuild, which onResume triggers through invalidateOptionsMenu.
        cartCounter = cartActionView.findViewById(R.id.counter);
        updateCartCounter();

        // Logout is made visible only for a logged-in user.
        if (sharedPreference.getLoggedIn(this)) {
            menu.findItem(R.id.action_logout).setVisible(true);
        }

        return true;
    }

    /**
     * Counter text is the stored cart's size, or 0 when no cart list is stored; it does nothing
     * before the menu exists.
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
     * Only the about branch returns true directly. Cart, logout and orders act, then fall through
     * to super. There is no home branch, and onCreate does not enable the up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            Intent i = new Intent(this, Cart.class);
            startActivity(i);
        } else if (id == R.id.action_logout) {
            sharedPreference.logoutUser(this);
            item.setVisible(false);
            Toast.makeText(this, "You are successully logged out", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_orders) {
            Intent i = new Intent(this, Orders.class);
            startActivity(i);
        } else if (id == R.id.action_about_us) {
            Intent i = new Intent(this, AboutUs.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the first resume cartCounter is still null, so the update does nothing.
     * invalidateOptionsMenu then makes the menu rebuild, which runs onCreateOptionsMenu again and
     * recounts the cart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartCounter();
        if (productsListAdapter != null)
            productsListAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }
}
