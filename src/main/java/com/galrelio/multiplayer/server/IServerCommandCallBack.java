/*
 * Listener for in-game server events: connection loss, direct commands, and commands placed on
 * ServerManager's queue.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

public interface IServerCommandCallBack {

	void onConnectionLost(BaseEvent event);
	void onCommandReceived(BaseEvent event);
	void onCommandReceivedOnQueue(BaseEvent event);

}
