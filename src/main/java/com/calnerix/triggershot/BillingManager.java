/*
 * Tracks which purchasable Product modules this install owns by combining a SharedPreferences
 * cache named after the app, the in-app billing service in billingService, and a vendor web
 * server. refresh rebuilds the app's shared product list from the cache and then pages through the
 * store's owned purchases, while purchaseItem starts the store's buy flow and
 * parsePurchaseResponse records its outcome. A cache entry counts only when its value equals this
 * install's id: the getDeviceId file id, a dot, then the Android id. Each ownership change taken
 * from the store is also reported through postPurchase, which does blocking network I/O.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BillingManager
{

	/**
	 * Must be bound before updatePurchases or purchaseItem; while it is null those calls fail
	 * inside their try blocks, and only lastError records it.
	 */
	public IInAppBillingService billingService;
	public boolean ready = false;
	/**
	 * Holds the last exception caught by the load, update, purchase and parse methods; nothing in
	 * this class clears it after a later success.
	 */
	public Exception lastError;
	/**
	 * Set by postPurchase to the server's reply, or to the text after a leading "NO".
	 */
	public String lastResponse = null;

	public boolean restoreDone = false;
	public Exception pendingError = null;
	public boolean driveEnabled = true;
	public boolean uploadToDrive = true;
	public boolean deleteAfterUpload = false;
	public boolean updated = false;

	public TextView statusView = null;
	public String uploadPath;
	public String uploadMimeType;
	public GoogleDriveClient driveClient;

	protected Marker activeTrigger = null;
	private String logTag;
	private Context context;
	private MyApplication app;

	public BillingManager(String logTag, Context context, MyApplication app){
		this.logTag = logTag;
		this.context = context;
		this.app = app;

	}

	public String getAndroidId() {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Posts one purchase event as a form and maps the reply to a code: 1 if it starts with "OK",
	 * 99 if it starts with "NO", 0 for any other reply and -1 if anything throws. It runs on the
	 * calling thread.
	 */
	public int postPurchase(String productId, String status, String orderId, String developerPayload, long dateUTC)
	{
		int result = 0;
		HttpClient mClient = null;
		try
		{
			mClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost("http://www.vendor.example/purpost.aspx");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(7);
			pairs.add(new BasicNameValuePair("ItemID", productId));
			pairs.add(new BasicNameValuePair("PState", status));
			pairs.add(new BasicNameValuePair("OrderID", orderId));
			pairs.add(new BasicNameValuePair("CID", getDeviceId(context)));

			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			String formatted = formatter.format(dateUTC);
			pairs.add(new BasicNameValuePair("PDate", formatted));
			pairs.add(new BasicNameValuePair("Restore", "Sale"));
			mPost.setEntity(new UrlEncodedFormEntity(pairs));

			HttpResponse h = mClient.execute(mPost);
			String hresult = HttpResponseReader.readResponse(h);
			lastResponse = hresult;
			if (hresult.startsWith("OK"))
			{
				result = 1;
			}
			else if (hresult.startsWith("NO"))
			{
				result = 99;
				// Example: the reply "NOduplicate" gives result 99 and lastResponse "duplicate".
				lastResponse = hresult.substring(2);
			}
		}
		catch (Exception e)
		{
			result = -1;
			Log.e(logTag, "PostLogData", e);
		}

		return result;
	}

	/**
	 * Returns the server's reply with newlines removed, or "error" if the request throws. The loop
	 * body runs once, because both paths set retry to 0.
	 */
	public String fetchPrice(String itemID)
	{
		String price = "NONE";
		HttpClient mClient = null;
		int retry = 1;

		while (retry != 0)
		{
			try
			{

				mClient = new DefaultHttpClient();
				HttpPost mPost = new HttpPost("http://dev.vendor.example/moduleprice.prc");

				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("p", itemID));
				mPost.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse h = mClient.execute(mPost);
				price = HttpResponseReader.readResponse(h);
				price = price.replace("\n", "");

				retry = 0;
			}
			catch (Exception e)
			{
				// A single failure gives up.
				Log.e(logTag, "getPriceFromHost", e);
				price = "error";
				retry = 0;
			}
		}

		return price;
	}
	
	/**
	 * Clears the owned flag on every Product constant, marks FIRST and TIME owned, then marks any
	 * other product owned if its cached value matches this install's id. The constants are shared
	 * singletons, so these flags show wherever the constants are held, not only in the returned
	 * list. If getDeviceId throws before the list is built, the method returns null.
	 */
	public  ArrayList<Product> loadPurchases()
	{
		
		ArrayList<Product> products = null;
		try
		{
			Log.i(logTag, "loadPurchases()");

			String localCid = getDeviceId(context) + "." + getAndroidId();
			products = new ArrayList<Product>();

			// Create all a blank list of all products
			for (Product prod : Product.values())
			{
				prod.owned = false;
				products.add(prod);
			}

			// ** Set all base products ***/
			products.get(Product.FIRST.ordinal()).owned = true;
			products.get(Product.TIME.ordinal()).owned = true;

			// Load products with info.
			SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			for (Product prod : products)
			{
				if (!prod.owned)
				{
					// A missing key reads as an empty string, which cannot equal localCid because
					// localCid contains a dot.
					if (prefs.getString(prod.name(), "").compareTo(localCid) == 0)
					{
						prod.owned = true;
					}
					else
					{
						// If the app's list exists and this product's price is no longer the "ERR"
						// default, the price is copied from that list. Otherwise a PriceFetchTask
						// sets the price later, so the returned list can show "ERR" until that
						// task finishes.
						if (app.getProducts() != null && prod.price.compareTo("ERR") != 0)
							prod.price =  app.getProducts().get(prod.ordinal()).price;
						else
							new PriceFetchTask(this).execute(prod);
					}
				}
			}

			if (prefs.getString(Product.LASTONE.toString(), "").compareTo(localCid) == 0){
				products.get(Product.LASTONE.ordinal()).owned = true;
			}

		}
		catch (Exception e)
		{
			lastError = e;
			Log.e(logTag, "loadPurchases", e);
			
		}
		return products;
	}
	
	/**
	 * Appends every constant to the app's list and reruns loadPurchases only for its effect on the
	 * constants, discarding the list it returns. isPurchased and updatePurchases index the app's
	 * list by ordinal, so the constants must sit at its start in declaration order.
	 */
	public void resetPurchases(){
		for (Product p : Product.values()){
			p.owned = false;
			app.getProducts().add(p);
		}
		
		loadPurchases();
	}

	public boolean isPurchased(Product p){
		return (app.getProducts().get(p.ordinal()).owned);
	}
	
	/**
	 * Asks the billing service (API version 3) for owned "inapp" items. On RESPONSE_CODE 0 it
	 * drops the cached ownership of every product that has a store package, then reapplies
	 * ownership from the returned purchases. A continuation token makes it call itself for the
	 * next page, and restoreDone is set only by the call that gets no token. Errors go to
	 * lastError, and the app's list is returned in either case.
	 */
	public ArrayList<Product> updatePurchases(String continuationToken){
		try{
			String localCid = getDeviceId(context) + "." + getAndroidId();
			String nextToken = null;
			Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", continuationToken);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				// Clear Cache of purchases
				SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				for (Product prod : app.getProducts())
				{
					if (prod.getModulePackage() != null)
					{
						prefs.edit().remove(prod.toString()).commit();
						app.getProducts().get(prod.ordinal()).owned = false;
					}
				}
				
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				nextToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				for (int i = 0; i < purchaseDataList.size(); ++i)
				{
					String purchaseData = purchaseDataList.get(i);
					String productId = ownedSkus.get(i);
					JSONObject o = new JSONObject(purchaseData);
					Integer purchaseState = o.optInt("purchaseState");
					String orderId = o.optString("orderId");
					long dateUTC = o.optLong("purchaseTime");

					for (Product prod : app.getProducts())
					{
						String pac  = prod.getModulePackage();
						if (pac != null){
							if (pac.compareTo(productId) == 0)
							{
								Log.d(logTag, "updatePurchase: itemId" + pac + " - " + purchaseState.toString());
								// States 0 and 2 cache the product under localCid and mark it
								// owned, and state 1 removes it; each of these also reports to the
								// server. Any other state changes nothing.
								if (purchaseState == 0)
								{
									prefs.edit().putString(prod.toString(), localCid).commit();
									app.getProducts().get(prod.ordinal()).owned = true;
									postPurchase(prod.getModulePackage(), purchaseState.toString(), orderId, getDeviceId(context), dateUTC);
								}
	
								if (purchaseState == 1)
								{
									prefs.edit().remove(prod.toString()).commit();
									app.getProducts().get(prod.ordinal()).owned = false;
									postPurchase(prod.getModulePackage(), purchaseState.toString(), orderId, getDeviceId(context), dateUTC);
								}
								
								if (purchaseState == 2)
								{
									prefs.edit().putString(prod.toString(), localCid).commit();
								    app.getProducts().get(prod.ordinal()).owned = true;
								    postPurchase(prod.getModulePackage(), purchaseState.toString(), orderId, getDeviceId(context), dateUTC);
								}
								break;
							}
						}
						

					}
				}
			}

			if (nextToken != null){
			   return updatePurchases(nextToken);
			}

			restoreDone = true;
		}
		catch (Exception e)
		{
			lastError = e;
			Log.e(logTag, "updatePurchase Error", e);
		}
		
		return app.getProducts();
	}
	
	/**
	 * Returns true only when the store answers 0 and the buy screen has been launched. The outcome
	 * later reaches the activity's onActivityResult under requestCode.
	 */
	public boolean purchaseItem(Product product, Activity activity, int requestCode)
	{
		boolean result = false;
		try
		{
			String productId = product.getModulePackage();
			String developerPayload = null;
			Bundle bundle = billingService.getBuyIntent(3, context.getPackageName(), productId, "inapp", developerPayload);
			int response = bundle.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				result = true;
			}
		}
		catch (Exception e)
		{
			lastError = e;
			Log.e(logTag, "purchaseItem", e);
		}
		return result;
	}


	/**
	 * data must not be null, because its extras are read before resultCode is checked. A
	 * resultCode of 0 (Activity.RESULT_CANCELED) returns the cancel message. Any other code caches
	 * ownership, reports the purchase and returns "OK". If parsing fails, nothing is cached,
	 * lastError is set, and "OK" is still returned.
	 */
	public String parsePurchaseResponse(Product product, int resultCode, Intent data)
	{
		String localCid = getDeviceId(context) + "." + getAndroidId();
		String requestResponse = "Purchase was cancelled";
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		JSONObject o;
		if (resultCode != 0)
		{
			try
			{
				o = new JSONObject(purchaseData);
				Integer purchaseState = o.getInt("purchaseState");
				String orderId = o.getString("orderId");
				long dateUTC = o.getLong("purchaseTime");
				
				SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				prefs.edit().putString(product.toString(), localCid).commit();
				app.getProducts().get(product.ordinal()).owned = true;

				postPurchase(product.getModulePackage(), purchaseState.toString(), orderId, getDeviceId(context), dateUTC);

				restoreDone = true;
				requestResponse = "OK";

			}
			catch (Exception e)
			{
				lastError = e;
				Log.e(logTag, "parsePurchaseResponse", e);
				requestResponse = "OK";
			}

		}

		return requestResponse;
	}

	boolean isSupported(Activity activity){
		return true;
	}

	/**
	 * Fills the app's product list and asks the store which modules are owned.
	 */
	public void refresh(){
		// The reset runs first so that the app's list is filled before updatePurchases indexes it
		// by ordinal.
		resetPurchases();
		updatePurchases(null);
	}

	public void setActiveTrigger(Marker marker){
		this.activeTrigger = marker;
	}

	private static String cachedDeviceId = null;
	/**
	 * Reads the id from the file "registroid" in the app's files directory, first writing a random
	 * UUID there if the file is absent. An I/O failure is rethrown unchecked and leaves the cache
	 * null, so the next call tries again.
	 */
	public static synchronized String getDeviceId(Context context)
	{
		if (cachedDeviceId == null)
		{
			File installation = new File(context.getFilesDir(), "registroid");
			try
			{
				if (!installation.exists())
					writeRandomId(installation);
				cachedDeviceId = readFile(installation);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return cachedDeviceId;
	}

	private static String readFile(File f) throws IOException
	{
		RandomAccessFile ra = new RandomAccessFile(f, "r");
		byte[] buffer = new byte[(int) ra.length()];
		ra.readFully(buffer);
		ra.close();
		return new String(buffer);
	}

	private static void writeRandomId(File f) throws IOException
	{
		FileOutputStream out = new FileOutputStream(f);
		// A UUID string is 36 ASCII characters, so writing it with the default charset and reading
		// it back with new String returns the same text.
		out.write(java.util.UUID.randomUUID().toString().getBytes());
		out.close();
	}

	public void setViewsEnabled(View v, boolean enable)
	{
		v.setEnabled(enable);
		if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				setViewsEnabled(vg.getChildAt(i), enable);
		}
	}

}
