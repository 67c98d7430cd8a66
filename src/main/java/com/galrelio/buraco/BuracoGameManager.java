/*
 * Stores the current game mode and rule variant in static fields, and turns a variant into four
 * stored rule preferences. setRules writes the preferences through PreferenceRules and then
 * records the variant. An unknown value leaves both the preferences and buracoType unchanged.
 */
package com.galrelio.buraco;

import android.content.Context;

public class BuracoGameManager {

	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLAYER = 2;
	public static final int BURACO_OPEN = 1;
	public static final int BURACO_CLOSED = 2;
	public static final int BURACO_STBL = 3;

	/**
	 * These defaults hold until something assigns new values. setRules changes only buracoType.
	 */
	public static int gameMode = MODE_SINGLE;
	public static int buracoType = BURACO_OPEN;

	public static void setRules(Context context, int pRules) {
		// The guard lets only the three known variants through, so the switch's default branch is
		// never reached and buracoType always stays one of them.
		if ((pRules == BURACO_OPEN) || (pRules == BURACO_CLOSED)
				|| (pRules == BURACO_STBL)) {
			switch (pRules) {
			// Jokers are allowed in every variant. For example, setRules(context, 2) stores
			// allowGroup true, discardOpen false and goOutClean false, then sets buracoType to 2.
			case BURACO_OPEN:
				PreferenceRules.setAllowJoker(context, true);
				PreferenceRules.setAllowGroup(context, false);
				PreferenceRules.setDiscardOpen(context, true);
				PreferenceRules.setGoOutClean(context, true);
				break;
			case BURACO_CLOSED:
				PreferenceRules.setAllowJoker(context, true);
				PreferenceRules.setAllowGroup(context, true);
				PreferenceRules.setDiscardOpen(context, false);
				PreferenceRules.setGoOutClean(context, false);
				break;
			case BURACO_STBL:
				PreferenceRules.setAllowJoker(context, true);
				PreferenceRules.setAllowGroup(context, false);
				PreferenceRules.setDiscardOpen(context, false);
				PreferenceRules.setGoOutClean(context, true);
				break;
			default:
				break;
			}
			buracoType = pRules;
		}
	}
}
