/*
 * Configures and runs a magnetic-field trigger that is locked behind a purchase. The view shows
 * either a purchase prompt or, once the EMF product is owned, a two-value seek bar and a 0 to 60
 * seconds picker. Each change is saved to default shared preferences under EMF_On, EMF_Off and
 * EMF_Seconds. setSetup must run before StartTrigger: it stores the context, reads those
 * preferences, gets the sensor service and records a LastError text when the sensor is missing or
 * the owned settings are unusable. StartTrigger registers the magnetic listener; StopTrigger
 * unregisters it and cancels the pending timer runnable.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.acra.ErrorReporter;

public class Set_EMF extends Fragment implements View.OnClickListener, ITrigger, NumberPickerChangeListener,SeekBarChangeListener
{
	private final static String TAG="TShot";
	
	private Context mContext;
    /**
     * Package-private, like mills, mTriggerOn, mHandler and mOnChangedEvent, so the listener and
     * timer objects built with this fragment at the end of the class can reach them.
     */
    int mValOn, mValOff;
    private int mSeconds;
    long mills;
	String mLastError = null;
	ChangedEvent mOnChangedEvent;
	MyApplication myApp;
	boolean mTriggerOn=false;
	/**
	 * Created with the fragment, so it is bound to the thread that constructs it; StopTrigger
	 * removes mUpdateTimeTask from this same handler.
	 */
	Handler mHandler = new Handler();
    
	private SensorManager mSensorManager;
	private TextView lblStatus;
	private SeekBarPreference sBar;
	private NumberPicker npSeconds;

	ViewGroup mContainer;
	private ScrollView sv=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (container == null) {
            // Without a container there is no view to build.
            return null;
        }
		try
		{
			mContainer=container;
			sv=(ScrollView)inflater.inflate(R.layout.set_emf, container, false);
			
			// Both the application object and the context come from the container, so setUI and
			// loadSettings work even if setSetup was never called.
			myApp=(MyApplication) container.getContext().getApplicationContext();
			mContext=container.getContext();
			
			lblStatus=(TextView)sv.findViewById(R.id.lblBaseEMFStatus);
			lblStatus.setText("");
			
			sv.findViewById(R.id.btnBaseEMFInfo).setOnClickListener(this);
			
		    setUI();
		}
		catch(Exception ex)
		{
			// Failures are logged and reported but not rethrown, and sv is still returned, which
			// is null if inflation itself failed.
			Log.e(TAG, "onCreateView" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}	
		return sv;
	}
	private void setUI()
	{
		// Ownership is read from the product list at the EMF enum ordinal, so that list's order
		// must match the Product enum.
		if(!myApp.getProducts().get(Product.EMF.ordinal()).owned)
		{
			TextView lblPrice=(TextView)sv.findViewById(R.id.lblBaseEMFPrice);
			lblPrice.setText("Only " + Product.EMF.price);
			sv.findViewById(R.id.lblBaseEMFDesc).setVisibility(ViewGroup.VISIBLE);
			sv.findViewById(R.id.btnBaseEMFPurchase).setOnClickListener(this);
			// Settings controls stay disabled and, in this branch, are never looked up or given
			// listeners, so nothing can write the EMF preferences while unowned.
			myApp.billingManager.setViewsEnabled(sv.findViewById(R.id.layBaseEMFSettings), false);
		}
		else
		{
			myApp.billingManager.setViewsEnabled(sv.findViewById(R.id.layBaseEMFSettings), true);		
			sv.findViewById(R.id.lblBaseEMFDesc).setVisibility(ViewGroup.GONE);
			TextView lblPrice=(TextView)sv.findViewById(R.id.lblBaseEMFPrice);
			lblPrice.setText("Purchased");
				
			sv.findViewById(R.id.btnBaseEMFPurchase).setVisibility(ViewGroup.GONE);
			
			sBar=(SeekBarPreference)sv.findViewById(R.id.sbEMF);				
	        npSeconds=(NumberPicker)sv.findViewById(R.id.npSetEMFSeconds); 
	        npSeconds.setRange(0, 60);
	        npSeconds.setWrap(true);	
	        
	        
	        
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContainer.getContext());
	        int valOn=settings.getInt("EMF_On", 0);
	        int valOff=settings.getInt("EMF_Off", 0);
	        
	        // Stored values are applied before the listeners are attached on the next lines, so
	        // loading them does not fire onValueChanged and rewrite the preferences.
	        sBar.setValues(valOn, valOff);
	        	        
	        int seconds = settings.getInt("EMF_Seconds", 10);
	        npSeconds.setValue(seconds);
	        
	        npSeconds.setOnValueChangedListener(this);
	        sBar.setOnValueChangedListener(this);
		} 
	}
	@Override
	public void onValueChanged(SeekBarPreference picker, int valueOn, int valueOff) 
	{
		try{
			
			// Each change is committed and then reread through loadSettings, so mValOn, mValOff
			// and mills stay in step with what is stored.
			SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
			editor.putInt("EMF_On", valueOn);
			editor.putInt("EMF_Off", valueOff);
			editor.commit();
			
			loadSettings();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "onValueChanged" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	public void onValueChanged(NumberPicker picker, int oldVal, int newVal) 
	{
		try{
			
			SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
			editor.putInt("EMF_Seconds", newVal);
			editor.commit();
			
			loadSettings();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "onValueChanged" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	/**
	 * Meant to be called by the host before StartTrigger; it can run without the fragment's view,
	 * because it takes its own context and application.
	 */
	public void setSetup(Context ctx, MyApplication app)
	{
		try
		{
			mContext=ctx;
			myApp=app;
			loadSettings();
			
			// StartTrigger uses this manager, so a StartTrigger before setSetup throws inside its
			// try block and returns false.
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			
			// Defensive programming for EMF
		    if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
		        mLastError="NO Magnetic Field sensor found! Cannot run!";
		    } 
		    else
		    {
		    	if(myApp.getProducts().get(Product.EMF.ordinal()).owned)
		    	{
		    		// mLastError is only assigned when a check fails; otherwise it keeps its
		    		// earlier value, null at first. With the defaults On=0 and Off=0 this branch
		    		// is taken, so an owned but untouched setup reports an error.
		    		if(mValOn == mValOff)
		    		{
		    			mLastError="EMF Trigger start and stop values cannot be the same value.";
		    		}
		    		else
		    		{
		    			// The pair 1000 and 0 is handled as a deliberate off setting and reported
		    			// separately from the equal-values case.
		    			if(mValOn == 1000 && mValOff == 0)
		    			{
		    				mLastError="EMF Trigger disabled. Start=1000 and Stop=0.";
		    			}
		    		}
		    	}
		    }
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Set_EMF" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	/**
	 * Requires mContext from onCreateView or setSetup. Missing keys fall back to 0, 0 and 10
	 * seconds.
	 */
	private void loadSettings()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        
		mValOn = settings.getInt("EMF_On", 0);
		mValOff = settings.getInt("EMF_Off", 0);
        mSeconds = settings.getInt("EMF_Seconds", 10);
        // Converts the delay to milliseconds, for example 10 seconds gives 10000; with the picker
        // range of 0 to 60 the largest value is 60000.
        mills=mSeconds*1000;
	}
	public boolean StartTrigger()
	{
		boolean res=false;
		try
		{
			// Settings are reread so a run uses the latest stored values even if they changed
			// while no view was listening.
			loadSettings();
			mSensorManager.registerListener(mEMFSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
			
			res=true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "StartTrigger" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
		return res;
	}
	public boolean StopTrigger()
	{
		boolean res=false;
		try
		{
			// mTriggerOn is cleared before the listener and timer are removed, so the next start
			// begins in the off state.
			mTriggerOn=false;
			mSensorManager.unregisterListener(mEMFSensorListener);
			mHandler.removeCallbacks(mUpdateTimeTask);
			res=true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "StopTrigger" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
		return res;
	}
	public void setOnChangedEvent(ChangedEvent ev)
	{
		mOnChangedEvent=ev;
	}
	public String LastError()
	{
		return mLastError;
	}
	public void onClick(View v) 
	{
		
		try
		{
			if (v.getId() == R.id.btnBaseEMFPurchase)
			{
				myApp.billingManager.statusView=lblStatus;
				// The request code is the EMF ordinal plus 1000; onActivityResult matches this
				// same value to pick out this purchase's result.
				boolean ret=myApp.billingManager.purchaseItem(myApp.getProducts().get(Product.EMF.ordinal()),getActivity(), Product.EMF.ordinal()+1000);
				if(!ret)
				{
					lblStatus.setText("Error purchasing:" + Product.EMF.getModulePackage());
				}else
				{
					lblStatus.setText("");
				}
			}
			// The info button opens the product's web page with ACTION_VIEW, leaving the choice of
			// app to the system.
			if(v.getId() == R.id.btnBaseEMFInfo)
			{
				Uri uri = Uri.parse("http://www.shutterapp.example/" + Product.EMF.getPageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(intent);
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "onClick" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}

    
	public void onActivityResult(int request, int resp, Intent data)
	{
		super.onActivityResult(request, resp, data);
		try
		{
			if(request==Product.EMF.ordinal()+1000)
			{
				Log.i(TAG, "EMF onActivityResult:" + request + ", res:" + resp);
				myApp.billingManager.parsePurchaseResponse(myApp.getProducts().get(Product.EMF.ordinal()), resp, data);
				// setUI runs again so a completed purchase switches the screen from the prompt to
				// the enabled settings.
				setUI();
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "onActivityResult" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	/**
	 * Both objects receive this fragment, giving them access to its package-private fields.
	 */
	Runnable mUpdateTimeTask = new EmfTimerTask(this);
	private final SensorEventListener mEMFSensorListener = new EmfSensorListener(this);
}
