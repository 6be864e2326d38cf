/*
 * Shows an AMap 2D map in one of two modes: picking the device's current location to send, or
 * displaying a location passed in the launching intent. With no latitude extra it starts location
 * updates and shows a spinner; the first valid fix sets lastLocation, draws a marker and reveals
 * the send button. With a latitude it sets hasTargetLocation, and the target is drawn once the map
 * finishes loading. sendLocation returns the fix's coordinates and address as the activity result.
 * The static instance and mapView point at the latest activity and are cleared on destroy only
 * when that activity is still the current one.
 */
package com.im.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.valvidor.tangguoyun.R;

public class GaodeMapActivity extends ChatBaseActivity implements AMapLocationListener {
/**
 * Static and shared by every instance; onDestroy clears it only when the destroyed activity is
 * still the one held in instance.
 */
static MapView mapView = null;
public static GaodeMapActivity instance = null;
  
	private AMap map;
	private LocationManagerProxy locationManager;
	private AMapLocation lastLocation;
    ProgressDialog progressDialog;
    /**
     * True when the launching intent supplied a latitude; the activity then only displays that
     * point and never starts location updates.
     */
    boolean hasTargetLocation;
    Button sendButton = null;
    EditText searchInput = null;
    int pendingState = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         instance = this;
        setContentView(R.layout.activity_gaodemap);
        
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.onCreate(savedInstanceState);
        initMap();
        sendButton = (Button)findViewById(R.id.btn_location_send);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        
        // A latitude of exactly 0, which is also the default for a missing extra, selects picking
        // mode: start locating and show the spinner.
        if(latitude == 0){
            startLocation();
            showLocatingDialog();
        }else{
            hasTargetLocation = true;
        }
    }
    
    private void initMap() {
        // Set up once per activity; the target marker is drawn from the load callback, so it waits
        // until the map has loaded.
        if (map == null) {
            map = mapView.getMap();
            map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
				
				@Override
				public void onMapLoaded() {
					if(hasTargetLocation) {
						double longitude = getIntent().getDoubleExtra("longitude", 0);
	                    double latitude = getIntent().getDoubleExtra("latitude", 0);
	                    String address = getIntent().getStringExtra("address");
	                    showTargetLocation(latitude, longitude, address);
					}
					
				}
			});
        }
      
    }
    
 
    private void startLocation() {
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.setGpsEnable(true);
		// Requests updates every 60 s with a minimum distance of 15. onPause stops them and
		// onResume restarts them while no fix has arrived yet.
		locationManager.requestLocationData("lbs",
				60 * 1000, 15, this);
	}

	/**
	 * Only AMapLocation callbacks carry the fixes used here; these platform listener callbacks do
	 * nothing.
	 */
	public void onLocationChanged(Location arg0) {
    }

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onLocationChanged(AMapLocation amapLocation) {
	    // Error code 0 marks a valid fix. The first one stores lastLocation, reveals the send
	    // button and closes the spinner; later fixes move the marker and camera again.
	    if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            lastLocation = amapLocation;
			Log.d("map", "On location change received:" + amapLocation);
			Log.d("map", "addr:" + amapLocation.getAddress());
			sendButton.setEnabled(true);
			sendButton.setVisibility(View.VISIBLE);
			if(progressDialog != null){
			    progressDialog.dismiss();
			}
			LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			// Clearing first keeps a single marker on the map, at the newest fix.
			map.clear();
			map.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_marker)));
			// Zoom 18, tilt 30, bearing 0, the same view showTargetLocation uses.
			CameraPosition cameraPosition = new CameraPosition(latlng,18,30,0);

	        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
	        animateCamera(update,null);
		} else if (amapLocation != null) {
			Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}
	}
	
	final void showTargetLocation(double lat, double lng, String addr){
        // Viewing a received location offers nothing to send, so the button is hidden.
        sendButton.setVisibility(View.GONE);
        LatLng latlng = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_marker)));
        CameraPosition cameraPosition = new CameraPosition(latlng,18,30,0);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        animateCamera(update,null);
	}
    
    private void showLocatingDialog(){
        String st3 = getResources().getString(R.string.Making_sure_your_location);
        progressDialog = new ProgressDialog(this);
        // Only the back key can cancel; the cancel listener then closes the activity, since
        // picking cannot go on without a fix.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(st3);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Log.d("map", "cancel retrieve location");
                finish();
            }
        });
        progressDialog.show();
    }
    
    public void stopLocation () {
        // The null check covers the case where updates never started, as in view mode; the field
        // is then nulled so onResume can tell updates are off.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;

    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopLocation();
       }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (!hasTargetLocation && lastLocation == null && locationManager == null) {
            startLocation();
        }
       }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Guarded so that destroying an older instance does not clear the static references of a
        // newer one.
        if (instance == this) {
            instance = null;
            mapView = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must receive the host's lifecycle calls; this forward and those in onCreate,
        // onResume, onPause and onDestroy keep it in step.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Layout click handler that closes the screen without setting a result.
     */
    public void back(View view) {
         finish();
    }
    
    /**
     * Click handler for the send button, which is shown and enabled only after a fix has set
     * lastLocation. Returns the fix through the launching intent with RESULT_OK.
     */
    public void sendLocation(View view) {
        Intent intent = getIntent();
        intent.putExtra("latitude", lastLocation.getLatitude());
        intent.putExtra("longitude", lastLocation.getLongitude());
        intent.putExtra("address", lastLocation.getAddress());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    
    /**
     * Every camera move animates over 1000 ms.
     */
    private void animateCamera(CameraUpdate update,AMap.CancelableCallback callback){
    	map.animateCamera(update, 1000, callback);
    }
}
