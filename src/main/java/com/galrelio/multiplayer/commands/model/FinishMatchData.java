/*
 * Holds the outcome of a finished match as a serializable bean: a draw flag, a player id, per-team
 * scores and a winning team id. Each value is set and read on its own, and nothing checks one
 * against another.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

public class FinishMatchData implements Serializable {

	private static final long serialVersionUID = 5087112500399592195L;

	/**
	 * A Boolean rather than a boolean, so it can be null as well as true or false.
	 */
	private Boolean drawMatch;

    private String playerId;

    private List<ScoreTeam> scoreTeams;

    private Integer winningTeamId;

    public Boolean getDrawMatch() {
        return drawMatch;
    }

    public void setDrawMatch(Boolean drawMatch) {
        this.drawMatch = drawMatch;
    }

    public Integer getWinningTeamId() {
        return winningTeamId;
    }

    public void setWinningTeamId(Integer winningTeamId) {
        this.winningTeamId = winningTeamId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public List<ScoreTeam> getScoreTeams() {
        return scoreTeams;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getScoreTeams.
     */
    public void setScoreTeams(List<ScoreTeam> scoreTeams) {
        this.scoreTeams = scoreTeams;
    }
}
