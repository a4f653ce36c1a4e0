/*
 * Draws the hour labels 0 to 23 beside the reservation grid. Each row has the same height as a
 * grid cell. The current hour is shown in red and bold, but only when the day on display is today.
 * It compares the static ListReservationActivity.currentDate with the activity's calendar,
 * checking dates only.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.model.Heure;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import java.util.ArrayList;
import java.util.Calendar;

public class HeureAdapter extends RecyclerView.Adapter<HeureAdapter.MyViewHolder> {

    private Context context;

    private ListReservationActivity listReservationActivity;

    private ArrayList<Heure> heures = new ArrayList<>();

    public HeureAdapter(Context context, ListReservationActivity listReservationActivity)
    {
        // The 24 hours are built once here and never change.
        this.heures = getListeHeure();
        this.context = context;
        this.listReservationActivity = listReservationActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_heure, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The hour is not padded, so 7 reads "7:00 ".
        holder.txtHeure.setText(heures.get(position).getHeure() + ":00 ");

        // Both calendars are cloned before being cut to midnight, so the shared activity calendars
        // are never changed. Clearing hour, minute, second and millisecond makes the millisecond
        // comparison below a same-day test.
        Calendar calendarCurrentDate    = (Calendar) ListReservationActivity.currentDate.clone();
        calendarCurrentDate.set(Calendar.HOUR_OF_DAY,0);
        calendarCurrentDate.set(Calendar.MINUTE,0);
        calendarCurrentDate.set(Calendar.SECOND,0);
        calendarCurrentDate.set(Calendar.MILLISECOND,0);


        Calendar calendarClickedDate   = (Calendar) listReservationActivity.calendar.clone();
        calendarClickedDate.set(Calendar.HOUR_OF_DAY,0);
        calendarClickedDate.set(Calendar.MINUTE,0);
        calendarClickedDate.set(Calendar.SECOND,0);
        calendarClickedDate.set(Calendar.MILLISECOND,0);



        // Both tests must pass: the current hour alone would also light up on other days.
        if(
                (heures.get(position).getHeure() == Config.CURRENT_HOUR) &&
                        (calendarCurrentDate.getTimeInMillis() == calendarClickedDate.getTimeInMillis()))
        {
            holder.ligneHeure.setBackgroundColor(Color.RED);
            holder.txtHeure.setTextColor(Color.RED);
            holder.txtHeure.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            // The else branch resets colour and weight, which recycled views need after showing a
            // highlighted hour.
            holder.ligneHeure.setBackgroundColor(Color.parseColor("#9e9e9e"));
            holder.txtHeure.setTextColor(Color.parseColor("#9e9e9e"));
            holder.txtHeure.setTypeface(null,Typeface.NORMAL);

        }



        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Uses the formula the grid adapters use for one hour, so labels and cells stay aligned at
        // every zoom.
        params.height = Config.HEUREHEIGHT * Config.ZOOM;
        holder.itemView.setLayoutParams(params);

    }

    @Override
    public int getItemCount() {
        return heures.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeure;
        View ligneHeure;

        public MyViewHolder(View view) {
            super(view);
            txtHeure        = view.findViewById(R.id.txtHeure);
            ligneHeure      = view.findViewById(R.id.ligneHeure);
        }
    }

    public ArrayList<Heure> getListeHeure()
    {
        ArrayList<Heure> heures = new ArrayList<>();

        // Hours 0 to 23 inclusive, giving exactly 24 rows.
        for(int heure = 0; heure < 24; heure ++)
        {
            heures.add(new Heure(heure));
        }

        return heures;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

}
