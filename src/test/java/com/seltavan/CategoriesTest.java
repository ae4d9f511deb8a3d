/*
 * Robolectric tests for the Categories home screen and the screens it opens, run against the local
 * backend that ShopTestCase starts before each test. Each test builds an activity, then uses
 * waitUntil to run the main looper until Volley's answers are delivered and a view changes state.
 * Only then does it assert on adapters, toasts, started intents or stored preferences. Expected
 * counts and names come from the catalogue data the backend loads.
 */
package com.seltavan;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.seltavan.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends ShopTestCase {

    /**
     * Returns only once the category grid is visible. Callers read the grid's adapter right away
     * and rely on this point.
     */
    private Categories startCategories() throws InterruptedException {
        final Categories activity = Robolectric.setupActivity(Categories.class);
        waitUntil(() -> activity.findViewById(R.id.categoryListView).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void startsFromTheManifestAndToastsWithoutBackend() throws Exception {
        // This overrides the address the @Before hook set, for this test only. Port 1 on loopback
        // has no listener, so the category request fails, and the test expects the error toast and
        // the spinner hidden again.
        Utils.webURL = "http://127.0.0.1:1";
        Categories activity = Robolectric.setupActivity(Categories.class);
        // Confirms the manifest's application class is used, since it holds the shared Volley
        // queue.
        assertTrue(activity.getApplication() instanceof ApplicationController);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again after some time", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void showsCategoriesAndOffersFromTheServer() throws Exception {
        Categories activity = startCategories();
        GridView grid = activity.findViewById(R.id.categoryListView);
        // The catalogue has three categories; position 2 is the third, Dairy.
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(2, null, grid);
        assertEquals("Dairy", ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
        final ViewPager offers = activity.findViewById(R.id.offers);
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertEquals(2, offers.getAdapter().getCount());
        // Robolectric does not lay out views by itself. The pager is therefore measured and laid
        // out at 480 by 160 so that it has a first page child to inspect.
        offers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        offers.layout(0, 0, 480, 160);
        // the first page's image comes from the image path of the stand-in
        waitUntil(() -> ((ImageView) offers.getChildAt(0)).getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void sendsTheStoredTokenOnce() throws Exception {
        // A stored token not yet marked as sent must be posted on the first start.
        sharedPreference.setFCMToken(context(), "token-1");
        startCategories();
        // The sent flag turning true signals that the upload's answer has arrived.
        waitUntil(() -> sharedPreference.getFcmUpdatedOnServer(context()));
        assertEquals(Collections.singletonList("token-1"), backend.getDeviceTokens());

        startCategories();
        // The second start sees the flag already set and posts nothing, so the backend still holds
        // one token.
        assertEquals(1, backend.getDeviceTokens().size());
    }

    @Test
    public void refreshedTokenIsStoredAndMarkedUnsent() {
        // Starting from true shows that the service clears the flag, so the new token will be sent
        // again.
        sharedPreference.setFcmUpdatedOnServer(context(), true);
        // Builds the service with the instance-ID refresh action and delivers one start command to
        // trigger its token handling.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The stored token must equal whatever FirebaseInstanceId reports in this environment, not
        // a fixed string.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sharedPreference.getFCMToken(context()));
        assertFalse(sharedPreference.getFcmUpdatedOnServer(context()));
    }

    @Test
    public void categoryClickOpensItsProducts() throws Exception {
        Categories activity = startCategories();
        GridView grid = activity.findViewById(R.id.categoryListView);
        // Clicking position 0 queues an intent for Products. The test then builds Products from
        // that intent, and its title comes out as Vegetables.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Products.class.getName(), intent.getComponent().getClassName());

        final Products products = Robolectric.buildActivity(Products.class, intent).setup().get();
        assertEquals("Vegetables", products.getTitle().toString());
        waitUntil(() -> products.findViewById(R.id.productsListView).getVisibility() == View.VISIBLE);
        GridView list = products.findViewById(R.id.productsListView);
        // The first category has four products, and the top bar text is derived from that count.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4 Products Found", ((TextView) products.findViewById(R.id.topbar)).getText().toString());

        // The third category has no products, so Products shows the no-records view and keeps its
        // grid hidden.
        grid.performItemClick(null, 2, 2);
        final Products empty = Robolectric.buildActivity(Products.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> empty.findViewById(R.id.no_records_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.productsListView).getVisibility());
    }

    @Test
    public void menuOpensCartOrdersAndAboutUs() throws Exception {
        Categories activity = startCategories();
        Menu menu = menu(activity);
        // With no user signed in, the logout item is hidden; OrdersTest checks the signed-in case.
        assertFalse(menu.findItem(R.id.action_logout).isVisible());

        // performIdentifierAction fires each item as a tap would. Each started intent is taken off
        // the queue before the next action.
        menu.performIdentifierAction(R.id.action_cart, 0);
        assertEquals(Cart.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_orders, 0);
        assertEquals(Orders.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_about_us, 0);
        Intent aboutUs = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), aboutUs.getComponent().getClassName());

        ActivityController<AboutUs> about = Robolectric.buildActivity(AboutUs.class, aboutUs).setup();
        assertEquals(context().getString(R.string.about_us_text),
                ((TextView) about.get().findViewById(R.id.about_us_text)).getText().toString());
        // Clicking home must finish AboutUs, through its onOptionsItemSelected.
        shadowOf(about.get()).clickMenuItem(android.R.id.home);
        assertTrue(about.get().isFinishing());
    }
}
