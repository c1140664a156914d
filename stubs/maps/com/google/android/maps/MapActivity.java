/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which is a device library that
 * no registry serves: only the classes and members the branch map screen calls. MapActivity is an
 * Activity that asks its subclass whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
