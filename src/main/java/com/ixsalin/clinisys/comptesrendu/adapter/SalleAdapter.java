/*
 * Lists room designations, one text row per room, taken from a list the caller gives.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.model.Salle;

import java.util.ArrayList;

public class SalleAdapter extends RecyclerView.Adapter<SalleAdapter.MyViewHolder> {

    private Context context;

    private ArrayList<Salle> salles = new ArrayList<>();


    public SalleAdapter(Context context, ArrayList<Salle> salles)
    {
        // The list is kept by reference, so the caller must refresh this adapter when it changes.
        this.salles = salles;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_salle, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Only the designation is shown, and rows have no click handling.
        holder.txtSalle.setText(salles.get(position).getDesignation());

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
        TextView txtSalle;

        public MyViewHolder(View view) {
            super(view);
            txtSalle = view.findViewById(R.id.txtSalle);
        }
    }


}
