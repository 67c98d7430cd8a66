/*
 * Drives a guest through the real login, game-selection, lobby and match screens under
 * Robolectric, against a second player (Raw) that talks to the same game server with raw extension
 * requests. Each test reaches the lobby through toLobby, which logs the guest in and then creates
 * the rival. Screen changes go through go, which takes the next started intent and builds that
 * activity in place of the one held in current. Waiting means polling a condition while idling the
 * main looper (waitFor), and match state is read by reflection through field. The rival's events
 * queue up in arrival order and next consumes them, so rival calls must follow the order in which
 * the server sends its commands.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.R;
import com.galrelio.buraco.tutorial.BuracoTutorialManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.login.GameSelection;
import com.galrelio.multiplayer.login.LoginGuest;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.Writer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import standin.StandIns;

/** A guest on the game-server stand-in, against a second player on a raw client; every screen runs its real code. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFlowTest {
	/**
	 * One codec, shared by every Raw, parses command data and builds the discard and meld
	 * payloads.
	 */
	private static final GameStateJson JSON = new GameStateJson();
	/**
	 * Controller of the screen on top; go replaces it, and the robots test pauses, stops and
	 * destroys it directly.
	 */
	private ActivityController<? extends Activity> current;
	/**
	 * Set only by toLobby, so leave must check it for null before disconnecting.
	 */
	private Raw rival;

	@BeforeClass
	public static void servers() {
		// Runs once before any test in the class, so every test talks to the same servers.
		StandIns.start();
	}

	@After
	public void leave() throws Exception {
		if (rival != null) {
			rival.sfs.disconnect();
		}
		CountDownLatch gone = new CountDownLatch(1);
		// Replaces the app's callback on the singleton so that only a connection-lost event
		// releases the latch; every other event is ignored during teardown.
		ServerManager.INSTANCE.setConnectionCallBack(new IServerConnectionCallBack() {
			public void onConnectionFailed(BaseEvent e) { }
			public void onLoginError(BaseEvent e) { }
			public void onLogin(BaseEvent e) { }
			public void onCommandReceived(BaseEvent e) { }
			public void onConnectionLost(BaseEvent e) { gone.countDown(); }
		});
		// Awaiting without a live connection would spend the full 5 seconds, since no
		// connection-lost event would ever arrive.
		if (ServerManager.INSTANCE.isConnected()) {
			ServerManager.INSTANCE.disconnect();
			// The result of await is ignored: after 5 s teardown continues even if the event never
			// came.
			gone.await(5, TimeUnit.SECONDS);
		}
		// Clears the callbacks on the shared singleton so the next test's screens start without
		// this test's handlers.
		ServerManager.INSTANCE.clearCallBacks();
	}

	@Test
	public void playNowATurnChatRematchAndQuitToTheLobby() throws Exception {
		Lobby lobby = toLobby();
		lobby.findViewById(R.id.btnRanking).performClick();
		// The ranking screen is built apart from go, so the lobby stays in current and is not
		// paused; it is torn down right after the check.
		ActivityController<WebRankingActivity> ranking = Robolectric.buildActivity(WebRankingActivity.class, started(WebRankingActivity.class)).setup();
		// The URL the web view loaded must name the game in its query.
		assertTrue(shadowOf(field(ranking.get(), "webView", WebView.class)).getLastLoadedUrl().contains("gameName=BURACO"));
		ranking.pause().stop().destroy();
		lobby.findViewById(R.id.btn4Players).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		TextView desc = waiting.findViewById(R.id.txt_lobby_desc);
		// The dialog shows waiting_players only after the server answers the four-player request;
		// before that its text differs.
		waitFor("play now reply", () -> desc.getText().toString().equals(lobby.getString(R.string.waiting_players)));
		waiting.findViewById(R.id.btn_lobby_cancel).performClick();
		assertNull(shadowOf(lobby).getDialogById(8)); // Robolectric's removeDialog forgets the dialog without dismissing it
		lobby.findViewById(R.id.btn2Players).performClick();
		// The rival asks for a two-player match as well, so the server can seat it with the guest.
		rival.send("playNow", "{\"numPlayers\":2}");
		Buraco game = toMatch(Buraco.class);
		// Must come before any rival move, because draw, drawAndDiscard and goOut all work on the
		// dealt hand.
		rival.dealt();
		IPlayerHand hand = hand(game);
		assertEquals(11, hand.getCards().numCards);
		// The server picks who starts; if it is the rival, one draw-and-discard hands the turn to
		// the guest.
		if (turn(game).isPlayerTurn("rival")) {
			rival.drawAndDiscard();
		}
		playMyTurn(game);

		View chat = (View) field(game, "mpChatView");
		((TextView) chat.findViewById(R.id.chatMsg)).setText("bom jogo");
		chat.findViewById(R.id.send_button_mpchat).performClick();
		// next passes over the other commands until the chat line reaches the rival.
		assertTrue(rival.next("playersMessage").contains("bom jogo"));
		rival.send("playersMessage", "{\"playerId\":\"rival\",\"message\":\"oi\"}");
		TextView box = chat.findViewById(R.id.chatBox);
		// The chat box shows incoming lines as the sender's id, a colon and the message.
		waitFor("the rival's line", () -> box.getText().toString().contains("rival: oi"));

		View end = rival.goOut(game);
		rival.send("voteRematch", "{\"vote\":true}");
		ImageView rivalVote = end.findViewById(R.id.rival_vote1);
		// The icon counts as set only when it was created from vote_yes; an empty or other
		// drawable keeps the wait going.
		waitFor("the rival's vote", () -> rivalVote.getDrawable() != null
				&& shadowOf(rivalVote.getDrawable()).getCreatedFromResId() == R.drawable.vote_yes);
		// With both votes in, a new match starts, and toMatch builds its screen in place of the
		// old one.
		field(end, "btnPlayAgain", View.class).performClick();
		game = toMatch(Buraco.class);
		rival.dealt();
		assertEquals(11, hand(game).getCards().numCards);
		end = rival.goOut(game);
		field(end, "btnLobby", View.class).performClick();
		// Leaving for the lobby sends quitPlayer, and its data carries the guest's id.
		assertTrue(rival.next("quitPlayer").contains(PlayerProfile.INSTANCE.getId()));
		go(Lobby.class);
	}

	@Test
	public void aSilentServerShowsTheWaitingOverlayThenDialog9AndTheGuestRejoins() throws Exception {
		toLobby().findViewById(R.id.btn2Players).performClick();
		rival.send("playNow", "{\"numPlayers\":2}");
		Buraco game = toMatch(Buraco.class);
		rival.dealt();
		if (turn(game).isPlayerTurn("rival")) {
			rival.drawAndDiscard();
		}
		// Waits so that the stock touch below is a legal draw, not one that is ignored.
		waitForMyDraw(game);
		// The guest's client now writes its requests nowhere, while the connection stays open, so
		// the draw request never reaches the server.
		setField(field(ServerManager.INSTANCE, "smartFox"), "out", Writer.nullWriter());
		touch(game, (ITouchArea) field(game, "stockTouchArea"), null);
		// The overlay shown while a reply is awaited comes first; the lost_connection dialog
		// follows.
		waitFor("the waiting overlay", () -> field(game, "waitingServerScreen", IEntity.class).isVisible());
		String lost = game.getString(R.string.lost_connection);
		waitFor("dialog 9", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null
				&& lost.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
		rival.next("disconnectPlayer");
		rival.next("discard"); // the server plays the empty seat's turn
		// Confirming the dialog leads to GameSelection, and rejoining makes the server report
		// connectPlayer to the rival.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		go(GameSelection.class);
		rival.next("connectPlayer");
		Buraco back = toMatch(Buraco.class);
		// A lower bound only, since turns were played for the guest's seat while it was empty.
		assertTrue(hand(back).getCards().numCards >= 11);
		rival.goOut(back);
	}

	@Test
	public void aMatchWithRobotsAbandonedIsLeftForGood() throws Exception {
		// The click handler is called with a null view, as no view is needed to start the robots
		// match.
		toLobby().onClickPlayWithRobots(null);
		Buraco game = toMatch(Buraco.class);
		// A match with robots is set up for four players.
		assertEquals(4, field(game, "prefNumPlayers"));
		// Back on the match asks for confirmation, and the positive button confirms leaving.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("dialog 1", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		// Only the MainMenu intent is checked; that screen is not built, and the match is torn
		// down directly instead of through go.
		started(MainMenu.class);
		current.pause().stop().destroy();
		toLobby(); // not back in the match: the server had the quit before the connection closed
	}

	/**
	 * Guest login, then GameSelection, where the button stays disabled until the game info
	 * arrives, then the lobby. The rival is created only after the login, because Raw reads the
	 * server host and port from the game info that the login stored. The online count starts with
	 * "2 " once both the guest and the rival are counted.
	 */
	Lobby toLobby() throws Exception {
		current = Robolectric.buildActivity(LoginGuest.class).setup();
		GameSelection selection = go(GameSelection.class);
		View aberto = selection.findViewById(R.id.btnBuracoAberto);
		waitFor("games info", aberto::isEnabled);
		aberto.performClick();
		Lobby lobby = go(Lobby.class);
		BuracoTutorialManager.INSTANCE.registerTutorialShown(lobby);
		rival = new Raw("rival");
		TextView online = lobby.findViewById(R.id.numOnlineUsers);
		waitFor("online count", () -> online.getText().toString().startsWith("2 "));
		return lobby;
	}

	/** The match screen, once the game has started from the server's state. */
	<T extends Activity> T toMatch(Class<T> type) throws Exception {
		T game = go(type);
		// mpTurn must be set as well, because turn and waitForMyDraw dereference it right away.
		waitFor("the match", () -> Boolean.TRUE.equals(field(game, "mpHasGameStarted")) && field(game, "mpTurn") != null);
		return game;
	}

	/** Draw from the stock and discard the last card of the hand, by touches on the table. */
	void playMyTurn(Buraco game) throws Exception {
		IPlayerHand hand = hand(game);
		String me = PlayerProfile.INSTANCE.getId();
		waitForMyDraw(game);
		// Count before the draw: afterwards the drawn card sits at this index, e.g. index 11 when
		// 11 cards were held.
		int cards = hand.getCards().numCards;
		touch(game, (ITouchArea) field(game, "stockTouchArea"), null);
		waitFor("the drawn card", () -> hand.getCards().numCards == cards + 1 && turn(game).getTurnState() == TurnState.DISCARD);
		MeldSprite pile = (MeldSprite) field(game, "discardPile");
		int piled = pile.meld.numCards;
		Card last = hand.getCards().get(cards);
		// Touching the hand inside that card's sprite selects only that card, as the next line
		// asserts.
		touch(game, hand.getTouchShape(), CardSpriteManager.get(last));
		assertEquals(1, hand.getSelectedCards().numCards);
		// Touching the pile with one card selected discards it; the wait below then sees the pile
		// grow and the turn pass.
		touch(game, pile.getTouchShape(), null);
		waitFor("the discard", () -> pile.meld.numCards == piled + 1 && hand.getCards().numCards == cards && !turn(game).isPlayerTurn(me));
		assertSame(last, pile.meld.cards.last());
	}

	/** My turn to draw, with the queued commands played out (as a player sees it). */
	static void waitForMyDraw(Buraco game) throws InterruptedException {
		// mpIsProcessing false means the queued server commands have been played out on screen.
		waitFor("my turn", () -> turn(game).isPlayerTurn(PlayerProfile.INSTANCE.getId()) && turn(game).getTurnState() == TurnState.DRAW
				&& !(Boolean) field(game, "mpIsProcessing"));
	}

	static IPlayerHand hand(Activity game) {
		// Seat 0 of the players array is the local player's hand.
		return ((IPlayerHand[]) field(game, "players"))[0];
	}

	static Turn turn(Activity game) {
		return (Turn) field(game, "mpTurn");
	}

	/** Down and up on the surface over the middle of the scene points inside the area (and the sprite, if given). */
	static void touch(Buraco game, ITouchArea area, Sprite within) {
		// Scans the camera's area in steps of 2 and averages the points inside the area (and the
		// sprite) into a centroid, then scales it to view pixels. E.g. with an 800x480 camera on a
		// 1600x960 view, a centroid at (400,240) is touched at (800,480).
		Camera camera = game.getEngine().getEngineOptions().getCamera();
		View view = field(game, "mRenderSurfaceView", View.class);
		float sx = 0, sy = 0;
		int n = 0;
		for (float x = 0; x < camera.getWidth(); x += 2) {
			for (float y = 0; y < camera.getHeight(); y += 2) {
				if (area.contains(x, y) && (within == null || within.contains(x, y))) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		assertTrue("nothing to touch", n > 0);
		float vx = sx / n * view.getWidth() / camera.getWidth(), vy = sy / n * view.getHeight() / camera.getHeight();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, vx, vy, 0));
			// Idling 50 ms after each event lets the engine handle the down before the up arrives.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds, each with 20 ms of looper time and 5 ms of real sleep; the condition
		// is checked after each idle.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out waiting for " + what);
	}

	static Intent started(Class<? extends Activity> type) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			// Drains every started intent and keeps the last one of the wanted class; intents of
			// other classes are dropped. The one-slot array lets the lambda store its find.
			for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen the current one started: the current one is paused and stopped (destroyed if finishing), as on a device. */
	<T extends Activity> T go(Class<T> type) throws InterruptedException {
		Intent intent = started(type);
		// Pausing and stopping the screen in current mirrors a device; it is destroyed only if it
		// is finishing, otherwise it stays stopped.
		current.pause().stop();
		if (current.get().isFinishing()) {
			current.destroy();
		}
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		current = next;
		return next.get();
	}

	static void setField(Object o, String name, Object value) throws ReflectiveOperationException {
		// Looks only at the runtime class, unlike field, which also searches the superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static <T> T field(Object o, String name, Class<T> type) {
		return type.cast(field(o, name));
	}

	static Object field(Object o, String name) {
		try {
			// Walks up from the runtime class until a field of that name is found, so inherited
			// engine fields such as the render surface view are reachable.
			for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures become AssertionError, so they fail the test like any assertion.
			throw new AssertionError(e);
		}
	}

	/** The second player, on a raw client of the game server. */
	final class Raw implements IEventListener {
		final SmartFox sfs = new SmartFox(false);
		/**
		 * Filled by dispatch, on whichever thread the client delivers events, and drained in order
		 * by next.
		 */
		final BlockingQueue<BaseEvent> events = new LinkedBlockingQueue<>();
		final String id;
		/**
		 * The rival's own cards, set when they are dealt and again when the pot is taken; draw
		 * adds to it and drawAndDiscard removes from it.
		 */
		List<com.lormeren.buraco.model.card.Card> hand;

		Raw(String id) throws Exception {
			this.id = id;
			for (String t : new String[] {"connection", "login", "extensionResponse"}) {
				sfs.addEventListener(t, this);
			}
			GameInfoDetails server = PlayerProfile.INSTANCE.getGamesInfo().get("BURACO");
			sfs.connect(server.getServerHost(), server.getServerPort());
			// The login is sent only once the connection event has arrived.
			next("connection");
			SFSObject p = new SFSObject();
			p.putUtfString("userId", id);
			p.putUtfString("gameName", "BURACO");
			sfs.send(new LoginRequest(id, "", "buracogame", p));
			// The login is complete once the server sends connectLobby.
			next("connectLobby");
		}

		public void dispatch(BaseEvent e) {
			events.add(e);
		}

		/** The data of the next event or command of that name; others are passed over. */
		String next(String name) throws InterruptedException {
			while (true) {
				BaseEvent e = events.poll(10, TimeUnit.SECONDS);
				assertNotNull("no " + name + " for " + id, e);
				Object cmd = e.getArguments().get("cmd");
				// Matches the command name when the event carries one, otherwise the event type; a
				// plain event yields null, a command its cmdData string.
				if (name.equals(cmd == null ? e.getType() : cmd)) {
					return cmd == null ? null : ((SFSObject) e.getArguments().get("params")).getUtfString("cmdData");
				}
			}
		}

		void dealt() throws InterruptedException {
			hand = JSON.fromJson(next("playerCards"), PlayerCardsData.class).getCards();
		}

		void send(String cmd, String data) {
			SFSObject p = new SFSObject();
			p.putUtfString("cmdData", data);
			// Commands go out with a "game." prefix and no room.
			sfs.send(new ExtensionRequest("game." + cmd, p, null));
		}

		com.lormeren.buraco.model.card.Card draw() throws InterruptedException {
			send("drawStock", "{}");
			while (true) {
				// Every player receives each drawStock, so the loop keeps only the rival's own
				// draw.
				DrawStockData d = JSON.fromJson(next("drawStock"), DrawStockData.class);
				if (id.equals(d.getPlayerId())) {
					hand.add(d.getCard());
					return d.getCard();
				}
			}
		}

		void drawAndDiscard() throws InterruptedException {
			com.lormeren.buraco.model.card.Card card = draw();
			// The drawn card is discarded at once, so the hand stays as it was dealt.
			hand.remove(card);
			send("discard", "{\"card\":" + JSON.toJson(card) + "}");
		}

		void meld(List<com.lormeren.buraco.model.card.Card> cards) {
			// Sends the given cards to the server as one meld, copied into a new list.
			MeldData m = new MeldData();
			m.setMeldIdFromClient(-1);
			m.setCardsFromClient(new ArrayList<>(cards));
			send("meld", JSON.toJson(m));
		}

		/** On its next turn: draws, melds the whole hand, takes the pot, melds it but a card and discards that: the match ends. */
		View goOut(Buraco game) throws Exception {
			// If it is not yet the rival's turn, the guest plays a turn first so that the rival's
			// comes next.
			if (!turn(game).isPlayerTurn(id)) {
				playMyTurn(game);
			}
			draw();
			// Melding the whole hand empties it, and the server answers with the pot's cards.
			meld(hand);
			hand = JSON.fromJson(next("potTaken"), PotTakenData.class).getCards();
			// Melds all pot cards but the first, which is then discarded as the last card.
			meld(hand.subList(1, hand.size()));
			send("discard", "{\"card\":" + JSON.toJson(hand.get(0)) + "}");
			View end = field(game, "endRoundView", View.class);
			// The match has ended once the end view is shown and its lobby button is enabled.
			waitFor("the end of the match", () -> end.getVisibility() == View.VISIBLE && field(end, "btnLobby", View.class).isEnabled());
			return end;
		}
	}
}
