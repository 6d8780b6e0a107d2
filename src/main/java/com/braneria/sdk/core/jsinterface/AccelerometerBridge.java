/*
 * Lets script in an ad's web view switch accelerometer updates on and off, and sends each reading
 * back into the page as a JavaScript call. The constructor looks up the sensor service once. start
 * registers one inner listener at game rate, and stop unregisters it. The registered flag stops
 * repeated start calls from registering the listener twice.
 */
package com.braneria.sdk.core.jsinterface;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;

import com.braneria.sdk.core.WebViewBridge;

/**
 * An AccelerometerBridge exposes the Android accelerometer to JavaScript
 * running in the ad's web view, allowing ad creative to start/stop listening
 * to the accelerometer sensor.
 */
public class AccelerometerBridge { 
	   
	/**
	 * One listener instance is reused for every registration, so stop unregisters exactly what
	 * start registered.
	 */
	private AccelerometerListener listener;
	/**
	 * Set by start and cleared by stop, so a second start with no stop in between does nothing.
	 */
	private boolean registered; 
	private SensorManager sensorManager; 
	private Sensor sensor;
	private WebViewBridge webView;
	
	/**
	 * Constructs an AccelerometerBridge.
	 * 
	 * @param context
	 *            the context used to obtain the sensor service
	 * @param webView
	 *            the web view that receives the sensor updates
	 */
	public AccelerometerBridge(Context context, WebViewBridge webView) { 
		this.webView = webView;
		this.listener = new AccelerometerListener();
		this.registered = false;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
	}  
	
	/**
	 * Starts the accelerometer updates to the listener (to javascript)
	 */
	@JavascriptInterface
	public synchronized void start() {
		// With no web view there is nowhere to send readings, so the sensor is never registered.
		if (webView == null) { 
			return;
		}

		if (!registered) {
			// The sensor is looked up on each first start, not in the constructor.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
			registered = true;
		}
	} 
	
	/**
	 * Stops the accelerometer updates to the listener (to javascript)
	 */
	@JavascriptInterface
	public void stop(){ 
		if (this.sensorManager != null) {  
			this.sensorManager.unregisterListener(listener); 
			registered = false;
		} 
	} 
	  
	private class AccelerometerListener implements SensorEventListener { 
		 
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) { 
			// nothing	 
		}
		 
		@Override
		public void onSensorChanged(SensorEvent event) { 
			if(webView == null) { 
				return; 
			}
			// All three axis values are negated before sending, so a reading of (1.5, -9.8, 0.2)
			// reaches the page as [-1.5, 9.8, -0.2].
			float xCoor = -event.values[0]; 
			float yCoor = -event.values[1];
			float zCoor = -event.values[2]; 
			// The page call is wrapped in a script try/catch, so an error in the page's handler
			// goes to Log.d in the page instead of propagating.
			webView.injectJavascript("try {AccelerometerHandler.onSensorChanged([" + xCoor + ", " + yCoor + ", " + zCoor  +"]);} catch(err) {Log.d('AccelerometerListener#onSensorChanged: ' + err);}");
		}
		   
	}

}
