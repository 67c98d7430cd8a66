package com.galrelio.multiplayer.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galrelio.installationStat.InstallationStatManager;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestFlowTest {


    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private final IRestResponse toQueue = (ok, content) -> replies.add(ok ? content : "connection failed");
    private final ILoginGuestCallback guestToQueue = new ILoginGuestCallback() {
        public void onResponseReceived(LoginGuestResponse response) { replies.add(response); }
        public void onError(String errorMessage) { replies.add(errorMessage); }
    };
    private final ILoginCallback facebookToQueue = new ILoginCallback() {
        public void onResponseReceived(LoginResponse response) { replies.add(response); }
        public void onError(String errorMessage) { replies.add(errorMessage); }
    };

    @BeforeClass
    public static void startStandIn() {
        StandIns.start();
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        // The request clears its field after the callback: let its task end before the next one.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
        return type.isInstance(reply) ? type.cast(reply) : new Gson().fromJson((String) reply, type);
    }

    private LoginResponse account(String email, String password) throws InterruptedException {
        RestRequestsManager.INSTANCE.doRegisterNewUser(context, email, password, null, null, null, toQueue);
        assertTrue(next(DefaultResponse.class).isSuccessful());
        RestRequestsManager.INSTANCE.doLoginGalrelio(context, email, password, toQueue);
        return next(LoginResponse.class);
    }

    @Test
    public void signUpThenLoginChecksThePassword() throws Exception {
        LoginResponse ana = account("ana@mail.example", "s3nha");
        assertTrue(ana.isSuccess());
        assertEquals("ana", ana.getUsername());

        RestRequestsManager.INSTANCE.doLoginGalrelio(context, "ana@mail.example", "errada", toQueue);
        LoginResponse wrong = next(LoginResponse.class);
        assertFalse(wrong.isSuccess());
        assertNotNull(wrong.getErrorMessage());
    }

    @Test
    public void aNicknameHeldByAnotherAccountIsRefused() throws Exception {
        account("bia@mail.example", "a");
        LoginResponse caio = account("caio@mail.example", "b");

        RestRequestsManager.INSTANCE.checkUsername("bia", caio.getAuthToken(), toQueue);
        assertFalse(next(DefaultResponse.class).isSuccessful());
        RestRequestsManager.INSTANCE.doChangeUsername(caio.getIdUser(), "bia", caio.getAuthToken(), toQueue);
        assertFalse(next(DefaultResponse.class).isSuccessful());
        RestRequestsManager.INSTANCE.doChangeUsername(caio.getIdUser(), "Caio Rei", caio.getAuthToken(), toQueue);
        assertTrue(next(DefaultResponse.class).isSuccessful());

        RestRequestsManager.INSTANCE.doLoginGalrelio(context, "caio@mail.example", "b", toQueue);
        assertEquals("Caio Rei", next(LoginResponse.class).getUsername());
    }

    @Test
    public void aDeviceKeepsItsGuestId() throws Exception {
        LoginGuestRequest.INSTANCE.login(context, 0, guestToQueue);
        LoginGuestResponse first = next(LoginGuestResponse.class);
        LoginGuestRequest.INSTANCE.login(context, 0, guestToQueue);

        assertNotEquals(0, first.getGuestId());
        assertEquals(first.getGuestId(), next(LoginGuestResponse.class).getGuestId());
    }

    @Test
    public void facebookLoginAsksForAnEmailThenTakesTheRetry() throws Exception {
        LoginFacebookRequest.INSTANCE.login(context, 0, "fb-77", "oauth", null, true, facebookToQueue);
        assertEquals(LoginFacebookRequest.LOGIN_MUST_SEND_EMAIL_ERROR, next(LoginResponse.class).getErrorCode());

        LoginFacebookRequest.INSTANCE.login(context, 0, "fb-77", "oauth", "duda@mail.example", true, facebookToQueue);
        assertTrue(next(LoginResponse.class).isSuccess());
    }

    @Test
    public void theInstallationIsMarkedSentOnceTheSiteTakesIt() throws Exception {
        InstallationStatManager.INSTANCE.registerAppStartup(context);
        for (int i = 0; i < 200 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instSentKey", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instSentKey", false));
    }
}
