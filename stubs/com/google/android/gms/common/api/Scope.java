// Plain stand-in for Play services' Scope: an OAuth scope URI requested by a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
