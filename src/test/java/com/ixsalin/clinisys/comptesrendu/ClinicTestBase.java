package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.LoginActivity;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import com.android.volley.NetworkDispatcher;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import clinicserver.ClinicServer;

/**
 * Starts the stubs/ clinic server for each test on a port it picks and points the registry
 * setting at it, as the host would; the app finds the clinic server through the registry.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestBase {

    protected ClinicServer server;

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start(0);
        Config.SERVEUR_CSYS_CORE = server.registryUrl();
        ListCompteRenduActivity.mode = "radio";
        Config.compteRendusNotification.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as Volley answers on its own threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /** Live Volley network threads: each request queue starts its own, which run until it stops. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Lets the answers of requests already sent arrive. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the form, as a user does, and returns the screen it opens. */
    protected Intent signIn(String userName, String passWord) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtCodeClinique)).setText("PAS01");
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassWord)).setText(passWord);
        login.findViewById(R.id.btnConnexion).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Picks a drawer item by its identifier, as a tap on it does (the screens keep their drawer in "result"). */
    protected static void tapDrawer(Activity screen, long identifier) throws Exception {
        Field field = screen.getClass().getDeclaredField("result");
        field.setAccessible(true);
        ((Drawer) field.get(screen)).setSelection(identifier, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
