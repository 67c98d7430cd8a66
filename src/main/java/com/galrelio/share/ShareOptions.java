/*
 * Mutable holder for one finished game's outcome, filled through setters and read by
 * ShareManager.createShareMessage to choose and fill a share message.
 */
package com.galrelio.share;

public class ShareOptions {

	/**
	 * Appears in toString; the share messages in ShareManager never read it.
	 */
	private String playerName;
	/**
	 * Partner names are used only by the four-player victory message.
	 */
	private String partnerName;
	private String rivalName;
	private String rivalPartnerName;
	private int playerPoints;
	private int rivalPoints;
	/**
	 * Only compared with 4: exactly 4 picks the four-player victory template, and any other value
	 * picks the two-player one.
	 */
	private int numPlayers;
	/**
	 * Passed as text into every share template.
	 */
	private String buracoType;
	private boolean playerWinner;
	/**
	 * Chooses between the single-player and multiplayer templates; playerWinner then picks victory
	 * or defeat.
	 */
	private boolean singlePlayer;
	
	public final String getPlayerName() {
		return playerName;
	}
	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public final String getPartnerName() {
		return partnerName;
	}
	public final void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}
	public final String getRivalName() {
		return rivalName;
	}
	public final void setRivalName(String rivalName) {
		this.rivalName = rivalName;
	}
	public final String getRivalPartnerName() {
		return rivalPartnerName;
	}
	public final void setRivalPartnerName(String rivalPartnerName) {
		this.rivalPartnerName = rivalPartnerName;
	}
	public final int getPlayerPoints() {
		return playerPoints;
	}
	public final void setPlayerPoints(int playerPoints) {
		this.playerPoints = playerPoints;
	}
	public final int getRivalPoints() {
		return rivalPoints;
	}
	public final void setRivalPoints(int rivalPoints) {
		this.rivalPoints = rivalPoints;
	}
	public final int getNumPlayers() {
		return numPlayers;
	}
	public final void setNumPlayers(int numPlayers) {
		this.numPlayers = numPlayers;
	}
	public final String getBuracoType() {
		return buracoType;
	}
	public final void setBuracoType(String buracoType) {
		this.buracoType = buracoType;
	}
	public final boolean isPlayerWinner() {
		return playerWinner;
	}
	public final void setPlayerWinner(boolean playerWinner) {
		this.playerWinner = playerWinner;
	}
	public final boolean isSinglePlayer() {
		return singlePlayer;
	}
	public final void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}
	@Override
	public String toString() {
		return "ShareOptions [playerName=" + playerName + ", partnerName="
				+ partnerName + ", rivalName=" + rivalName
				+ ", rivalPartnerName=" + rivalPartnerName + ", playerPoints="
				+ playerPoints + ", rivalPoints=" + rivalPoints
				+ ", numPlayers=" + numPlayers + ", buracoType=" + buracoType
				+ ", playerWinner=" + playerWinner + ", singlePlayer="
				+ singlePlayer + "]";
	}
}
