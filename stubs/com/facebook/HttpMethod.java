// Plain stand-in for the Facebook SDK's HttpMethod: the Graph request verb.
package com.facebook;

public enum HttpMethod {
	GET
}
