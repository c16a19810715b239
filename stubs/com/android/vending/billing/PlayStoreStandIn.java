/*
 * Stand-in for the Play Store's billing service, bound by the start for the intent
 * com.android.vending.billing.InAppBillingService.BIND. It answers unpaid: nothing is owned and no
 * buy intent is given. Only a test's own call may mark a SKU owned or let one purchase through.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private final Set<String> purchasable = new HashSet<String>();
    private int orders = 0;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the store lists the SKU as bought, in the given purchase state. */
    public synchronized void markOwned(String sku, int purchaseState) {
        owned.put(sku, purchaseData(sku, purchaseState));
    }

    /** For tests only: the store no longer lists the SKU. */
    public synchronized void forget(String sku) {
        owned.remove(sku);
    }

    /** For tests only: the next getBuyIntent for the SKU gives a buy intent. */
    public synchronized void allowPurchase(String sku) {
        purchasable.add(sku);
    }

    /** The data the store returns to the buying activity once a purchase completes. */
    public synchronized Intent completePurchase(String sku) {
        String data = purchaseData(sku, 0);
        owned.put(sku, data);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        if (!purchasable.remove(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        // Unlike the Play Store, this returns no INAPP_DATA_SIGNATURE_LIST and ignores the type
        // and continuation token.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        bundle.putString("INAPP_CONTINUATION_TOKEN", null);
        return bundle;
    }

    private String purchaseData(String sku, int purchaseState) {
        try {
            // This data lacks the packageName, purchaseToken and developerPayload that Play Store
            // purchase data carries.
            return new JSONObject().put("productId", sku).put("purchaseState", purchaseState)
                    .put("orderId", "ORDER." + (++orders)).put("purchaseTime", System.currentTimeMillis())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
