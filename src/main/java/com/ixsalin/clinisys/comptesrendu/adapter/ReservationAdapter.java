/*
 * Fills one room's column of the day grid with blocks from a list of reservations. Each entry has
 * a pixel height scaled by zoom. Entries with a designation are booked slots, showing times and
 * patient in green; entries without one are transparent gaps. A tap on a booked slot opens a
 * details dialog. A long press opens booking for the room at the hour under the finger, using the
 * hour recorded by the touch listener.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.CompteRenduFunction;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.NumberFunction;
import com.ixsalin.clinisys.comptesrendu.helper.OtherFunction;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.RendezVous;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import java.util.ArrayList;
import java.util.Calendar;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.MyViewHolder> {



    private Context context;

    private ArrayList<RendezVous> reservations = new ArrayList<>();

    private ListReservationActivity activity;

    /**
     * Fractional hour of the last ACTION_DOWN anywhere in this column. The long-press listener
     * reads it, and ACTION_DOWN arrives before the long press.
     */
    private float heureTouched = 0;

    public ReservationAdapter(Context context, ArrayList<RendezVous> reservations, ListReservationActivity activity)
    {
        this.reservations = reservations;
        this.context = context;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_events, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        RendezVous rendezVous = reservations.get(position);

        Log.e("reservation55",rendezVous.toString());


        // A non-empty designation marks a booked slot; an empty one is filler and gets no text.
        if(reservations.get(position).getDesignation().length() > 0)
        {
            int hourDeb = rendezVous.getDateDebut().get(Calendar.HOUR_OF_DAY);
            int minDeb  = rendezVous.getDateDebut().get(Calendar.MINUTE);

            int hourFin = rendezVous.getDateFin().get(Calendar.HOUR_OF_DAY);
            int minFin  = rendezVous.getDateFin().get(Calendar.MINUTE);

            // Start and end hour and minute each go through NumberFunction.integerTo2Digit and are
            // joined with a colon.
            String heureDebut = NumberFunction.integerTo2Digit(hourDeb) + ":" + NumberFunction.integerTo2Digit(minDeb);
            String heureFin   = NumberFunction.integerTo2Digit(hourFin) + ":" + NumberFunction.integerTo2Digit(minFin);


            String htmlStr = "<center>" +
                    heureDebut + " - " + heureFin +
                    "</center> <br><b>" + rendezVous.getPrenom() +  " " + rendezVous.getNomCli() + "</b><br>";



            holder.txtEvent.setText(OtherFunction.fromHtml(htmlStr));
            holder.txtEvent.setBackgroundColor(Color.parseColor("#36CF8E"));
        }
        else
        {
            // A recycled row loses the text and colour of the booking it showed before.
            holder.txtEvent.setText("");
            holder.txtEvent.setBackgroundColor(Color.TRANSPARENT);
        }


        // Only zoom levels 1, 2 and 4 set a text size; any other value keeps whatever size the
        // view last had.
        switch (Config.ZOOM)
        {
            case 1:
                holder.txtEvent.setTextSize(8);
                break;
            case 2:
                holder.txtEvent.setTextSize(9);
                break;
            case 4:
                holder.txtEvent.setTextSize(10);
                break;
        }


        ViewGroup.LayoutParams params = holder.txtEvent.getLayoutParams();
        // Each block's height is its own stored height times zoom, so blocks stacked in order
        // rebuild the timeline of the day.
        params.height = reservations.get(position).getHeight() * Config.ZOOM;
        holder.txtEvent.setLayoutParams(params);






        // The position is kept as the view id so the listeners below fetch the current entry.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed lookup or dialog is caught and printed, so a tap never crashes the
                // screen.
                try {

                    int id = v.getId();

                    RendezVous rendezVous = reservations.get(id);

                    details(rendezVous);

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int id = v.getId();

                try {

                    RendezVous rendezVous = reservations.get(id);

                    Centre centre        = activity.centreSelected;
                    // The room is looked up by the reservation's room code, not by the column.
                    Salle  salle         = CompteRenduFunction.findSalleByCode(ListReservationActivity.salles,rendezVous.getCodeSalle());

                    activity.startRendezVousActivity(centre,salle,(int) heureTouched);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Vibration runs even when the lookup above has thrown.
                Alerte.vibrate(context,100);

                // Consumed, so releasing the press does not also open the details.
                return true;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // The block's Y within the column plus the touch offset, divided by one hour's
                    // height, gives hours from midnight. This holds for blocks of any height: with
                    // 100 px per hour, a block at Y 1000 touched at 50 gives 10.5, so booking
                    // opens at 10.
                    heureTouched = (view.getY() + motionEvent.getY()) / (Config.HEUREHEIGHT * Config.ZOOM);

                }

                return false;
            }
        });




    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }




    /**
     * Shows date, patient, exam, room and centre in a dialog with a single OK button. Filler
     * entries with an empty designation show nothing.
     */
    public void details(RendezVous rendezVous)
    {

        if(rendezVous.getDesignation().length() > 0)
        {

            String htmlStr = "Date : <b>" + DateFunction.getDateHeure(rendezVous.getDateDebut().getTimeInMillis()) + "</b> <br><br>" +
                    "Patient : <b>" + rendezVous.getPrenom() + " " +  rendezVous.getNomCli() + "</b> <br>" +
                    "Désignation : <b>" + rendezVous.getDesignationExam() + "</b> <br>" +
                    "Salle : <b>" + rendezVous.getDesignation() + "</b> <br>" +
                    "Centre : <b>" + rendezVous.getCentre() + "</b> <br>";


            new MaterialDialog.Builder(activity).
                    title("Détails Rendez-Vous")
                    .content(OtherFunction.fromHtml(htmlStr))
                    .positiveText("OK")
                    .show();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtEvent;

        private MyViewHolder(View view) {
            super(view);
            txtEvent = view.findViewById(R.id.txtEvent);
        }
    }


}
