// Stand-in for the AMap location SDK's location client (com.amap.api.location.LocationManagerProxy,
// its pre-2.0 API): hands on to Android's LocationManager. "lbs" asks the network provider, GPS
// is added when enabled; the last known fix is reported at once, then each update, with a street
// address from Android's Geocoder (the coordinates when it has none). With no usable provider or
// no permission the listener gets a location whose error code is not 0.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> wanted = new ArrayList<String>();
        // "lbs" is the SDK's own network positioning; this stub maps it onto Android's network
        // provider and passes any other name through unchanged.
        wanted.add("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
        if (gpsEnable && !wanted.contains(LocationManager.GPS_PROVIDER)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        List<String> usable = new ArrayList<String>();
        for (String name : wanted) {
            if (manager != null && manager.getAllProviders().contains(name) && manager.isProviderEnabled(name)) {
                usable.add(name);
            }
        }
        if (usable.isEmpty()) {
            reportError(listener, provider, AMapLocException.ERROR_CODE_NO_PROVIDER, "no location provider enabled");
            return;
        }
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (requests.get(listener) == this) {
                    listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location best = null;
        try {
            for (String name : usable) {
                manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(name);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            manager.removeUpdates(forward);
            reportError(listener, provider, AMapLocException.ERROR_CODE_NO_PERMISSION, e.getMessage());
            return;
        }
        requests.put(listener, forward);
        if (best != null) {
            final Location last = best;
            final LocationListener request = forward;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.onLocationChanged(last);
                }
            });
        }
    }

    private void reportError(final AMapLocationListener listener, final String provider, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new AMapLocation(provider, code, message));
            }
        });
    }

    private String addressOf(Location location) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(address.getAddressLine(i));
                    }
                    if (text.length() > 0) {
                        return text.toString();
                    }
                }
            } catch (Exception e) {
                // no address service: fall back to the coordinates
            }
        }
        return String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = requests.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : requests.values()) {
            manager.removeUpdates(forward);
        }
        requests.clear();
    }
}
