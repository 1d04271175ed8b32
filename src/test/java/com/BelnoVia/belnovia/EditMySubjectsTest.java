/*
 * Tests the subject grid editor. Before each test, the same three tiles are stored as both the
 * grid and its copy, The Verge is enabled as a source, and EditMySubjects is opened. saved() reads
 * back the stored grid names, tile() finds a grid child by its title, and add() and drag() replay
 * the add dialog and a drag and drop. The tests show the check button and the add dialog writing
 * NOM_LISTE_GRID, while the cross button leaves it as stored.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.BelnoVia.belnovia.End_activities.EditMySubjects;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditMySubjectsTest {

    private EditMySubjects editor;

    @Before
    public void openTheEditor() {
        List<MYSUBJECT> grid = new ArrayList<>(Arrays.asList(new MYSUBJECT("Apple", null, 0, 0, 1, 1, null, 0),
                new MYSUBJECT("Sauvegardés", null, 1, 0, 1, 1, null, 0), new MYSUBJECT("source:The Verge", null, 2, 0, 1, 1, null, 0)));
        Utility.setDataSujet(grid, context(), Utility.NOM_LISTE_GRID);
        Utility.setDataSujet(grid, context(), Utility.NOM_LISTE_GRID_COPY);
        // Marks The Verge as an enabled source, which the add dialog's source choice depends on.
        Utility.setDataVar(context(), "The Verge", "true");
        editor = Robolectric.buildActivity(EditMySubjects.class).setup().get();
        // Idles the main looper so the tiles are built before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        for (MYSUBJECT tile : Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID)) names.add(tile.sujet);
        return names;
    }

    private View tile(String title) {
        ViewGroup grid = editor.findViewById(R.id.grid_layout_subjects_edit);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.textViewTitreSujet);
            if (text != null && text.getText().toString().equals(title)) return grid.getChildAt(i);
        }
        // null means no tile shows that title, and the deletion checks rely on this.
        return null;
    }

    private String add(boolean source, String title) {
        editor.findViewById(R.id.floatingActionButton23).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (source) dialog.findViewById(R.id.radioButtonAddSource).performClick();
        ((EditText) dialog.findViewById(R.id.editTextNomSujet)).setText(title);
        dialog.findViewById(R.id.buttonAjouterSujetSource).performClick();
        // Each refusal is reported by a toast, so the latest toast text is the result.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addDialog_addsATileAndRefusesBadTitles() {
        assertEquals(editor.getString(R.string.titrevide), add(false, ""));
        assertEquals(editor.getString(R.string.nepasajoutersourcemanuellement), add(false, "source:Hitek"));
        // APPLE is refused as a duplicate of Apple, so the comparison ignores case.
        assertEquals(editor.getString(R.string.sujetdejaexistant), add(false, "APPLE"));
        // The only enabled source, The Verge, is already a tile, so it is refused.
        assertEquals(editor.getString(R.string.sourcedejafavorite), add(true, ""));
        assertEquals(3, saved().size());
        Utility.setDataVar(context(), "The Verge", "false"); // aucune source activée : la liste est vide
        add(true, "");
        // With no enabled source the list is empty, and the dialog stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        add(false, "Nintendo");
        MYSUBJECT added = Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID).get(3);
        assertEquals("Nintendo", added.sujet);
        // The new tile is stored with 3 columns, 2 rows and a start row of 1, and adding closes
        // the editor.
        assertEquals(3, added.colonnes);
        assertEquals(2, added.lignes);
        assertEquals(1, added.ligneDebut);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deletingOneTileAsksFirstThenSaveKeepsTheChange() {
        View apple = tile("Apple");
        apple.findViewById(R.id.imageDelete).performClick();
        // The first tap only shows a confirm icon; the tile is removed when that icon is tapped.
        assertEquals(View.VISIBLE, apple.findViewById(R.id.imageDeleteYes).getVisibility());
        apple.findViewById(R.id.imageDeleteYes).performClick();
        assertEquals(null, tile("Apple"));

        editor.findViewById(R.id.imageButtonCheck).performClick();
        assertEquals(Arrays.asList("Sauvegardés", "source:The Verge"), saved());
        Intent back = shadowOf(editor).getNextStartedActivity();
        // Saving reopens the app with "aouvrir" set to "mes_sujets".
        assertEquals("mes_sujets", back.getStringExtra("aouvrir"));
    }

    @Test
    public void deleteAllKeepsSavedAndCancelRestoresTheGrid() {
        editor.findViewById(R.id.imageButtonDeleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.imageButtonCheck).performClick();
        // Delete all keeps the Sauvegardés tile; idling runs the work the dialog posted before the
        // grid is saved.
        assertEquals(Arrays.asList("Sauvegardés"), saved());

        // Stores the grid again and opens a fresh editor, so the cross check starts from all three
        // tiles.
        openTheEditor();
        editor.findViewById(R.id.imageButtonDeleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.imageButtonCross).performClick();
        // The cross button leaves the stored grid untouched, even after delete all.
        assertEquals(3, saved().size());
    }

    @Test
    public void deleteAllKeepsTheEmptyRowsAboveSaved() {
        Utility.setDataSujet(Arrays.asList(new MYSUBJECT("Apple", null, 0, 0, 3, 1, null, 0),
                new MYSUBJECT("Sauvegardés", null, 0, 1, 1, 1, null, 0)), context(), Utility.NOM_LISTE_GRID);
        editor = Robolectric.buildActivity(EditMySubjects.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int top = tile("Sauvegardés").getTop();
        editor.findViewById(R.id.imageButtonDeleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sauvegardés keeps its vertical position after delete all, so the empty rows above it are
        // kept rather than collapsed.
        assertEquals(top, tile("Sauvegardés").getTop());
    }

    @Test
    public void draggingATileMovesItOnlyToAFreePlace() {
        // Tiles are one cell wide, so 1.5 and 0.5 tile widths point to the centre of the second
        // cell of the top row.
        int side = tile("Apple").getWidth();
        drag("Apple", 1.5f * side, 0.5f * side); // la place de Sauvegardés
        // Dropped on an occupied cell, Apple keeps its start column 0.
        assertEquals(0, Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID).get(0).colonneDebut);

        // passée par une place libre puis lâchée sur Sauvegardés : elle reste à la place libre
        openTheEditor();
        drag("Apple", 1.5f * side, 1.5f * side, 1.5f * side, 0.5f * side);
        // Apple ends at the free cell it crossed and is now third in the stored list.
        MYSUBJECT moved = Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID).get(2);
        assertEquals("Apple", moved.sujet);
        assertEquals(1, moved.colonneDebut);
        assertEquals(1, moved.ligneDebut);
    }

    /** Long click on the tile, drag it over the grid through each (x, y), drop it at the last one, then save. */
    private void drag(String title, float... xy) {
        View tile = tile(title);
        View grid = editor.findViewById(R.id.grid_layout_subjects_edit);
        tile.performLongClick();
        // The dragged tile is passed as local state in every event.
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(tile).build());
        for (int i = 0; i < xy.length; i += 2) {
            grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(xy[i]).setY(xy[i + 1]).setLocalState(tile).build());
        }
        // The drop uses the last (x, y) pair, and the check button then saves the result.
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(xy[xy.length - 2]).setY(xy[xy.length - 1]).setLocalState(tile).build());
        editor.findViewById(R.id.imageButtonCheck).performClick();
    }

    @Test
    public void backAsksWhetherToSave() {
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.askforsave), shadowOf(ask).getMessage().toString());
        // The neutral button dismisses the question, and the editor stays open.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(!editor.isFinishing());
    }
}
