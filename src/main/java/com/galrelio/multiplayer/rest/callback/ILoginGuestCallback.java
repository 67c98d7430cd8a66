/*
 * Callback pair for a guest login result: the LoginGuestResponse, or an error message.
 */
package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginGuestResponse;

public interface ILoginGuestCallback {

	void onResponseReceived(LoginGuestResponse loginGuestResponse);
	
	void onError(String errorMessage);
}
