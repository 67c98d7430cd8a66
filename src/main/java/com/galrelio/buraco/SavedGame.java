/*
 * Holds a snapshot of one game in progress, turned into bytes and back with standard Java object
 * serialization. The snapshot covers per-round scores, the table's cards and melds as strings, pot
 * state and the rule options in force. serialize and deserialize report failure by returning null
 * rather than throwing.
 */
package com.galrelio.buraco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavedGame implements Serializable {
	/**
	 * Because the version number is fixed, bytes written with a different set of fields can still
	 * deserialize, provided the changes are compatible. Fields missing from the bytes then hold
	 * Java's zero, false or null defaults, because the field initializers below are not run during
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	// scores
	public int roundNum;
	public int[] pointsPlayerPerRound;
	public int[] pointsRivalPerRound;

	// table status
	public int aiType;
	public int turn;
	public String stock;
	public String discardPile;
	public String[] playersCards;
	public String potTop;
	public String potBottom;
	public boolean mustBuy = false;
	public int playerGotPot = -1;
	public int rivalGotPot = -1;
	public String[] playerMelds;
	public String[] rivalMelds;
	public boolean hasRoundFinished = false;
	public boolean rivalWentOut = false;
	public boolean playerWentOut = false;
	public int firstPlayer;
	public boolean doSaveStats = false;

	public int prefNumPlayers;
	public int prefDirection;
	public int prefTotalPoints;
	public boolean prefAllowJoker = true;
	public boolean prefAllowGroup = true;
	public boolean prefOpenDiscard = true;
	public boolean prefDiscardFirstAuto = true;
	public boolean pref2AWorth500 = true;
	public boolean prefAAWorth1000 = true;
	public boolean prefAllowAA = true;
	public int prefAceUsage = 0;
	public boolean prefAllowHalfCleanRuns = true;
	public int prefGoOutCond = 0;
	public int prefMinPointsToMeldLowScore = 0;
	public int prefMinPointsToMeldHighScore = 0;

	public byte[] serialize() {
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(this);
			out.close();
			// The bytes are taken only after close has flushed the object stream; an IOException
			// leaves data null, and null is returned.
			data = bos.toByteArray();
		} catch (IOException e) {
		}
		return data;
	}

	public static SavedGame deserialize(byte[] data) {
		ObjectInputStream in;
		SavedGame savedGame = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(data));
			// Malformed or truncated bytes raise IOException and an unknown class raises
			// ClassNotFoundException; both end with a null result.
			savedGame = (SavedGame) in.readObject();
			in.close();
		}
		catch (ClassNotFoundException | IOException e) {
			// data is malformed
			savedGame = null;
		}
		return savedGame;
	}
}
