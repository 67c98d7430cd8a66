/*
 * Aggregates a whole match: players with their teams, the stock, discard pile, pots, current turn,
 * variant and end-of-game flags, and GameStateJson serializes it as one object. Player lookups
 * scan the players list, and team lists are derived from the players' Team references rather than
 * stored. The players list starts null, so setPlayers or deserialization must supply it before any
 * lookup or addPlayer call.
 */
package com.lormeren.buraco.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameState implements Serializable, Cloneable {

    public static final int FIRST_TEAM = 0;
    public static final int SECOND_TEAM = 1;

    private static final long serialVersionUID = 1898228123476658741L;

    private String id;
    private DiscardPile discardPile;
    private Turn turn;
    private Stock stock;
    private Boolean gameFinished = false;
    private Boolean gotPot = false;
    private Boolean potToStock = false;

    private List<BuracoPlayer> players;
    private List<Pot> pots = new ArrayList<Pot>();

    // counts the increasing number of melds
    private Integer meldIdCounter = 0;

    private BuracoType buracoType;

    private Integer winningTeamId;

    /**
     * Leaves id, players, stock, discard pile, turn, variant and winner unset; only the flags, the
     * pots list and the meld counter start with values.
     */
    protected GameState() {
    }

    public final boolean isGameFinished() {
        return gameFinished;
    }

    public final void setGameFinished(boolean gameFinished) {
        this.gameFinished = gameFinished;
    }

    public final boolean isGotPot() {
        return this.gotPot;
    }

    public final void setGotPot(boolean gotPot) {
        this.gotPot = gotPot;
    }

    public final boolean isPotToStock() {
        return this.potToStock;
    }

    public final void setPotToStock(boolean potToStock) {
        this.potToStock = potToStock;
    }

    public final List<Pot> getPots() {
        return this.pots;
    }

    public final void setPots(List<Pot> pots) {
        this.pots = pots;
    }

    public final Stock getStock() {
        return this.stock;
    }

    public final void setStock(Stock stock) {
        this.stock = stock;
    }

    public final Turn getTurn() {
        return this.turn;
    }

    public final void setTurn(Turn turn) {
        this.turn = turn;
    }

    /**
     * Finds the caller's team id, then keeps the Team of the last player whose team id differs;
     * the comparison is numeric because getId returns int. With teams 0,1,0,1 and a caller on team
     * 0, the result is team 1 from the fourth player. Returns null if every player shares one
     * team; an unknown playerId throws NullPointerException.
     */
    public final Team getOpponentTeam(String playerId) {
        Team opponentTeam = null;

        BuracoPlayer currentPlayer = getOnePlayer(playerId);
        Integer currentPlayerTeamId = currentPlayer.getTeam().getId();

        for (BuracoPlayer player : this.players) {
            if (player.getTeam().getId() != currentPlayerTeamId) {
                opponentTeam = player.getTeam();
            }
        }

        return opponentTeam;
    }

    /**
     * Keeps the last player at the given seat; if none matches, player stays null and getId throws
     * NullPointerException.
     */
    public final String getPlayerIdTablePos(int tablePos) {
        BuracoPlayer player = null;

        for (BuracoPlayer p : this.players) {
            if (p.getTablePos() == tablePos) {
                player = p;
            }
        }

        return player.getId();
    }

    /**
     * Stops at the first id match and returns null when no player has that id.
     */
    public final BuracoPlayer getOnePlayer(String playerId) {
        BuracoPlayer player = null;

        for (BuracoPlayer p : this.players) {
            if (p.getId().equals(playerId)) {
                player = p;
                break;
            }
        }

        return player;
    }

    public final void addPlayer(BuracoPlayer player) {
        this.players.add(player);
    }

    public final DiscardPile getDiscardPile() {
        return this.discardPile;
    }

    public final void setDiscardPile(DiscardPile discardPile) {
        this.discardPile = discardPile;
    }

    public final List<BuracoPlayer> getPlayers() {
        return this.players;
    }

    public final void setPlayers(List<BuracoPlayer> players) {
        this.players = players;
    }

    /**
     * Builds a new list on each call, in players-list order, so edits to it do not touch players.
     */
    public final List<BuracoPlayer> getTeamPlayers(int teamId) {
        List<BuracoPlayer> teamPlayers = new ArrayList<BuracoPlayer>();

        for (BuracoPlayer player : this.players) {
            if (player.getTeam().getId() == teamId) {
                teamPlayers.add(player);
            }
        }

        return teamPlayers;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getNumberOfPlayer() {
        return this.players.size();
    }

    /**
     * True when at least one pot remains in the pots list; the separate gotPot flag is not
     * consulted.
     */
    public final boolean hasPot() {
        return !this.pots.isEmpty();
    }

    public final int getMeldIdCounter() {
        return this.meldIdCounter;
    }

    public final void addToMeldIdCounter() {
        this.meldIdCounter++;
    }

    /**
     * Deduplicates with contains, which uses Team.equals; Team does not override it, so two
     * players count as one team only when they hold the same Team object. Order is first
     * appearance in players.
     */
    public final List<Team> getTeams() {
        List<Team> teams = new ArrayList<Team>();
        for (BuracoPlayer player : players) {
            Team team = player.getTeam();
            if (!teams.contains(team)) {
                teams.add(team);
            }
        }
        return teams;
    }

    public final BuracoType getBuracoType() {
        return buracoType;
    }

    public final void setBuracoType(BuracoType buracoType) {
        this.buracoType = buracoType;
    }

    public final int getNumberOfPots() {
        return this.pots.size();
    }

    public Integer getWinningTeamId() {
        return winningTeamId;
    }

    public void setWinningTeamId(Integer winningTeamId) {
        this.winningTeamId = winningTeamId;
    }

    @Override
    public String toString() {
        return "GameState [id=" + this.id + ", discardPile=" + this.discardPile + ", turn=" + this.turn + ", stock="
                + this.stock + ", gameFinished=" + this.gameFinished + ", gotPot=" + this.gotPot + ", potToStock="
                + this.potToStock + ", players=" + this.players + ", pots=" + this.pots + ", meldIdCounter="
                + this.meldIdCounter + ", buracoType=" + this.buracoType + ", winningTeamId=" + this.winningTeamId
                + "]";

    }

}
