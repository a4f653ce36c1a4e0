package com.ixsalin.clinisys.comptesrendu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;

import org.junit.Test;

public class AppointmentsTest extends ClinicTestBase {

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " y=" + v.getY() + " h=" + v.getHeight() + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() {
        Intent start = signIn("admin", "admin");
        ListCompteRenduActivity list = launch(ListCompteRenduActivity.class, start);
        settle();
        dump(list.getWindow().getDecorView(), "");
    }
}
