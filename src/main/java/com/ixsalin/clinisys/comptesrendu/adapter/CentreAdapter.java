/*
 * Spinner adapter over a list of Centre objects. The closed spinner shows a fixed hospital icon,
 * and the open drop-down shows each centre's designation as centred black text. The count and the
 * items are read straight from the list given to the constructor.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.model.Centre;

import java.util.List;

public class CentreAdapter extends ArrayAdapter<Centre> {

    private Context context;
    private List<Centre> centres;

    public CentreAdapter(Context context, int textViewResourceId, List<Centre> centres) {
        super(context, textViewResourceId, centres);
        this.context = context;
        this.centres = centres;

    }

    @Override
    public int getCount() {
        // Reads the constructor's list directly, so it reflects that list's current size.
        return centres.size();
    }

    @Override
    public Centre getItem(int position) {
        return centres.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position and convertView are ignored, so every call builds a new view showing the same
        // icon.
        ImageView imageView = new ImageView(context);

        // The closed spinner shows only an icon
        try {
            // Converts 30 dp to pixels for the current screen; at a density of 2.0 this gives 60
            // px.
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(px, px));
            imageView.setImageResource(R.drawable.hospital_50);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setText(centres.get(position).getDesignCentre());
        // setHeight takes pixels, so each row is 60 px tall whatever the screen density.
        textView.setHeight(60);
        return textView;
    }
}
