/*
 * A player's public profile: an id, a username, an avatar, and the name of an outside platform
 * with the user's id on it. Only the username and avatar have setters, and the id and platform
 * fields are read-only here.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Public profile of a player.
 */
public class ProfileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String avatar;
    private String platformName;
    private String platformUserId;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }
}
