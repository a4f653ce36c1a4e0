package com.ixsalin.clinisys.comptesrendu.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A spinner whose touch opens a dialog with a search field over its items (their toString); the
 * item picked there is selected in the spinner, so getSelectedItemPosition and the item-selected
 * listener see it. The items are read from the adapter each time the dialog opens.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title = "";
    private String positiveButton = "Fermer";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Every touch is taken here, so the spinner's own drop-down never opens; an ACTION_UP (also a
     * synthetic one, as the screens' open buttons send) opens the search dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /**
     * A click opens the search dialog instead of the drop-down.
     */
    @Override
    public boolean performClick() {
        showSearchDialog();
        return true;
    }

    private void showSearchDialog() {
        Context context = getContext();

        // Labels of all the spinner's items, by their position in its adapter.
        final ArrayList<String> labels = new ArrayList<>();
        SpinnerAdapter adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                labels.add(item == null ? "" : item.toString());
            }
        }

        // The rows shown and, for each, its position in the spinner's adapter.
        final ArrayList<Integer> positions = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, new ArrayList<String>());

        final EditText edtSearch = new EditText(context);
        edtSearch.setSingleLine(true);
        edtSearch.setHint("Rechercher...");

        final ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(edtSearch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        filter(labels, positions, listAdapter, "");

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (positiveButton != null && positiveButton.length() > 0) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(labels, positions, listAdapter, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(positions.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Keeps the labels containing the text, case ignored.
     */
    private static void filter(ArrayList<String> labels, ArrayList<Integer> positions,
                               ArrayAdapter<String> listAdapter, String text) {
        String recherche = text.trim().toLowerCase(Locale.getDefault());
        positions.clear();
        listAdapter.setNotifyOnChange(false);
        listAdapter.clear();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).toLowerCase(Locale.getDefault()).contains(recherche)) {
                positions.add(i);
                listAdapter.add(labels.get(i));
            }
        }
        listAdapter.notifyDataSetChanged();
    }
}
