/* Stand-in for Google Play services' connection result (reported to OnConnectionFailedListener). */
package com.google.android.gms.common;

public class ConnectionResult {
}
