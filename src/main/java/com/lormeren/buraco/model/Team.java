/*
 * Groups a team's id, score, pot flag and its melds keyed by Integer; the constructor starts with
 * an empty meld map and a zeroed Score.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Team implements Serializable {

    private static final long serialVersionUID = -2134124610857659020L;

    /**
     * Nothing in this class assigns it; getId unboxes it to int, so calling getId while it is null
     * throws NullPointerException.
     */
    private Integer id;
    private Score score;
    private boolean pot;
    private Map<Integer, Meld> melds;

    public Team() {
        this.melds = new HashMap<Integer, Meld>();
        this.score = new Score();
    }

    public final Score getScore() {
        return this.score;
    }

    public final void setScore(Score score) {
        this.score = score;
    }

    public final boolean isPot() {
        return this.pot;
    }

    public final void setPot(boolean pot) {
        this.pot = pot;
    }

    public static final long getSerialversionuid() {
        return Team.serialVersionUID;
    }

    public final int getId() {
        return this.id;
    }

    public Map<Integer, Meld> getMelds() {
        // Returns the live map, so callers add or replace melds directly in the team.
        return melds;
    }

    public void setMelds(Map<Integer, Meld> melds) {
        this.melds = melds;
    }

    @Override
    public String toString() {
        return "Team [id=" + this.id + ", score=" + this.score + ", pot=" + this.pot + ", melds=" + this.melds
                + "]";
    }

}
