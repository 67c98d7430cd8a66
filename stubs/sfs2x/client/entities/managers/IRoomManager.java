// Plain stand-in for the SmartFox 2X client's IRoomManager: the rooms this user has joined.
package sfs2x.client.entities.managers;

import sfs2x.client.entities.Room;

public interface IRoomManager {
	Room getRoomByName(String name);
}
