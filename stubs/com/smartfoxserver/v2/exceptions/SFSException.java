// Plain stand-in for SmartFoxServer 2X's SFSException (client API).
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	public SFSException(String message) {
		super(message);
	}
}
