/*
 * Lays out the day grid as one row per room, each row holding its own vertical RecyclerView. When
 * a room has reservations, its inner list gets a ReservationAdapter over them. Otherwise it gets
 * an EventBlankAdapter over blank cells generated for that room's code, so empty rooms still fill
 * the day and can be long-pressed.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.helper.CompteRenduFunction;
import com.ixsalin.clinisys.comptesrendu.model.Salle;

import java.util.ArrayList;

public class SalleReservationAdapter extends RecyclerView.Adapter<SalleReservationAdapter.MyViewHolder> {


    private Context context;

    /**
     * Replaced on every bind, so it always refers to the adapter built for the most recently bound
     * room.
     */
    public ReservationAdapter reservationAdapter;

    private ArrayList<Salle> salles = new ArrayList<>();

    private ListReservationActivity activity;

    public SalleReservationAdapter(Context context, ArrayList<Salle> salles,ListReservationActivity activity)
    {
        this.salles = salles;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_events_rv, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // The activity serves as both Context and ListReservationActivity for the inner adapter.
        reservationAdapter = new ReservationAdapter(activity, salles.get(position).getReservations(), activity);
        // Each bind gets a fresh layout manager, since a RecyclerView keeps its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        holder.rvtEvent.setLayoutManager(layoutManager);


        Log.e("SALLE RESERVATION",salles.get(position).getReservations().toString());

        // With an empty list the adapter built above goes unused, and generated blank cells are
        // shown instead.
        if(salles.get(position).getReservations().size() > 0)
        {
            holder.rvtEvent.setAdapter(reservationAdapter);
        }
        else
        {
            holder.rvtEvent.setAdapter(new EventBlankAdapter(context,CompteRenduFunction.getListeEvent(salles.get(position).getCodeSalle(),1),activity));

        }


    }

    @Override
    public int getItemCount() {
        return salles.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvtEvent;
        View ligne;

        public MyViewHolder(View view) {
            super(view);
            rvtEvent = view.findViewById(R.id.rvtEvent);


        }
    }



}
