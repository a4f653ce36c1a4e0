package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalin.clinisys.comptesrendu.activity.LoginActivity;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import clinicserver.ClinicServer;

/**
 * Stand-in for the Android host, for README's start command: starts the stubs/ clinic server on
 * 127.0.0.1, points the registry setting at it, starts LoginActivity as Android would, and prints
 * the texts the screen shows. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClinicServer server = ClinicServer.start(Integer.getInteger("port", 0));
        Config.SERVEUR_CSYS_CORE = server.registryUrl();
        System.out.println("Clinic server stand-in: " + server.url());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
