package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.Score;
import java.io.Serializable;

/**
 * The score of one team at the end of a match.
 */
public class ScoreTeam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer teamId;
    private Score score;

    public Integer getTeamId() {
        return teamId;
    }

    public Score getScore() {
        return score;
    }
}
