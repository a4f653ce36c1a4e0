/*
 * Lists the exams picked for a report, each row showing an exam code and its description, with a
 * delete button. The adapter works directly on the caller's list. A delete removes the entry from
 * that list in place and redraws every row.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.model.Examrad;

import java.util.ArrayList;

public class ExamenAdapter extends RecyclerView.Adapter<ExamenAdapter.MyViewHolder> {

    private ArrayList<Examrad> examrads = new ArrayList<Examrad>();
    private Context context;

    /**
     * The list is kept by reference, so deletions here also show in the caller's copy.
     */
    public ExamenAdapter(Context context, ArrayList<Examrad> examrad){

        this.examrads = examrad;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_exam, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.txtCode.setText(examrads.get(position).getCodexam());
        holder.txtDesc.setText(examrads.get(position).getDesexam());

        // The button's id holds its row position, which the click listener reads back.
        holder.btnSupp.setId(position);

        holder.btnSupp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = view.getId();

                // Removing shifts later entries down; deleting index 1 of three moves the old
                // index 2 to 1.
                examrads.remove(position);
                // A full refresh rebinds every row, so each button gets its new position as its id
                // again; without it, buttons below the removed row would delete the wrong entry.
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return this.examrads.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCode;
        TextView txtDesc;
        View     btnSupp;

        public MyViewHolder(View view) {
            super(view);

            txtCode = view.findViewById(R.id.txtCode);
            txtDesc = view.findViewById(R.id.txtDesc);
            btnSupp = view.findViewById(R.id.btnSupp);

        }
    }
}
