/*
 * Shows one column of empty hour cells for a room with no reservations, so the day grid still has
 * a height and can be long-pressed to book. Each row is sized to one hour at the current zoom. A
 * touch listener records where the finger went down as a fractional hour. The long-press listener
 * then reads that value and asks ListReservationActivity to open booking for the selected centre,
 * the row's room and that hour.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.ListReservationActivity;
import com.ixsalin.clinisys.comptesrendu.helper.Alerte;
import com.ixsalin.clinisys.comptesrendu.helper.CompteRenduFunction;
import com.ixsalin.clinisys.comptesrendu.model.Centre;
import com.ixsalin.clinisys.comptesrendu.model.Event;
import com.ixsalin.clinisys.comptesrendu.model.Salle;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import java.util.ArrayList;

public class EventBlankAdapter extends RecyclerView.Adapter<EventBlankAdapter.MyViewHolder> {

    /**
     * Used only to vibrate after a long press.
     */
    private Context context;

    /**
     * Cells come from SalleReservationAdapter, which builds them with
     * CompteRenduFunction.getListeEvent.
     */
    private ArrayList<Event> events = new ArrayList<>();


    ListReservationActivity listReservationActivity;


    /**
     * Hour under the last ACTION_DOWN, shared by every row of this adapter; ACTION_DOWN always
     * arrives before the long press that reads it.
     */
    float heureTouched = 0;

    public EventBlankAdapter(Context context, ArrayList<Event> events , ListReservationActivity listReservationActivity)
    {
        this.events = events;
        this.context = context;
        this.listReservationActivity = listReservationActivity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_event, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // Clears any text a recycled view may still hold, so every cell shows as a plain grid
        // square.
        holder.txtEvent.setText("");
        holder.txtEvent.setBackgroundColor(Color.parseColor(Config.COLOR_GRID));

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Same height as a HeureAdapter row, so blank cells line up with the hour labels.
        params.height = Config.HEUREHEIGHT * Config.ZOOM;
        holder.itemView.setLayoutParams(params);



        // The position is stored on the view so the shared listener below can read it back,
        // instead of capturing a position that changes when views are recycled.
        holder.itemView.setId(position);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int position = v.getId();

                Event event = events.get(position);

                Centre centre        = listReservationActivity.centreSelected;
                // The room is looked up by the cell's room code in the activity's static room
                // list.
                Salle  salle         = CompteRenduFunction.findSalleByCode(ListReservationActivity.salles,event.getSalle());


                // The fractional hour is cut to a whole hour, so 9.4 books 9.
                listReservationActivity.startRendezVousActivity(centre,salle,(int) heureTouched);

                Alerte.vibrate(context,100);



                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {


                    // The row's top within the column plus the touch offset gives a distance from
                    // midnight; dividing by one hour's height turns it into hours. For instance,
                    // with rows 100 px high, a view at Y 900 touched at 40 gives 9.4.
                    heureTouched = (view.getY() + motionEvent.getY()) /  (Config.HEUREHEIGHT * Config.ZOOM);


                }

                // Returning false leaves the touch to normal handling, so long-click detection
                // still runs.
                return false;
            }
        });




    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtEvent;

        public MyViewHolder(View view) {
            super(view);
            txtEvent = view.findViewById(R.id.txtEvent);
        }
    }



}
