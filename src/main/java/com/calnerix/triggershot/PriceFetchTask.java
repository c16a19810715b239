/*
 * Fetches one product's price off the UI thread through BillingManager.fetchPrice, then writes it
 * into that product's price on the UI thread. Only the first product passed is used, and the
 * result may be "error".
 */
package com.calnerix.triggershot;

import android.os.AsyncTask;

class PriceFetchTask extends AsyncTask<Product, Integer, String> {
	private Product product;
	final BillingManager manager;
	PriceFetchTask(BillingManager billingManager) {
		this.manager = billingManager;
	}
    @Override
    protected String doInBackground(Product... product) {
        return loadPrice(product);
    }

    @Override
    protected void onPostExecute(String result) {
    	setPrice(result);    
    }
    
    
	protected String loadPrice(Product... params)
	{
		this.product  = params[0];
		return manager.fetchPrice(this.product.getModulePackage());
	}


	protected void setPrice(String result)
	{
	   
		product.price = result;
		
	}
}
