/*
 * Obtains a device position and saves its latitude and longitude as strings in the CurioClock
 * preferences. FindCurrentLocation requests updates from the network provider, or from GPS if
 * network is off, saves any last known fix at once, and arms a 20-second timeout. A fix arriving
 * in the listener stops the updates and the timeout. Otherwise DoAfterTimeOut steps through
 * i_LocationMethod: it switches provider, then retries, then pauses ten minutes before another
 * try. The Handler and its callbacks run on the thread that built this object, which needs a
 * Looper.
 */
package com.ZenmeLor.DAClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

public class MyLocation {
	
	private static final String TAG 		= "DigitalAlarmClock::";
	
	private LocationManager myLocationManager = null;
	private MyLocationChangeListener myListener = null;
	String str_CurrentLocation = null;
	
	Context ct_AppContext;
	 
	public MyLocation(Context aContext){
		ct_AppContext = aContext;	
	}
	/**
	 * Stops updates and any pending timeout. Exceptions are swallowed; if removeUpdates throws,
	 * for example when FindCurrentLocation never ran, the timeout removal is skipped.
	 */
	public void MyDestructor(){
		try {
			myLocationManager.removeUpdates(myListener);
			myLocationManager = null;
			hl_TimeOutnWaitHandler.removeCallbacks(DoAfterTimeOut);
		} catch (Exception e) {}
	}
	public String GetCurrentLocation(){	return str_CurrentLocation;	}
	public String GetCurrentCity(){	return str_CurrentCity;	}
	
	String str_CurrentCity;
	List<Address> myList;
	boolean bl_GPSEnabled, bl_NetworkEnabled;
	/**
	 * The timeout is posted after the try block, so it is armed even if a provider request failed.
	 */
	public void FindCurrentLocation(){
		str_CurrentLocation = null;
		try {
			 myLocationManager = (LocationManager) ct_AppContext.getSystemService(Context.LOCATION_SERVICE);

			 myListener = new MyLocationChangeListener();
			
			 bl_GPSEnabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		     bl_NetworkEnabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
		     // Network is preferred when both providers are on; i_LocationMethod tells the timeout
		     // which attempt was running.
		     if (bl_NetworkEnabled) {
		    	 i_LocationMethod = 0;
		    	 myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myListener);
		     } 
		     else if (bl_GPSEnabled){
		    	 i_LocationMethod = 1;
		    	 myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myListener); 
		     }		
		     else{
		    	 // The timeout below then tries again, as after a failed fix.
		    	 i_LocationMethod = 1;
		    	 Toast.makeText(ct_AppContext, "Please enable GPS or Network Location Provider in Settings", Toast.LENGTH_SHORT).show();
		     }	    
		} catch (Exception e) {}
		
	   	hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 20000);
	   	
	   	// A cached fix is saved immediately, but the request and the timeout stay active until a
	   	// fresh fix arrives.
	   	Location location = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	//Network
	   	if (location == null)
	   		location = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);	//GPS
	   
	   	if (location != null) 
		 	MakeUseOfLocation(location);						
	 }
	
	class MyLocationChangeListener implements LocationListener{
		
		
		@Override
		public void onLocationChanged(Location location) {	
			
			try {
				// Stops further updates so that only this first fix is saved; any exception here
				// is swallowed.
				myLocationManager.removeUpdates(myListener);				
			} catch (Exception e) {}

			hl_TimeOutnWaitHandler.removeCallbacks(DoAfterTimeOut); 
			
			MakeUseOfLocation(location);
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {} 
	}
	
	/**
	 * Both coordinates go out in one commit, so the two keys are written together.
	 */
	private void MakeUseOfLocation(Location location){
		double latitude=location.getLatitude();
		double longitude=location.getLongitude();
		
		String CurrentLatitude = Double.toString(latitude); 
        String CurrentLongitude = Double.toString(longitude);
		
		SharedPreferences prefs ;
        SharedPreferences.Editor edit;
		
		prefs = ct_AppContext.getSharedPreferences("CurioClock", Context.MODE_PRIVATE);  
        edit = prefs.edit();
        edit.putString("Latitude", CurrentLatitude);
		edit.putString("Longitude", CurrentLongitude);
		edit.commit();
	}
	
	Handler hl_TimeOutnWaitHandler = new Handler();	
	int i_LocationMethod = -1; //0 = Network, 1 = GPS or fallback provider, 2 = retry pending
	/**
	 * Trace with only the network provider on. The first attempt times out after 20 s. Case 0
	 * retries network and sets state 1. That timeout calls TryFindLocationAgain, which retries
	 * network and sets state 2. The next timeout sets state 1 and waits ten minutes, after which
	 * case 1 starts another try.
	 */
	private Runnable DoAfterTimeOut = new Runnable() {   	          
	        public void run() {
	        	// Stops the attempt that just timed out before any new request is made.
	        	myLocationManager.removeUpdates(myListener);
        	switch (i_LocationMethod){
        	case 0: { //Network Method Failed
        			 String provider = LocationManager.NETWORK_PROVIDER;
        			  
        			 if(myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
        				 provider = LocationManager.GPS_PROVIDER;
        			}
        			 
        		    myLocationManager.requestLocationUpdates(provider, 0, 0, myListener);
        	        	   
        	        i_LocationMethod = 1;
        	        hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 20000);
       			}
        		break;
        	case 1: { //GPS Method Failed 	
        			TryFindLocationAgain();
        		}
				break;
        	case 2:	{ 		
        			i_LocationMethod = 1;
        	        hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 10*60*1000);
        		}
        		break;
        	}
        }};
        	
	/**
	 * With no provider enabled it posts a ten-minute wait, and case 2 then adds another, so the
	 * next try comes about twenty minutes later.
	 */
	public void TryFindLocationAgain(){
    	if(myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myListener);
   	        hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 20000);	
    	} else if (myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myListener);
   	        hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 20000);	
    	} else {
   	        hl_TimeOutnWaitHandler.postDelayed(DoAfterTimeOut, 10*60*1000);	
    	}
		i_LocationMethod = 2;
    }
}
