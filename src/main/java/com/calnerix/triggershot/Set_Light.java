/*
 * Configures and runs a light-sensor trigger that is locked behind a purchase. When the LIGHT
 * product is owned, the view offers a sensitivity seek bar and a 0 to 60 seconds picker, and each
 * change is saved to default shared preferences under Light_Sens and Light_Seconds. setSetup must
 * run before StartTrigger: it stores the context, reads those preferences, gets the sensor service
 * and sets LastError if there is no light sensor. StartTrigger resets the run state and registers
 * the light listener; StopTrigger unregisters it, cancels the timer runnable on mHandler and
 * resets the same state.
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
import android.widget.SeekBar;
import android.widget.TextView;

import org.acra.ErrorReporter;

public class Set_Light extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ITrigger, NumberPickerChangeListener
{
	private final static String TAG="TShot";
	
	private Context mContext;
    /**
     * Package-private, like mLastVal, mTriggerOn, mHandler and mills, so the listener and timer
     * objects built at the end of the class can reach them.
     */
    int mValSens;
    private int mSeconds;
    long mills;
	String mLastError = null;
	ChangedEvent mOnChangedEvent;
	MyApplication myApp;
	boolean mTriggerOn=false;
	Handler mHandler = new Handler();
	/**
	 * Starts at -1, and both StartTrigger and StopTrigger set it back to -1.
	 */
	int mLastVal=-1;
    
	private SensorManager mSensorManager;
	private TextView lblStatus, lblValue;
	private SeekBar sBar;
	private NumberPicker npSeconds;

	private ViewGroup mContainer;
	private ScrollView sv;
	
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
			sv=(ScrollView)inflater.inflate(R.layout.set_light, container, false);
			
			myApp=(MyApplication) container.getContext().getApplicationContext();
			mContext=container.getContext();
			
			lblStatus=(TextView)sv.findViewById(R.id.lblBaseLightStatus);
			lblStatus.setText("");
			lblValue=(TextView)sv.findViewById(R.id.lblBaseLightSeekValue);
			
			
			sv.findViewById(R.id.btnBaseLightInfo).setOnClickListener(this);
			
		    setUI();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "onCreateView" , ex);
			ErrorReporter.getInstance().handleException(ex);
			// Unlike construction success, any failure here yields no view at all.
			return null;
		}	
		return sv;
	}
	private void setUI()
	{
		// Ownership is asked of the billing manager rather than read from the product list.
		boolean owned=myApp.billingManager.isPurchased(Product.LIGHT);
		if(!owned)
		{
			TextView lblPrice=(TextView)sv.findViewById(R.id.lblBaseLightPrice);
			lblPrice.setText("Only " + Product.LIGHT.price);
			sv.findViewById(R.id.lblBaseLightDesc).setVisibility(ViewGroup.VISIBLE);
			sv.findViewById(R.id.btnBaseLightPurchase).setOnClickListener(this);
			myApp.billingManager.setViewsEnabled(sv.findViewById(R.id.layBaseLightSettings), false);
		}
		else
		{
			myApp.billingManager.setViewsEnabled(sv.findViewById(R.id.layBaseLightSettings), true);	
			sv.findViewById(R.id.lblBaseLightDesc).setVisibility(ViewGroup.GONE);
			TextView lblPrice=(TextView)sv.findViewById(R.id.lblBaseLightPrice);
			lblPrice.setText("Purchased");
			sv.findViewById(R.id.btnBaseLightPurchase).setVisibility(ViewGroup.GONE);
			
			sBar=(SeekBar)sv.findViewById(R.id.seekLight);				
	        npSeconds=(NumberPicker)sv.findViewById(R.id.npSetLightSeconds); 
	        npSeconds.setRange(0, 60);
	        npSeconds.setWrap(true);	
	        
	        
	        
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContainer.getContext());
	        int valSens=settings.getInt("Light_Sens", 0);
	        sBar.setProgress(valSens);	        	        
	        lblValue.setText("Value :" + valSens);
	        
	        
	        int seconds = settings.getInt("Light_Seconds", 10);
	        npSeconds.setValue(seconds);
	        
	        npSeconds.setOnValueChangedListener(this);
	        sBar.setOnSeekBarChangeListener(this);
		} 
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{
		try{
		
			// Runs for every progress change, whether from the user or from code, because fromUser
			// is not checked. It updates the label, commits and rereads the settings.
			SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
			editor.putInt("Light_Sens", progress);
			lblValue.setText("Value :" + progress);
			editor.commit();
			
			loadSettings();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "onProgressChanged" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}	
	}
	/**
	 * Required by SeekBar.OnSeekBarChangeListener; saving happens on each progress change instead.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
	public void onValueChanged(NumberPicker picker, int oldVal, int newVal) 
	{
		try{
		
			SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
			editor.putInt("Light_Seconds", newVal);
			editor.commit();
			
			loadSettings();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "onValueChanged" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	public void setSetup(Context ctx, MyApplication app)
	{
		try
		{
			mContext=ctx;
			myApp=app;
			// Settings are read before the sensor check, so the fields are filled even when the
			// sensor is missing.
			loadSettings();
			
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			
			// Defensive programming for Light
		    if (mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
		        // A missing sensor is the only failure recorded here; mLastError otherwise keeps
		        // its earlier value.
		        mLastError="NO Light sensor found! Cannot run!";
		    }
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Set_Light" , ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
	/**
	 * Requires mContext. Missing keys fall back to sensitivity 0 and 10 seconds.
	 */
	private void loadSettings()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        
		mValSens = settings.getInt("Light_Sens", 0);
        mSeconds = settings.getInt("Light_Seconds", 10);
        // For example 10 seconds gives 10000 milliseconds; the picker range caps it at 60000.
        mills=mSeconds*1000;
	}
	public boolean StartTrigger()
	{
		boolean res=false;
		try
		{
			loadSettings();
			// Both state fields are reset before registration, so the listener's first reading of
			// this run sees mTriggerOn false and mLastVal -1.
			mTriggerOn=false;
			mLastVal=-1;
			mSensorManager.registerListener(mLightSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);
			Log.i(TAG,"StartTigger Light");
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
			mSensorManager.unregisterListener(mLightSensorListener);
			// The pending timer task is removed from mHandler so no delayed callback fires after
			// the trigger stops.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mLastVal=-1;
			mTriggerOn=false;
			Log.i(TAG,"StopTigger Light");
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
			if (v.getId() == R.id.btnBaseLightPurchase)
			{
				myApp.billingManager.statusView=lblStatus;
				// The request code, LIGHT ordinal plus 1000, is the one onActivityResult checks
				// before handing the result to the billing manager.
				boolean ret=myApp.billingManager.purchaseItem(myApp.getProducts().get(Product.LIGHT.ordinal()),getActivity(), Product.LIGHT.ordinal()+1000);
				if(!ret)
				{
					lblStatus.setText("Error purchasing:" + Product.LIGHT.getModulePackage());
				}else
				{
					// A true return only means the request was started; the final outcome comes
					// back through onActivityResult.
					lblStatus.setText("Requesting purchase.");
				}
			}
			if(v.getId() == R.id.btnBaseLightInfo)
			{
				Uri uri = Uri.parse("http://www.shutterapp.example/" + Product.LIGHT.getPageName());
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
			if(request==Product.LIGHT.ordinal()+1000)
			{
				Log.i(TAG, "LIGHT onActivityResult:" + request + ", res:" + resp);
				myApp.billingManager.parsePurchaseResponse(myApp.getProducts().get(Product.LIGHT.ordinal()), resp, data);
				// Rebuilds the screen so a successful purchase enables and loads the settings
				// controls.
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
	 * Both objects are given this fragment so they can read and update its package-private state.
	 */
	Runnable mUpdateTimeTask = new LightTimerTask(this);
	private final SensorEventListener mLightSensorListener = new LightSensorListener(this);
}
