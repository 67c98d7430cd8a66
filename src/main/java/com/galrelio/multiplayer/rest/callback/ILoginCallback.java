/*
 * Callback pair for a login result: the LoginResponse, or an error message.
 */
package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginResponse;

public interface ILoginCallback {

	void onResponseReceived(LoginResponse loginResponse);
	
	void onError(String errorMessage);
}
