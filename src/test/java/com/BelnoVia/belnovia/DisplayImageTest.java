/*
 * Tests the image viewer. open() starts DisplayImage on a PNG under NewsSites.BASE and polls until
 * the save button is visible, which the tests take to mean the image has loaded. The pinch test
 * feeds raw multi-touch events and compares the X scale of the image matrix before and after. The
 * save test walks through the storage permission request, the written file, the share intent and a
 * failing MediaStore write.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.BelnoVia.belnovia.End_activities.DisplayImage;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DisplayImageTest {

    private static DisplayImage open() throws Exception {
        NewsSites.start();
        DisplayImage viewer = Robolectric.buildActivity(DisplayImage.class,
                new Intent().putExtra("urlimage", NewsSites.BASE + "img/photo.png")).setup().get();
        waitFor(() -> viewer.findViewById(R.id.imageButtonSave).getVisibility() == View.VISIBLE);
        return viewer;
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is enough here because TouchImageView scales both axes by the same factor.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void viewer_showsTheImageAndZoomsOnAPinch() throws Exception {
        ImageView image = open().findViewById(R.id.img);
        assertTrue(image.getDrawable() != null);
        float before = scale(image);

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The first finger goes down alone; the second joins at step 0 with pointer index 1
        // encoded in the action.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 60 - 20 * step;
            at[0].y = 200;
            // Each step moves each finger 20 px outward, so their gap grows from 200 to 400 px,
            // about a 2x pinch and well under the 5x cap.
            at[1].x = 260 + 20 * step;
            at[1].y = 200;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(scale(image) > before * 1.5f);
    }

    @Test
    public void viewer_savesThePngOnceAllowedAndSharesIt() throws Exception {
        DisplayImage viewer = open();
        viewer.findViewById(R.id.imageButtonSave).performClick();
        // The first save tap only asks for the write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is applied on the shadow and then reported through the callback with request
        // code 1, which makes the viewer write the file.
        viewer.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStorageDirectory(), "AppyGeek/Images/AppyGeek_photo.png");
        assertTrue(saved.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/AppyGeek/Images/AppyGeek_photo.png"));

        viewer.findViewById(R.id.imageButtonShareDisplay).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // Sharing inserts the image into MediaStore and passes its content URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // le stockage refuse l'écriture de l'image suivante : un message au lieu du partage
        long next = ContentUris.parseId(share.getParcelableExtra(Intent.EXTRA_STREAM)) + 1;
        // The test expects the next inserted image to get the following id, and makes writing to
        // it throw a SecurityException so the viewer shows its conversion error toast.
        shadowOf(viewer.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, next), () -> {
            throw new SecurityException("no storage permission");
        });
        viewer.findViewById(R.id.imageButtonShareDisplay).performClick();
        assertEquals(viewer.getString(R.string.impossibleconvertirimage), ShadowToast.getTextOfLatestToast());
    }
}
