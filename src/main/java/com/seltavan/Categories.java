/*
 * Home screen that loads categories and an offer image slider from the server into a grid. Tapping
 * a category opens Products with that category's id and name. The action bar shows a cart icon
 * with a count of stored cart entries, plus items for orders, about and logout. The menu is
 * rebuilt on each resume so the count and the logout item stay current. On create it also sends
 * the cloud-messaging token to the server until a success is recorded in SharedPreference.
 * MyFirebaseInstanceIDService clears that flag whenever a new token arrives.
 */
package com.seltavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.seltavan.adapters.CategoriesListAdapter;
import com.seltavan.adapters.ViewPagerAdapter;
import com.seltavan.models.Category;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * used to view application Categories screen
 */
public class Categories extends AppCompatActivity {

    GridView categoryListView;
    /**
     * Filled once by the category response. The grid adapter wraps this same list, so a clicked
     * position indexes the matching category.
     */
    List<Category> listCategoryList = new ArrayList<>();
    SharedPreference sharedPreference = new SharedPreference();
    private String[] offerImages;
    ProgressBar progressBar;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before use.
     */
    TextView cartCounter = null;
    ViewPager offerPager;
    private ViewPagerAdapter mAdapter;

    /**
     * This function is used to wrap base context for Calligraphy Library
     * @param newBase
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        categoryListView = findViewById(R.id.categoryListView);

        // The request answers later on the main thread, so progressBar is assigned below before
        // either listener reads it.
        getCategoryList();

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(Categories.this, Products.class);
                // Products receives the category id and its display name through these extras.
                i.putExtra("category_id", listCategoryList.get(position).getId());
                i.putExtra("category_name", listCategoryList.get(position).getCategoryName());
                startActivity(i);
            }
        });
        progressBar = findViewById(R.id.loading_progress);

        sendTokenOnServer();

    }

    /**
     * sends token to server if not added yet
     */
    private void sendTokenOnServer(){

        // The flag is set only in the success listener. A failed send leaves it false, so the next
        // onCreate tries again.
        if(!sharedPreference.getFcmUpdatedOnServer(this)) {

            String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodDeviceToken;
            HashMap<String, String> params = new HashMap<String, String>();
            // String.valueOf turns a null stored token into the text "null".
            params.put("token", String.valueOf(sharedPreference.getFCMToken(this)));
            params.put("device_type", "android");

            JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            sharedPreference.setFcmUpdatedOnServer(Categories.this, true);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // Access the RequestQueue through your singleton class.

            req.setRetryPolicy(new DefaultRetryPolicy(
                    2500000,
                    1,
                    1.0f));
            ApplicationController.getInstance().addToRequestQueue(req);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set cart counter on every resume
        if (cartCounter != null) {
            List<Product> listCartList = sharedPreference.getCartProducts(this);
            if (listCartList != null) {
                cartCounter.setText(String.valueOf(listCartList.size()));
            } else {
                cartCounter.setText(String.valueOf(0));
            }
        }
        // this will call onCreateOption again and hence set items visible accordingly
        invalidateOptionsMenu();

    }

    /**
     * Get list of all categories from server
     */
    private void getCategoryList()
    {
        // Hidden until the categories parse. On any failure it stays hidden and the spinner is
        // hidden too.
        categoryListView.setVisibility(View.GONE);

        String URL = Utils.webURL + Utils.SEPARATOR + Utils.methodCategoryList;

        // A null body makes this a GET request.
        JsonObjectRequest req = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            JSONArray listCategories, offerSlider;
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // offers is read before results, so a reply without offers throws here and no
                    // categories are shown, only the error toast.
                    offerSlider = response.getJSONArray("offers");
                    // With no offers the pager is left untouched; it is looked up and shown only
                    // when there is at least one image.
                    if(offerSlider.length() != 0)
                    {
                        offerImages = new String[offerSlider.length()];
                        for(int x = 0; x < offerSlider.length(); x++)
                        {
                            // Each image path from the server is prefixed with Utils.CLOUDINARY to
                            // form the URL the adapter loads.
                            offerImages[x] = Utils.CLOUDINARY + offerSlider.getJSONObject(x).getString("image");
                        }

                        offerPager = findViewById(R.id.offers);
                        offerPager.setVisibility(View.VISIBLE);
                        mAdapter = new ViewPagerAdapter(Categories.this, offerImages);
                        offerPager.setAdapter(mAdapter);
                        offerPager.setCurrentItem(0);

                    }
                    listCategories = response.getJSONArray("results");
                    for(int i=0 ; i < listCategories.length(); i++)
                    {
                        JSONObject obj = listCategories.getJSONObject(i);
                            // Each category is built from id, name and icon, with 0 as the last
                            // argument.
                            listCategoryList.add(new Category( obj.getInt("id"), obj.getString("name"), obj.getString("icon"), 0));
                    }
                    CategoriesListAdapter categoriesListAdapter = new CategoriesListAdapter(Categories.this, listCategoryList);
                    categoryListView.setAdapter(categoriesListAdapter);
                    categoryListView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // A parse failure hides the spinner, leaves the grid hidden and keeps any
                    // categories already added to the list.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Categories.this,"Something went wrong. Please try again after some time", Toast.LENGTH_SHORT).show();

                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Categories.this,"Something went wrong. Please try again after some time",Toast.LENGTH_SHORT).show();
            }
        });

        // One retry is allowed after the first attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(
                2500000,
                1,
                1.0f));
        ApplicationController.getInstance().addToRequestQueue(req);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_cart);
        // A custom action view does not pass its clicks to onOptionsItemSelected, so the icon and
        // counter forward them by hand below.
        MenuItemCompat.setActionView(item, R.layout.cart_icon_layout);
        View cartActionView = MenuItemCompat.getActionView(item);
        cartActionView.findViewById(R.id.cart_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });
        cartActionView.findViewById(R.id.counter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });

        // Kept in a field so onResume can refresh the count.
        cartCounter = cartActionView.findViewById(R.id.counter);
        List<Product> listCartList = sharedPreference.getCartProducts(this);
        if (listCartList != null) {
            cartCounter.setText(String.valueOf(listCartList.size()));
        } else {
            cartCounter.setText(String.valueOf(0));
        }

        // set visibility of items
        if(sharedPreference.getLoggedIn(this))
        {
            // This method never hides the logout item; choosing logout hides it with
            // item.setVisible(false).
            menu.findItem(R.id.action_logout).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            Intent i = new Intent(this, Cart.class);
            startActivity(i);
            return true;
        }
        else if(id == R.id.action_logout)
        {
            // Unlike the other items, logout does not return true and falls through to the
            // superclass result.
            sharedPreference.logoutUser(this);
            item.setVisible(false);
            Toast.makeText(this, "You are successully logged out", Toast.LENGTH_SHORT).show();
        }
        else if(id == R.id.action_orders){
            Intent i = new Intent(this, Orders.class);
            startActivity(i);
            return true;
        }
        else if(id == R.id.action_about_us)
        {
            Intent i = new Intent(this, AboutUs.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
