/*
 * Binds report entries to the rows of a RecyclerView and filters them by search text.
 * onBindViewHolder fills each row's texts and icons. It stores the row position as the view id of
 * the row and of its buttons, and attaches listeners that read that id back to pick the entry.
 * Depending on the view tapped, a listener toggles the button strip, opens the details, recorder,
 * player or document screen with the entry as the "CompteRendu" extra, or asks the owning activity
 * to upload again. The filter builds a matching list from compteRendusRecherche, and
 * publishResults swaps it into compteRendus, the list that every bind, count and click reads.
 */
package com.ixsalin.clinisys.comptesrendu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.activity.DetailsActivity;
import com.ixsalin.clinisys.comptesrendu.activity.DocumentActivity;
import com.ixsalin.clinisys.comptesrendu.activity.ListCompteRenduActivity;
import com.ixsalin.clinisys.comptesrendu.activity.PlayerActivity;
import com.ixsalin.clinisys.comptesrendu.activity.RecorderActivity;
import com.ixsalin.clinisys.comptesrendu.helper.CompteRenduFunction;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;
import com.ixsalin.clinisys.comptesrendu.helper.FileFunction;
import com.ixsalin.clinisys.comptesrendu.helper.MessageLog;
import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;
import com.ixsalin.clinisys.comptesrendu.param.Config;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class CompteRenduAdapter extends RecyclerView.Adapter<CompteRenduAdapter.MyViewHolder> implements Filterable {
    /**
     * The list shown now: binding, counting and every click handler index into it, and each filter
     * result replaces it.
     */
    ArrayList<CompteRendu> compteRendus;
    private ArrayList<CompteRendu> compteRendusRecherche;
    /**
     * Created on the first getFilter call and reused after that, so one Filter instance serves
     * every search.
     */
    private CompteRenduFilter compteRenduFilter;
    private Context context;
    /**
     * Loaded once here and replayed on the button strip each time showButton opens it.
     */
    private Animation shake;
    /**
     * A 0 by 0 size that collapses the retry button; setUpIcon gives btnreessayer either this
     * object or layoutParamsShow.
     */
    private LinearLayout.LayoutParams layoutParamsHide = new LinearLayout.LayoutParams(0, 0);
    private LinearLayout.LayoutParams layoutParamsShowLigne = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutParamsShow = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutParamsShowButton = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * The owning list screen: the source of scene transitions, the caller that starts the recorder
     * for a result, and the target of upload retries.
     */
    ListCompteRenduActivity activity;

    public CompteRenduAdapter(ListCompteRenduActivity activity, ArrayList<CompteRendu> compteRendus, Context context) {
        this.activity = activity;
        this.compteRendus = compteRendus;
        // Both fields start as the same list object; the filter only reads compteRendusRecherche.
        this.compteRendusRecherche = compteRendus;
        this.context = context;
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        layoutParamsShowButton.height = 50;
        layoutParamsShowButton.weight = 50;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater.from(parent.getContext()): it is used to access the app resources, without an activity instance
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_patient, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Method to populate the views
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtNom.setText(compteRendus.get(position).getPatient());
        // Date and hour are formatted separately by DateFunction and joined as "RDV : <date> à
        // <hour>".
        holder.txtDate.setText("RDV : " + DateFunction.getDate(compteRendus.get(position).getDate()) + " à " + DateFunction.getHeure(compteRendus.get(position).getHeure()));
        holder.txtExamen.setText("Examen : " + compteRendus.get(position).getDesignation());
        holder.iconEtat.setImageResource(CompteRenduFunction.getImageViewEtat(compteRendus.get(position).getEtat())); // Drawable
        holder.txtMedecin.setText("Med Trt : " + compteRendus.get(position).getMedPres());
        holder.imgPat.setImageResource(compteRendus.get(position).getIcon());           // Drawble
        // The wait line is shown only when the entry has an entry-room value, a non-empty wait
        // duration and a state other than "enAttente", ignoring case. Otherwise its height is set
        // to 0. Both branches set the height because a recycled holder keeps whatever the previous
        // entry left.
        if ((compteRendus.get(position).getEntreeSalle() != null) && (compteRendus.get(position).getDureeattenteArriv().length() != 0) && (!compteRendus.get(position).getEtat().equalsIgnoreCase("enAttente"))) {
            holder.txtDureeAttente.setText("Attente : " + compteRendus.get(position).getDureeattenteArriv());
            ViewGroup.LayoutParams layoutParams = holder.txtDureeAttente.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.txtDureeAttente.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.txtDureeAttente.getLayoutParams();
            layoutParams.height = 0;
            holder.txtDureeAttente.setLayoutParams(layoutParams);
        }
        // Sets the PDF, history and alert icons and the retry button from this entry.
        setUpIcon(holder, position);

        // Captured for the recorder and document handlers, which pass it as the shared element of
        // the scene transition.
        final CircleImageView imgP = holder.imgPat;
        // Each clickable view carries the bound position as its id. The listeners read it back
        // with getId and index compteRendus with it, so the id is set again on every bind.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                Log.e("Height", holder.lineButton.getHeight() + "");
                // A height of 0 means the strip is collapsed, since hideView sets it to 0, so this
                // tap opens the strip. Any other height collapses it, and notifyDataSetChanged
                // then rebinds every row.
                if (holder.lineButton.getHeight() == 0) {
                    Log.e("Height", "SHOW");
                    showButton(holder);
                } else {
                    Log.e("Height", "HIDE");
                    hideButton(holder);
                    notifyDataSetChanged();
                }
                // setUpButton runs after showButton or hideButton, so its per-state collapsing
                // overrides the sizes they just set. For example, a "dictee" entry opens with
                // Details and Ecouter visible but Dicte and Document collapsed.
                setUpButton(holder, i);

            }
        });
        holder.imgPat.setId(position);
        holder.imgPat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                detailsCompteRendu(compteRendus.get(i), v);
            }
        });
        holder.btnDetails.setId(position);
        holder.btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                detailsCompteRendu(compteRendus.get(i), v);
            }
        });


        // activities
        holder.btnDicte.setId(position);
        holder.btnDicte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                // If looking up the entry or starting the recorder throws, the stack trace is
                // printed and the tap has no further effect.
                try {
                    dictee(compteRendus.get(i), imgP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.btnDocument.setId(position);
        holder.btnDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                CompteRendu compteRendu;
                try {
                    compteRendu = compteRendus.get(i);
                    // The document screen opens only for the states "ecrit" or "valide", ignoring
                    // case; in any other state the tap does nothing.
                    if (compteRendu.getEtat().equalsIgnoreCase("ecrit") || (compteRendu.getEtat().equalsIgnoreCase("valide"))) {
                        documentsCompteRendu(compteRendu, imgP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.btnEcouter.setId(position);
        holder.btnEcouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompteRendu compteRendu;
                try {
                    int i = v.getId();
                    compteRendu = compteRendus.get(i);
                    // The player opens only for the states "dictee", "ecrit" or "valide", ignoring
                    // case.
                    if (compteRendu.getEtat().equalsIgnoreCase("dictee") || (compteRendu.getEtat().equalsIgnoreCase("ecrit")) || (compteRendu.getEtat().equalsIgnoreCase("valide"))) {
                        ecouterDictee(compteRendu, imgP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.btnreessayer.setId(position);
        holder.btnreessayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                CompteRendu compteRendu;
                try {
                    // The strip is collapsed first, then the owning activity is asked to upload
                    // again using the entry's two exam codes.
                    hideButton(holder);
                    compteRendu = compteRendus.get(i);
                    activity.uploadFile(compteRendu.getCodeExam(), compteRendu.getCodeExamen());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Odd positions get white and even positions a light tint, which alternates the row
        // colours. Both branches set a colour so a recycled row does not keep its old one.
        if ((position % 2) == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }
    }


    /**
     * Reads three facts from the entry: a non-empty observ shows the PDF icon, getHasHist shows
     * the history icon, and a file found for its codes shows the alert icon and the retry button.
     */
    private void setUpIcon(final MyViewHolder holder, final int position) {

        if (compteRendus.get(position).getObserv().length() > 0) {
            holder.iconPdf.setVisibility(View.VISIBLE);
        } else {
            holder.iconPdf.setVisibility(View.INVISIBLE);
        }
        if (compteRendus.get(position).getHasHist()) {
            // imgPatHisto ends up invisible in both branches; only iconHist depends on the history
            // flag.
            holder.imgPatHisto.setVisibility(View.INVISIBLE);
            holder.iconHist.setVisibility(View.VISIBLE);
        } else {
            holder.imgPatHisto.setVisibility(View.INVISIBLE);
            holder.iconHist.setVisibility(View.INVISIBLE);
        }
        String audioFile = FileFunction.getFileByNumDemandeAndCodExam(Config.PATHAUDIO, compteRendus.get(position).getCodeExam(), compteRendus.get(position).getCodeExamen());
        // A non-empty result from the lookup under Config.PATHAUDIO shows the alert icon and gives
        // the retry button wrap-content size. An empty result collapses the button to 0 by 0.
        if (audioFile.length() > 0) {
            holder.iconAlerte.setVisibility(View.VISIBLE);
            holder.btnreessayer.setLayoutParams(layoutParamsShow);
        } else {
            holder.btnreessayer.setLayoutParams(layoutParamsHide);
            holder.iconAlerte.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Collapses the buttons that do not apply to the entry's state. The switch compares exact,
     * case-sensitive strings, while the click handlers compare ignoring case. For "ecrit",
     * "valide" or any unlisted value, every button keeps the size showButton gave it.
     */
    private void setUpButton(final MyViewHolder holder, final int position) {
        Log.e("setUpButton", compteRendus.get(position).getEtat());
        switch (compteRendus.get(position).getEtat()) {
            case "enAttente":
                hideView(holder.btnEcouter);
                hideView(holder.btnDocument);
                break;
            case "enSalle":
                hideView(holder.btnEcouter);
                hideView(holder.btnDocument);
                break;
            case "nonEcrit":
            case "termine":
                hideView(holder.btnEcouter);
                hideView(holder.btnDocument);
                break;
            case "dictee":
                hideView(holder.btnDocument);
                hideView(holder.btnDicte);
                break;
            case "ecrit":
                break;
            case "valide":
                break;
        }
    }

    /**
     * Collapses the strip and its four action buttons. The retry button is left alone; setUpIcon
     * sizes it.
     */
    private void hideButton(MyViewHolder holder) {
        hideView(holder.lineButton);
        hideView(holder.btnDetails);

        hideView(holder.btnDicte);
        hideView(holder.btnDocument);
        hideView(holder.btnEcouter);
    }

    /**
     * Restores wrap-content size on the strip and its four buttons, then plays the shake animation
     * on the strip.
     */
    private void showButton(MyViewHolder holder) {
        showView(holder.lineButton);
        showView(holder.btnDetails);

        showView(holder.btnDicte);
        showView(holder.btnDocument);
        showView(holder.btnEcouter);
        holder.lineButton.startAnimation(shake);
    }

    /**
     * Edits the view's existing params in place and sets them back so the layout is recomputed.
     * The measured height then becomes 0, which the row click handler reads as collapsed.
     */
    public void hideView(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.width = 0;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Gives the view wrap-content width and height, which undoes hideView.
     */
    public void showView(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Returns the list shown now, which after a search is the filtered list.
     */
    public ArrayList<CompteRendu> getItems() {
        return compteRendus;
    }

    @Override
    public int getItemCount() {
        return compteRendus.size();
    }


    @Override
    public Filter getFilter() {
        // Built lazily on the first call, so later searches reuse the same Filter.
        if (compteRenduFilter == null)
            compteRenduFilter = new CompteRenduFilter();
        return compteRenduFilter;
    }

    /**
     * Starts the recorder for a result with request code 1, so the owning activity's
     * onActivityResult receives it. On API 21 and above, the view named "profile" animates into
     * the recorder screen.
     */
    private void dictee(CompteRendu compteRendu, View v) {
        Intent i;
        try {
            i = new Intent(context, RecorderActivity.class);
            i.putExtra("CompteRendu", compteRendu);
            final ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, v, "profile");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivityForResult(i, 1, activityOptions.toBundle());
            } else {
                activity.startActivityForResult(i, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the player through the context, with no scene transition.
     */
    private void ecouterDictee(CompteRendu compteRendu, View v) {
        Intent i;
        try {
            i = new Intent(context, PlayerActivity.class);
            i.putExtra("CompteRendu", compteRendu);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the document screen through the context. On API 21 and above, the row photo animates
     * as the "profile" element.
     */
    private void documentsCompteRendu(CompteRendu compteRendu, View v) {
        Intent i;
        try {
            i = new Intent(context, DocumentActivity.class);
            i.putExtra("CompteRendu", compteRendu);
            final ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, v, "profile");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(i, activityOptions.toBundle());
            } else {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the details screen with the entry. The "profile" transition is built only on API 21
     * and above, where it is used.
     */
    private void detailsCompteRendu(CompteRendu compteRendu, View v) {
        Intent i = null;
        try {
            i = new Intent(context, DetailsActivity.class);
            i.putExtra("CompteRendu", compteRendu);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                final ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(activity, v, "profile");
                context.startActivity(i, activityOptions.toBundle());
            } else {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ViewHolder Class
     */

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNom;
        private TextView txtExamen;
        private TextView txtDate;
        private TextView txtMedecin;
        private TextView txtDureeAttente;
        private CircleImageView imgPat;
        private CircleImageView imgPatHisto;
        private ImageView iconEtat;
        private ImageView iconPdf;
        private ImageView iconHist;
        private ImageView iconAlerte;
        private LinearLayout lineButton;
        private Button btnDetails;
        private Button btnDicte;
        private Button btnDocument;
        private Button btnEcouter;
        private Button btnreessayer;

        /**
         * Looks up each child view once, so later binds reuse the references instead of searching
         * the row again.
         */
        private MyViewHolder(View v) {
            super(v);
            imgPat = v.findViewById(R.id.imgPat);
            imgPatHisto = v.findViewById(R.id.imgPatHisto);
            txtNom = v.findViewById(R.id.txtNom);
            txtExamen = v.findViewById(R.id.txtExamen);
            txtDate = v.findViewById(R.id.txtDate);
            txtMedecin = v.findViewById(R.id.txtMedecin);
            txtDureeAttente = v.findViewById(R.id.txtDureeAttente);
            iconEtat = v.findViewById(R.id.iconEtat);
            iconPdf = v.findViewById(R.id.iconPdf);
            iconHist = v.findViewById(R.id.iconHist);
            iconAlerte = v.findViewById(R.id.iconAlerte);
            lineButton = v.findViewById(R.id.lineButton);
            btnDetails = v.findViewById(R.id.btnDetails);
            btnDicte = v.findViewById(R.id.btnDicte);
            btnDocument = v.findViewById(R.id.btnDocument);
            btnEcouter = v.findViewById(R.id.btnEcouter);
            btnreessayer = v.findViewById(R.id.btnreessayer);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same entry gets a different id when a search changes its
        // position.
        return position;
    }

    /*Class CompteRenduFilter*/
    private class CompteRenduFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The fields are lowercased with the default locale but the query is not, so only
            // lowercase text can match. For example, "dup" matches the patient "Dupont" while
            // "Dup" does not.
            String charSequence = constraint.toString();
            FilterResults results = new FilterResults();

            // An empty query returns compteRendusRecherche itself, so the full list comes back as
            // the same object.
            if (charSequence.length() > 0) {
                // Each search runs over the full list, which this worker thread only reads.
                ArrayList<CompteRendu> filterCompteRendu = new ArrayList<>();

                for (int i = 0; i < compteRendusRecherche.size(); i++) {
                    // An entry whose field access throws, such as a null field, is printed and
                    // skipped, and the scan goes on with the next entry.
                    try {
                        //On vérifie le nom patient, le médecin, le type d'examen, la désignation et le numéro de dossier
                        if (compteRendusRecherche.get(i).getPatient().toLowerCase(Locale.getDefault()).contains(charSequence)
                                || compteRendusRecherche.get(i).getMedPres().toLowerCase(Locale.getDefault()).contains(charSequence)
                                || compteRendusRecherche.get(i).getTypeExamen().toLowerCase(Locale.getDefault()).contains(charSequence)
                                || compteRendusRecherche.get(i).getDesignation().toLowerCase(Locale.getDefault()).contains(charSequence)
                                || compteRendusRecherche.get(i).getNdossier().toLowerCase(Locale.getDefault()).contains(charSequence)) {
                            filterCompteRendu.add(compteRendusRecherche.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The count and values come from the same new list, so they always agree.
                results.count = filterCompteRendu.size();
                results.values = filterCompteRendu;
            } else {
                // Recherche vide : on recharge la liste complète
                results.count = compteRendusRecherche.size();
                results.values = compteRendusRecherche;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Les résultats filtrés remplacent la liste de l'adapteur puis sont affichés
            try {
                // The adapter's list is replaced by the result object itself, on the UI thread.
                compteRendus = (ArrayList<CompteRendu>) results.values;
                // The whole list is redrawn because the filtered list may differ from the old one
                // in any position.
                notifyDataSetChanged();
            } catch (Exception e) {
                // Passes the stack of this method together with the caught exception to
                // MessageLog.
                MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            }
        }
    }
}
