/*
 * Shows the user's saved subjects either as a grid of tiles or as one merged list of their
 * articles, and switches between the two with toolbar buttons owned by the activity. onViewCreated
 * finds the views, restores the last choice from the stored "listorgrid" value and calls ShowList
 * or ShowGridLayout. Each of these hides the other container and swaps which toggle button is
 * visible. Both read the subject layout saved under "DispoGrille", which ShowGridLayout creates
 * with default tiles when none exists. The list path feeds setList, which reuses one adapter over
 * adapterList, and the grid path rebuilds every tile and wires the tile clicks and the edit
 * button.
 */
package com.BelnoVia.belnovia.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BelnoVia.belnovia.End_activities.EditMySubjects;
import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Adapters.RssFeedListAdapter;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MySubjectsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ScrollView scrollView;
    private GridLayout gridLayout;
    private ImageButton imageButtonViewList;
    private ImageButton imageButtonViewGrid;
    private ImageButton imageButtonEdit;

    /**
     * Created on the first setList call and kept while the fragment lives; setList builds a new
     * one when the current RecyclerView has none attached.
     */
    private RssFeedListAdapter adapter = null;
    /**
     * The list the adapter is built on; setList clears and refills it in place instead of
     * replacing it, so notifyDataSetChanged applies to the same object.
     */
    private List<ARTICLE> adapterList = new ArrayList<>();

    /*************************************************************************************************/

    // (.OnCreate)
    public MySubjectsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // On crée la View
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_subjects, container, false);
    }

    /*************************************************************************************************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /*************************************************************************************************/
        // (.onViewCreated) ctx

        FragmentActivity activity = requireActivity();

        // These toolbar controls belong to the hosting activity's layout, not to this fragment's
        // view, so they are looked up through the activity and are also set by the recent-articles
        // screen.
        SearchView searchView = activity.findViewById(R.id.searchview);
        ImageButton imageButtonLoad = activity.findViewById(R.id.imageButtonLoad);

        imageButtonEdit = activity.findViewById(R.id.imageButtonEdit);
        imageButtonViewList = activity.findViewById(R.id.imageButtonViewList);
        imageButtonViewGrid = activity.findViewById(R.id.imageButtonViewGrid);

        /*************************************************************************************************/
        // (.onViewCreated) UI
        imageButtonLoad.setVisibility(View.INVISIBLE);
        // Only the edit button stays visible here, while the load button and search field are
        // hidden, which is the reverse of what the recent-articles screen sets.
        imageButtonEdit.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.INVISIBLE);

        /*************************************************************************************************/
        // (.onViewCreated) Init

        mRecyclerView = view.findViewById(R.id.recyclerView_Subjects);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout_Subjects);

        gridLayout = view.findViewById(R.id.gridLayout_Subjects);

        scrollView = view.findViewById(R.id.scroll_view_subjects);

        /*************************************************************************************************/
        // (.onViewCreated) vérifications : si une vue manque, on relance MainActivity sur les sujets
        if (
                (imageButtonEdit == null) ||
                (imageButtonViewGrid == null) ||
                (imageButtonViewList == null) ||
                (mRecyclerView == null) ||
                (gridLayout == null) ||
                (scrollView == null)
        ){
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
            // instead of stacking another copy, and returning here skips all layout and listener
            // setup.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("aouvrir","mes_sujets");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        /*************************************************************************************************/
        // (.onViewCreated) Autres
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The stored value is read as text, and "-2" is treated as no saved choice; any value
        // other than "true", in any letter case, also selects the grid.
        String choix = Utility.getDataVar(requireContext(),"listorgrid");
        if (choix.equalsIgnoreCase("-2")) choix = "false"; // par défaut, tableau de subjects

        if (choix.equalsIgnoreCase("true"))
        {
            ShowList();
        }
        else
        {
            ShowGridLayout();
        }
        // Each toggle redraws the chosen view first and then saves the choice, so the next
        // onViewCreated reopens the same mode.
        imageButtonViewGrid.setOnClickListener(v -> {
            ShowGridLayout();
            Utility.setDataVar(requireContext(),"listorgrid","false");
        });
        imageButtonViewList.setOnClickListener(v -> {
            ShowList();
            Utility.setDataVar(requireContext(),"listorgrid","true");
        });
        /*************************************************************************************************/
    }

    /*************************************************************************************************/
    // (*) Fonction pour afficher en Liste : articles de tous les sujets de la grille, triés par date
    private void ShowList() {
        // Hides the grid's ScrollView, shows the SwipeRefreshLayout that holds the RecyclerView,
        // and leaves visible only the button that switches back to the grid.
        scrollView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        imageButtonViewList.setVisibility(View.INVISIBLE);
        imageButtonViewGrid.setVisibility(View.VISIBLE);

        Context context = requireContext();
        List<ARTICLE> resetList = new ArrayList<>();

        // Combinaison des méthodes getArticlesFromSubject
        List<MYSUBJECT> listSujets = Utility.getDataSujet(context,"DispoGrille");

        // If nothing is stored, the list stays empty and setList still runs, which clears any
        // articles shown before.
        if (listSujets != null)
        {
            for (MYSUBJECT currentSujet : listSujets)
            {
                // For a plain subject, the subject text is passed with "rien" as the URL. For an
                // entry containing "source:", the roles swap: every "source:" occurrence is
                // removed to get the URL and "rien" is passed as the subject, so "source:abc"
                // gives URL "abc".
                String urlSource = "rien";
                String currentSubjectWithoutSource = currentSujet.sujet;
                if (currentSujet.sujet.contains("source:"))
                {
                    currentSubjectWithoutSource = "rien";
                    urlSource = currentSujet.sujet.replace("source:","");
                }

                resetList.addAll(Utility.getArticlesFromSujetOuSource(context,urlSource,currentSubjectWithoutSource));
            }
        }

        // Articles from all subjects are merged before a single sort with
        // Utility.trierListeParDate, so the order does not depend on the order of subjects in the
        // grid.
        Collections.sort(resetList, new Utility.trierListeParDate());

        setList(resetList, context);
    }

    // (*) Fonction pour afficher en Grid
    private void ShowGridLayout() {
        // The mirror of ShowList: the list container is hidden and only the button that switches
        // to the list is shown.
        swipeRefreshLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        imageButtonViewList.setVisibility(View.VISIBLE);
        imageButtonViewGrid.setVisibility(View.INVISIBLE);

        Context context = requireContext();

        // Dimensions de la tuile sujet
        Point screenSize = new Point();
        // Each grid square is a third of the display width in pixels, so three columns fill the
        // screen; at 1080 pixels wide a square is 360 pixels, and a tile spanning 2 columns and 2
        // rows is 720 by 720.
        requireActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        int dimensionTuileSquare = screenSize.x / 3;

        /*************************************************************************************************/
        // (GRID) UI
        ScrollView scrollView = requireView().findViewById(R.id.scroll_view_subjects);
        scrollView.setSmoothScrollingEnabled(true);

        /*************************************************************************************************/
        // (GRID) Autres
        LayoutInflater inflater = LayoutInflater.from(context);
        List<MYSUBJECT> listefinale;
        // Starts at 1 so that, after the final minus one, an empty subject list yields zero rows.
        int nbLignes = 1;

        /*************************************************************************************************/
        // (GRID) Liste et calculs
        if (Utility.getDataSujet(context,"DispoGrille") == null)
        {
            // Disposition par défaut
            listefinale = new ArrayList<>();

            // With no saved layout, eight default tiles are created and saved under "DispoGrille",
            // the same key that later calls and ShowList read.
            listefinale.add(new MYSUBJECT("Samsung",null,0,0,2,2,null,0));
            listefinale.add(new MYSUBJECT("Xiaomi",null,2,0,1,1,null,0));
            listefinale.add(new MYSUBJECT("Sauvegardés",null,2,1,1,1,null,0));
            listefinale.add(new MYSUBJECT("Android",null,0,2,1,2,null,0));
            listefinale.add(new MYSUBJECT("Huawei",null,1,2,2,1,null,0));
            listefinale.add(new MYSUBJECT("Tesla",null,1,3,2,2,null,0));
            listefinale.add(new MYSUBJECT("Test",null,0,4,1,1,null,0));
            listefinale.add(new MYSUBJECT("Apple",null,0,5,3,2,null,0));

            Utility.setDataSujet(listefinale,context,"DispoGrille");
        }
        else
        {
            // The saved layout is read a second time here rather than reusing the result of the
            // null check.
            listefinale = Utility.getDataSujet(context,"DispoGrille");
        }

        for (MYSUBJECT currentSujet : listefinale)
        {
            // Tracks the largest ligneDebut + 1 + lignes over all tiles; a tile with ligneDebut 5
            // and lignes 2 gives 8.
            if ((currentSujet.ligneDebut+1+currentSujet.lignes)>nbLignes) nbLignes = currentSujet.ligneDebut+1+currentSujet.lignes;
        }

        // Removing the extra 1 makes the row count one past the last row any tile covers, so 8
        // becomes 7, which means rows 0 to 6.
        nbLignes = nbLignes - 1;
        // Column spec that starts at column 0 and spans 3 columns, used by the full-width row
        // spacers.
        GridLayout.Spec column = GridLayout.spec(0, 3);

        // The grid is rebuilt from scratch each time it is shown, so no tile is added twice.
        gridLayout.removeAllViews();
        // Lignes vides sur toute la largeur (les space sont des placeholders)
        for (int i = 0 ; i < nbLignes ; i++)
        {
            // Each row gets an empty Space three squares wide and one square high, so rows that no
            // tile covers still keep their full height and the grid keeps its width.
            Space space = new Space(context);
            GridLayout.Spec row = GridLayout.spec(i, 1);
            GridLayout.LayoutParams paraml = new GridLayout.LayoutParams(row, column);
            paraml.width = 3*dimensionTuileSquare;
            paraml.height = dimensionTuileSquare;
            space.setLayoutParams(paraml);
            gridLayout.addView(space,paraml);
        }

        for (MYSUBJECT sujet : listefinale)
        {
            // A tile's row and column specs come straight from its stored start and span, and its
            // pixel size is the span times the square size, so it lines up with the spacer rows.
            GridLayout.Spec row = GridLayout.spec(sujet.ligneDebut, sujet.lignes);
            GridLayout.Spec colspan = GridLayout.spec(sujet.colonneDebut, sujet.colonnes);

            View view = inflater.inflate(R.layout.item_subjects, gridLayout, false);

            ImageView imageview = view.findViewById(R.id.imageView_itemsubject);
            TextView textView = view.findViewById(R.id.textViewTitreSujet);
            TextView textViewNouveaux = view.findViewById(R.id.textViewNouveauxArticleSujet);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, colspan);

            layoutParams.width = sujet.colonnes*dimensionTuileSquare;
            layoutParams.height = sujet.lignes*dimensionTuileSquare;
            view.setLayoutParams(layoutParams);

            String subject = sujet.sujet;
            // The image link is resolved from the raw subject text, before any "source:" prefix is
            // removed for display.
            String imageSource = Utility.getImageLinkTuileSujet(subject,context);
            String imageSourceFinal = Utility.getImageLinkOriginal(imageSource);

            // The title shows a source entry without its prefix, the "Sauvegardés" entry through
            // its string resource, and any other subject as stored.
            if (subject.contains("source:"))
            {
                subject = subject.replace("source:","");
                textView.setText(subject);
            }
            else if (subject.equals("Sauvegardés"))
            {
                textView.setText(getString(R.string.sauvegardés));

            }
            else
            {
                textView.setText(subject);
            }

            // A stored "tailletexte" other than "-2" multiplies the 18 dip base size, so "1.5"
            // gives 27 dip; text that Float.parseFloat cannot read throws NumberFormatException
            // here.
            String tailletexte = Utility.getDataVar(context,"tailletexte");
            if (!tailletexte.equals("-2"))
            {

                float valeurfloat = Float.parseFloat(tailletexte);
                float taille_texte_article = 18;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, taille_texte_article*valeurfloat);
            }

            // The new-articles badge text is set only for a positive count; at zero it keeps
            // whatever the item layout defines.
            if (sujet.nombreNouveaux > 0)
            {
                textViewNouveaux.setText(" " + sujet.nombreNouveaux + " ");
            }
            // Glide loads the tile image only when the final link is non-empty; otherwise the
            // ImageView keeps what the layout gives it.
            if (! imageSourceFinal.isEmpty())
            {
                Utility.loadImageWithGlide(context,imageview, imageSourceFinal);
            }

            gridLayout.addView(view, layoutParams);

            // (GRID 'tuile sujet' onClick) listener
            view.setOnClickListener(v -> {

                // The badge is hidden on this tile before ScrollingActivity opens with "sujet" set
                // to the stored subject text, prefix included, and "lien" set to "rien".
                TextView textViewNouveaux2 = v.findViewById(R.id.textViewNouveauxArticleSujet);
                textViewNouveaux2.setVisibility(View.GONE);

                Intent intent = new Intent(v.getContext(), ScrollingActivity.class);
                intent.putExtra("sujet",sujet.sujet);
                intent.putExtra("lien","rien");
                v.getContext().startActivity(intent);
            });
        }

        // The listener is replaced each time the grid is shown, so it captures the latest
        // listefinale. That list is saved under "DispoGrilleCopy" before EditMySubjects opens, and
        // "DispoGrille" itself is not written here.
        imageButtonEdit.setOnClickListener(v -> {

            // Copie de la grille pour l'écran d'édition
            Utility.setDataSujet(listefinale,v.getContext(),"DispoGrilleCopy");
            Intent intent = new Intent(getContext(), EditMySubjects.class);

            requireActivity().startActivity(intent);
        });
    }

    /*************************************************************************************************/
    // Insertion des items dans la liste
    // On crée l'adapter s'il n'existe pas encore
    // Sinon on notifie le changement
    private void setList(List<ARTICLE> listeArticle,  Context context)
    {
        // The passed list is copied into adapterList, while Utility.CurrentListPager receives the
        // passed list object itself.
        adapterList.clear();
        adapterList.addAll(listeArticle);

        Utility.CurrentListPager = listeArticle;

        // A view created again for the same fragment has a new RecyclerView without the adapter.
        if (adapter==null || mRecyclerView.getAdapter()==null) {
            adapter = new RssFeedListAdapter(adapterList, context);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();

        }
    }

    /*************************************************************************************************/
    // (.onConfigurationChanged) on relance MainActivity sur les sujets
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Any configuration change, such as rotation, restarts MainActivity on the subjects screen
        // instead of adjusting the grid, whose tile size was fixed from the display width when it
        // was built.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("aouvrir","mes_sujets");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /*************************************************************************************************/


}
