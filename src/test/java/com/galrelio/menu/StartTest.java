/*
 * Starts the app from its launcher Intent, as the system would, and checks what happens on start.
 * The splash hands over to the main menu only after its delay, and the application counts launches
 * as it moves between background and foreground. Uncaught exceptions are logged, and the console
 * server passes a command it receives to its listener. Activities are stepped through their
 * lifecycle with Robolectric controllers, and the main looper is advanced by fixed durations, so
 * the timings asserted are in looper time.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.R;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartconsole.commands.SCCommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

/** Issue 5: the program starts as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks that the package's launcher activity is Splash, then builds Splash from the launcher
     * Intent through create, start and resume.
     */
    private ActivityController<Splash> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launcher).setup();
    }

    @Test
    public void splashOpensTheMainMenuAfterItsAnimation() {
        // Startup work happens when the application is created, before any activity exists, so its
        // log entry can be checked before launching.
        assertTrue(app instanceof BuracoApplication);
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith("Started: app buraco0app00")));
        Splash splash = launch().get();
        // After 1.5 s of looper time nothing has started; one more second (2.5 s in total) must
        // start the main menu and finish the splash, so the handover falls between the two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MainMenu menu = Screens.open(shadowOf(splash).getNextStartedActivity(), MainMenu.class);
        assertTrue(splash.isFinishing());
        assertTrue(menu.findViewById(R.id.btnSinglePlayer).isShown());
    }

    @Test
    public void theAppTellsBackgroundFromForeground() {
        ActivityController<Splash> splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The menu is built from the Intent the splash started, so both activities exist together,
        // as during the handover.
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup();
        // Destroying the splash while the menu is resumed keeps the app in the foreground, with
        // one launch counted.
        splash.pause().stop().destroy();
        SharedPreferences launches = app.getSharedPreferences("dbm_tracker", 0);
        assertEquals(1, launches.getInt("launches", 0));

        // Stopping the only remaining activity sends the app to the background without counting a
        // launch.
        menu.pause().stop();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("BuracoApplication) onBecameBackground")));
        assertEquals(1, launches.getInt("launches", 0));

        // Returning to the foreground counts the second launch.
        menu.restart().start().resume();
        assertEquals(2, launches.getInt("launches", 0));
    }

    @Test
    public void anUncaughtExceptionIsLoggedWithItsStackTrace() throws Exception {
        // The application object itself is the default handler, so an exception left uncaught on a
        // thread without its own handler reaches it.
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The handler runs on the dying thread before join returns, so the log can be read without
        // polling.
        thread.join();
        assertTrue(ShadowLog.getLogsForTag("Buraco Application").stream().anyMatch(
                l -> l.msg.contains("The application crashed with exception") && l.msg.contains("IllegalStateException: boom")));
    }

    @Test
    public void theConsoleHandsAReceivedCommandToItsListener() throws Exception {
        List<SCCommand> received = new CopyOnWriteArrayList<>();
        // The copy-on-write list lets the server's thread add commands while the test thread reads
        // them.
        SmartConsole.instance().setListener((console, command) -> received.add(command));
        SmartConsole.instance().startServer();
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), SmartConsole.instance().getPort())) {
            // Sends one command line, then reads replies until the server answers OK, failing on
            // any line that starts with ERROR.
            new PrintWriter(socket.getOutputStream(), true).println("request_end_game");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while (!(line = in.readLine()).equals("OK")) {
                assertTrue(line, !line.startsWith("ERROR"));
            }
        }
        // The listener may be called after the reply arrives, so the test waits until the command
        // is received.
        Screens.idleUntil(() -> !received.isEmpty());
        assertEquals(SCCommand.CommandType.REQUEST_END_GAME, received.get(0).getCommandType());
        // Clears the listener, so commands after this test no longer reach this list.
        SmartConsole.instance().setListener(null);
    }
}
