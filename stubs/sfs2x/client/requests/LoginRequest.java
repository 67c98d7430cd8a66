// Plain stand-in for the SmartFox 2X client's LoginRequest: user, password, zone and parameters.
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest implements IRequest {
	private final JsonObject message = new JsonObject();

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		message.addProperty("t", "login");
		message.addProperty("user", userName);
		message.addProperty("password", password);
		message.addProperty("zone", zoneName);
		message.add("params", JsonParser.parseString(params == null ? "{}" : params.toJson()));
	}

	@Override
	public JsonObject getMessage() {
		return message;
	}
}
