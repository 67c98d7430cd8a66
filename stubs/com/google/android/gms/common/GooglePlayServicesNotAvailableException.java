// Plain stand-in for Play services' GooglePlayServicesNotAvailableException: the checked exception callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
