// Plain stand-in for the SmartFox 2X client's Room: a room the server has joined this user to.
package sfs2x.client.entities;

public class Room {
	private final int id;

	public Room(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
