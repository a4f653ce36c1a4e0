/*
 * Tests the login screen against the clinic server that ClinicTestBase provides. The first test
 * signs in and checks the stored user, token and clinic URL. It then checks that a later launch
 * goes straight to the report list, and that signing out from the drawer removes the user and
 * brings the form back with the clinic code. The other two tests check that an empty password, an
 * unknown clinic and a wrong password are each refused with a toast, with no next screen and no
 * clinic or user saved.
 */
package com.ixsalin.clinisys.comptesrendu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.LoginActivity;
import com.ixsalin.clinisys.comptesrendu.dao.CliniqueDAO;
import com.ixsalin.clinisys.comptesrendu.dao.UserDAO;
import com.ixsalin.clinisys.comptesrendu.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ClinicTestBase {

    @Test
    public void signInStoresTheUserAndOpensTheReportList() throws Exception {
        // signIn hands back the intent the login screen started next. It is checked here and
        // reused below to launch the list itself.
        Intent next = signIn("admin", "admin");

        assertEquals(ListCompteRenduActivity.class.getName(), next.getComponent().getClassName());
        User user = new UserDAO(RuntimeEnvironment.getApplication()).getUserActive();
        assertEquals("admin", user.getUserName());
        assertEquals(false, user.getToken().isEmpty());
        // The clinic stored under the user's code must resolve, for this user, to the test
        // server's URL.
        assertEquals(server.url(), new CliniqueDAO(RuntimeEnvironment.getApplication()).getCliniqueByCodeCli(user.getCodeCli()).getUrlCli(user));

        // A stored user skips the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ListCompteRenduActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Sign-out from the drawer forgets the user and shows the form with the clinic filled.
        ListCompteRenduActivity list = launch(ListCompteRenduActivity.class, next);
        // Drawer identifier 3 is the sign-out item here.
        tapDrawer(list, 3);
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive());
        LoginActivity form = launch(LoginActivity.class, shadowOf(list).getNextStartedActivity());
        // Only the clinic code survives sign-out, and the test checks that field alone.
        assertEquals("PAS01", ((EditText) form.findViewById(R.id.edtCodeClinique)).getText().toString());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtCodeClinique)).setText("PAS01");
        ((EditText) login.findViewById(R.id.edtUserName)).setText("admin");
        login.findViewById(R.id.btnConnexion).performClick();
        settle();

        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No clinic entry is saved for the typed code either.
        assertNull(new CliniqueDAO(RuntimeEnvironment.getApplication()).getCliniqueByCodeCli("PAS01"));
    }

    @Test
    public void wrongPasswordAndUnknownClinicAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtCodeClinique)).setText("XX99");
        ((EditText) login.findViewById(R.id.edtUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("admin");
        login.findViewById(R.id.btnConnexion).performClick();
        // The refusal comes some time after the click, so the test waits for a toast instead of
        // checking at once.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The unknown code leaves no clinic entry behind.
        assertNull(new CliniqueDAO(RuntimeEnvironment.getApplication()).getCliniqueByCodeCli("XX99"));

        // Clearing the first toast makes the next wait end only on the toast of the second
        // attempt.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edtCodeClinique)).setText("PAS01");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("faux");
        login.findViewById(R.id.btnConnexion).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The second toast must name the incorrect password, which tells it apart from the
        // unknown-clinic refusal.
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("mot de passe incorrect"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Even with a known clinic, a refused password leaves no active user.
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive());
    }
}
