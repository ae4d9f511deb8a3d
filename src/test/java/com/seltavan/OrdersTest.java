/*
 * Robolectric tests for placing orders, the registration and sign-in screens, logout and order
 * history, each against a fresh local backend from ShopTestCase. Carts are seeded in shared
 * preferences with addToCart, and users are registered over HTTP with signedInUser, so each test
 * starts at the screen it needs. Helpers read the latest dialog's message, the latest toast text,
 * and whether a TextView's paint has the strike-through flag. The list adapters use that flag to
 * mark an original value that was later changed.
 */
package com.seltavan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltavan.adapters.OrdersListAdapter;
import com.seltavan.models.Order;
import com.seltavan.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends ShopTestCase {

    /**
     * One cart line in the stored form: three of product 102 at both prices. It is posted as the
     * order_items string of an order placed outside the app.
     */
    private static final String TOMATOES = "[{id:102,qty:3,price:'18.25',memberPrice:'17.40'}]";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        // Reads the message text of the dialog shown most recently.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private boolean toastIs(String text) {
        // The literal is the receiver of equals, so a null latest toast yields false instead of
        // throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean struck(View row, int id) {
        // Tests only the strike-through bit, so other paint flags on the view don't matter.
        return (((TextView) row.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void placingAnOrder() throws Exception {
        // While signed out, tapping place order must open Registration instead of placing an
        // order.
        addToCart(101, "loose", "kg", "1", "24.50", "22.75", 1);
        Cart cart = Robolectric.setupActivity(Cart.class);
        cart.findViewById(R.id.place_order).performClick();
        assertEquals(Registration.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        int userId = signedInUser("9876543210");
        cart.findViewById(R.id.place_order).performClick();
        // Signed in with one line, the order is refused with the minimum-items dialog. The later
        // cart passes with six lines, and total_items comes back as 6: the line count, not the 10
        // units.
        assertTrue(dialogMessage().startsWith("Minimum 6 items are required"));

        // the stored potato price is older than the catalogue's 24.50
        sharedPreference.removeCart(context());
        // Potato is stored at 20.00 while the catalogue has 24.50. Placing the order therefore
        // brings up the price-updated dialog instead of ordering at once.
        addToCart(101, "loose", "kg", "1", "20.00", "22.75", 2);
        addToCart(102, "loose", "gm", "500", "18.25", "17.40", 3);
        addToCart(103, "loose", "gm", "250", "9.90", "9.10", 1);
        addToCart(104, "loose", "kg", "2", "38.60", "35.20", 1);
        addToCart(201, "packing", "packet", "1", "455.00", "429.50", 1);
        addToCart(202, "packing", "bottle", "1", "132.75", "125.25", 2);
        final Cart six = Robolectric.setupActivity(Cart.class);
        six.findViewById(R.id.place_order).performClick();
        // Back keeps the spinner up while the request runs, so place order can't be tapped again
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The update dialog appears once the server's prices are back.
        waitUntil(() -> dialogMessage().startsWith("Prices in your cart has been updated"));
        // The stored cart now holds the catalogue price for the first line.
        assertEquals("24.50", sharedPreference.getCartProducts(context()).get(0).getPrice());
        // Recomputed with 24.50 and each line rounded up: 49 + 55 (54.75) + 10 (9.90) + 39 (38.60)
        // + 455 + 266 (265.5) = 874. At the old 20.00 the first line would give 40 and a total of
        // 865.
        assertEquals("Amount : 874 (Customer)", text(six.getWindow().getDecorView(), R.id.total_cart_amount_customer));

        // Confirming places the order at the updated prices. The activity finishes, the cart is
        // cleared and Orders is opened.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(six::isFinishing);
        assertTrue(toastIs("Order placed Successfully"));
        assertNull(sharedPreference.getCartProducts(context()));
        assertEquals(Orders.class.getName(), shadowOf(six).getNextStartedActivity().getComponent().getClassName());
        // The backend keeps each posted order body, so the user id, amount and line count sent by
        // the app can be checked.
        JsonObject order = backend.getOrders().get(0);
        assertEquals(userId, order.get("user_id").getAsInt());
        // 874 matches the total shown after the update, so the order carried the refreshed prices.
        assertEquals("874", order.get("amount").getAsString());
        assertEquals("6", order.get("total_items").getAsString());
    }

    @Test
    public void creatingAnAccount() throws Exception {
        final Registration activity = Robolectric.setupActivity(Registration.class);
        // switch_to_registration shows the registration form. An empty form is rejected locally
        // with a toast and no progress dialog.
        activity.findViewById(R.id.switch_to_registration).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registrationLayout).getVisibility());
        activity.findViewById(R.id.create_account).performClick();
        assertTrue(toastIs("Please enter full name"));
        // Passes when no dialog was ever shown or when the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        type(activity, R.id.name, "Asha");
        type(activity, R.id.phone_sign_up, "9876543210");
        type(activity, R.id.code_sign_up, "1234");
        type(activity, R.id.address, "Pune");
        String backendURL = Utils.webURL;
        // The backend address is saved first so it can be restored. Port 1 has no listener, so the
        // request fails and the generic error toast appears.
        Utils.webURL = "http://127.0.0.1:1";
        activity.findViewById(R.id.create_account).performClick();
        waitUntil(() -> toastIs("Something went wrong. Please try again after some time"));

        Utils.webURL = backendURL;
        activity.findViewById(R.id.create_account).performClick();
        // A successful registration switches back to the login form and hides the registration
        // form.
        waitUntil(() -> activity.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.registrationLayout).getVisibility());
        assertTrue(toastIs("Account Registered Successfully"));

        activity.findViewById(R.id.switch_to_registration).performClick();
        // Submitting again with the same phone number is answered with the already-registered
        // toast.
        activity.findViewById(R.id.create_account).performClick();
        waitUntil(() -> toastIs("This mobile number is already registered"));
    }

    @Test
    public void signingIn() throws Exception {
        int userId = signedInUser("9876543210");
        // The user exists on the backend with code 1234 but is logged out locally, so only sign-in
        // can log it back in.
        sharedPreference.logoutUser(context());
        final Registration activity = Robolectric.setupActivity(Registration.class);
        type(activity, R.id.phone_login, "9876543210");
        type(activity, R.id.code_login, "4321");
        activity.findViewById(R.id.sign_in).performClick();
        // A wrong code leaves the stored login flag false.
        waitUntil(() -> toastIs("Invalid mobile number or code"));
        assertFalse(sharedPreference.getLoggedIn(context()));

        type(activity, R.id.code_login, "1234");
        activity.findViewById(R.id.sign_in).performClick();
        // A correct code stores the login flag and the backend's user id, then finishes
        // Registration.
        waitUntil(activity::isFinishing);
        assertTrue(sharedPreference.getLoggedIn(context()));
        assertEquals(userId, sharedPreference.getUserId(context()));
    }

    @Test
    public void loggingOutFromTheMenu() throws Exception {
        signedInUser("9876543210");
        Products activity = Robolectric.setupActivity(Products.class);
        Menu menu = menu(activity);
        // The logout item shows only for a signed-in user. Choosing it clears the flag, hides the
        // item on the same menu and resets the stored user id to 0.
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        menu.performIdentifierAction(R.id.action_logout, 0);
        assertFalse(sharedPreference.getLoggedIn(context()));
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        assertEquals(0, sharedPreference.getUserId(context()));
    }

    @Test
    public void orderHistoryAndDetails() throws Exception {
        int userId = signedInUser("9876543210");
        // Places an order for this user directly on the backend: three tomatoes at 18.25.
        post("orders", "{user_id:'" + userId + "',order_items:\"" + TOMATOES + "\"}");
        final Orders orders = Robolectric.setupActivity(Orders.class);
        waitUntil(() -> orders.findViewById(R.id.orders_list_view).getVisibility() == View.VISIBLE);
        assertEquals("1 Orders Found", text(orders.getWindow().getDecorView(), R.id.topbar));
        ListView list = orders.findViewById(R.id.orders_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Order #1", text(row, R.id.order_number));
        assertEquals("Pending", text(row, R.id.order_status));
        // The date depends on when the order was made, so only its label prefix is checked.
        assertTrue(text(row, R.id.order_date).startsWith("Date: 20"));
        // 3 × 18.25 = 54.75, shown rounded up to 55. A new order has no changed amount, so
        // c_order_amount stays hidden.
        assertEquals("55", text(row, R.id.order_amount));
        assertEquals(View.GONE, row.findViewById(R.id.c_order_amount).getVisibility());

        // The started intent carries the order's fields as the extras that OrderItems reads.
        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        OrderItems details = Robolectric.buildActivity(OrderItems.class, intent).setup().get();
        assertEquals("Order #1", text(details.getWindow().getDecorView(), R.id.order_number));
        assertEquals("Amount : 55", text(details.getWindow().getDecorView(), R.id.order_amount));
        ListView items = details.findViewById(R.id.order_items_list_view);
        View line = items.getAdapter().getView(0, null, items);
        assertEquals("Tomato", text(line, R.id.product_name));
        assertEquals("Weight: ", text(line, R.id.label_item_unit));
        // Three units of 500gm make 1500gm, shown as 1.5kg under the Weight label used for loose
        // goods.
        assertEquals("1.5kg", text(line, R.id.item_weight));
        assertEquals("55", text(line, R.id.item_amount));

        // A second user with no orders gets the no-records view.
        signedInUser("9123456780");
        final Orders none = Robolectric.setupActivity(Orders.class);
        waitUntil(() -> none.findViewById(R.id.no_records_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changedAmountsAndWeightsShowBesideTheStruckOriginal() {
        // The first order has a changed amount of 110 against its 120 and the flag 1, shown as
        // Completed. The second has 120 against 120 and the flag 0.
        Order order = new Order(7, 1, "120", "130", "6", "1", "2026-12-01", "110", "130", "[]");
        Order unchanged = new Order(8, 1, "120", "130", "6", "0", "2026-12-02", "120", "130", "[]");
        // AboutUs only supplies a themed activity context. The adapter is driven directly, without
        // an Orders screen.
        Activity activity = Robolectric.setupActivity(AboutUs.class);
        ListView parent = new ListView(activity);
        OrdersListAdapter adapter = new OrdersListAdapter(activity, Arrays.asList(order, unchanged));
        View row = adapter.getView(0, null, parent);
        assertEquals("Completed", text(row, R.id.order_status));
        assertEquals("120", text(row, R.id.order_amount));
        assertTrue(struck(row, R.id.order_amount));
        assertEquals("110", text(row, R.id.c_order_amount));
        // a recycled row shows the state of the order it is bound to now
        row = adapter.getView(1, row, parent);
        assertFalse(struck(row, R.id.order_amount));
        assertEquals(View.GONE, row.findViewById(R.id.c_order_amount).getVisibility());
        // Rebinding the first order to the reused row must show the changed amount again, so the
        // adapter has to set visibility both ways.
        row = adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.c_order_amount).getVisibility());

        // Member flag 1 selects member amounts. Rice shows 859 struck with 430 beside it, and its
        // weight 2 struck with 1 beside, counted in packet(s) as a packing line. Oil's changed
        // values equal its originals, so nothing is struck.
        Intent intent = new Intent(activity, OrderItems.class).putExtra("isMember", 1)
                .putExtra("orderItems", "[{quantity:2,product_name:'Rice',product_type:'packing',total_weight:'2',"
                        + "changed_total_weight:'1',total_amount:'910',member_total_amount:'859',"
                        + "changed_total_amount:'455',changed_member_total_amount:'430',unit:'packet'},"
                        + "{quantity:1,product_name:'Oil',product_type:'packing',total_weight:'1',changed_total_weight:'1',"
                        + "total_amount:'132',member_total_amount:'125',changed_total_amount:'132',"
                        + "changed_member_total_amount:'125',unit:'bottle'}]");
        ListView items = Robolectric.buildActivity(OrderItems.class, intent).setup().get()
                .findViewById(R.id.order_items_list_view);
        View line = items.getAdapter().getView(0, null, items);
        assertEquals("2 packet(s)", text(line, R.id.item_weight));
        assertTrue(struck(line, R.id.item_weight));
        assertEquals("1 packet(s)", text(line, R.id.c_item_weight));
        assertEquals("859", text(line, R.id.item_amount));
        assertTrue(struck(line, R.id.item_amount));
        assertEquals("430", text(line, R.id.c_item_amount));
        // Oil bound to Rice's recycled row must clear the strike-through and hide both changed
        // views.
        line = items.getAdapter().getView(1, line, items);
        assertFalse(struck(line, R.id.item_weight));
        assertFalse(struck(line, R.id.item_amount));
        assertEquals(View.GONE, line.findViewById(R.id.c_item_weight).getVisibility());
        assertEquals(View.GONE, line.findViewById(R.id.c_item_amount).getVisibility());
        // Binding Rice again must bring the changed views back.
        line = items.getAdapter().getView(0, line, items);
        assertEquals(View.VISIBLE, line.findViewById(R.id.c_item_weight).getVisibility());
        assertEquals(View.VISIBLE, line.findViewById(R.id.c_item_amount).getVisibility());
    }
}
