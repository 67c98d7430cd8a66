/*
 * Keeps per-hand game statistics in one static GameStatsData tree, read from and written to
 * storage through GameStatsManager and updated when each hand ends. The tree has a two-player tab
 * and a four-player tab. Each tab holds easy, normal and hard groups, and each group holds seven
 * counters that start at zero. Every lookup uses the same localized resource strings that create
 * registers. endHand loads or rebuilds the data, picks the tab and group, updates high score,
 * running average, wins, losses, go-outs and their percentages, then saves. The static fields are
 * shared by all callers, so load replaces whatever gameStats held before.
 */
package com.galrelio.buraco;

import android.content.Context;

import com.galrelio.buraco.ai.AIManager;
import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import java.text.DecimalFormat;

public class Stats
{
	/**
	 * Shared by the whole app and replaced as a whole by create and load; a reference to an
	 * earlier instance held elsewhere no longer sees later updates.
	 */
	public static GameStatsData gameStats = new GameStatsData();
	/**
	 * "#.#" prints at most one decimal digit and drops a trailing zero, so 42.857 shows as 42.9
	 * and 50.0 as 50. The decimal separator follows the default locale.
	 */
	public static DecimalFormat format = new DecimalFormat ("#.#");


	/**
	 * The private constructor blocks instantiation; every member is static.
	 */
	private Stats()
	{

	}

	public static void create(Context context)
	{
		// Throws away the current tree, so any stats held in memory are lost, and lost in storage
		// too once save runs.
		gameStats = new GameStatsData();

		// For each tab, one createGroup per difficulty is followed by seven addValue calls set to
		// 0. endHand looks values up by these exact group, value and tab strings, so a new counter
		// must be added here under every group of both tabs.
		gameStats.createTab(   context.getResources().getString(R.string.stats_tab_hand_2p) );
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_tab_hand_2p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_tab_hand_2p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_tab_hand_2p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_2p));

		// The same seven counters for each difficulty go under the four-player tab, which endHand
		// uses for every player count other than 2.
		gameStats.createTab(   context.getResources().getString(R.string.stats_tab_hand_4p) );
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_tab_hand_4p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_easy), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_tab_hand_4p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_normal), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.createGroup( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_tab_hand_4p) );
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_num), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_won), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_lost), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p)); 
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_highscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_avgscore), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_player_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue( context.getResources().getString(R.string.stats_group_hard), context.getResources().getString(R.string.stats_hand_rival_go_out), (float)0, context.getResources().getString(R.string.stats_tab_hand_4p));
	}

	public static void save(Context context)
	{
		// Writes the whole shared tree; if neither load nor create has run, this stores the empty
		// tree made by the field initializer.
		GameStatsManager.save(context, gameStats);
	}

	public static void load(Context context)
	{
		// Both missing data and a load that returns null lead to a fresh zeroed tree that is saved
		// at once, so gameStats is not left null on either path.
		if ( GameStatsManager.hasData(context) )
		{
			// The loaded tree keeps the layout it was saved with; create is not run over it.
			gameStats = (GameStatsData)GameStatsManager.load(context);
			if ( gameStats == null ) { create(context); save(context); }
		}
		else { create(context); save(context); }
	}

	public static void endHand(Context context, boolean mPlayerTeamHasWon, int mNumPlayers, int mDifficult, boolean mPlayerTeamGoneOut, boolean mRivalTeamGoneOut, int mPlayerScore)
	{
		int num;
		String tab ;
		String group; 
		// avgScore first holds the old average, then the old total of scores, then the new
		// average.
		float avgScore;

		try {
			// Reloading from storage first makes the update build on the saved figures rather than
			// on whatever gameStats held in memory.
			Stats.load(context);

			// Only a count of exactly 2 picks the two-player tab; 3, 4 or any other count is filed
			// under four players.
			if ( mNumPlayers == 2 )	{ tab = context.getResources().getString(R.string.stats_tab_hand_2p); }
			else 					{ tab = context.getResources().getString(R.string.stats_tab_hand_4p); }

			// Any difficulty other than the easy or hard AI type, including unknown values, counts
			// as normal. After this choice, the high score changes only when a score is strictly
			// higher; it starts at 0, so a hand scored at 0 or below never sets it.
			if      ( mDifficult == AIManager.TYPE_EASY ) { group = context.getResources().getString(R.string.stats_group_easy); }
			else if ( mDifficult == AIManager.TYPE_HARD ) { group = context.getResources().getString(R.string.stats_group_hard); }
			else 						{ group = context.getResources().getString(R.string.stats_group_normal); }

			// update high score to current if it's higher than previous stat record			
			if ( mPlayerScore > Stats.gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_highscore), tab).getValue() )
			{ Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_highscore), tab).update(mPlayerScore); }

			// update avg points
			avgScore = Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_avgscore), tab).getValue();
			// Turns the stored average back into a total by multiplying it by the hand count read
			// before the increment; multiplying after the increment would overstate the total.
			avgScore = avgScore * Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue();

			// The hand count rises by exactly one per endHand call, and the average and every
			// percentage below divide by this new count.
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).increment(); 
			// The new average is (old total + this score) / new count. For example, an average of
			// 100 over 2 hands plus a score of 160 gives (200 + 160) / 3 = 120. The count is at
			// least 1 here, so this never divides by zero.
			avgScore = ( ( (float)mPlayerScore + avgScore	) / 
					(float)Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue() );
			// The float result overwrites the stored average.
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_avgscore), tab).update(avgScore); 

			// update won, lost, go out
			if ( mPlayerTeamHasWon ) { Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_won), tab).increment(); }
			else                     { Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_lost), tab).increment(); }                               

			// Going out by the player's team wins over the rival flag: if both are true, only the
			// player counter grows, and if neither is true, no go-out counter changes.
			if ( mPlayerTeamGoneOut ) { Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).increment(); }
			else if ( mRivalTeamGoneOut ) { Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).increment(); }


			// update percentage
			num = (int)Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_won), tab).getValue();
			// The counter keeps its whole-number value and gains a suffix showing its share of all
			// hands. num*100 is an int, but the hand count is read as a float, so the division is
			// done in floating point. For example, 3 wins in 7 hands gives 300 / 7 = 42.857, shown
			// as " (42.9%)".
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_won), tab).update(num, " (" + String.valueOf(format.format(( num*100 / Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue()))) + "%)"); 

			num = (int)Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_lost), tab).getValue();
			// All four percentages are recomputed on every hand, even for counters that did not
			// change, because the hand count they divide by has grown.
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_lost), tab).update(num, " (" + String.valueOf(format.format(( num*100 / Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue()))) + "%)"); 

			num = (int)Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).getValue();
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).update(num, " (" + String.valueOf(format.format(( num*100 / Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue()))) + "%)"); 

			num = (int)Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).getValue();
			// Player and rival go-out shares need not add up to 100%, because hands where neither
			// team went out count toward neither.
			Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).update(num, " (" + String.valueOf(format.format(( num*100 / Stats.gameStats.getValue( group, context.getResources().getString(R.string.stats_hand_num), tab).getValue()))) + "%)"); 


			// The save happens only if every step above succeeds; an exception skips straight to
			// the catch, and the in-memory changes are not written.
			GameStatsManager.save(context, Stats.gameStats);
		} catch (Exception e) {
			// Any exception ends here with a printed stack trace, and endHand returns normally
			// either way, so the caller gets no signal about it.
			e.printStackTrace();
		}

	} 
}
