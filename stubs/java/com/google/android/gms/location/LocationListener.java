// Stand-in for Google Play services location (not served): location updates callback.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
