/*
 * Lists the app's modules. Each constant carries mutable state (ownership, price, UI widgets and
 * trigger) that other classes set at runtime, and because enum constants are singletons that state
 * is shared across the process. price starts as "ERR" until it is fetched.
 */
package com.calnerix.triggershot;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public enum Product
{
	/**
	 * BillingManager indexes product lists by ordinal, so this order must match the lists it
	 * builds.
	 */
	FIRST, TIME, EMF, NEXT, VIRBRATION, LIGHT, SOUND, PROX, REMOTE, LASTONE;
	
	public boolean owned;
	public String price;
	public ToggleButton toggle;
	public TextView titleView;
	public ImageView icon;
	public ITrigger moduleTrigger;
	public Animation animation;
	
	
	Product ()
	{
		this.price = "ERR";
		this.icon = null;
		this.animation = null;
		
	}                                      
	
	/**
	 * Returns the store item id. Only EMF, VIRBRATION, LIGHT, SOUND and PROX have one, and
	 * BillingManager skips products that return null when syncing with the store.
	 */
	public String getModulePackage(){
		
		String moduleName = null;
		
		switch (this)
		{
			case  EMF:
				moduleName = "com.calnerix.triggershot.module_emf";
				break;
	        case VIRBRATION:
			    moduleName = "com.calnerix.triggershot.module_vib";
		        break;
	        case LIGHT:
			    moduleName = "com.calnerix.triggershot.module_light";
		        break;
	        case SOUND:
			    moduleName = "com.calnerix.triggershot.module_sound";
		        break;
	        case PROX:
			    moduleName = "com.calnerix.triggershot.module_prox";
		        break;
		}
	    return moduleName;
	}
	
	/**
	 * Returns a page name for TIME and the five store modules; FIRST, NEXT, REMOTE and LASTONE
	 * return null.
	 */
	public String getPageName(){
		
		String retValue = null;
		
		
		switch (this)
		{
		    case TIME:
		    	retValue = "ts_time.aspx";
		        break;
		    case EMF:
				retValue = "ts_emf.aspx";
				break;
	        case VIRBRATION:
			    retValue = "ts_vib.aspx";
		        break;
	        case LIGHT:
	        	retValue = "ts_light.aspx";
		        break;
	        case SOUND:
	        	retValue = "ts_sound.aspx";
		        break;
	        case PROX:
	        	retValue = "ts_prox.aspx";
		        break;
		}
	    return retValue;
	}
}
