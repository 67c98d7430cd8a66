// Plain stand-in for SmartFoxServer 2X's ISFSObject: string values only, carried as JSON.
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
	String getUtfString(String key);

	void putUtfString(String key, String value);

	String toJson();
}
