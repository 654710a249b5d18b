/*
 * Tests the gallery picker against a fake media store. FakeMediaProvider is registered under
 * MediaStore.AUTHORITY and answers queries from the static ROWS list, whose paths point at small
 * JPEG files written to the cache directory. Each test fills ROWS, opens GalleryActivity with a
 * STAGE extra and taps album and photo cells after forcing a layout. It then checks the next
 * activity, its extras and the bitmap left in the Levis instance. ROWS is static and read at query
 * time, so each test clears it before opening the screen.
 */
package com.miriren.labs.photo.cartoonsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.garnobex.sketchandarteffect.EditActivity;
import com.garnobex.sketchandarteffect.R;
import com.pelribex.androidjhlabs.filter.util.Levis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo picker over the media store (a fake "media" provider over real JPEG files). */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /** Rows: bucket id, bucket name, path. Filled by each test before the screen opens. */
    static final List<Object[]> ROWS = new ArrayList<>();

    /**
     * Only query does any work; the write methods return null or 0 and change nothing.
     */
    public static class FakeMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // all fixes the order of the values in a ROWS entry. _ID at index 3 is not stored
            // there but taken from the row's position in ROWS.
            List<String> all = Arrays.asList(MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int r = 0; r < ROWS.size(); r++) {
                Object[] row = ROWS.get(r);
                // With a null selection, every row passes. Otherwise a row passes only if the
                // selection starts with the bucket display name column and the row's name equals
                // args[0]; the rest of the selection text is not parsed.
                if (selection != null && !(selection.startsWith(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        && row[1].equals(args[0]))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column outside all gives -1, and row[-1] throws
                    // ArrayIndexOutOfBoundsException, so only these four columns may be asked for.
                    // For the fourth entry of ROWS, _ID is 3.
                    int col = all.indexOf(projection[i]);
                    values[i] = col == 3 ? r : row[col];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 40x30 JPEG of a single colour at quality 90 into the app cache and returns its
     * absolute path. A file with the same name is overwritten.
     */
    private static String jpeg(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static GalleryActivity open(int stage) {
        // The provider is registered on every call so that it exists before the activity runs its
        // first query.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("STAGE", stage)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(GridView grid, int position) {
        // Measuring and laying out at 720x1200 makes the grid create its child views.
        // getChildAt(position) matches the adapter position only while the grid sits scrolled to
        // the top.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        grid.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void albumsThenPhotosBackAndPickForTheFilterScreen() throws Exception {
        // Three rows share bucket 11 "Camera", and one of those has a path with no file behind it.
        ROWS.clear();
        String red = jpeg("red.jpg", 0xFFFF0000);
        ROWS.add(new Object[]{11, "Camera", red});
        ROWS.add(new Object[]{22, "Trips", jpeg("trip.jpg", 0xFF0000FF)});
        ROWS.add(new Object[]{11, "Camera", jpeg("green.jpg", 0xFF00FF00)});
        ROWS.add(new Object[]{11, "Camera", "/no/such/file.jpg"});
        GalleryActivity activity = open(1);
        GridView albums = activity.findViewById(R.id.gridView1);
        GridView photos = activity.findViewById(R.id.gridView2);

        // One cell per album (MediaItem equality on the bucket id), named after the bucket.
        assertEquals(2, albums.getAdapter().getCount());
        tap(albums, 0);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("the missing file is left out", 2, photos.getAdapter().getCount());

        // Back goes from the photos to the albums and stays on the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.GONE, photos.getVisibility());
        assertTrue(!activity.isFinishing());

        tap(albums, 0);
        tap(photos, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterFrameActivity.class.getName(), next.getComponent().getClassName());
        // The picked photo reaches the next screen through the Levis instance, not the intent; its
        // 40 px width shows it was decoded at full size.
        Bitmap picked = Levis.getInstance().bitmap;
        assertEquals(40, picked.getWidth());
        int pixel = picked.getPixel(20, 15);
        assertTrue("the tapped (red) photo", Color.red(pixel) > 200 && Color.green(pixel) < 60);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickForTheEditScreenAndNoMedia() throws Exception {
        ROWS.clear();
        String path = jpeg("trip.jpg", 0xFF0000FF);
        ROWS.add(new Object[]{22, "Trips", path});
        GalleryActivity activity = open(2);
        tap(activity.findViewById(R.id.gridView1), 0);
        tap(activity.findViewById(R.id.gridView2), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // For stage 2 the pick goes to EditActivity with the file path under PATH, with no
        // decoding checked here.
        assertEquals(path, next.getStringExtra("PATH"));

        ROWS.clear();
        GalleryActivity empty = open(1);
        assertEquals("No Media file available", ShadowToast.getTextOfLatestToast());
        // With no rows at all, a toast shows and the album grid gets no adapter.
        assertNull(((GridView) empty.findViewById(R.id.gridView1)).getAdapter());
    }
}
