/*
 * Builds the end-of-round score table from the end_round layout: a player column and a rival
 * column of point rows, up to four avatars and vote icons, and Play Again, Share and Lobby
 * buttons. The caller fills each row through the paired set methods, and setRoundTotal then
 * highlights the column with more points after setDefaultColors puts back the styling captured at
 * construction. Call setNumPlayers before setAvatar, updateVote and showVotations. In a
 * four-player game those methods swap seats 1 and 2 and show all four avatars and votes. Button
 * clicks go to the host Buraco activity, while show and hide report to an optional IEndRoundView
 * listener.
 */
package com.galrelio.buraco;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrelio.avatar.AvatarManager;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class EndRoundView extends FrameLayout {

	/**
	 * Optional callbacks fired by show and hide after the visibility change; nothing is called
	 * while none is set.
	 */
	public interface IEndRoundView {
		void onOpenViewListener();
		void onCloseViewListener();
	}

	/**
	 * Host activity; the click handlers cast it to Buraco on every click, so a different activity
	 * class fails only when a button is pressed.
	 */
	private Activity buraco;
	private IEndRoundView iEndRoundView;
	/**
	 * Zero until setNumPlayers is called; only the value 4 selects the four-player layout and seat
	 * mapping, and any other value acts as two players.
	 */
	private int numPlayers;
	private ProgressBar progressBar;
	/**
	 * Once hidePlayAgainButton sets this, nothing here clears it, so enableAllButtons and
	 * disablePlayAgainButton leave Play Again alone from then on.
	 */
	private boolean hidePlayAgain;

	private TextView winner;
	private TextView player;
	private TextView rival;
	private SmartImageView playerAvatar1;
	private SmartImageView playerAvatar2;
	private SmartImageView playerAvatar3;
	private SmartImageView playerAvatar4;

	private TextView playerDirty;
	private TextView rivalDirty;
	private TextView playerClean;
	private TextView rivalClean;
	private TextView playerAtoK;
	private TextView rivalAtoK;
	private TextView playerAtoA;
	private TextView rivalAtoA;
	private TextView playerMelded;
	private TextView rivalMelded;
	private TextView playerGoingOut;
	private TextView rivalGoingOut;
	private TextView playerHands;
	private TextView rivalHands;
	private TextView playerPot;
	private TextView rivalPot;
	private TextView playerTotal;
	private TextView rivalTotal;

	private ImageButton btnPlayAgain;
	private ImageButton btnShare;
	private ImageButton btnLobby;

	private TableRow avatarRow;

	private ImageView playerVote1;
	private ImageView playerVote2;
	private ImageView playerVote3;
	private ImageView playerVote4;

	private TextView notAllPlayersText;

	/**
	 * Vote icons by slot: player_vote1, player_vote2, rival_vote1, rival_vote2; updateVote indexes
	 * into this list.
	 */
	private ArrayList<ImageView> playersVotations;
	/**
	 * Avatars in slot order player1, player2, rival1, rival2, read by setAvatar after its seat
	 * remapping.
	 */
	private ArrayList<SmartImageView> playersAvatars;
	private TextView[] highlightCells;
	/**
	 * Parallel to highlightCells: entry i holds cell i's layout background state (null when it had
	 * none) and its layout text colours.
	 */
	private ArrayList<Drawable.ConstantState> defaultBackgrounds;
	private ArrayList<ColorStateList> defaultTextColors;

	public EndRoundView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.end_round, this, true);
		// The cast throws ClassCastException here if the context is not an Activity.
		buraco = (Activity) context;

		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		// Hidden until disableAllButtons shows it in place of the buttons.
		progressBar.setVisibility(View.GONE);

		winner = (TextView) findViewById(R.id.winner);
		player = (TextView) findViewById(R.id.player);
		rival = (TextView) findViewById(R.id.rival);
		playerAvatar1 = (SmartImageView) findViewById(R.id.player1);
		playerAvatar2 = (SmartImageView) findViewById(R.id.player2);
		playerAvatar3 = (SmartImageView) findViewById(R.id.rival1);
		playerAvatar4 = (SmartImageView) findViewById(R.id.rival2);

		playerDirty = (TextView) findViewById(R.id.player_dirty);
		rivalDirty = (TextView) findViewById(R.id.rival_dirty);
		playerClean = (TextView) findViewById(R.id.player_clean);
		rivalClean = (TextView) findViewById(R.id.rival_clean);
		playerAtoK = (TextView) findViewById(R.id.player_AtoK);
		rivalAtoK = (TextView) findViewById(R.id.rival_AtoK);
		playerAtoA = (TextView) findViewById(R.id.player_AtoA);
		rivalAtoA = (TextView) findViewById(R.id.rival_AtoA);
		playerMelded = (TextView) findViewById(R.id.player_melded);
		rivalMelded = (TextView) findViewById(R.id.rival_melded);
		playerGoingOut = (TextView) findViewById(R.id.player_goingOut);
		rivalGoingOut = (TextView) findViewById(R.id.rival_goingOut);
		playerHands = (TextView) findViewById(R.id.player_hands);
		rivalHands = (TextView) findViewById(R.id.rival_hands);
		playerPot = (TextView) findViewById(R.id.player_pot);
		rivalPot = (TextView) findViewById(R.id.rival_pot);
		playerTotal = (TextView) findViewById(R.id.player_total);
		rivalTotal = (TextView) findViewById(R.id.rival_total);

		btnPlayAgain = (ImageButton) findViewById(R.id.playAgainBtn);
		btnShare = (ImageButton) findViewById(R.id.shareBtn);
		btnLobby = (ImageButton) findViewById(R.id.lobbyBtn);

		avatarRow = (TableRow) findViewById(R.id.avatarRow);

		playerVote1 = (ImageView) findViewById(R.id.player_vote1);
		playerVote2 = (ImageView) findViewById(R.id.player_vote2);
		playerVote3 = (ImageView) findViewById(R.id.rival_vote1);
		playerVote4 = (ImageView) findViewById(R.id.rival_vote2);
		notAllPlayersText = (TextView) findViewById(R.id.notAllPlayersText);

		playersVotations = new ArrayList<ImageView>();
		if (numPlayers == 4) {
			playersVotations.add(playerVote1);
			playersVotations.add(playerVote3);
			playersVotations.add(playerVote2);
			playersVotations.add(playerVote4);
		} else {
			playersVotations.add(playerVote1);
			playersVotations.add(playerVote2);
			playersVotations.add(playerVote3);
			playersVotations.add(playerVote4);
		}

		playersAvatars = new ArrayList<SmartImageView>();
		playersAvatars.add(playerAvatar1);
		playersAvatars.add(playerAvatar2);
		playersAvatars.add(playerAvatar3);
		playersAvatars.add(playerAvatar4);

		// Layout styling of every cell setWinner may highlight, restored by setDefaultColors.
		highlightCells = new TextView[] { player, playerAtoA, playerAtoK, playerClean, playerDirty,
				playerGoingOut, playerHands, playerMelded, playerPot, playerTotal, rival, rivalAtoA,
				rivalAtoK, rivalClean, rivalDirty, rivalGoingOut, rivalHands, rivalMelded, rivalPot,
				rivalTotal };
		defaultBackgrounds = new ArrayList<Drawable.ConstantState>();
		defaultTextColors = new ArrayList<ColorStateList>();
		// Captured before any restyling, so the stored look is the layout's own; a ConstantState
		// lets each restore build a new Drawable instead of reusing one instance.
		for (TextView cell : highlightCells) {
			Drawable background = cell.getBackground();
			defaultBackgrounds.add(background == null ? null : background.getConstantState());
			defaultTextColors.add(cell.getTextColors());
		}

		// Must run after the capture loop, since it reads both lists by index.
		setDefaultColors();
		setUpButtons();
		// Relies on playersVotations being filled above; all four vote icons start hidden.
		hideVotations();
		notAllPlayersText.setVisibility(View.GONE);
	}


	/**
	 * Resets the table to its unhighlighted look. It first restores each cell's captured
	 * background and text colour, then makes every detail row grey (#666666) and bold. The two
	 * headers and two totals only get the bold face, keeping their layout text colour, and the
	 * winner label becomes white, bold italic.
	 */
	private void setDefaultColors(){
		int textRunColor = Color.parseColor("#666666");

		for (int i = 0; i < highlightCells.length; i++) {
			Drawable.ConstantState background = defaultBackgrounds.get(i);
			// A null entry clears the background, matching a cell that had none in the layout.
			highlightCells[i].setBackgroundDrawable(background == null ? null : background.newDrawable(getResources()));
			highlightCells[i].setTextColor(defaultTextColors.get(i));
		}

		winner.setTypeface(null, Typeface.BOLD_ITALIC);
		winner.setTextColor(Color.WHITE);

		rival.setTypeface(null, Typeface.BOLD);

		rivalAtoA.setTextColor(textRunColor);
		rivalAtoA.setTypeface(null, Typeface.BOLD);

		rivalAtoK.setTextColor(textRunColor);
		rivalAtoK.setTypeface(null, Typeface.BOLD);

		rivalClean.setTextColor(textRunColor);
		rivalClean.setTypeface(null, Typeface.BOLD);

		rivalDirty.setTextColor(textRunColor);
		rivalDirty.setTypeface(null, Typeface.BOLD);

		rivalGoingOut.setTextColor(textRunColor);
		rivalGoingOut.setTypeface(null, Typeface.BOLD);

		rivalHands.setTextColor(textRunColor);
		rivalHands.setTypeface(null, Typeface.BOLD);

		rivalMelded.setTextColor(textRunColor);
		rivalMelded.setTypeface(null, Typeface.BOLD);

		rivalPot.setTextColor(textRunColor);
		rivalPot.setTypeface(null, Typeface.BOLD);

		rivalTotal.setTypeface(null, Typeface.BOLD);

		player.setTypeface(null, Typeface.BOLD);

		playerAtoA.setTextColor(textRunColor);
		playerAtoA.setTypeface(null, Typeface.BOLD);

		playerAtoK.setTextColor(textRunColor);
		playerAtoK.setTypeface(null, Typeface.BOLD);

		playerClean.setTextColor(textRunColor);
		playerClean.setTypeface(null, Typeface.BOLD);

		playerDirty.setTextColor(textRunColor);
		playerDirty.setTypeface(null, Typeface.BOLD);

		playerGoingOut.setTextColor(textRunColor);
		playerGoingOut.setTypeface(null, Typeface.BOLD);

		playerHands.setTextColor(textRunColor);
		playerHands.setTypeface(null, Typeface.BOLD);

		playerMelded.setTextColor(textRunColor);
		playerMelded.setTypeface(null, Typeface.BOLD);

		playerPot.setTextColor(textRunColor);
		playerPot.setTypeface(null, Typeface.BOLD);

		playerTotal.setTypeface(null, Typeface.BOLD);
	}

	private void setUpButtons(){
		// Dims the button to alpha 155 while pressed and restores 255 on release or cancel;
		// returning false leaves the event to the button, so the click listener still fires.
		btnPlayAgain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPlayAgain.setAlpha(155);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnPlayAgain.setAlpha(255);
					break;
				}
				return false;
			}
		});

		btnPlayAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Buraco)buraco).onClickEndGamePlayAgain();
			}
		});

		// Same press feedback as Play Again.
		btnLobby.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnLobby.setAlpha(155);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnLobby.setAlpha(255);
					break;
				}
				return false;
			}
		});

		btnLobby.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Buraco)buraco).onClickEndGameBack();

			}
		});

		// Same press feedback as Play Again.
		btnShare.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setAlpha(155);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnShare.setAlpha(255);
					break;
				}
				return false;
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Buraco)buraco).onClickEndGameShare();
			}
		});
	}

	/**
	 * Visibility changes before the listener is told, so onOpenViewListener runs with the view
	 * already shown.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		if(iEndRoundView != null)
			iEndRoundView.onOpenViewListener();
	}

	public void hide(){
		setVisibility(View.GONE);
		if(iEndRoundView != null)
			iEndRoundView.onCloseViewListener();
	}

	/**
	 * With four players the headers use the team strings and the second avatar of each side is
	 * shown; otherwise player2 and rival2 are set GONE and take no space.
	 */
	public void setNumPlayers(int prefNumPlayers){
		numPlayers = prefNumPlayers;
		if(numPlayers == 4){
			player.setText(R.string.dialog_player_team);
			rival.setText(R.string.dialog_rival_team);
			playerAvatar2.setVisibility(View.VISIBLE);
			playerAvatar4.setVisibility(View.VISIBLE);
		} else {
			player.setText(R.string.dialog_player);
			rival.setText(R.string.dialog_rival);
			playerAvatar2.setVisibility(View.GONE);
			playerAvatar4.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row setter writes the two numbers as plain decimal text, player first; styling only
	 * changes in setRoundTotal.
	 */
	public void setAARuns(int player, int rival){
		playerAtoA.setText("" + player);
		rivalAtoA.setText("" + rival);
	}

	public void setAKRuns(int player, int rival){
		playerAtoK.setText("" + player);
		rivalAtoK.setText("" + rival);
	}

	public void setCleanRuns(int player, int rival){
		playerClean.setText("" + player);
		rivalClean.setText("" + rival);
	}

	public void setDirtyRuns(int player, int rival){
		playerDirty.setText("" + player);
		rivalDirty.setText("" + rival);
	}

	public void setGoingOut(int player, int rival){
		playerGoingOut.setText("" + player);
		rivalGoingOut.setText("" + rival);
	}

	public void setHands(int player, int rival){
		playerHands.setText("" + player);
		rivalHands.setText("" + rival);
	}

	public void setCardsMelded(int player, int rival){
		playerMelded.setText("" + player);
		rivalMelded.setText("" + rival);
	}

	public void setPot(int player, int rival){
		playerPot.setText("" + player);
		rivalPot.setText("" + rival);
	}

	/**
	 * Writes the totals, then recomputes the highlight from the same two numbers, so a second call
	 * moves the highlight without leftovers.
	 */
	public void setRoundTotal(int player, int rival){
		playerTotal.setText("" + player);
		rivalTotal.setText("" + rival);

		setWinner(player, rival);
	}

	/**
	 * Starts from setDefaultColors so any old highlight is cleared, then paints the winning column
	 * with white text, winner_top on the header, a blue shade per row and winner_bottom on the
	 * total. Only a strictly higher rival score gives the rival the win; a tie such as 300 to 300
	 * takes the else branch and names the player.
	 */
	public void setWinner(int playerPoints, int rivalPoints){

		int textRunColor = Color.parseColor("#FFFFFF");
		int bgColorAtoA = Color.parseColor("#478abf");
		int bgColorAtoK = Color.parseColor("#3e84b5");
		int bgColorClean = Color.parseColor("#357dad");
		int bgColorDirty = Color.parseColor("#2d76a3");
		int bgColorGoingOut = Color.parseColor("#5798d0");
		int bgColorHands = Color.parseColor("#609ed7");
		int bgColorMelded = Color.parseColor("#4f90c6");
		int bgColorPot = Color.parseColor("#609ed7");

		setDefaultColors();
		if(rivalPoints > playerPoints){
			winner.setText(R.string.rival_wins);

			rival.setTextColor(textRunColor);
			rival.setBackgroundResource(R.drawable.winner_top);

			rivalAtoA.setTextColor(textRunColor);
			rivalAtoA.setBackgroundColor(bgColorAtoA);

			rivalAtoK.setTextColor(textRunColor);
			rivalAtoK.setBackgroundColor(bgColorAtoK);

			rivalClean.setTextColor(textRunColor);
			rivalClean.setBackgroundColor(bgColorClean);

			rivalDirty.setTextColor(textRunColor);
			rivalDirty.setBackgroundColor(bgColorDirty);

			rivalGoingOut.setTextColor(textRunColor);
			rivalGoingOut.setBackgroundColor(bgColorGoingOut);

			rivalHands.setTextColor(textRunColor);
			rivalHands.setBackgroundColor(bgColorHands);

			rivalMelded.setTextColor(textRunColor);
			rivalMelded.setBackgroundColor(bgColorMelded);

			rivalPot.setTextColor(textRunColor);
			rivalPot.setBackgroundColor(bgColorPot);

			rivalTotal.setTextColor(textRunColor);
			rivalTotal.setBackgroundResource(R.drawable.winner_bottom);
		} else {
			winner.setText(R.string.player_wins);

			player.setTextColor(textRunColor);
			player.setBackgroundResource(R.drawable.winner_top);

			playerAtoA.setTextColor(textRunColor);
			playerAtoA.setBackgroundColor(bgColorAtoA);

			playerAtoK.setTextColor(textRunColor);
			playerAtoK.setBackgroundColor(bgColorAtoK);

			playerClean.setTextColor(textRunColor);
			playerClean.setBackgroundColor(bgColorClean);

			playerDirty.setTextColor(textRunColor);
			playerDirty.setBackgroundColor(bgColorDirty);

			playerGoingOut.setTextColor(textRunColor);
			playerGoingOut.setBackgroundColor(bgColorGoingOut);

			playerHands.setTextColor(textRunColor);
			playerHands.setBackgroundColor(bgColorHands);

			playerMelded.setTextColor(textRunColor);
			playerMelded.setBackgroundColor(bgColorMelded);

			playerPot.setTextColor(textRunColor);
			playerPot.setBackgroundColor(bgColorPot);

			playerTotal.setTextColor(textRunColor);
			playerTotal.setBackgroundResource(R.drawable.winner_bottom);
		}
	}

	/**
	 * With four players seats 1 and 2 swap, because the avatar list is ordered by side: seat 1
	 * lands in slot 2 (rival1), seat 2 in slot 1 (player2), and seats 0 and 3 stay. An index
	 * outside 0 to 3 throws IndexOutOfBoundsException.
	 */
	public void setAvatar(String URL, int index){

		if(numPlayers == 4){
			if(index == 2)
				index = 1;
			else if(index == 1)
				index = 2;
		}

		// A non-negative id names a bundled image, which is shown directly; a negative id means no
		// local match, so the image is loaded from the URL.
		int avatarResourceID = AvatarManager.INSTANCE.getLocalAvatarResourceId(URL);
		if(avatarResourceID >= 0)
			playersAvatars.get(index).setImageResource(avatarResourceID);
		else if (avatarResourceID < 0)
			playersAvatars.get(index).setImageUrl(URL);

	}

	/**
	 * Hides the whole avatar row at once, whatever setAvatar loaded.
	 */
	public void hideAvatar(){
		avatarRow.setVisibility(View.GONE);
	}

	/**
	 * Two players show only the first icon of each side, player_vote1 and rival_vote1, which are
	 * list slots 0 and 2; with no remapping, updateVote reaches the rival icon with index 2.
	 */
	public void showVotations(){
		if(numPlayers == 4){
			playerVote1.setVisibility(View.VISIBLE);
			playerVote2.setVisibility(View.VISIBLE);
			playerVote3.setVisibility(View.VISIBLE);
			playerVote4.setVisibility(View.VISIBLE);
		} else {
			playerVote1.setVisibility(View.VISIBLE);
			playerVote2.setVisibility(View.GONE);
			playerVote3.setVisibility(View.VISIBLE);
			playerVote4.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides every icon in the vote list whatever the player count; each keeps its last yes or no
	 * image.
	 */
	public void hideVotations(){
		for (int i = 0; i < playersVotations.size(); i++) {
			playersVotations.get(i).setVisibility(View.GONE);
		}
	}

	/**
	 * The index is a seat number, 0 to 3, remapped as in setAvatar in a four-player game. A null
	 * vote throws when unboxed.
	 */
	public void updateVote(int index, Boolean vote){
		// The list is built before setNumPlayers, in the two-player order.
		if(numPlayers == 4){
			if(index == 2)
				index = 1;
			else if(index == 1)
				index = 2;
		}
		// Only the image changes here; showVotations decides whether the icon is visible.
		if(vote) {
			playersVotations.get(index).setImageResource(R.drawable.vote_yes);
		} else {
			playersVotations.get(index).setImageResource(R.drawable.vote_no);
		}
	}

	/**
	 * Disables and dims Play Again, unless hidePlayAgainButton already took it away.
	 */
	public void disablePlayAgainButton(){
        if(!hidePlayAgain){
            btnPlayAgain.setEnabled(false);
            btnPlayAgain.setAlpha(155);
        }
    }

	/**
	 * All three buttons become disabled and INVISIBLE, keeping their space, and the progress bar
	 * shows until enableAllButtons.
	 */
	public void disableAllButtons(){
		btnPlayAgain.setEnabled(false);
		btnShare.setEnabled(false);
		btnLobby.setEnabled(false);
		btnPlayAgain.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		btnLobby.setVisibility(View.INVISIBLE);

		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes disableAllButtons; Play Again comes back only if it was not hidden for good, and its
	 * alpha is left unchanged.
	 */
	public void enableAllButtons(){
		if(!hidePlayAgain){
			btnPlayAgain.setEnabled(true);
			btnPlayAgain.setVisibility(View.VISIBLE);
		}
		btnShare.setEnabled(true);
		btnLobby.setEnabled(true);
		btnShare.setVisibility(View.VISIBLE);
		btnLobby.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE keeps the button's space; the flag makes the hiding outlast later enableAllButtons
	 * calls, and notAllPlayersText is shown.
	 */
	public void hidePlayAgainButton(){
	    btnPlayAgain.setVisibility(View.INVISIBLE);
        hidePlayAgain = true;
        notAllPlayersText.setVisibility(View.VISIBLE);
	}

	/**
	 * Passing null turns the show and hide callbacks off.
	 */
	public void setiEndRoundView(IEndRoundView iEndRoundView) {
		this.iEndRoundView = iEndRoundView;
	}
}
