// Stand-in for Play services' GooglePlayServicesUtil: the services always report available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		// Play services checks the device instead of returning a fixed SUCCESS.
		return ConnectionResult.SUCCESS;
	}
}
