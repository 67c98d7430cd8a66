// Plain stand-in for the SmartFox 2X client's ExtensionRequest: a command to the server extension, in a room or the zone.
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
	private final JsonObject message = new JsonObject();

	public ExtensionRequest(String extCmd, ISFSObject params, Room room) {
		message.addProperty("t", "ext");
		message.addProperty("cmd", extCmd);
		message.add("params", JsonParser.parseString(params == null ? "{}" : params.toJson()));
		if (room != null) {
			message.addProperty("room", room.getId());
		}
	}

	@Override
	public JsonObject getMessage() {
		return message;
	}
}
