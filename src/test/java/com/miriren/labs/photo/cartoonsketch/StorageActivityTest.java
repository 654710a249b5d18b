/*
 * Robolectric tests of StorageActivity, the grid of saved JPEGs with a viewer and a delete
 * confirmation. Helpers write small JPEGs into the public Pictures folder before the activity
 * starts, open it with or without storage granted, and lay the GridView out at a fixed size so its
 * cells exist as child views. The first test grants storage late through
 * onRequestPermissionsResult, then opens the viewer and deletes through the dialog; the others
 * cover an empty folder and a refusal.
 */
package com.miriren.labs.photo.cartoonsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.garnobex.sketchandarteffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The saved pictures in Pictures/Sketch &amp; Art Effect. */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
    /**
     * Read and write storage are granted together and passed in this order, which the two-entry
     * grant-result arrays below follow.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Resolves the same folder on every call; mkdirs creates it when absent, because new
     * FileOutputStream in save throws FileNotFoundException if the folder is missing, and its
     * false result for an existing folder is ignored.
     */
    private static File savedDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sketch & Art Effect");
        dir.mkdirs();
        return dir;
    }

    private static File save(String name) throws Exception {
        File file = new File(savedDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 20x20 bitmap compressed at quality 90 gives a real JPEG file;
            // try-with-resources closes the stream so the bytes are on disk before the activity
            // reads the folder.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * With granted false nothing is granted, so the activity has to ask for permission; setup
     * drives the activity to resume, and idling the main looper then runs whatever it posted
     * meanwhile.
     */
    private static StorageActivity open(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A GridView creates child views only when laid out, so it is measured exactly 720 by 1200 and
     * laid out first; getChildAt counts visible children, which match adapter positions only
     * because the unscrolled grid shows both pictures.
     */
    private static View cell(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        return grid.getChildAt(position);
    }

    @Test
    public void listOpenInViewerAndDeleteWithConfirmation() throws Exception {
        save("Sketch_1.jpg");
        save("Sketch_2.jpg");
        // First visit: the user grants storage in the system dialog.
        StorageActivity activity = open(false);
        // The shadow is granted before the callback so the permission state agrees with the
        // granted results it receives; 1 is the request code the refusal test shows the activity
        // using.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GridView grid = activity.findViewById(R.id.gridView1);
        // Two saved files give two entries, which holds only while the folder contains nothing
        // else.
        assertEquals(2, grid.getAdapter().getCount());

        cell(grid, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity2.class.getName(), viewer.getComponent().getClassName());
        // The default -1 stands for a missing INDEX extra, so a viewer started without the clicked
        // position 1 fails here.
        assertEquals(1, viewer.getIntExtra("INDEX", -1));

        // The path of position 0 is read before the delete, because afterwards the list holds one
        // entry and index 0 names the remaining picture.
        String shown = activity.sharedState.savedPaths.get(0);
        // The delete icon inside the cell is clicked, not the cell, and it must open a dialog
        // instead of deleting at once.
        cell(grid, 0).findViewById(R.id.delete_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button has the id save_btn; idling the looper lets posted delete work finish
        // before the checks below.
        dialog.findViewById(R.id.save_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(shown).exists());
        // File, folder listing, adapter and dialog must all agree after the delete: one picture
        // left and the dialog dismissed.
        assertEquals(1, savedDir().list().length);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noneSavedShowsTheMessage() {
        // Storage already granted: the folder is read at once.
        savedDir();
        // savedDir only created the folder, so the activity finds it present but empty.
        StorageActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());
        // The grid must be GONE, not INVISIBLE, while the nodata view shows.
        assertEquals(View.GONE, activity.findViewById(R.id.gridView1).getVisibility());
    }

    @Test
    public void refusedPermissionClosesTheScreen() throws Exception {
        save("Sketch_1.jpg");
        StorageActivity activity = open(false);
        // With nothing granted the activity must request permission with code 1 instead of listing
        // the saved file.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The toast text is compared exactly, so any change to the activity's message breaks this
        // assertion.
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
