// Plain stand-in for Play services' GooglePlayServicesRepairableException: the checked exception callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
