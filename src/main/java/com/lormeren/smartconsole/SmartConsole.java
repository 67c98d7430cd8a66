/*
 * Runs the console's socket server and spreads its traffic across threads. startServer binds once
 * and starts an accept thread, which starts one daemon thread per client to run serve. serve
 * parses each line on that client's thread, replies at once and posts the command to mainHandler,
 * so the listener runs on the main looper after the reply has gone out. The clients list is shared
 * between those threads and send, which SCLogger may call from any thread.
 */
package com.lormeren.smartconsole;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.smartconsole.commands.SCCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * QA console: a command server on this machine's loopback address, on the port of the system
 * property "smartconsole.port" (0, the default, picks a free port; see getPort). Each line a client
 * sends is one command (see SCCommand), answered "OK" or "ERROR reason" and handed to the listener
 * on the main thread. The SCLogger lines are sent to every connected client.
 */
public class SmartConsole {
    private static SmartConsole instance;

    /**
     * Copy-on-write, so send can walk the writers while serve threads add and remove them, with no
     * lock and no ConcurrentModificationException.
     */
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    /**
     * Written from any thread and read on the main thread inside the posted runnable, which copies
     * it once so the null check and the call see the same value.
     */
    private volatile SmartConsoleListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServerSocket serverSocket;

    public static synchronized SmartConsole instance() {
        if (instance == null) {
            instance = new SmartConsole();
        }
        return instance;
    }

    public void setAppContext(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setListener(SmartConsoleListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with getPort; the null check makes every call after the first a no-op, and
     * serverSocket is not cleared anywhere in this class.
     */
    public synchronized void startServer() throws IOException {
        if (serverSocket != null) {
            return;
        }
        // Integer.getInteger returns the default 0 when the property is missing or not a number,
        // and port 0 lets the system pick a free one; the backlog is 5 and only loopback
        // connections are accepted.
        int port = Integer.getInteger("smartconsole.port", 0);
        serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        final ServerSocket server = serverSocket;
        startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop is left only through an exception; an IOException from accept is
                    // logged and ends this thread.
                    while (true) {
                        final Socket socket = server.accept();
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    SCLogger.instance().log("SmartConsole", "Server stopped: " + e.getMessage());
                }
            }
        });
        // Logs the bound port, which is the one the system chose when the property was 0.
        SCLogger.instance().log("SmartConsole", "Listening on port " + getPort());
    }

    /**
     * The port the server listens on, or -1 before startServer.
     */
    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    void send(String line) {
        for (PrintWriter client : clients) {
            client.println(line);
        }
    }

    private void serve(Socket socket) {
        PrintWriter out = null;
        try {
            // Auto-flush makes each println reach the client at once, both for replies and for
            // lines from send.
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            clients.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines get no reply, which also keeps parse from seeing an empty first
                // word.
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    final SCCommand command = SCCommand.parse(line);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SmartConsoleListener current = listener;
                            if (current != null) {
                                current.onSmartConsoleCommandReceived(SmartConsole.this, command);
                            } else {
                                SCLogger.instance().log("SmartConsole", "No listener for " + command.getCommandType());
                            }
                        }
                    });
                    // OK means only that the line parsed; the listener runs later on the main
                    // thread, so a client can see OK before the command has any effect.
                    out.println("OK");
                } catch (IllegalArgumentException e) {
                    out.println("ERROR " + e.getMessage());
                }
            }
        } catch (IOException e) {
            SCLogger.instance().log("SmartConsole", "Client lost: " + e.getMessage());
        } finally {
            // If the stream setup threw, out is still null and this remove finds nothing.
            clients.remove(out);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SmartConsole");
        thread.setDaemon(true);
        thread.start();
    }
}
