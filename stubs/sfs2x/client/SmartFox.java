// Plain stand-in for the SmartFox 2X Java client: one JSON object a line over a TCP socket; events reach the listeners on the client's reader thread.
package sfs2x.client;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.managers.IRoomManager;
import sfs2x.client.requests.IRequest;

public class SmartFox {
	private static final String TAG = "SmartFox";
	private static final Gson GSON = new Gson();

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
	private final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
	private boolean debug;
	private volatile Socket socket;
	private volatile boolean connected;
	private volatile boolean manualDisconnect;
	private volatile ExecutorService writer;
	private volatile Writer out;

	public SmartFox(boolean debug) {
		this.debug = debug;
	}

	/** There is no BlueBox (HTTP tunnel) here: the socket is always used. */
	public void setUseBlueBox(boolean useBlueBox) {
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** A lost connection is reported at once; no reconnection is tried. */
	public void setReconnectionSeconds(int seconds) {
	}

	public void addEventListener(String eventType, IEventListener listener) {
		List<IEventListener> list = listeners.get(eventType);
		if (list == null) {
			list = new CopyOnWriteArrayList<IEventListener>();
			listeners.put(eventType, list);
		}
		list.add(listener);
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	public IRoomManager getRoomManager() {
		return new IRoomManager() {
			@Override
			public Room getRoomByName(String name) {
				// Only rooms that arrived as a "room" argument are found here, whereas the
				// SmartFox client's room manager also holds the room list sent at login.
				return name == null ? null : rooms.get(name);
			}
		};
	}

	public boolean isConnected() {
		return connected;
	}

	/** Returns at once; "connection" tells the outcome, from the reader thread. */
	public void connect(final String host, final int port) {
		manualDisconnect = false;
		daemon(new Runnable() {
			@Override
			public void run() {
				read(host, port);
			}
		}, "SmartFox-reader").start();
	}

	/** Requests already sent are written first. */
	public void disconnect() {
		Socket s = socket;
		if (s != null) {
			manualDisconnect = true;
			connected = false;
			try {
				writer.execute(() -> close(s));
			} catch (RejectedExecutionException e) {
				close(s);
			}
		}
	}

	/** Queued to the client's writer thread, so any thread (the UI one too) may send. */
	public void send(IRequest request) {
		final String line = request.getMessage().toString();
		Socket s = socket;
		Runnable write = new Runnable() {
			@Override
			public void run() {
				try {
					if (debug) {
						Log.d(TAG, "-> " + line);
					}
					out.write(line + "\n");
					out.flush();
				} catch (Exception e) {
					close(s);
				}
			}
		};
		try {
			if (connected) {
				writer.execute(write);
				return;
			}
		} catch (RejectedExecutionException ignored) {
		}
		Log.w(TAG, "Not connected: request dropped");
	}

	private void read(String host, int port) {
		Socket s = new Socket();
		BufferedReader in;
		try {
			s.connect(new InetSocketAddress(host, port), 10000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			writer = Executors.newSingleThreadExecutor(r -> daemon(r, "SmartFox-writer"));
			socket = s;
			connected = true;
		} catch (Exception e) {
			close(s);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("success", false);
			args.put("errorMessage", String.valueOf(e.getMessage()));
			dispatch("connection", args);
			return;
		}
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("success", true);
		dispatch("connection", args);
		try {
			for (String line; (line = in.readLine()) != null; ) {
				if (debug) {
					Log.d(TAG, "<- " + line);
				}
				received(JsonParser.parseString(line).getAsJsonObject());
			}
		} catch (Exception e) {
			if (!manualDisconnect) {
				Log.w(TAG, "Connection lost", e);
			}
		}
		close(s);
		connected = false;
		writer.shutdown();
		rooms.clear();
		args = new HashMap<String, Object>();
		args.put("reason", manualDisconnect ? "manual" : "unknown");
		dispatch("connectionLost", args);
	}

	/** A server message is {"e": event type, "a": {arguments}}; "params" becomes an SFSObject, "room" a joined Room. */
	@SuppressWarnings("unchecked")
	private void received(JsonObject message) {
		String type = message.get("e").getAsString();
		JsonObject a = message.has("a") ? message.getAsJsonObject("a") : new JsonObject();
		Map<String, Object> args = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : a.entrySet()) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			if (key.equals("params")) {
				args.put(key, SFSObject.newFromJsonData(value.toString()));
			} else if (key.equals("room")) {
				Room room = new Room(value.getAsJsonObject().get("id").getAsInt());
				rooms.put(value.getAsJsonObject().get("name").getAsString(), room);
				args.put(key, room);
			} else {
				args.put(key, GSON.fromJson(value, Object.class));
			}
		}
		dispatch(type, args);
	}

	private void dispatch(String type, Map<String, Object> args) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) {
			return;
		}
		BaseEvent event = new BaseEvent(type, args);
		for (IEventListener listener : list) {
			try {
				listener.dispatch(event);
			} catch (Exception e) {
				Log.e(TAG, "Listener failed on " + type, e);
			}
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (Exception ignored) {
		}
	}
}
