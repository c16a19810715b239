/*
 * Runs the main camera screen. It builds the camera controller and a fresh billing manager, binds
 * the in-app billing service and applies saved preferences. From there the user can take a
 * picture, open settings, or switch trigger modules on and off. Preferences choose the picture
 * size, camera, flash, Bluetooth and WiFi remote servers, and Google Drive upload; applySettings
 * applies them on creation and again when the settings screen returns. The remote servers are shut
 * down before settings open and restarted by applySettings as configured. A partial wake lock is
 * taken when a trigger starts; while it is held, the pause and resume callbacks leave the camera
 * and triggers running, and onDestroy releases it.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.acra.ErrorReporter;

public class TriggerShotActivity extends Activity implements View.OnClickListener {

	private Context context;
	MyApplication app;

	private boolean bluetoothTrigger = false;
	private boolean wifiTrigger = false;

	private ImageButton remotePicButton;

	private TextView picSizeView;

	private PowerManager powerManager;

	private PowerManager.WakeLock wakeLock = null;
	/**
	 * A compile-time constant, which lets it serve as a case label in onActivityResult.
	 */
	private final int settingsRequestCode = 2000;

	BluetoothController btServer = null;
	WifiServer wifiServer = null;

	/**
	 * The same handler is given to both the Bluetooth and the WiFi server.
	 */
	private final Handler handler = new BluetoothHandler(this);

	TextView messageView;
	SurfaceView cameraView;

	ServiceConnection billingConnection = new BillingServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.main);

			context = this;

			app = (MyApplication) getApplication();
			// A new billing manager is made on every creation, so saved state is applied only when
			// its Drive client already exists.
			app.billingManager = new BillingManager("TShot", this, app);

			if (savedInstanceState != null && app.billingManager.driveClient != null)
			  app.billingManager.driveClient.resolutionPending = savedInstanceState.getBoolean(
			        "resolving_error", false);

			app.camera = new CameraController(this);

			cameraView = (SurfaceView) findViewById(R.id.layCamera);
			messageView = (TextView) findViewById(R.id.lblMessage);
			messageView.setText("");

			picSizeView = (TextView) findViewById(R.id.lblPicSize);

			remotePicButton = (ImageButton) findViewById(R.id.btnRemotePic);
			remotePicButton.setVisibility(View.GONE);

			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		    EulaHelper.checkEula(this);
		    
			// create the service_connection to the in-app billing service

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// An explicit package is required because Android 5.0 and later reject implicit
			// intents passed to bindService.
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

			UIOnLoad();

			app.camera.setListener(new TextViewUpdater(this));

			// Camera id, flash and picture size are applied before the camera is attached to the
			// preview surface.
			applySettings();

			app.camera.attach(cameraView, app);

			// An empty message counts as no error; the call expects a non-null string.
			if (app.camera.getLastErrorMessage().length() > 0)
				messageView.setText("Error starting camera. Error="
						+ app.camera.getLastErrorMessage());

		} catch (Exception e) {
			Log.e("TShot", "Loading App", e);
			ErrorReporter.getInstance().handleException(e);
			if (messageView != null)
				messageView.setText("Error loading app. " + e.toString());
		}
	}

    /**
     * Always writes the key, stored as false when no Drive client exists, so onCreate reads a
     * defined value.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the 'resolving error' state.
        if(app.billingManager.driveClient!=null)
        	outState.putBoolean("resolving_error", app.billingManager.driveClient.resolutionPending);
        else
            outState.putBoolean("resolving_error", false);
        
        Log.i("TShot", "onSaveInstanceState() ==============================");
    }	
    
	private void UIOnLoad() {

		findViewById(R.id.btnSettings).setOnClickListener(this);
		findViewById(R.id.btnSnap).setOnClickListener(this);

		remotePicButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		try {
			// null while no trigger toggle was clicked or a trigger failed to start
			Boolean TriggerStart = null;

			int id = v.getId();

			if (id == R.id.btnSettings) {

				app.camera.clearError();

				// clearError runs first, so only an error that remains after clearing blocks the
				// settings screen and is shown instead.
				if (app.camera.getLastErrorMessage().length() > 0) {
					messageView.setText(app.camera.getLastErrorMessage());
				} else {

					// Remote servers are stopped before settings open; on return, applySettings
					// restarts each one whose preference is still on.
					if (this.btServer != null) {
						this.btServer.shutdown();
						this.btServer = null;
					}

					if (this.wifiServer != null) {
						this.wifiServer.closeConnection(false);
						this.wifiServer = null;
					}

					Intent i = new Intent(this, SettingsFragmentActivity.class);

					startActivityForResult(i, settingsRequestCode);
				}

			} else {

				if (id == R.id.btnSnap) {

					// An existing remote server takes priority: Bluetooth first, then WiFi, sends
					// a click command. Only when neither exists does the local camera shoot.
					if (this.btServer != null)
						this.btServer.sendMessage("click");
					else if (this.wifiServer != null)
						this.wifiServer.send("click");
					else if (app.camera != null)
						app.camera.snapPicture();

				}

				// Only the product whose toggle was clicked is started or stopped. A failed start
				// leaves TriggerStart null, so no wake lock is taken, and the module's error
				// appears in that product's title.
				for (Product p : app.getProducts()) {

					if (p.toggle != null && id == p.toggle.getId()) {

						if (p.toggle.isChecked()) {

							if (!p.moduleTrigger.StartTrigger()) {

								p.titleView.setText(p.moduleTrigger.LastError());

							} else
								TriggerStart = true;

						} else {

							if (!p.moduleTrigger.StopTrigger()) {

								p.titleView.setText(p.moduleTrigger.LastError());
							}
							// Set even when StopTrigger fails, so the wake lock is still released.
							TriggerStart = false;
						}

					}
				}

				// A lock is taken when a trigger starts and none is held yet.
				if (Boolean.TRUE.equals(TriggerStart) && wakeLock == null) {
					Log.i("TShot", "Wake Lock Start");
					wakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "TSWakelock");
					wakeLock.acquire();
				}

				// Switching any one toggle off releases the lock, whether or not other triggers
				// are still on.
				if (Boolean.FALSE.equals(TriggerStart)) {
					if (wakeLock != null)
						Log.i("TShot", "Wake Lock Release");

					if (wakeLock != null)
						wakeLock.release();
					wakeLock = null;
				}

				// Every existing remote server, Bluetooth and WiFi alike, is asked to send a read
				// command.
				if (id == R.id.btnRemotePic) {

					if (this.btServer != null) {
						this.btServer.sendMessage("read");
						Log.i("TShot", "BT read remote");
					}

					if (this.wifiServer != null) {
						this.wifiServer.send("read");
						Log.i("TShot", "WiFi read remote");
					}

				}
			}

		} catch (Exception e) {
			Log.e("TShot", "onClick", e);
			ErrorReporter.getInstance().handleException(e);
			messageView.setText("Error onClick(). " + e.toString());
		}
	}

	/**
	 * Gives each of the four trigger products its own newly created module, separate from the
	 * pages of the settings screen, and calls setSetup so the module loads its preferences and
	 * checks its sensor. A module reporting an error gets no change handler; each error overwrites
	 * messageView, so only the last one stays visible.
	 */
	final void initTriggers() {

		app.getProducts().get(Product.TIME.ordinal()).moduleTrigger = new TimeTriggerFragment();
		app.getProducts().get(Product.TIME.ordinal()).moduleTrigger.setSetup(this, app);

		app.getProducts().get(Product.EMF.ordinal()).moduleTrigger = new Set_EMF();
		app.getProducts().get(Product.EMF.ordinal()).moduleTrigger.setSetup(this, app);

		app.getProducts().get(Product.VIRBRATION.ordinal()).moduleTrigger = new Set_Vib();
		app.getProducts().get(Product.VIRBRATION.ordinal()).moduleTrigger.setSetup(this, app);

		app.getProducts().get(Product.LIGHT.ordinal()).moduleTrigger = new Set_Light();
		app.getProducts().get(Product.LIGHT.ordinal()).moduleTrigger.setSetup(this, app);

		for (Product pr : app.getProducts()) {

			if (pr.moduleTrigger != null) {

				if (pr.moduleTrigger.LastError() != null) {
					messageView.setText(pr.moduleTrigger.LastError());
				} else

					pr.moduleTrigger
							.setOnChangedEvent(new TriggerEventHandler(this, pr));
			}
		}
	}

	final void startBluetooth() {
		// The server is created only once; later calls keep the existing one, so it is rebuilt
		// only after onClick has shut it down and cleared the field.
		if (this.btServer == null) {
			this.btServer = new BluetoothController();

			if (!this.btServer.start(handler))
				messageView.setText(this.btServer.getStatusMessage());
			else
				messageView.setText("Waiting for BT client...");
		}
	}

	private void startWifi() {
		if (this.wifiServer == null) {
			// Listens on port 5784. The handler is attached even when start fails, and the server
			// object stays in the field either way.
			this.wifiServer = new WifiServer(this, 5784);

			if (!this.wifiServer.start())
				messageView.setText(this.wifiServer.getLastError());
			else
				messageView.setText("Waiting for WiFi client...");

			this.wifiServer.setHandler(this.handler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			Log.i("TShot", "activity: onActivityResult:" + requestCode
					+ ", res:" + resultCode);

			switch (requestCode) {
			// Purchase visibility is refreshed only when the billing manager finished a restore,
			// and the flag is cleared for the next visit.
			case settingsRequestCode:
				if (app.billingManager.restoreDone) {
					checkPurchases();
				}

				app.billingManager.restoreDone = false;

				applySettings();

				// If a Drive client already existed, applySettings above has just set it to null,
				// so with upload still on this block builds a fresh one; with upload off the
				// client stays null.
				if (app.billingManager.driveEnabled
						&& app.billingManager.uploadToDrive
						&& app.billingManager.driveClient == null) {
					app.billingManager.driveClient = new GoogleDriveClient(
							this, app.billingManager.deleteAfterUpload ? 1 : 0);
				}
				break;

			// Request code 12 falls through into the 2001 case and shares its handling;
			// resolutionPending is cleared whatever the result.
			case 12:

			case 2001: {
				if (app.billingManager.driveClient != null) {

				  app.billingManager.driveClient.resolutionPending = false;

					if (resultCode == RESULT_OK) {
						if (!app.billingManager.driveClient.getClient()
								.e()
								&& !app.billingManager.driveClient.getClient().d()) {
							app.billingManager.driveClient.getClient().b();
						}

					}

				}
			}
			}

		} catch (Exception ex) {
			Log.e("TShot", "onActivityResult", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}

	private void applySettings() {

		try {
			// A missing or unparsable size leaves 0 by 0, which is shown as FULL.
			int picX = 0, picY = 0;

			app.camera.pauseCamera();

			messageView.setText("");

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			String size = prefs.getString("Base_CamSize", null);

			int index = 0;
			if (size != null)
				index = size.indexOf(" x ");

			// For "1280 x 720" the index is 4, so picX is 1280 and picY parses from index 7,
			// giving 720; an index of -1 or 0 selects FULL.
			if (index > 0) {
				// A non-numeric part throws NumberFormatException, which the outer catch reports
				// as a settings error.
				picX = Integer.parseInt(size.substring(0, index));
				picY = Integer.parseInt(size.substring(index + 3));
				picSizeView.setText(size);
			} else
				picSizeView.setText("FULL");

			// read back front and rear camera settings
			int cId = prefs.getInt("CameraFacing", 0);
			app.camera.setCameraId(cId);

			app.camera.setFlashIndex(prefs.getInt("Flash", 0));

			// Turning a remote option off does not stop a server that is already running here;
			// onClick stops both servers before opening settings.
			bluetoothTrigger = prefs.getBoolean("ActAsBTTrigger", false);

			if (bluetoothTrigger) {

				this.startBluetooth();
				this.remotePicButton.setVisibility(View.VISIBLE);
			}

			wifiTrigger = prefs.getBoolean("ActAsWiFiTrigger", false);
			if (wifiTrigger) {

				this.startWifi();
				this.remotePicButton.setVisibility(View.VISIBLE);
			}

			app.camera.setPictureSize(picX, picY);

			if (app.billingManager.driveEnabled) {

				try {

					app.billingManager.uploadToDrive = prefs.getBoolean("GDriveOn", false);
					app.billingManager.deleteAfterUpload = prefs.getBoolean("GDriveDelete", false);

					// Any case other than creating a new client clears the Drive client, including
					// when one already exists.
					if (app.billingManager.driveClient == null && app.billingManager.uploadToDrive) {
						app.billingManager.driveClient = new GoogleDriveClient(
								this, app.billingManager.deleteAfterUpload ? 1 : 0);
					} else {
						app.billingManager.driveClient = null;
					}
				} catch (Exception ex) {
					messageView
							.setText("Error starting GDrive. Error:"
									+ ex.toString());
				}
			}

		} catch (Exception e) {
			Log.e("TShot", "loadSettings", e);
			ErrorReporter.getInstance().handleException(e);
			messageView.setText("Error loading settings. " + e.toString());
		}
	}

	private void checkPurchases() {

		try {

			for (Product p : app.getProducts()) {
				// Products without a title view are skipped; a product with a title view is
				// expected to also have a toggle.
				if (p.titleView != null) {
					if (p.owned) {
						p.titleView.setVisibility(View.VISIBLE);
						p.toggle.setVisibility(View.VISIBLE);
					} else {
						p.titleView.setVisibility(View.GONE);
						p.toggle.setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception ex) {
			Log.e("TShot", "checkLoadedPurchases", ex);
			ErrorReporter.getInstance().handleException(ex);
			messageView.setText("Error loading purchases. " + ex.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A held wake lock means triggers are running; the camera was not paused, so it is not
		// resumed either.
		if (wakeLock != null)
			Log.i("TShot", "not resuming!");
		else {
			Log.i("TShot", "TShot onResume()");
			if (!app.camera.resumeCamera())
				messageView
						.setText("Error resume camera. Error:"
								+ app.camera.getLastErrorMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Without a wake lock, every checked trigger is unchecked and stopped; setChecked does
			// not go through onClick, so the lock state is not touched.
			if (wakeLock != null)
				Log.i("TShot", "not pausing!");
			else {
				Log.i("TShot", "TShot onPause()");

				app.camera.pauseCamera();

				for (Product pr : this.app.getProducts()) {
					if (pr.moduleTrigger != null) {
						if (pr.toggle.isChecked()) {
							pr.toggle.setChecked(false);
							pr.moduleTrigger.StopTrigger();
						}
					}
				}

			}
		} catch (Exception e) {
			Log.e("TShot", "onPause", e);
			ErrorReporter.getInstance().handleException(e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {

			Log.d("TShot", "onStop");

			// Only logs; nothing is stopped here, whether or not the lock is held.
			if (wakeLock != null) {
				Log.i("TShot", "not stopping!");
			}
		} catch (Exception e) {
			Log.e("TShot", "onStop", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Log.d("TShot", "onDestroy");

			if (wakeLock != null) {
				// The lock is released here because onPause and onStop keep it while triggers run.
				wakeLock.release();
				wakeLock = null;
			}

			app.camera.stopCamera();
			// location updates (kept until the first fix) and orientation updates end with the screen
			app.camera.onNewLocation(app.camera.location);
			app.camera.oListener.disable();

			// a Bluetooth restart still waiting after a disconnect does not outlive the screen
			handler.removeCallbacksAndMessages(null);
			if (btServer != null)
				btServer.shutdown();

			if (wifiServer != null)
				wifiServer.closeConnection(false);

		} catch (Exception e) {
			Log.e("TShot", "onDestroy", e);
		}
	}
}
