/*
 * Keeps a player's id, a VIP flag, two daily match counters and four Until values for chat and
 * play blocks as a serializable bean. The constructor sets the counters and Until values to zero,
 * so a new instance reads 0 from them rather than null, while id stays null and vip stays false.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayerData implements Serializable {

    private static final long serialVersionUID = 5532989705430946447L;

    /**
     * Java deserialization does not run this constructor for a Serializable class, so a
     * deserialized instance takes every value from the stream, not these zeros.
     */
    public PlayerData() {
        matchesPlayedToday = 0;
        freeMatchesToday = 0;
        blockedToChatUntil = 0;
        blockedToPlayUntil = 0;
        blockedToPlayGameAbandonedUntil = 0;
        blockedToPlayRankedMatchUntil = 0;
    }

    private String id;

    /**
     * A primitive boolean, so it defaults to false and can never be null.
     */
    private boolean vip;

    private Integer matchesPlayedToday;

    private Integer freeMatchesToday;

    private Integer blockedToChatUntil;

    private Integer blockedToPlayUntil;

    private Integer blockedToPlayGameAbandonedUntil;

    private Integer blockedToPlayRankedMatchUntil;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Takes a Boolean but stores a boolean, so passing null throws a NullPointerException on
     * unboxing.
     */
    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public Integer getMatchesPlayedToday() {
        return matchesPlayedToday;
    }

    public void setMatchesPlayedToday(Integer matchesPlayedToday) {
        this.matchesPlayedToday = matchesPlayedToday;
    }

    public Integer getFreeMatchesToday() {
        return freeMatchesToday;
    }

    public void setFreeMatchesToday(Integer freeMatchesToday) {
        this.freeMatchesToday = freeMatchesToday;
    }

    /**
     * These block accessors are final; their Integer setters accept null, which then replaces the
     * constructor's zero.
     */
    public final Integer getBlockedToChatUntil() {
        return blockedToChatUntil;
    }

    public final void setBlockedToChatUntil(final Integer blockedToChatUntil) {
        this.blockedToChatUntil = blockedToChatUntil;
    }

    public final Integer getBlockedToPlayUntil() {
        return blockedToPlayUntil;
    }

    public final void setBlockedToPlayUntil(final Integer blockedToPlayUntil) {
        this.blockedToPlayUntil = blockedToPlayUntil;
    }

    public final Integer getBlockedToPlayGameAbandonedUntil() {
        return blockedToPlayGameAbandonedUntil;
    }

    public final void setBlockedToPlayGameAbandonedUntil(final Integer blockedToPlayGameAbandonedUntil) {
        this.blockedToPlayGameAbandonedUntil = blockedToPlayGameAbandonedUntil;
    }

    public final Integer getBlockedToPlayRankedMatchUntil() {
        return blockedToPlayRankedMatchUntil;
    }

    public final void setBlockedToPlayRankedMatchUntil(final Integer blockedToPlayRankedMatchUntil) {
        this.blockedToPlayRankedMatchUntil = blockedToPlayRankedMatchUntil;
    }

}
