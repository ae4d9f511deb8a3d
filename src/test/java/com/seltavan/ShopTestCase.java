package com.seltavan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.stub.ShopBackend;
import com.seltavan.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    protected ShopBackend backend;
    protected final SharedPreference sharedPreference = new SharedPreference();

    @Before
    public void startBackend() throws Exception {
        backend = new ShopBackend(0, "stubs/catalogue.json");
        backend.start();
        Utils.webURL = "http://127.0.0.1:" + backend.getPort();
        Utils.CLOUDINARY = Utils.webURL + "/image/upload/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return context().getSharedPreferences("GREEN_VENTURE_APP", Context.MODE_PRIVATE);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, where Volley and Picasso deliver their answers, until the condition
     * holds. The clock moves too, for Picasso's delayed batches.
     */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The toolbar's menu, which is built by a posted call. */
    protected Menu menu(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Clicks a button of the dialog shown last; the dialog acts on it from the main looper. */
    protected void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request to the backend as another device would. */
    protected JsonObject post(String method, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.webURL + "/" + method).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Registers a user on the backend and stores it as signed in, as Registration does. */
    protected int signedInUser(String phone) throws IOException {
        int id = post("users", "{name:'Asha',phone:'" + phone + "',code:'1234',address:'Pune',device_token:''}")
                .getAsJsonObject("user").get("id").getAsInt();
        sharedPreference.setUserId(context(), id);
        sharedPreference.setLoggedIn(context(), true);
        return id;
    }

    /** Stores one cart line as the product list would. */
    protected void addToCart(int id, String type, String unit, String weight, String price, String memberPrice, int qty) {
        Product product = new Product(id, "Product " + id, "p.png", type, unit, weight, price, memberPrice);
        product.setQty(qty);
        sharedPreference.addProductToCart(context(), product);
    }
}
