/*
 * Changes a logged-in account's nickname and avatar through GameSelection's dialogs, then checks
 * that the server kept them by logging in again. loggedIn creates the account and logs in through
 * LoginGalrelio, which saves the login. loginAgain reuses that saved login to reload the profile
 * from the server. Each test uses its own addresses; one extra account exists only to hold a taken
 * nickname.
 */
package com.galrelio.multiplayer.login;

import static com.galrelio.multiplayer.login.Flow.dialogWith;
import static com.galrelio.multiplayer.login.Flow.next;
import static com.galrelio.multiplayer.login.Flow.type;
import static com.galrelio.multiplayer.login.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ProfileChangeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /** Logs the new account in through the login screen, which saves it for the next login. */
    private GameSelection loggedIn(String email) throws InterruptedException {
        Flow.account(email, "senha");
        LoginGalrelio login = Robolectric.buildActivity(LoginGalrelio.class).setup().get();
        type(login, R.id.inputEmail, email);
        type(login, R.id.inputPwd, "senha");
        login.findViewById(R.id.btnPlayNow).performClick();
        return next(GameSelection.class);
    }

    /** The saved login again, to read what the server keeps. */
    private void loginAgain() throws InterruptedException {
        // No email is typed, so this login can only come from the one saved by loggedIn.
        Robolectric.buildActivity(LoginGalrelio.class).setup();
        next(GameSelection.class);
    }

    @Test
    public void theNicknameChangesFromGameSelectionUnlessTaken() throws Exception {
        // This account holds the nickname that the next step tries to take, so the server refuses
        // it.
        Flow.account("rei@mail.test", "x");
        GameSelection selection = loggedIn("eva@mail.test");
        selection.findViewById(R.id.playerNick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.message);

        ((TextView) dialog.findViewById(R.id.inputNick)).setText("rei");
        dialog.findViewById(R.id.button_check).performClick();
        until("the name refused", () -> message.getText().toString().equals(context.getString(R.string.nickname_not_available)));

        ((TextView) dialog.findViewById(R.id.inputNick)).setText("Eva.Rainha");
        dialog.findViewById(R.id.button_check).performClick();
        // A free name is first only reported as available; the second click below, with the name
        // still typed, makes the change.
        until("the name free", () -> message.getText().toString().equals(context.getString(R.string.nickname_available)));
        dialog.findViewById(R.id.button_check).performClick();
        dialogWith(context.getString(R.string.nickname_changed_success));

        // The new nickname shows on GameSelection at once, and after a fresh login it comes back
        // from the server.
        assertEquals("Eva.Rainha", ((TextView) selection.findViewById(R.id.playerNick)).getText().toString());
        loginAgain();
        assertEquals("Eva.Rainha", PlayerProfile.INSTANCE.getUsername());
    }

    /** Picks the grid's cell in GameSelection's avatar dialog and saves it. */
    private void chooseAvatar(GameSelection selection, int position) throws InterruptedException {
        selection.findViewById(R.id.playerAvatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridview);
        // The cell's view comes from the grid's own adapter, so the click handler gets the view it
        // would get on a device.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        dialog.findViewById(R.id.button_save).performClick();
        dialogWith(context.getString(R.string.success_change_avatar)).findViewById(R.id.dialog_button).performClick();
    }

    @Test
    public void theAvatarChangesFromGameSelectionAndBackToNone() throws Exception {
        GameSelection selection = loggedIn("ivo@mail.test");
        // The avatar the new account starts with, so the test can check that choosing cell 0
        // restores it.
        String none = PlayerProfile.INSTANCE.getAvatar();
        chooseAvatar(selection, 5);

        String avatar = AvatarManager.INSTANCE.getAvatarFromIdArrayPosition(5);
        assertEquals(avatar, PlayerProfile.INSTANCE.getAvatar());
        ImageView shown = selection.findViewById(R.id.playerAvatar);
        // Cell 5 must show the avatar_peq109 drawable on GameSelection, not just change the stored
        // value.
        assertEquals(R.drawable.avatar_peq109, shadowOf(shown.getDrawable()).getCreatedFromResId());
        loginAgain();
        assertEquals(avatar, PlayerProfile.INSTANCE.getAvatar());

        chooseAvatar(selection, 0);
        loginAgain();
        assertEquals(none, PlayerProfile.INSTANCE.getAvatar());
    }
}
