/*
 * Holds one player's game identity: id, username, avatar, a bot flag and a bot name, with
 * chainable setters and a toString listing all five.
 */
package com.galrelio.buraco;

public class GamePlayerProfile {

	/**
	 * Fields start as empty strings and false, so an unset profile holds no null unless a caller
	 * passes one in.
	 */
	private String id = "";
	private String username = "";
	private String avatar = "";
	private boolean bot = false;
    private String botName = "";

	public GamePlayerProfile() {
	}

	/**
	 * botName is not taken here and stays empty until setBotName.
	 */
	public GamePlayerProfile(String id, String username, String avatar,
			boolean isBot) {
		this.id = id;
		this.username = username;
		this.avatar = avatar;
		this.bot = isBot;
	}

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

	public String getId() {
		return id;
	}

	/**
	 * Every setter except setBotName returns this, so calls can be chained.
	 */
	public GamePlayerProfile setId(String id) {
		this.id = id;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public GamePlayerProfile setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getAvatar() {
		return avatar;
	}

	public GamePlayerProfile setAvatar(String avatar) {
		this.avatar = avatar;
		return this;
	}

	public boolean isBot() {
		return bot;
	}

	public GamePlayerProfile setBot(boolean bot) {
		this.bot = bot;
		return this;
	}

	@Override
	public String toString() {
		return "GamePlayerProfile [id=" + id + ", username=" + username
				+ ", avatar=" + avatar + ", bot=" + bot + ", botName="+ botName +"]";
	}

}
