/*
 * Robolectric tests for how product rows and cart rows change the cart stored in shared
 * preferences, and the totals shown from it. The product test presses buttons on rows fetched with
 * getView, passing the previous row back as the recycled view, and watches the cart's action-view
 * counter. The cart test seeds lines with addToCart, then checks each line's labels and the
 * customer and member totals. Those totals round each line up before summing.
 */
package com.seltavan;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seltavan.models.Product;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProductsCartTest extends ShopTestCase {

    private List<Product> cart() {
        // Reads the stored cart afresh on each call. It is null, not empty, once the last line is
        // removed.
        return sharedPreference.getCartProducts(context());
    }

    @Test
    public void productRowsChangeTheCartAndItsCounter() throws Exception {
        Intent intent = new Intent(context(), Products.class)
                .putExtra("category_id", 1).putExtra("category_name", "Vegetables");
        // Category 1 with its name, the same extras seen when Categories opens its first tile.
        final Products activity = Robolectric.buildActivity(Products.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.productsListView).getVisibility() == View.VISIBLE);
        // The counter is fetched once; later asserts see it update in place.
        TextView counter = menu(activity).findItem(R.id.action_cart).getActionView().findViewById(R.id.counter);
        assertEquals("0", counter.getText().toString());

        GridView list = activity.findViewById(R.id.productsListView);
        // Position 1 is product 102, sold loose in 500gm units; adding it creates a cart line with
        // quantity 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("500gm", text(row, R.id.weightUnit));
        row.findViewById(R.id.add_to_cart).performClick();
        assertEquals(1, cart().get(0).getQty());
        assertEquals(102, cart().get(0).getId());
        assertEquals("1", counter.getText().toString());

        // Rebinding the same row shows the in-cart state: the add button is hidden and the
        // quantity controls are used instead.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.add_to_cart).getVisibility());
        row.findViewById(R.id.qty_plus).performClick();
        assertEquals(2, cart().get(0).getQty());
        row.findViewById(R.id.qty_minus).performClick();
        assertEquals(1, cart().get(0).getQty());
        // Going below 1 removes the line. As it was the only line, the stored cart becomes null
        // and the counter returns to 0.
        row.findViewById(R.id.qty_minus).performClick();
        assertNull(cart());
        assertEquals("0", counter.getText().toString());
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.add_to_cart).getVisibility());
    }

    @Test
    public void cartShowsLinesAndTotalsAndChangesThem() {
        addToCart(102, "loose", "gm", "500", "18.25", "17.40", 3);
        addToCart(201, "packing", "packet", "1", "455.00", "429.50", 1);
        Cart cart = Robolectric.setupActivity(Cart.class);
        TextView customer = cart.findViewById(R.id.total_cart_amount_customer);
        TextView member = cart.findViewById(R.id.total_cart_amount_member);
        // 3 x 18.25 = 54.75 and 3 x 17.40 = 52.2, each line rounded up
        assertEquals("Amount : 510 (Customer)", customer.getText().toString());
        assertEquals("Amount : 483 (Member)", member.getText().toString());

        GridView list = cart.findViewById(R.id.cart_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Product 102 (500gm)", text(row, R.id.productName));
        // Loose lines show total weight (3 × 500gm = 1.5kg); packing lines show the quantity
        // instead.
        assertEquals("Weight : 1.5kg", text(row, R.id.total_weight_qty));
        assertEquals("Rs. 55 (Customer)", text(row, R.id.totalProductPrice));
        assertEquals("Rs. 53 (Member)", text(row, R.id.total_product_price_member));
        assertEquals("Quantity : 1", text(list.getAdapter().getView(1, null, list), R.id.total_weight_qty));

        // Plus makes four: 4 × 18.25 = 73, so the customer total becomes 73 + 455 = 528. Minus
        // brings it back to 510.
        row.findViewById(R.id.qty_plus).performClick();
        assertEquals(4, cart().get(0).getQty());
        assertEquals("Amount : 528 (Customer)", customer.getText().toString());
        row.findViewById(R.id.qty_minus).performClick();
        assertEquals("Amount : 510 (Customer)", customer.getText().toString());

        // Rows are fetched afresh after each change instead of reusing the earlier view.
        list = cart.findViewById(R.id.cart_list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_item).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, cart().size());
        assertEquals("Amount : 455 (Customer)", customer.getText().toString());

        list = cart.findViewById(R.id.cart_list_view);
        // Minus on the quantity-1 line removes it. With the cart now null, the screen shows the
        // empty message and hides place order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.qty_minus).performClick();
        assertNull(cart());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_message).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.place_order).getVisibility());
    }
}
