/*
 * Lets the user rearrange, add and remove subject tiles on a three-column grid, then either keep
 * the edits or restore the list as it was. The working list is loaded from one stored key and a
 * snapshot from a second key; miseTuiles inflates one tile per entry, and every later action
 * changes that shared list and the grid views together. A long press stores the tile's title in
 * currentText and starts a drag; DragListener asks testPlace for free cells while moving the view,
 * auto-scrolls near the edges, and on drop rewrites the entry's start cell. The floating buttons
 * open a dialog that appends a new subject or source below the grid and restarts the activity.
 * Confirming writes the working list back, discarding writes the snapshot back, and both return to
 * MainActivity.
 */
package com.BelnoVia.belnovia.End_activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditMySubjects extends AppCompatActivity {

    /**
     * Stored key holding the subject list that the grid shows and that every save in this class
     * writes to.
     */
    private static final String NOM_LISTE_GRID = "DispoGrille";
    /**
     * Stored key of the snapshot read into itemsdepart; no call in this class writes it, so
     * discarding restores it even after an add has restarted the activity.
     */
    private static final String NOM_LISTE_GRID_COPY = "DispoGrilleCopy";
    /**
     * Set to true when a scroll animation starts and back to false when it ends or is cancelled.
     */
    private final AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    /**
     * Side of one grid cell in pixels, a third of the display width so three cells fill a row;
     * every tile size and drag coordinate is measured in it.
     */
    private int viewHeightWidth;
    private ScrollView mScrollView;
    private ValueAnimator mAnimator;
    private GridLayout mGrid;
    /**
     * Target cell of the dragged tile, kept between drag events so that an occupied position can
     * fall back to the last free one found.
     */
    private int newColumnPosition = 0;
    private int newRowPosition = 0;
    /**
     * Title of the tile being dragged, set on long press; testPlace skips the entry with this
     * title so a tile never collides with itself, and the drop looks the entry up by it.
     */
    private String currentText;
    /**
     * Working list edited in place by drags, deletions and adds; it is what gets saved on confirm.
     */
    private List<MYSUBJECT> items;
    /**
     * Snapshot written back over the main key when the user discards the edits.
     */
    private List<MYSUBJECT> itemsdepart;
    FloatingActionButton fabPlus, fab11, fab12, fab13, fab21, fab22, fab23, fab31, fab32, fab33;
    /**
     * Whether the nine size buttons are fanned out; the plus button toggles it.
     */
    private boolean isFABOpen = false;
    /**
     * Reset when a drag starts and set once any free position is found; it then stays true for the
     * rest of that drag, so the drop moves the entry to the last free cell even if the final
     * pointer cell is taken.
     */
    private boolean yaDeLaPlace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_edit_subjects);
        // A stored "orientation" value of "true" lets the screen rotate; any other value locks
        // portrait.
        if(Utility.getDataVar(this, "orientation").equals("true")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setSupportActionBar(findViewById(R.id.toolbar_edit));

        ImageButton imageButtonCheck = findViewById(R.id.imageButtonCheck);
        ImageButton imageButtonCross = findViewById(R.id.imageButtonCross);
        ImageButton imageButtonDeleteAll = findViewById(R.id.imageButtonDeleteAll);

        fabPlus = findViewById(R.id.fabplus);
        fab11 = findViewById(R.id.floatingActionButton1);
        fab12 = findViewById(R.id.floatingActionButton12);
        fab21 = findViewById(R.id.floatingActionButton21);
        fab22 = findViewById(R.id.floatingActionButton22);
        fab23 = findViewById(R.id.floatingActionButton23);
        fab32 = findViewById(R.id.floatingActionButton32);
        fab13 = findViewById(R.id.floatingActionButton13);
        fab31 = findViewById(R.id.floatingActionButton31);
        fab33 = findViewById(R.id.floatingActionButton33);


        // With a 1080 px wide display each cell is 360 px, so a tile two columns by one row
        // measures 720 by 360.
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        viewHeightWidth = size.x / 3;
        mScrollView = findViewById(R.id.scroll_view_subjects_edit);
        mScrollView.setSmoothScrollingEnabled(true);
        mGrid = findViewById(R.id.grid_layout_subjects_edit);
        items = Utility.getDataSujet(this, NOM_LISTE_GRID);
        itemsdepart = Utility.getDataSujet(this, NOM_LISTE_GRID_COPY);

        // Finds how many rows the tiles reach: ligneDebut + lignes is one past a tile's last row,
        // and the +1 here and -1 below cancel. A tile starting at row 2 spanning 2 rows gives 5,
        // so 4 spacer rows (0 to 3); an empty list gives 0.
        int maxLignes= 1;
        for(MYSUBJECT child : items){
            int finLignes=child.ligneDebut+1+child.lignes;
            if(finLignes>maxLignes){
                maxLignes=finLignes;
            }
        }
        int nbLignes = maxLignes-1;

        // One full-width, one-cell-high Space per row gives every row its height even where no
        // tile sits, so the grid and scroll view cover all tiles and gaps.
        for (int i = 0; i < nbLignes; i++) {
            Space space = new Space(this);
            GridLayout.Spec rowSpec = GridLayout.spec(i, 1);
            GridLayout.Spec columnSpec = GridLayout.spec(0, 3);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.width = 3 * viewHeightWidth;
            params.height = viewHeightWidth;
            space.setLayoutParams(params);
            mGrid.addView(space, params);
        }

        // Saves the working list and returns to MainActivity on its subjects screen, clearing the
        // activities above it.
        imageButtonCheck.setOnClickListener(v -> {
            Utility.setDataSujet(items, this, NOM_LISTE_GRID);

            Intent intent = new Intent(EditMySubjects.this, MainActivity.class);
            intent.putExtra("aouvrir", "mes_sujets");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        // Writes the snapshot back over the main key, so every edit of this session is undone,
        // including adds that were already saved before a restart.
        imageButtonCross.setOnClickListener(v -> {
            Utility.setDataSujet(itemsdepart, EditMySubjects.this, NOM_LISTE_GRID);
            Intent intent = new Intent(EditMySubjects.this, MainActivity.class);
            intent.putExtra("aouvrir", "mes_sujets");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        imageButtonDeleteAll.setOnClickListener(v -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.deleteAllSubjects);
            // Keeps only the "Sauvegardés" entry, then removes the tile views and lets miseTuiles
            // rebuild tiles from what is left of the list.
            dialogBuilder.setPositiveButton(R.string.oui, (dialog, id) -> {
                final Iterator<MYSUBJECT> itr = items.iterator();
                while (itr.hasNext()) {
                    MYSUBJECT sujet = itr.next();
                    if(!(sujet.sujet.equals("Sauvegardés"))){
                        itr.remove();
                    }
                }
                // Only the tiles go; the row spacers stay so that empty rows keep their height.
                for (int i = mGrid.getChildCount() - 1; i >= 0; i--)
                    if (!(mGrid.getChildAt(i) instanceof Space)) mGrid.removeViewAt(i);
                miseTuiles();
                dialog.cancel();
            });
            dialogBuilder.setNegativeButton(R.string.non, (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
            // The dialog's buttons exist only after show(), which is why they are looked up and
            // styled here and null-checked.
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
                positiveButton.setBackgroundColor(Color.TRANSPARENT);
            }
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.colorUnselectedItems));
                negativeButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Tiles must exist before any drag; the listener sits on the grid so a drag over any cell
        // reaches it.
        miseTuiles();
        mGrid.setOnDragListener(new DragListener());
        fabPlus.setOnClickListener(v -> {
            if (!isFABOpen) {
                showFABMenu();
            } else {
                closeFABMenu();
            }
        });


        // The first argument is the row count and the second the column count, so fab12 adds a
        // tile one row high and two columns wide.
        fab11.setOnClickListener(new clickListener(1, 1));
        fab12.setOnClickListener(new clickListener(1, 2));
        fab13.setOnClickListener(new clickListener(1, 3));
        fab21.setOnClickListener(new clickListener(2, 1));
        fab22.setOnClickListener(new clickListener(2, 2));
        fab23.setOnClickListener(new clickListener(2, 3));
        fab31.setOnClickListener(new clickListener(3, 1));
        fab32.setOnClickListener(new clickListener(3, 2));
        fab33.setOnClickListener(new clickListener(3, 3));
    }

    /**
     * Inflates one tile per entry of items and adds it to mGrid at its stored start cell and span,
     * over the spacer rows. It only adds views, so tiles already in the grid must be removed first
     * or they appear twice.
     */
    private void miseTuiles() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (MYSUBJECT child : items) {
            final View subjectTile = mInflater.inflate(R.layout.item_subjects_edit, mGrid, false);
            ImageView image = subjectTile.findViewById(R.id.imageView_itemsubject);
            TextView title = subjectTile.findViewById(R.id.textViewTitreSujet);
            ImageButton imageDelete = subjectTile.findViewById(R.id.imageDelete);
            ImageButton imageDeleteYes = subjectTile.findViewById(R.id.imageDeleteYes);
            ImageButton imageDeleteNo = subjectTile.findViewById(R.id.imageDeleteNo);

            // Specs come straight from the entry; sizes are span times cell side, e.g. 2 columns
            // of 360 px give 720 px.
            GridLayout.Spec rowSpec = GridLayout.spec(child.ligneDebut, child.lignes);
            GridLayout.Spec colSpec = GridLayout.spec(child.colonneDebut, child.colonnes);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
            params.width = viewHeightWidth * child.colonnes;
            params.height = viewHeightWidth * child.lignes;
            subjectTile.setLayoutParams(params);
            // The "Sauvegardés" entry keeps that fixed stored title but is shown with the
            // localized string.
            String titre = child.sujet;
            if (titre.equals("Sauvegardés")) {
                title.setText(getString(R.string.sauvegardés));
            } else {
                title.setText(titre);
            }

            // A stored text size of "-2" keeps the layout's size; otherwise the value scales 18,
            // so "1.5" gives 27.
            if (!Utility.getDataVar(this, "tailletexte").equals("-2"))
                title.setTextSize(18 * Float.parseFloat(Utility.getDataVar(this, "tailletexte")));
            String imageTuile = Utility.getImageLinkTuileSujet(titre, subjectTile.getContext());

            String imagefinale = Utility.getImageLinkOriginal(imageTuile);
            // Alpha 100 of 255 dims the picture to about 40 percent; nothing is loaded when the
            // resolved link is empty.
            image.setImageAlpha(100);
            if (!imagefinale.isEmpty()) {
                Glide.with(this).load(imagefinale).into(image);
            }
            mGrid.addView(subjectTile, params);

            // Deletion takes two taps: the bin hides, yes and no appear and no slides 100 px
            // right; no slides back and hides itself once the animation ends.
            if (!titre.equals("Sauvegardés")) {
                imageDelete.setOnClickListener(v -> {
                    imageDelete.setVisibility(View.GONE);
                    imageDeleteNo.setVisibility(View.VISIBLE);
                    imageDeleteYes.setVisibility(View.VISIBLE);
                    imageDeleteNo.animate().translationX(100);
                });
                imageDeleteNo.setOnClickListener(v -> {
                    imageDeleteYes.setVisibility(View.GONE);
                    imageDelete.setVisibility(View.VISIBLE);
                    imageDeleteNo.animate().translationX(0).withEndAction(() -> imageDeleteNo.setVisibility(View.GONE));
                });
                // Removes every entry whose title equals the shown text, then the tile view;
                // nothing is stored until a confirm.
                imageDeleteYes.setOnClickListener(v -> {
                    String nom = title.getText().toString();
                    final Iterator<MYSUBJECT> itr = items.iterator();
                    while (itr.hasNext()) {
                        MYSUBJECT sujet = itr.next();
                        if (sujet.sujet.equals(nom)) {
                            itr.remove();
                        }
                    }
                    mGrid.removeView(subjectTile);
                });
            } else {
                // The "Sauvegardés" tile gets no delete controls, so it can be moved but not
                // removed here.
                imageDelete.setVisibility(View.GONE);
                imageDeleteNo.setVisibility(View.GONE);
                imageDeleteYes.setVisibility(View.GONE);
            }

            // The tile view itself is the drag's local state, which the listener reads to move it;
            // the clip data stays empty because nothing reads it. The tile hides so only the
            // shadow shows until the drop or drag end makes it visible again.
            subjectTile.setOnLongClickListener(v -> {
                currentText = titre;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                v.setVisibility(View.INVISIBLE);
                return true;
            });
        }
    }

    /**
     * Handles each drag event on the grid: it tracks a target cell while the pointer moves,
     * scrolls near the edges and commits the move to items on drop.
     */
    class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            View viewEnCours = (View) event.getLocalState();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // v is the grid, so location events whose local state is the grid itself are
                    // ignored.
                    if (viewEnCours == v) {
                        break;
                    }
                    float x_cord = event.getX();
                    float y_cord = event.getY();
                    // The tile's size in cells: its width gives the columns, its height the rows.
                    int sizeColonnes = (viewEnCours.getWidth() / viewHeightWidth);
                    int sizeLignes = (viewEnCours.getHeight() / viewHeightWidth);

                    // Shifts the pointer from the tile's centre to its top-left cell: half a cell
                    // back for a span of 2, one and a half for a span of 3. With 360 px cells and
                    // a 2-column tile at x = 700, x becomes 520, column 1, so the tile covers
                    // columns 1 and 2.
                    if (sizeColonnes == 2) {
                        x_cord = x_cord - (viewHeightWidth / 2);
                    } else if (sizeColonnes == 3) {
                        x_cord = x_cord - (viewHeightWidth * 3 / 2);
                    }
                    if (sizeLignes == 2) {
                        y_cord = y_cord - (viewHeightWidth / 2);
                    } else if (sizeLignes == 3) {
                        y_cord = y_cord - (viewHeightWidth * 3 / 2);
                    }


                    // The last free cell found, where the view stands, is kept for an occupied one.
                    int colonneLibre = newColumnPosition, ligneLibre = newRowPosition;
                    // The int cast truncates and floor rounds down, so a point just above the grid
                    // gives row -1, which is clamped to 0 below.
                    newColumnPosition = (int) (x_cord / viewHeightWidth);
                    newRowPosition = (int) Math.floor(y_cord / viewHeightWidth);


                    if (newColumnPosition < 0)
                        newColumnPosition = 0;
                    if (newRowPosition < 0)
                        newRowPosition = 0;

                    // If the spot is taken, the target falls back to the previous cell, which is
                    // the last one found free.
                    if (testPlace(newColumnPosition, newRowPosition, sizeColonnes, sizeLignes)) {
                        yaDeLaPlace = true;
                    } else {
                        newColumnPosition = colonneLibre;
                        newRowPosition = ligneLibre;
                    }

                    // event.getY() is in grid coordinates; subtracting the scroll offset gives the
                    // pointer's place in the visible part, compared against the scroll view's top
                    // and bottom. Within 250 px of the bottom it scrolls towards the grid's
                    // height, within 250 px of the top towards 0, otherwise any running scroll
                    // stops.
                    int scrollY =mScrollView.getScrollY();
                    Rect hitRect = new Rect();
                    mScrollView.getHitRect(hitRect);

                    if ((event.getY()-scrollY) > mScrollView.getBottom() - 250) {
                        startScrolling(scrollY, mGrid.getHeight());
                    } else if ((event.getY()-scrollY) < mScrollView.getTop() + 250) {
                        startScrolling(scrollY, 0);
                    } else {
                        stopScrolling();
                    }


                    // Only the view moves while dragging. The list entry changes on drop, using
                    // the last position found free here, even if the drop point is occupied.
                    if (yaDeLaPlace) {
                        // Replacing the tile's layout params with its span at the target cell
                        // moves it in the grid at once.
                        GridLayout.Spec rowSpec = GridLayout.spec(newRowPosition, sizeLignes);
                        GridLayout.Spec colSpec = GridLayout.spec(newColumnPosition, sizeColonnes);
                        GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, colSpec);
                        param.width = sizeColonnes * viewHeightWidth;
                        param.height = sizeLignes * viewHeightWidth;
                        viewEnCours.setLayoutParams(param);
                    }
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    // Clears the flag so a position found in an earlier drag does not carry over.
                    yaDeLaPlace = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                case DragEvent.ACTION_DROP:
                    // The entry is rebuilt with the target cell and every other field copied; it
                    // is added after the loop because adding while iterating would break the
                    // iterator, and it ends up last in the list.
                    boolean trouve = false;
                    MYSUBJECT sujetDeplace = null;
                    if (yaDeLaPlace) { // There is room: move the dragged subject to its new position
                        final Iterator<MYSUBJECT> itr = items.iterator();
                        while (itr.hasNext()) {
                            MYSUBJECT sujet = itr.next();
                            if (sujet.sujet.equals(currentText)) {
                                sujetDeplace = new MYSUBJECT(sujet.sujet, sujet.motsCles, newColumnPosition, newRowPosition
                                        , sujet.colonnes, sujet.lignes, sujet.dernierVu, sujet.nombreNouveaux);
                                itr.remove();
                                trouve = true;
                            }
                        }
                    }
                    if (trouve) {
                        items.add(sujetDeplace);
                    }
                    // Shows the hidden tile again at the place it was moved to.
                    viewEnCours.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                default:
                    break;
            }

            // When no drop was accepted, such as a release outside the grid, the tile is shown
            // again here.
            if ((action == DragEvent.ACTION_DRAG_ENDED) && (!event.getResult())) {
                viewEnCours.setVisibility(View.VISIBLE);
            }
            // Returning true, above all for ACTION_DRAG_STARTED, is what keeps the grid receiving
            // the later events of the drag.
            return true;
        }
    }


    /**
     * Fans the nine size buttons into a 3 by 3 block above and left of the plus button, 170, 340
     * or 510 px up and 0, 170 or 340 px left, and turns the plus 45 degrees.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fab11.setVisibility(View.VISIBLE);
        fab22.setVisibility(View.VISIBLE);
        fab33.setVisibility(View.VISIBLE);
        fab12.setVisibility(View.VISIBLE);
        fab23.setVisibility(View.VISIBLE);
        fab13.setVisibility(View.VISIBLE);
        fab21.setVisibility(View.VISIBLE);
        fab32.setVisibility(View.VISIBLE);
        fab31.setVisibility(View.VISIBLE);

        fab11.animate().translationY(-170);
        fab22.animate().translationY(-340);
        fab33.animate().translationY(-510);
        fab12.animate().translationY(-170);
        fab23.animate().translationY(-340);
        fab13.animate().translationY(-510);
        fab21.animate().translationY(-170);
        fab32.animate().translationY(-340);
        fab31.animate().translationY(-510);


        fab12.animate().translationX(-170);
        fab23.animate().translationX(-170);
        fab13.animate().translationX(-170);

        fab21.animate().translationX(-340);
        fab32.animate().translationX(-340);
        fab31.animate().translationX(-340);

        fabPlus.animate().rotation(45);
    }

    /**
     * Slides every button back under the plus button and hides each only when its vertical
     * animation ends, so they stay visible while moving.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab11.animate().translationY(0).withEndAction(() -> fab11.setVisibility(View.GONE));
        fab22.animate().translationY(0).withEndAction(() -> fab22.setVisibility(View.GONE));
        fab33.animate().translationY(0).withEndAction(() -> fab33.setVisibility(View.GONE));
        fab12.animate().translationY(0).withEndAction(() -> fab12.setVisibility(View.GONE));
        fab23.animate().translationY(0).withEndAction(() -> fab23.setVisibility(View.GONE));
        fab13.animate().translationY(0).withEndAction(() -> fab13.setVisibility(View.GONE));
        fab21.animate().translationY(0).withEndAction(() -> fab21.setVisibility(View.GONE));
        fab32.animate().translationY(0).withEndAction(() -> fab32.setVisibility(View.GONE));
        fab31.animate().translationY(0).withEndAction(() -> fab31.setVisibility(View.GONE));

        fab12.animate().translationX(0);
        fab23.animate().translationX(0);
        fab13.animate().translationX(0);

        fab21.animate().translationX(0);
        fab32.animate().translationX(0);
        fab31.animate().translationX(0);

        fabPlus.animate().rotation(0);
    }




    /**
     * Tells whether a tile of colonnes by lignes cells can start at the given cell without
     * overlapping another entry. Two rectangles overlap only when their column ranges and their
     * row ranges both share a value, so each is checked apart. An entry at column 0 spanning 2,
     * row 1 spanning 1 blocks a 1 by 1 tile at column 1, row 1, but not one at column 2, row 1.
     * Rows have no upper limit, so any spot below the last tile is free.
     */
    private boolean testPlace(int columnPos, float lignePos, int colonnes, int lignes) {
        // Tiles may not pass the third column: a 2-wide tile at column 2 gives 4 and is refused.
        if (colonnes + columnPos > 3) {
            return false;
        } else {
            for (MYSUBJECT item : items) {
                // The dragged entry, matched by title, is skipped so its own current cells never
                // block it.
                if (!item.sujet.equals(currentText)) {
                    int col = item.colonneDebut;
                    int row = item.ligneDebut;
                    int sizeColonnes = item.colonnes;
                    int sizeLignes = item.lignes;

                    boolean vacantcol = true;
                    boolean vacantligne = true;

                    for (int sl = 0; sl < sizeColonnes; sl++) {
                        for (int sc = 0; sc < colonnes; sc++) {
                            if (col + sl == columnPos + sc) {
                                vacantcol = false;
                                break;
                            }
                        }
                    }
                    for (int sl = 0; sl < sizeLignes; sl++) {
                        for (int sc = 0; sc < lignes; sc++) {
                            if (row + sl == lignePos + sc) {
                                vacantligne = false;
                                break;
                            }
                        }
                    }
                    if (!vacantcol && !vacantligne) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Animates the scroll view from scrollY to bottom at one millisecond per pixel, so 200 to 1800
     * lasts 1600 ms. It starts nothing while another animation runs or when already at the target;
     * the end listener clears mAnimator, which lets the next call start a new one.
     */
    private void startScrolling(final int scrollY, final int bottom) {
        if ((scrollY != bottom) && (mAnimator == null)) {
            mIsScrolling.set(true);
            mAnimator = new ValueAnimator();
            mAnimator.setInterpolator(new OvershootInterpolator());
            int duration = Math.abs(bottom - scrollY);
            mAnimator.setDuration(duration);
            mAnimator.setIntValues(scrollY, bottom);
            mAnimator.addUpdateListener(animation ->
                    mScrollView.smoothScrollTo(0, (Integer) animation.getAnimatedValue()));
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsScrolling.set(false);
                    mAnimator = null;
                }
            });
            mAnimator.start();
        }
    }


    /**
     * Cancelling also fires onAnimationEnd, which resets mAnimator and mIsScrolling.
     */
    private void stopScrolling() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Opens the add dialog for one tile size; ligne and colonne are the new tile's rows and
     * columns.
     */
    private class clickListener implements View.OnClickListener {

        private final int ligne;
        private final int colonne;

        clickListener(int ligne, int colonne) {
            this.ligne = ligne;
            this.colonne = colonne;
        }

        @Override
        public void onClick(View v) {
            final Dialog secondBox = new Dialog(EditMySubjects.this);
            secondBox.setContentView(R.layout.dialog_subjects_add);
            secondBox.setCancelable(true);
            TextView textTitre = secondBox.findViewById(R.id.choixtitre);
            EditText titre = secondBox.findViewById(R.id.editTextNomSujet);
            RadioButton radioSource = secondBox.findViewById(R.id.radioButtonAddSource);
            RadioButton radioSujet = secondBox.findViewById(R.id.radioButtonAddSujet);
            final Button annuler = secondBox.findViewById(R.id.buttonAnnulerSujetSource);
            final Button valider = secondBox.findViewById(R.id.buttonAjouterSujetSource);
            String[] sourceEnvoyee;
            // SOURCES is a flat table of nbColonnes values per source with the name at offset
            // colSourceName of each block. Names whose stored value is "true" are packed to the
            // front, then copied into an array of exactly that length for the spinner.
            String[] sourcesTOT = new String[ReadArticle.nbSources];
            int nbSourcesActives = 0;
            Spinner spinnerSource = secondBox.findViewById(R.id.spinnerAddSource);
            for (int i = 0; i < ReadArticle.nbSources; i++) {
                if (Utility.getDataVar(EditMySubjects.this, ReadArticle.SOURCES[Utility.colSourceName + ReadArticle.nbColonnes * i]).equals("true")) {
                    sourcesTOT[nbSourcesActives] = ReadArticle.SOURCES[Utility.colSourceName + ReadArticle.nbColonnes * i];
                    nbSourcesActives++;
                }
            }
            sourceEnvoyee = new String[nbSourcesActives];
            System.arraycopy(sourcesTOT, 0, sourceEnvoyee, 0, nbSourcesActives);
            ArrayAdapter<String> adapterSource = new ArrayAdapter<>(EditMySubjects.this, R.layout.item_spinner, sourceEnvoyee);
            spinnerSource.setAdapter(adapterSource);
            // The dialog starts in subject mode with the spinner greyed out; the two radio buttons
            // switch which input is usable.
            spinnerSource.setEnabled(false);
            spinnerSource.setAlpha(0.3f);
            radioSource.setOnClickListener(v1 -> {
                radioSujet.setAlpha(0.5f);
                textTitre.setAlpha(0.3f);
                titre.setAlpha(0.3f);
                titre.setEnabled(false);
                radioSource.setAlpha(1);
                spinnerSource.setEnabled(true);
                spinnerSource.setAlpha(1);
            });
            radioSujet.setOnClickListener(v12 -> {
                radioSujet.setAlpha(1);
                textTitre.setAlpha(1);
                titre.setAlpha(1);
                titre.setEnabled(true);
                radioSource.setAlpha(0.5f);
                spinnerSource.setEnabled(false);
                spinnerSource.setAlpha(0.3f);
            });

            annuler.setOnClickListener(v13 -> secondBox.cancel());
            // A subject needs a non-empty title without "source:", the prefix that marks sources,
            // and no case-insensitive match among existing titles.
            valider.setOnClickListener(v14 -> {
                boolean dejaExistant = false;
                if (radioSujet.isChecked()) {
                    String t = titre.getText().toString();
                    if (!t.isEmpty()) {
                        if (!t.contains("source:")) {
                            final Iterator<MYSUBJECT> itr = items.iterator();
                            while (itr.hasNext()) {
                                MYSUBJECT sujet = itr.next();
                                if (sujet.sujet.equalsIgnoreCase(t)) {
                                    dejaExistant = true;
                                    break;
                                }
                            }
                            if (!dejaExistant) {
                                secondBox.cancel();
                                // The new tile starts at column 0 on the row just below the grid's
                                // current rows. The list is saved and the activity restarts from
                                // its own intent so the grid is rebuilt from it; the snapshot key
                                // is untouched, so discarding later still drops the addition.
                                items.add(new MYSUBJECT(t, null, 0, mGrid.getRowCount(), colonne, ligne, null, 0));
                                Utility.setDataSujet(items, EditMySubjects.this, NOM_LISTE_GRID);
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            } else {
                                Toast.makeText(EditMySubjects.this, R.string.sujetdejaexistant, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EditMySubjects.this, R.string.nepasajoutersourcemanuellement, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(EditMySubjects.this, R.string.titrevide, Toast.LENGTH_SHORT).show();
                    }
                } else if (spinnerSource.getSelectedItem() != null) {
                    // With no enabled source the spinner is empty and the dialog stays open.
                    String choix = spinnerSource.getSelectedItem().toString();
                    // Sources are stored as "source:" plus the name and may appear only once,
                    // compared without case.
                    final Iterator<MYSUBJECT> itr = items.iterator();
                    while (itr.hasNext()) {
                        MYSUBJECT sujet = itr.next();
                        if (sujet.sujet.equalsIgnoreCase("source:" + choix)) {
                            dejaExistant = true;
                            break;
                        }
                    }
                    if (!dejaExistant) {
                        secondBox.cancel();
                        items.add(new MYSUBJECT("source:" + choix, null, 0, mGrid.getRowCount(), colonne, ligne, null, 0));
                        Utility.setDataSujet(items, EditMySubjects.this, NOM_LISTE_GRID);
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditMySubjects.this, R.string.sourcedejafavorite, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            secondBox.show();
        }
    }

    /**
     * Asks whether to keep the edits: yes saves the working list, no writes the snapshot back, and
     * both return to MainActivity's subjects screen; the neutral button only closes the dialog.
     * Since the dialog can't be cancelled, one of the three buttons must be chosen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.askforsave);
        dialogBuilder.setPositiveButton(R.string.oui, (dialog, id) -> {
            Utility.setDataSujet(items, EditMySubjects.this, NOM_LISTE_GRID);
            dialog.cancel();
            Intent intent = new Intent(EditMySubjects.this, MainActivity.class);
            intent.putExtra("aouvrir", "mes_sujets");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        dialogBuilder.setNegativeButton(R.string.non, (dialog, id) -> {
            Utility.setDataSujet(itemsdepart, EditMySubjects.this, NOM_LISTE_GRID);
            dialog.cancel();
            Intent intent = new Intent(EditMySubjects.this, MainActivity.class);
            intent.putExtra("aouvrir", "mes_sujets");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        dialogBuilder.setNeutralButton(R.string.annuler, (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.colorUnselectedItems));
            negativeButton.setBackgroundColor(Color.TRANSPARENT);
        }
        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
            positiveButton.setBackgroundColor(Color.TRANSPARENT);
        }
        final Button neutralbutton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralbutton != null) {
            neutralbutton.setTextColor(getResources().getColor(R.color.colorUnselectedItems));
            neutralbutton.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
