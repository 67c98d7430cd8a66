/*
 * Listener for connection-phase events: connect failure, login success or error, connection loss,
 * and commands not routed to the queue.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

public interface IServerConnectionCallBack {

	void onConnectionFailed(BaseEvent event);
	void onLoginError(BaseEvent event);
	void onConnectionLost(BaseEvent event);
	void onLogin(BaseEvent event);
	void onCommandReceived(BaseEvent event);

}
