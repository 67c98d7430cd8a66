// Plain stand-in for the Facebook SDK's FacebookException: an SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException {
}
