/*
 * Persists the shopping cart, the FCM token and its server-sync flag, the login flag and the user
 * id in one private SharedPreferences file. The cart is a single JSON array of Product: each cart
 * change reads the whole list through getCartProducts, edits it in memory and writes it all back
 * through saveProducts. apply() updates the in-memory preferences at once and saves to disk in the
 * background, so a read right after a write sees the new value.
 */
package com.seltavan.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {
    private static final String FCM_TOKEN = "FCM_TOKEN";
    private static final String PREFS_NAME = "GREEN_VENTURE_APP";
    private static final String CART_PRODUCTS = "CART_PRODUCTS";
    private static final String FCM_UPDATED_ON_SERVER = "FCM_UPDATED_ON_SERVER";
    private static final String LOGGED_IN = "LOGGED_IN";
    private static final String USER_ID = "USER_ID";

    /**
     * Overwrites the stored JSON with the full list, so callers must pass the complete cart; the
     * JSON is also written to the debug log.
     */
    private void saveProducts(Context context, List<Product> cartProducts) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonCartProducts = gson.toJson(cartProducts);
        Log.d("Prods in cart", jsonCartProducts);

        editor.putString(CART_PRODUCTS, jsonCartProducts);

        editor.apply();
    }

    public void removeCart(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(CART_PRODUCTS)) {
            editor = settings.edit();
            editor.remove(CART_PRODUCTS);
            editor.apply();
        }
    }

    /**
     * If an entry with the same id exists, its quantity is replaced by the given product's
     * quantity, not added to, and its other fields such as price stay unchanged; e.g. a stored id
     * 7 with qty 2, added again with qty 5, ends with qty 5.
     */
    public void addProductToCart(Context context, Product product) {
        List<Product> cartProducts = getCartProducts(context);
        boolean productFound = false;
        int i;

        // getCartProducts returns null for a missing or empty cart, so a new list is started here.
        if (cartProducts == null) {
            cartProducts = new ArrayList<Product>();
        }

        // Look for the product already in the cart
        for (i = 0; i < cartProducts.size(); i++) {
            if (cartProducts.get(i).getId() == product.getId()) {
                productFound = true;
                // The break leaves i on the matching index, which the quantity update below relies
                // on.
                break;
            }
        }

        // If doesn't exists then add product to the cart
        if (!productFound) {
            cartProducts.add(product);
        } else { // If exists, update quantity
            cartProducts.get(i).setQty(product.getQty());
        }
        saveProducts(context, cartProducts);
    }

    /**
     * A matching entry gets the product's quantity, or is deleted when that quantity is 0; with no
     * stored cart nothing is written. Removing the last item saves an empty array, which
     * getCartProducts then reports as null.
     */
    public void removeProductFromCart(Context context, Product product) {
        ArrayList<Product> cartProducts = getCartProducts(context);
        int i;

        if (cartProducts != null) {
            for (i = 0; i < cartProducts.size(); i++) {
                if (cartProducts.get(i).getId() == product.getId()) {
                    // remove from cart
                    if (product.getQty() == 0) {
                        cartProducts.remove(i);
                    } else {
                        cartProducts.get(i).setQty(product.getQty());
                    }
                }
            }
            saveProducts(context, cartProducts);
        }
    }

    public void updatePricesInCart(Context context, int prodId, String price, String memberPrice) {
        ArrayList<Product> cartProducts = getCartProducts(context);
        int i;

        if (cartProducts != null) {
            for (i = 0; i < cartProducts.size(); i++) {
                if (cartProducts.get(i).getId() == prodId) {
                    cartProducts.get(i).setPrice(price);
                    cartProducts.get(i).setMemberPrice(memberPrice);
                }
            }
            saveProducts(context, cartProducts);
        }
    }

    /**
     * Returns a modifiable copy of the cart, or null when the key is absent or holds an empty
     * array, so callers must check for null rather than for an empty list.
     */
    public ArrayList<Product> getCartProducts(Context context) {
        SharedPreferences settings;
        List<Product> cartProducts;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(CART_PRODUCTS)) {
            String jsonCartProducts = settings.getString(CART_PRODUCTS, null);
            Gson gson = new Gson();
            Product[] cartItems = gson.fromJson(jsonCartProducts,
                    Product[].class);

            if (cartItems.length == 0) {
                return null;
            }

            // Arrays.asList gives a fixed-size view whose add and remove throw, so it is copied
            // into an ArrayList; this also makes the cast in the return valid.
            cartProducts = Arrays.asList(cartItems);
            cartProducts = new ArrayList<Product>(cartProducts);
        } else {
            return null;
        }
        return (ArrayList<Product>) cartProducts;
    }

    public void setFCMToken(Context context, String token) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(FCM_TOKEN, token);
        editor.apply();
    }

    public String getFCMToken(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(FCM_TOKEN, "");
    }

    public void setFcmUpdatedOnServer(Context context, boolean value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(FCM_UPDATED_ON_SERVER, value);
        editor.apply();
    }

    public boolean getFcmUpdatedOnServer(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean(FCM_UPDATED_ON_SERVER, false);
    }

    public void setLoggedIn(Context context, boolean loggedIn) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(LOGGED_IN, loggedIn);
        editor.apply();
    }

    /**
     * Only the login flag is removed; USER_ID stays stored, but getUserId reports 0 once the flag
     * is gone.
     */
    public void logoutUser(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (settings.contains(LOGGED_IN)) {
            editor = settings.edit();
            editor.remove(LOGGED_IN);
            editor.apply();
        }
    }

    public boolean getLoggedIn(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean(LOGGED_IN, false);
    }

    public void setUserId(Context context, int userId) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putInt(USER_ID, userId);
        editor.apply();
    }

    /**
     * Gives the stored id only while the login flag is true, and 0 otherwise or when no id was
     * stored.
     */
    public int getUserId(Context context) {

        if (getLoggedIn(context)) {
            SharedPreferences settings;
            settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            return settings.getInt(USER_ID, 0);
        } else
            return 0;
    }
}
