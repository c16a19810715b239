/*
 * When the billing service binds, stores its interface on the application's billing manager and,
 * if billing is supported, refreshes the manager, sets up the activity's triggers, clears the
 * active trigger and binds each product to its toggle, title label and icon from the activity
 * layout. It then makes one pass over all products to reset titles, attach the activity as click
 * listener and hide whatever is not owned. On disconnect the stored interface is set to null.
 */
package com.calnerix.triggershot;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Iterator;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection
{
final TriggerShotActivity activity;

BillingServiceConnection(TriggerShotActivity activity)
{
	this.activity = activity;
}

@Override
public void onServiceConnected(ComponentName name, IBinder binder)
{
	activity.app.billingManager.billingService = IInAppBillingService.Stub.asInterface(binder);
	// When billing is unsupported nothing below runs, so products keep whatever view fields they
	// already had and no click listeners are attached.
	if(activity.app.billingManager.isSupported(activity))
	{
		activity.app.billingManager.refresh();
		activity.initTriggers();
		activity.app.billingManager.setActiveTrigger(null);
		// Products are fetched by enum ordinal, so the products list must be ordered like the
		// Product constants; only TIME gets an icon, which is what TriggerEventHandler animates.
		activity.app.getProducts().get(Product.TIME.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnTime);
		activity.app.getProducts().get(Product.TIME.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblTime);
		activity.app.getProducts().get(Product.TIME.ordinal()).icon = (ImageView) activity.findViewById(R.id.imgTime);
		activity.app.getProducts().get(Product.EMF.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblEMF);
		activity.app.getProducts().get(Product.EMF.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnEMF);
		activity.app.getProducts().get(Product.VIRBRATION.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnVib);
		activity.app.getProducts().get(Product.VIRBRATION.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblVib);
		activity.app.getProducts().get(Product.LIGHT.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnLight);
		activity.app.getProducts().get(Product.LIGHT.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblLight);
		activity.app.getProducts().get(Product.SOUND.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnSound);
		activity.app.getProducts().get(Product.SOUND.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblSound);
		activity.app.getProducts().get(Product.PROX.ordinal()).toggle = (ToggleButton) activity.findViewById(R.id.tbtnProx);
		activity.app.getProducts().get(Product.PROX.ordinal()).titleView = (TextView) activity.findViewById(R.id.lblProx);
		Iterator<Product> iterator = activity.app.getProducts().iterator();

	// The nested loops amount to one pass over the iterator: the do-while handles a product's
	// title and skips products without a toggle, and the method returns once no products remain.
	while(true)
	{
		while(true)
		{
			Product product;
			do
			{
				if(!iterator.hasNext())
				{
					return;
				}

				product = iterator.next();
				if(product.titleView != null)
				{
					product.titleView.setText("");
					// Unowned products get an empty title that is also set to GONE, so it takes no
					// layout space.
					if(!product.owned)
					{
						product.titleView.setVisibility(View.GONE);
					}
				}

			}
			while(product.toggle == null);

			// Every bound toggle gets the activity as click listener, including toggles that are
			// then hidden.
			product.toggle.setOnClickListener(activity);
			if(!product.owned)
			{
				product.toggle.setVisibility(View.GONE);
			}
		}
	}
}
}

@Override
public void onServiceDisconnected(ComponentName name)
{
	activity.app.billingManager.billingService = null;
}
}
