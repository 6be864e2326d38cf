/*
 * Opens GaodeMapActivity for a location message when its view is clicked, passing latitude,
 * longitude and address as intent extras. The intent is built with the adapter's context but
 * started from the adapter's activity.
 */
package com.im.adapter;

import android.content.Intent;
import android.view.View;

import com.easemob.util.LatLng;
import com.im.activity.GaodeMapActivity;

class LocationClickListener implements View.OnClickListener {
    LatLng location;
    String address;
    final MessageAdapter owner;

    public LocationClickListener(MessageAdapter chatAdapter, LatLng location,
			String address) {
		this.owner = chatAdapter;
		this.location = location;
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.context,
				GaodeMapActivity.class);
		intent.putExtra("latitude", location.latitude);
		intent.putExtra("longitude", location.longitude);
		intent.putExtra("address", address);
		owner.activity.startActivity(intent);
	}
}
