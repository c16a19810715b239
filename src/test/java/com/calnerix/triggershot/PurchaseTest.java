/*
 * Follows module ownership across the store, the main screen's toggles, the EMF settings page
 * (page 2), the vendor server and the TriggerShot preferences cache. Each test scripts the store
 * before launch, so the first start already sees it. Product constants keep their price fields
 * between tests, so setUp resets every price to ERR; any real price a test sees must then come
 * from the current run.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;

import example.vendor.VendorServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Owned modules from the store and the cache, prices, buying. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String EMF_SKU = "com.calnerix.triggershot.module_emf";
    private PlayStoreStandIn store;

    @Before
    public void setUp() throws Exception {
        for (Product p : Product.values()) {
            p.price = "ERR";
        }
        store = AppHost.preparePhone();
    }

    private static View emfPage(SettingsFragmentActivity settings) {
        AppHost.showPage(settings, 2);
        ViewPager pager = (ViewPager) settings.findViewById(R.id.viewpagerSettings);
        // The page is taken from the pager's adapter as a fragment view, after showPage has made
        // it current.
        return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(2).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean shown(Product p) {
        // A module counts as shown only when both its toggle and its title are visible.
        return p.toggle.getVisibility() == View.VISIBLE && p.titleView.getVisibility() == View.VISIBLE;
    }

    @Test
    public void unpaidStartShowsOnlyTimeAndThePriceFromTheVendor() {
        TriggerShotActivity main = AppHost.launchAccepted();
        assertTrue(shown(Product.TIME));
        assertFalse(shown(Product.EMF) || shown(Product.VIRBRATION) || shown(Product.LIGHT)
                || shown(Product.SOUND) || shown(Product.PROX));
        // Prices come from the vendor server in the background, so the test waits until both are
        // set.
        AppHost.waitFor(() -> "$0.99".equals(Product.EMF.price) && "$1.49".equals(Product.LIGHT.price));

        View page = emfPage(AppHost.openSettings(main));
        assertEquals("Only $0.99", text(page, R.id.lblBaseEMFPrice));
        // While the module is unowned, the page's seconds picker stays disabled.
        assertFalse(page.findViewById(R.id.npSetEMFSeconds).isEnabled());
        page.findViewById(R.id.btnBaseEMFPurchase).performClick();
        // The store has not allowed this SKU, so the purchase fails and the status names the SKU.
        assertEquals("Error purchasing:" + EMF_SKU, text(page, R.id.lblBaseEMFStatus));
    }

    @Test
    public void ownedModuleShowsItsToggleAndPurchasedPage() {
        // The module is marked owned before launch, so the first start already sees it.
        store.markOwned(EMF_SKU, 0);
        TriggerShotActivity main = AppHost.launchAccepted();
        assertTrue(shown(Product.EMF));
        assertFalse(shown(Product.LIGHT));
        View page = emfPage(AppHost.openSettings(main));
        assertEquals("Purchased", text(page, R.id.lblBaseEMFPrice));
        assertEquals(View.GONE, page.findViewById(R.id.btnBaseEMFPurchase).getVisibility());
        assertTrue(page.findViewById(R.id.npSetEMFSeconds).isEnabled());
    }

    @Test
    public void completedPurchaseIsCachedPostedAndUnlocks() {
        TriggerShotActivity main = AppHost.launchAccepted();
        SettingsFragmentActivity settings = AppHost.openSettings(main);
        View page = emfPage(settings);
        store.allowPurchase(EMF_SKU);
        page.findViewById(R.id.btnBaseEMFPurchase).performClick();
        // An allowed purchase leaves the status empty until the result comes back.
        assertEquals("", text(page, R.id.lblBaseEMFStatus));

        // Remembering the list size first skips entries posted by earlier steps.
        int posted = VendorServer.purchases.size();
        // The request code is the product's ordinal plus 1000, and the result carries the store's
        // completed-purchase data.
        settings.onActivityResult(Product.EMF.ordinal() + 1000, Activity.RESULT_OK, store.completePurchase(EMF_SKU));
        assertEquals("Purchased", text(page, R.id.lblBaseEMFPrice));
        SharedPreferences cache = main.getSharedPreferences("TriggerShot", Context.MODE_PRIVATE);
        assertNotNull(cache.getString("EMF", null));
        Map<String, String> post = VendorServer.purchases.get(posted);
        assertEquals(EMF_SKU, post.get("ItemID"));
        assertEquals("0", post.get("PState"));
        assertEquals(BillingManager.getDeviceId(main), post.get("CID"));

        // The main screen updates only when it gets the settings result, so the toggle appears
        // only after closeSettings.
        assertFalse(shown(Product.EMF));
        AppHost.closeSettings(main, settings);
        assertTrue(shown(Product.EMF));

        // After the store forgets the SKU, a new launch hides the module and drops its cached
        // entry.
        store.forget(EMF_SKU);
        AppHost.launchAccepted();
        assertFalse(shown(Product.EMF));
        assertEquals(null, cache.getString("EMF", null));
    }
}
