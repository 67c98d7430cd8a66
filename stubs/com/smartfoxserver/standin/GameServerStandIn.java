// Plain stand-in for the Buraco game server (SmartFoxServer 2X zone "buracogame" and its extension) on this machine: deals and relays moves, no game rules.
package com.smartfoxserver.standin;

import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.lormeren.buraco.model.meld.Meld;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Loopback TCP, one JSON object a line. Client: {"t":"login",user,password,zone,params} and
 * {"t":"ext",cmd:"game.x",params:{cmdData},room}. Server: {"e":event type,"a":{arguments}}. All game
 * state is kept on one thread; seats without a connected player (robots, absent or gone players)
 * draw and discard the drawn card after a short delay, and a player's turn is played that way when
 * its time runs out.
 */
public final class GameServerStandIn {
	private static final String ZONE = "buracogame";
	private static final int PING_SECONDS = 20;
	private static final int TURN_SECONDS = 30;
	private static final long BOT_DELAY_MS = 800;
	private static final int HAND = 11;
	private static final String AVATAR = "http://static.galrelio.com/images/avatar/nophoto_small.gif";
	private static GameServerStandIn running;
	/** A player's nickname and avatar URL by user id (the REST stand-in's account), null for none. */
	private static volatile Function<String, String[]> accounts = id -> null;

	private final ServerSocket serverSocket;
	private final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "GameServerStandIn"));
	private final GameStateJson gameJson = new GameStateJson();
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final Map<String, List<Session>> queues = new HashMap<>();
	private final List<Match> matches = new ArrayList<>();
	private final Map<String, Integer> roomIds = new HashMap<>();
	private int matchCount;

	/** Starts the server on a free loopback port (once per process) and returns the port. */
	public static int start() {
		return start(0);
	}

	public static synchronized int start(int port) {
		if (running == null) {
			try {
				running = new GameServerStandIn(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running.serverSocket.getLocalPort();
	}

	/** Where players' nicknames and avatars come from; without it a player is shown by its id, with no photo. */
	public static void setAccounts(Function<String, String[]> accounts) {
		GameServerStandIn.accounts = accounts;
	}

	/** The players logged in now to the game of that name (a BuracoType's). */
	public static int connected(String game) {
		GameServerStandIn server = running;
		return server == null ? 0 : server.count(BuracoType.getFromString(game));
	}

	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	private GameServerStandIn(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept, "GameServerStandIn-accept").start();
		loop.scheduleAtFixedRate(this::gameInfo, 10, 10, TimeUnit.SECONDS);
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Session s = new Session(serverSocket.accept());
				post(() -> sessions.add(s));
				daemon(s::read, "GameServerStandIn-session").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void close() {
		try {
			serverSocket.close();
			loop.submit(() -> sessions.forEach(Session::close)).get(2, TimeUnit.SECONDS);
		} catch (Exception ignored) {
		}
		loop.shutdownNow();
	}

	private void post(Runnable r) {
		try {
			loop.execute(r);
		} catch (RejectedExecutionException ignored) {
		}
	}

	private void received(Session s, String line) {
		try {
			JsonObject m = JsonParser.parseString(line).getAsJsonObject();
			String t = m.get("t").getAsString();
			if (t.equals("login") && s.id == null) {
				login(s, m);
			} else if (t.equals("ext") && s.id != null) {
				JsonObject params = m.getAsJsonObject("params");
				String data = params.has("cmdData") ? params.get("cmdData").getAsString() : "{}";
				command(s, m.get("cmd").getAsString().replaceFirst("^game\\.", ""), data);
			}
		} catch (RuntimeException e) {
			System.err.println("GameServerStandIn: bad message " + line + ": " + e);
		}
	}

	private void login(Session s, JsonObject m) {
		JsonObject p = m.getAsJsonObject("params");
		String user = m.has("user") ? m.get("user").getAsString() : "";
		String zone = m.has("zone") ? m.get("zone").getAsString() : "";
		if (!ZONE.equals(zone) || user.isEmpty()) {
			s.send("loginError", map("errorMessage", "Login refused (zone '" + zone + "', user '" + user + "')", "errorCode", 2));
			return;
		}
		s.id = p.has("userId") ? p.get("userId").getAsString() : user;
		s.platform = p.has("platformName") ? p.get("platformName").getAsString() : null;
		BuracoType type = p.has("gameName") ? BuracoType.getFromString(p.get("gameName").getAsString()) : null;
		s.type = type == null ? BuracoType.BURACO : type;
		for (Session o : new ArrayList<>(sessions)) {
			if (o != s && s.id.equals(o.id)) {
				closed(o);
			}
		}
		s.send("login", map("zone", ZONE, "user", user));
		ext(s, "player", gson.toJson(map("id", s.id, "vip", false)));
		ext(s, "configParameters", gson.toJson(map("pingFrequencyInSeconds", PING_SECONDS)));
		for (Match x : matches) {
			Seat seat = x.seat(s.id);
			if (seat != null && !seat.quit && seat.session == null && !x.finished) {
				toAll(x, "connectPlayer", gson.toJson(map("playerId", s.id)));
				seat.session = s;
				s.match = x;
				sendMatch(s, x);
				schedule(x);
				return;
			}
		}
		toLobby(s);
		gameInfo();
	}

	private void command(Session s, String cmd, String data) {
		JsonObject d = JsonParser.parseString(data).getAsJsonObject();
		int n = d.has("numPlayers") && d.get("numPlayers").getAsInt() == 2 ? 2 : 4;
		Match m = s.match;
		switch (cmd) {
			case "playNow":
			case "playNowRanked":
				if (m == null) {
					leaveQueue(s);
					s.queue = s.type + "/" + n + "/" + cmd;
					List<Session> q = queues.computeIfAbsent(s.queue, k -> new ArrayList<>());
					q.add(s);
					ext(s, cmd, gson.toJson(map("numPlayers", n)));
					if (q.size() == n) {
						List<Session> players = new ArrayList<>(q);
						q.clear();
						players.forEach(x -> x.queue = null);
						startMatch(players, n, s.type);
					}
				}
				break;
			case "cancelPlayNow":
			case "cancelPlayNowRanked":
				leaveQueue(s);
				ext(s, cmd, gson.toJson(map("numPlayers", n)));
				break;
			case "createBotMatch":
				if (m == null) {
					leaveQueue(s);
					startMatch(Collections.singletonList(s), n, s.type);
				}
				break;
			case "quitPlayer":
				quit(s);
				break;
			case "playersMessage":
				if (m != null) {
					toAll(m, cmd, data);
				}
				break;
			case "voteRematch":
				if (m != null && m.finished) {
					boolean yes = !d.has("vote") || d.get("vote").getAsBoolean();
					toAll(m, cmd, gson.toJson(map("playerId", s.id, "vote", yes)));
					if (yes) {
						m.votes.add(s.id);
					}
					rematch(m);
				}
				break;
			default:
				if (m != null && !m.finished && m.current().session == s) {
					move(m, m.current(), cmd, data);
				}
		}
	}

	private void move(Match m, Seat p, String cmd, String data) {
		if (cmd.equals("drawStock") && !m.drawn) {
			draw(m, p);
		} else if (cmd.equals("pickupOpenDiscardPile") && !m.drawn && !m.discard.isEmpty()) {
			List<Card> cards = new ArrayList<>(m.discard);
			m.discard.clear();
			p.hand.addAll(cards);
			toAll(m, cmd, enc(map("playerId", p.id, "cards", cards)));
			drawn(m);
		} else if (cmd.equals("meld")) {
			MeldData d = gameJson.fromJson(data, MeldData.class);
			meld(m, p, d.getCardsFromClient(), d.getMeldIdFromClient(), false);
		} else if (cmd.equals("pickupClosedDiscardPile")) {
			PickupClosedDiscardPileData d = gameJson.fromJson(data, PickupClosedDiscardPileData.class);
			meld(m, p, d.getCardsFromClient(), d.getMeldIdFromClient(), true);
		} else if (cmd.equals("discard")) {
			Card c = gameJson.fromJson(data, DiscardData.class).getCard();
			if (m.drawn && p.hand.contains(c)) {
				discard(m, p, c);
			}
		}
	}

	private void startMatch(List<Session> players, int n, BuracoType type) {
		Seat[] seats = new Seat[n];
		for (int i = 0; i < n; i++) {
			Session s = i < players.size() ? players.get(i) : null;
			String[] account = s == null ? null : accounts.apply(s.id);
			seats[i] = s == null ? new Seat("bot" + (i + 1), "Robô " + (i + 1), AVATAR, null, i, null)
					: new Seat(s.id, account == null ? s.id : account[0], account == null ? AVATAR : account[1], s.platform, i, s);
		}
		Match m = new Match("match" + ++matchCount, type, seats);
		matches.add(m);
		players.forEach(s -> s.match = m);
		deal(m);
	}

	/** A shuffled double deck (52 cards and two jokers each, deckId 0/1): 11 a hand, two pots of 11, one card up. */
	private void deal(Match m) {
		List<Card> deck = new ArrayList<>();
		for (int d = 0; d < 2; d++) {
			for (Suit suit : Arrays.asList(Suit.HEARTS, Suit.SPADES, Suit.DIAMONDS, Suit.CLUBS)) {
				for (CardValue v : CardValue.values()) {
					if (v != CardValue.JOKER) {
						deck.add(new Card(d, v, suit));
					}
				}
			}
			deck.add(new Card(d, CardValue.JOKER, Suit.JOKER_ONE));
			deck.add(new Card(d, CardValue.JOKER, Suit.JOKER_TWO));
		}
		Collections.shuffle(deck, random);
		for (Seat p : m.seats) {
			p.hand.clear();
			p.hand.addAll(take(deck, HAND));
		}
		m.pots.clear();
		m.pots.add(take(deck, HAND));
		m.pots.add(take(deck, HAND));
		m.discard.clear();
		m.discard.addAll(take(deck, 1));
		m.stock.clear();
		m.stock.addAll(deck);
		m.melds.forEach(Map::clear);
		Arrays.fill(m.teamPot, false);
		m.votes.clear();
		m.meldIds = 0;
		m.drawn = false;
		m.finished = false;
		m.turn = random.nextInt(m.seats.length);
		for (Session h : m.humans()) {
			sendMatch(h, m);
		}
		schedule(m);
	}

	private static List<Card> take(List<Card> deck, int count) {
		List<Card> top = deck.subList(deck.size() - count, deck.size());
		List<Card> taken = new ArrayList<>(top);
		top.clear();
		return taken;
	}

	private void sendMatch(Session s, Match m) {
		s.send("roomJoin", map("room", map("id", roomId(m.room), "name", m.room)));
		ext(s, "connectMatch", gson.toJson(map("matchRoomName", m.room)));
		List<Object> players = new ArrayList<>();
		List<Object> profiles = new ArrayList<>();
		for (Seat p : m.seats) {
			Map<String, Object> team = map("id", p.team, "score", map(), "pot", m.teamPot[p.team], "melds", m.melds.get(p.team));
			players.add(map("cards", masked(p.hand), "id", p.id, "tablePos", p.pos, "team", team,
					"hasPot", m.teamPot[p.team], "bot", p.session == null, "profile", profile(p)));
			profiles.add(profile(p));
		}
		List<Object> pots = new ArrayList<>();
		m.pots.forEach(pot -> pots.add(map("cards", masked(pot))));
		Map<String, Object> state = map("id", m.room, "discardPile", map("cards", m.discard),
				"turn", map("turnState", m.drawn ? TurnState.DISCARD : TurnState.DRAW, "playerId", m.current().id),
				"stock", map("cards", masked(m.stock)), "gameFinished", m.finished, "gotPot", m.teamPot[0] || m.teamPot[1],
				"potToStock", false, "players", players, "pots", pots, "meldIdCounter", m.meldIds, "buracoType", m.type);
		ext(s, "gameState", enc(map("gameState", state, "playerId", s.id)));
		ext(s, "playerCards", enc(map("cards", m.seat(s.id).hand)));
		ext(s, "matchProfiles", gson.toJson(map("profileDatas", profiles)));
		ext(s, "turn", turnData(m));
	}

	private static Map<String, Object> profile(Seat p) {
		return map("id", p.id, "username", p.name, "avatar", p.avatar, "platformName", p.platform, "platformUserId", p.id);
	}

	private static List<Card> masked(List<Card> cards) {
		List<Card> backs = new ArrayList<>();
		cards.forEach(c -> backs.add(new Card(c.getDeckId(), null, null)));
		return backs;
	}

	private String turnData(Match m) {
		return enc(map("playerId", m.current().id, "turnState", m.drawn ? 2 : 1, "timeOut", TURN_SECONDS));
	}

	private void draw(Match m, Seat p) {
		if (m.stock.isEmpty()) {
			if (m.pots.isEmpty()) {
				finish(m, null);
				return;
			}
			m.stock.addAll(m.pots.remove(m.pots.size() - 1));
			toAll(m, "potToStock", "{}");
		}
		Card c = m.stock.remove(m.stock.size() - 1);
		p.hand.add(c);
		for (Session h : m.humans()) {
			ext(h, "drawStock", enc(map("playerId", p.id, "card", h == p.session ? c : null)));
		}
		drawn(m);
	}

	/** A new meld (meldId -1, three cards at least) or cards added to one of the team's melds; closed: the discard top is among the cards and the rest of the pile goes to the hand. */
	private void meld(Match m, Seat p, List<Card> cards, Integer meldId, boolean closed) {
		int id = meldId == null ? -1 : meldId;
		Map<Integer, Meld> melds = m.melds.get(p.team);
		List<Card> fromHand = cards == null ? new ArrayList<>() : new ArrayList<>(cards);
		Card top = m.discard.isEmpty() ? null : m.discard.get(m.discard.size() - 1);
		boolean ok = closed ? !m.drawn && top != null && fromHand.remove(top) : m.drawn;
		if (!ok || !p.hand.containsAll(fromHand) || (id == -1 ? fromHand.size() + (closed ? 1 : 0) < 3 : !melds.containsKey(id))) {
			ext(p.session, "invalidMeld", null);
			return;
		}
		p.hand.removeAll(fromHand);
		Meld meld = melds.get(id);
		if (meld == null) {
			id = ++m.meldIds;
			meld = new Meld();
			meld.setId(id);
			meld.setCards(new ArrayList<>());
			melds.put(id, meld);
		}
		meld.getCards().addAll(cards);
		meld.setCardsScore(points(meld.getCards()));
		meld.setTotalScore(meld.getCardsScore());
		if (closed) {
			m.discard.remove(m.discard.size() - 1);
			List<Card> rest = new ArrayList<>(m.discard);
			m.discard.clear();
			p.hand.addAll(rest);
			PickupClosedDiscardPileData d = new PickupClosedDiscardPileData();
			d.setPlayerId(p.id);
			d.setTeamId(p.team);
			d.setMeldIdFromClient(meldId);
			d.setCardsFromClient(cards);
			d.setDiscardPileCards(rest);
			d.setValidatedMeld(meld);
			d.setValidMeldId(id);
			toAll(m, "pickupClosedDiscardPile", gameJson.toJson(d));
			drawn(m);
		} else {
			MeldData d = new MeldData();
			d.setPlayerId(p.id);
			d.setTeamId(p.team);
			d.setMeldIdFromClient(meldId);
			d.setCardsFromClient(cards);
			d.setValidatedMeld(meld);
			d.setValidMeldId(id);
			toAll(m, "meld", gameJson.toJson(d));
		}
		emptied(m, p);
	}

	private void discard(Match m, Seat p, Card c) {
		p.hand.remove(c);
		m.discard.add(c);
		toAll(m, "discard", enc(map("playerId", p.id, "card", c)));
		if (!emptied(m, p)) {
			m.turn = (m.turn + 1) % m.seats.length;
			m.drawn = false;
			turn(m);
		}
	}

	private void drawn(Match m) {
		m.drawn = true;
		turn(m);
	}

	private void turn(Match m) {
		toAll(m, "turn", turnData(m));
		schedule(m);
	}

	/** An empty hand takes the team's pot if it has none yet and one is left; otherwise the match ends. */
	private boolean emptied(Match m, Seat p) {
		if (!p.hand.isEmpty()) {
			return false;
		}
		if (!m.teamPot[p.team] && !m.pots.isEmpty()) {
			List<Card> pot = m.pots.remove(m.pots.size() - 1);
			p.hand.addAll(pot);
			m.teamPot[p.team] = true;
			for (Session h : m.humans()) {
				ext(h, "potTaken", enc(map("playerId", p.id, "cards", h == p.session ? pot : null)));
			}
			return false;
		}
		finish(m, p);
		return true;
	}

	/** Each team scores the sum of its melds' totals less the points of its players' hands. */
	private void finish(Match m, Seat p) {
		m.finished = true;
		if (m.timer != null) {
			m.timer.cancel(false);
		}
		int[] total = new int[2];
		List<Object> scores = new ArrayList<>();
		for (int t = 0; t < 2; t++) {
			int melded = 0;
			int inHand = 0;
			for (Meld x : m.melds.get(t).values()) {
				melded += x.getTotalScore();
			}
			for (Seat s : m.seats) {
				inHand += s.team == t ? points(s.hand) : 0;
			}
			total[t] = melded - inHand;
			scores.add(map("teamId", t, "score", map("tableCards", melded, "handCardsPenalty", -inHand, "total", total[t])));
		}
		Integer winner = total[0] == total[1] ? null : total[0] > total[1] ? 0 : 1;
		toAll(m, "finishMatch", enc(map("drawMatch", winner == null, "playerId", p == null ? null : p.id,
				"scoreTeams", scores, "winningTeamId", winner)));
	}

	/** Card points: joker 20, ace 15, two and eight to king 10, three to seven 5. */
	private static int points(List<Card> cards) {
		int sum = 0;
		for (Card c : cards) {
			CardValue v = c.getValue();
			sum += v == CardValue.JOKER ? 20 : v == CardValue.ACE ? 15 : v == CardValue.TWO || v.compareTo(CardValue.EIGHT) >= 0 ? 10 : 5;
		}
		return sum;
	}

	private void schedule(Match m) {
		if (m.timer != null) {
			m.timer.cancel(false);
		}
		if (m.finished || m.humans().isEmpty()) {
			return;
		}
		Seat p = m.current();
		boolean drawn = m.drawn;
		m.timer = loop.schedule(() -> {
			if (!m.finished && m.current() == p && m.drawn == drawn && matches.contains(m)) {
				if (drawn) {
					discard(m, p, p.hand.get(p.hand.size() - 1));
				} else {
					draw(m, p);
				}
			}
		}, p.session == null ? BOT_DELAY_MS : TURN_SECONDS * 1000L, TimeUnit.MILLISECONDS);
	}

	private void rematch(Match m) {
		List<Session> humans = m.humans();
		if (!humans.isEmpty() && humans.stream().allMatch(h -> m.votes.contains(h.id))) {
			deal(m);
		}
	}

	private void quit(Session s) {
		Match m = s.match;
		if (m != null) {
			Seat p = m.seat(s.id);
			p.session = null;
			p.quit = true;
			s.match = null;
			toAll(m, "quitPlayer", gson.toJson(map("playerId", p.id, "botName", "Robô " + (p.pos + 1), "lobbyName", lobby(s))));
			if (m.humans().isEmpty()) {
				matches.remove(m);
				schedule(m);
			} else if (m.finished) {
				rematch(m);
			} else {
				schedule(m);
			}
		}
		toLobby(s);
		gameInfo();
	}

	private void closed(Session s) {
		if (!sessions.remove(s)) {
			return;
		}
		s.close();
		leaveQueue(s);
		Match m = s.match;
		if (m != null && m.seat(s.id).session == s) {
			Seat p = m.seat(s.id);
			p.session = null;
			toAll(m, "disconnectPlayer", gson.toJson(map("playerId", p.id, "botName", "Robô " + (p.pos + 1))));
			schedule(m);
		}
		if (s.id != null) {
			gameInfo();
		}
	}

	private void leaveQueue(Session s) {
		if (s.queue != null) {
			queues.get(s.queue).remove(s);
			s.queue = null;
		}
	}

	private static String lobby(Session s) {
		return s.type + "_lobby";
	}

	private void toLobby(Session s) {
		s.send("roomJoin", map("room", map("id", roomId(lobby(s)), "name", lobby(s))));
		ext(s, "connectLobby", gson.toJson(map("lobbyName", lobby(s))));
	}

	/** Tells every player in a lobby how many players are logged in to that game. */
	private void gameInfo() {
		for (Session s : sessions) {
			if (s.id != null && s.match == null) {
				ext(s, "gameInfo", gson.toJson(map("numberOfPlayers", count(s.type))));
			}
		}
	}

	private int count(BuracoType type) {
		return (int) sessions.stream().filter(o -> o.id != null && o.type == type).count();
	}

	private int roomId(String room) {
		return roomIds.computeIfAbsent(room, k -> roomIds.size() + 1);
	}

	private void toAll(Match m, String cmd, String data) {
		for (Session h : m.humans()) {
			ext(h, cmd, data);
		}
	}

	private void ext(Session s, String cmd, String cmdData) {
		if (s != null) {
			s.send("extensionResponse", map("cmd", cmd, "params", cmdData == null ? map() : map("cmdData", cmdData)));
		}
	}

	/** Game data goes through the game's own GameStateJson (cards, suits and turn states as numbers). */
	private String enc(Object data) {
		String json = gameJson.toJson(Collections.singletonList(data));
		return json.substring(1, json.length() - 1);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private final class Session {
		final Socket socket;
		final Writer out;
		volatile String id;
		String platform;
		volatile BuracoType type;
		String queue;
		Match match;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		/**
		 * This stub reads one JSON text line per message, where SmartFoxServer 2X clients use its
		 * binary protocol, so only a client written for this line format can talk to it.
		 */
		void read() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					String l = line;
					post(() -> received(this, l));
				}
			} catch (IOException ignored) {
			}
			post(() -> closed(this));
		}

		synchronized void send(String event, Map<String, Object> args) {
			try {
				out.write(gson.toJson(map("e", event, "a", args)) + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static final class Seat {
		final String id;
		final String name;
		final String avatar;
		final String platform;
		final int pos;
		final int team;
		final List<Card> hand = new ArrayList<>();
		Session session;
		boolean quit;

		Seat(String id, String name, String avatar, String platform, int pos, Session session) {
			this.id = id;
			this.name = name;
			this.avatar = avatar;
			this.platform = platform;
			this.pos = pos;
			this.team = pos % 2;
			this.session = session;
		}
	}

	private static final class Match {
		final String room;
		final BuracoType type;
		final Seat[] seats;
		final List<Card> stock = new ArrayList<>();
		final List<Card> discard = new ArrayList<>();
		final List<List<Card>> pots = new ArrayList<>();
		final List<Map<Integer, Meld>> melds = Arrays.asList(new HashMap<>(), new HashMap<>());
		final boolean[] teamPot = new boolean[2];
		final Set<String> votes = new HashSet<>();
		int meldIds;
		int turn;
		boolean drawn;
		boolean finished;
		ScheduledFuture<?> timer;

		Match(String room, BuracoType type, Seat[] seats) {
			this.room = room;
			this.type = type;
			this.seats = seats;
		}

		Seat current() {
			return seats[turn];
		}

		Seat seat(String id) {
			for (Seat p : seats) {
				if (p.id.equals(id)) {
					return p;
				}
			}
			return null;
		}

		List<Session> humans() {
			List<Session> humans = new ArrayList<>();
			for (Seat p : seats) {
				if (p.session != null) {
					humans.add(p.session);
				}
			}
			return humans;
		}
	}
}
