/*
 * Runs the login screens end to end under Robolectric against the servers started by StandIns:
 * guest login, sign-up from a device account, email and password login with its errors, the
 * password mail, and the LoginFacebook path. Each test builds its first screen directly and
 * follows the app through Flow.next, which builds each activity the previous one starts.
 * Flow.dialogWith and Flow.until idle the main looper until the server's replies show on screen.
 * The singletons PlayerProfile, GalrelioPlayerManager and LoginSavedManager are shared across
 * tests. Some tests clear the profile partway through, so that the main menu takes the saved-login
 * path on its own.
 */
package com.galrelio.multiplayer.login;

import static com.galrelio.multiplayer.login.Flow.click;
import static com.galrelio.multiplayer.login.Flow.dialogWith;
import static com.galrelio.multiplayer.login.Flow.next;
import static com.galrelio.multiplayer.login.Flow.type;
import static com.galrelio.multiplayer.login.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galrelio.buraco.R;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /** The main menu's multiplayer button, past the mobile-network warning. */
    private MainMenu multiplayer() throws InterruptedException {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnMultiplayer).performClick();
        click(dialogWith("Continuar").getWindow().getDecorView(), "Continuar");
        return menu;
    }

    @Test
    public void aGuestGoesFromTheMainMenuToGameSelection() throws Exception {
        MainMenu menu = multiplayer();
        // This choice leads to LoginGuest, which then starts GameSelection without further input.
        click(menu.getWindow().getDecorView(), "Mais tarde");
        next(LoginGuest.class);
        next(GameSelection.class);

        assertTrue(PlayerProfile.INSTANCE.isLogged());
        assertTrue(GalrelioPlayerManager.INSTANCE.isGuestUser(context));
        assertTrue(PlayerProfile.INSTANCE.getUsername().startsWith("Convidado"));
        // Kept to prove that a second guest login reuses the same id rather than making a new
        // guest.
        long guestId = GalrelioPlayerManager.INSTANCE.getGuestId(context);
        multiplayer();
        next(LoginGuest.class);
        next(GameSelection.class);
        assertEquals(guestId, GalrelioPlayerManager.INSTANCE.getGuestId(context));
        String online = " " + context.getString(R.string.players_online);
        TextView count = menu.findViewById(R.id.numPlayerOnlineText);
        // The count on the first menu must read as digits, a space and the players_online text.
        until("the players online", () -> count.getText().toString().matches("\\d+" + online));
    }

    @Test
    public void signUpWithTheDeviceAccountLogsInAndNextTimeLogsInAlone() throws Exception {
        // Only the password is typed on sign-up, so the email comes from this device account, and
        // the username asserted below is the part before the at sign.
        Flow.deviceAccount("bia@mail.test");
        LoginSelect select = Robolectric.buildActivity(LoginSelect.class).setup().get();
        select.findViewById(R.id.btnSignup).performClick();
        LoginSignUp signUp = next(LoginSignUp.class);
        type(signUp, R.id.inputPwd, "s3nha");
        signUp.findViewById(R.id.btnSignup).performClick();
        next(LoginGalrelio.class);
        next(GameSelection.class);

        assertEquals("bia", PlayerProfile.INSTANCE.getUsername());
        assertFalse(GalrelioPlayerManager.INSTANCE.isGuestUser(context));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context);
        String password = saved.getString("l_galrelio_pass", "");
        // The saved password must not hold the plain text, yet it must decrypt back to it.
        assertFalse(password.contains("s3nha"));
        assertEquals("s3nha", SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", password));

        // With the profile cleared, the multiplayer button goes straight to LoginGalrelio using
        // the saved login.
        PlayerProfile.INSTANCE.clear(context);
        multiplayer();
        next(LoginGalrelio.class);
        GameSelection selection = next(GameSelection.class);
        assertEquals("bia", PlayerProfile.INSTANCE.getUsername());

        // The menu key opens an options list; item 2 asks to disconnect, and the positive button
        // confirms.
        selection.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        dialogWith(context.getString(R.string.disconnect)).findViewById(R.id.dialog_positive_button).performClick();
        next(MainMenu.class);
        // Disconnecting clears the login state, the saved login and the stored player id.
        assertFalse(PlayerProfile.INSTANCE.isLogged());
        assertFalse(LoginSavedManager.INSTANCE.hasLoginGalrelio(context));
        assertNull(GalrelioPlayerManager.INSTANCE.getPlayerId(context));
    }

    @Test
    public void accountLoginChecksTheEmailAndThePassword() throws Exception {
        // Made through the same REST call as sign-up, so the login screen has an account to check
        // against.
        Flow.account("caio@mail.test", "certa");
        LoginSelect select = Robolectric.buildActivity(LoginSelect.class).setup().get();
        select.findViewById(R.id.btnLogin).performClick();
        LoginGalrelio login = next(LoginGalrelio.class);

        login.findViewById(R.id.btnPlayNow).performClick();
        // With no email typed, only a toast appears and nothing goes to the server.
        assertEquals(context.getString(R.string.fulfill_your_email), ShadowToast.getTextOfLatestToast());

        type(login, R.id.inputEmail, "caio@mail.test");
        type(login, R.id.inputPwd, "errada");
        login.findViewById(R.id.btnPlayNow).performClick();
        // The dialog is closed with cancel, the Back path, before the next error is triggered.
        dialogWith("Senha incorreta.").cancel();
        // A dialog closed with Back is built anew, so the next error shows its own message.
        type(login, R.id.inputEmail, "nada@mail.test");
        login.findViewById(R.id.btnPlayNow).performClick();
        // An unknown address gets its own message; this dialog is closed with its button instead.
        dialogWith("E-mail não cadastrado.").findViewById(R.id.dialog_button).performClick();

        type(login, R.id.inputEmail, "caio@mail.test");
        type(login, R.id.inputPwd, "certa");
        login.findViewById(R.id.btnPlayNow).performClick();
        next(GameSelection.class);
        assertEquals("caio", PlayerProfile.INSTANCE.getUsername());
        assertEquals("caio@mail.test", GalrelioPlayerManager.INSTANCE.getUserEmail(context));
        // A successful login stores the email and saves the login for next time.
        assertTrue(LoginSavedManager.INSTANCE.hasLoginGalrelio(context));
    }

    @Test
    public void forgotPasswordSendsTheMailToTheTypedAddress() throws Exception {
        Flow.account("davi@mail.test", "x");
        LoginGalrelio login = Robolectric.buildActivity(LoginGalrelio.class).setup().get();
        type(login, R.id.inputEmail, "davi@mail.test");
        click(login.getWindow().getDecorView(), "Esqueci minha senha");
        // The forgotten-password dialog shows the typed address, and sending leads to the
        // email_sent dialog.
        click(dialogWith("davi@mail.test").getWindow().getDecorView(), context.getString(R.string.send));

        dialogWith(context.getString(R.string.email_sent));
    }

    @Test
    public void facebookLoginRetriesWithTheDeviceEmailAndNextTimeLogsInAlone() throws Exception {
        Flow.deviceAccount("duda@mail.test");
        LoginSelect select = Robolectric.buildActivity(LoginSelect.class).setup().get();
        select.findViewById(R.id.btnFacebook).performClick();
        next(LoginFacebook.class);
        next(GameSelection.class);

        // As with sign-up, the username is the part of the device address before the at sign.
        assertEquals("duda", PlayerProfile.INSTANCE.getUsername());
        assertTrue(LoginSavedManager.INSTANCE.hasLoginFacebook(context));

        PlayerProfile.INSTANCE.clear(context);
        multiplayer();
        next(LoginFacebook.class);
        next(GameSelection.class);
        assertEquals("duda", PlayerProfile.INSTANCE.getUsername());
    }
}
