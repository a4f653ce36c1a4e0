/*
 * Lists earlier lab and radiology exams in a RecyclerView, one row each with date, designation and
 * prescriber, plus a PDF icon when the exam has desmem text. Tapping such a row builds a new
 * CompteRendu and opens DocumentActivity with it. The patient fields come from the owning
 * DetailsActivity's compteRendu; the prescriber, designation and desmem text come from the exam.
 * Rows without desmem text ignore taps. The position reaches the click handler through the row
 * view's id.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.DetailsActivity;
import com.ixsalin.clinisys.comptesrendu.activity.DocumentActivity;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.model.DetailsExamenLaboRadio;

import java.util.ArrayList;

public class DetailsExamenLaboRadioAdapter extends RecyclerView.Adapter<DetailsExamenLaboRadioAdapter.MyViewHolder> {
    ArrayList<DetailsExamenLaboRadio> compteRendus;
    private ArrayList<DetailsExamenLaboRadio> compteRendusRecherche;
    private Context context;
    private int previousLength = 0;
    /**
     * The owning details screen, whose compteRendu supplies the patient identity for each document
     * opened.
     */
    DetailsActivity activity;

    public DetailsExamenLaboRadioAdapter(DetailsActivity activity, ArrayList<DetailsExamenLaboRadio> compteRendus, Context context) {
        this.activity = activity;
        this.compteRendus = compteRendus;
        this.compteRendusRecherche = compteRendus;
        this.context = context;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater.from(parent.getContext()): it is used to access the app resources, without an activity instance
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_compte_rendu_his, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Method to populate the views
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtDate.setText("Date : " + DateFunction.getDate(compteRendus.get(position).getDateOpe()));
        holder.txtExamen.setText("Examen : " + compteRendus.get(position).getDesignation());
        holder.txtMedecin.setText("Med Trt : " + compteRendus.get(position).getMedPres());

        // The PDF icon marks the same condition that makes the row open a document on tap.
        if (compteRendus.get(position).getDesmem().length() > 0) {
            holder.iconPdf.setVisibility(View.VISIBLE);
        } else {
            holder.iconPdf.setVisibility(View.INVISIBLE);
        }
        // The row keeps its bound position as its id; the listener reads it back to index
        // compteRendus, so the id is set again on every bind.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsExamenLaboRadio compteRendu;
                try {
                    int i = v.getId();
                    compteRendu = compteRendus.get(i);
                    // Only exams with non-empty desmem text open. The text goes into observ, the
                    // field that CompteRenduAdapter checks for its PDF icon.
                    if (compteRendu.getDesmem().length() > 0) {

                        // Each exam row holds only exam data, so the patient's name, sex, birth
                        // date, file number and identifier are copied from the activity's current
                        // compteRendu.
                        CompteRendu cr = new CompteRendu();
                        cr.setPatient(activity.compteRendu.getPatient());
                        cr.setSex(activity.compteRendu.getSex());
                        cr.setDatNai(activity.compteRendu.getDatNai());
                        cr.setNdossier(activity.compteRendu.getNdossier());
                        cr.setIdentifiant(activity.compteRendu.getIdentifiant());

                        cr.setMedPres(compteRendu.getMedPres());
                        // The exam designation is stored in the centre field of the new
                        // CompteRendu.
                        cr.setCentre(compteRendu.getDesignation());
                        cr.setObserv(compteRendu.getDesmem());
                        Intent intent = new Intent(context, DocumentActivity.class);
                        intent.putExtra("CompteRendu", cr);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    // If the lookup or the launch throws, the stack trace is printed and the tap
                    // has no further effect.
                    e.printStackTrace();
                }
            }
        });
        // Odd positions get white and even positions a light tint; both branches set a colour so
        // recycled rows are repainted.
        if ((position % 2) == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

    }


    public ArrayList<DetailsExamenLaboRadio> getItems() {
        return compteRendus;
    }

    @Override
    public int getItemCount() {
        return compteRendus.size();
    }

    /**
     * ViewHolder Class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtExamen;
        private TextView txtDate;
        private TextView txtMedecin;
        private ImageView iconPdf;


        /**
         * Looks up the four child views once per holder so every bind reuses them.
         */
        private MyViewHolder(View v) {
            super(v);
            txtExamen = v.findViewById(R.id.txtExamen);
            txtDate = v.findViewById(R.id.txtDate);
            txtMedecin = v.findViewById(R.id.txtMedecin);
            iconPdf = v.findViewById(R.id.iconPdf);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
