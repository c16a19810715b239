package com.calnerix.triggershot;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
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
	if(activity.app.billingManager.isSupported(activity))
	{
		activity.app.billingManager.refresh();
		activity.initTriggers();
		activity.app.billingManager.setActiveTrigger(null);
		((Product) activity.app.getProducts().get(Product.TIME.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnTime);
		((Product) activity.app.getProducts().get(Product.TIME.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblTime);
		((Product) activity.app.getProducts().get(Product.TIME.ordinal())).icon = (ImageView) activity.findViewById(R.id.imgTime);
		((Product) activity.app.getProducts().get(Product.EMF.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblEMF);
		((Product) activity.app.getProducts().get(Product.EMF.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnEMF);
		((Product) activity.app.getProducts().get(Product.VIRBRATION.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnVib);
		((Product) activity.app.getProducts().get(Product.VIRBRATION.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblVib);
		((Product) activity.app.getProducts().get(Product.LIGHT.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnLight);
		((Product) activity.app.getProducts().get(Product.LIGHT.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblLight);
		((Product) activity.app.getProducts().get(Product.SOUND.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnSound);
		((Product) activity.app.getProducts().get(Product.SOUND.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblSound);
		((Product) activity.app.getProducts().get(Product.PROX.ordinal())).toggle = (ToggleButton) activity.findViewById(R.id.tbtnProx);
		((Product) activity.app.getProducts().get(Product.PROX.ordinal())).titleView = (TextView) activity.findViewById(R.id.lblProx);
		Iterator iterator = activity.app.getProducts().iterator();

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

				product = (Product) iterator.next();
				if(product.titleView != null)
				{
					product.titleView.setText("");
					if(!product.owned)
					{
						product.titleView.setVisibility(8);
					}
				}

			}
			while(product.toggle == null);

			product.toggle.setOnClickListener(activity);
			if(!product.owned)
			{
				product.toggle.setVisibility(8);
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
