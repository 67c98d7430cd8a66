// Plain stand-in for the SmartFox 2X client's IRequest: the message a request puts on the wire.
package sfs2x.client.requests;

import com.google.gson.JsonObject;

public interface IRequest {
	JsonObject getMessage();
}
