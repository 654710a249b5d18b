/*
 * Robolectric test of the editor: it builds a gradient photo with a blue circle, passes it through
 * a JPEG file and hands it to FilterFrameActivity on the shared Levis instance, then applies a
 * filter, adds a text label, opens the result, saves and shares. Helpers tap list entries by
 * StickerInfo id, click views and wait on the worker thread while pumping the main looper.
 * assertSharesFile is public static so that EditActivityTest reuses it.
 */
package com.miriren.labs.photo.cartoonsketch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnobex.sketchandarteffect.R;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;
import com.pelribex.androidjhlabs.filter.util.Levis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The editor, from the picked photo to the saved and shared JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditorJobTest {

    /** A photo file as the camera leaves it, decoded the way MainActivity hands it to the editor. */
    static Bitmap photo(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, Color.rgb(60 + 150 * x / w, 200 - 120 * y / h, 90));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLUE);
        new Canvas(b).drawCircle(w / 2f, h / 2f, h / 3f, p);
        File file = File.createTempFile("IMG_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    static FilterFrameActivity open(Bitmap photo) throws Exception {
        Class.forName(MainActivity.class.getName()); // loads the native library
        // Placed on the shared instance before the activity is built.
        Levis.getInstance().bitmap = photo;
        FilterFrameActivity a = Robolectric.buildActivity(FilterFrameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Taps the entry of a tool list whose id is the given one. */
    static void tap(FilterFrameActivity a, int listId, int itemId) {
        AdapterView<?> list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((StickerInfo) list.getItemAtPosition(i)).getId() == itemId) {
                // Matches by StickerInfo id rather than by position and passes the position as the
                // row id; with no match the test fails, naming the id.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        fail("no item " + itemId);
    }

    static void click(FilterFrameActivity a, int id) {
        // performClick returns true only when a click listener ran, so the assert catches a view
        // that ignores taps.
        assertTrue(a.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the editor's worker thread to hand its picture to the preview. */
    static void awaitPreview(FilterFrameActivity a) throws Exception {
        View progress = a.findViewById(R.id.progressBar);
        // Up to 3000 rounds of 10 ms, about 30 s, while the progress bar shows; the final sleep
        // and idle let a post that follows the hide reach the preview.
        for (int i = 0; i < 3000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals("worker done", View.VISIBLE, progress.getVisibility());
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    static Bitmap shown(FilterFrameActivity a, int imageId) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(imageId)).getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void filterLabelNextSaveShare() throws Exception {
        FilterFrameActivity a = open(photo(300, 200));
        // A snapshot taken before any tool, compared after the filter to prove that it changed the
        // picture.
        int[] before = pixels(shown(a, R.id.imgTest));

        // Footer entry 1 opens the effect list, asserted visible next; entry 4 later opens the
        // text tools.
        tap(a, R.id.listViewFooter, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.listViewImgEffects).getVisibility());
        tap(a, R.id.listViewImgEffects, 1); // Cartoon
        awaitPreview(a);
        assertFalse("filter changed the picture", Arrays.equals(before, pixels(shown(a, R.id.imgTest))));

        tap(a, R.id.listViewFooter, 4);
        click(a, R.id.btnShowDialogText);
        ((EditText) a.findViewById(R.id.editTextA)).setText("Hello");
        click(a, R.id.btnAcceptDialog);
        ViewGroup overlay = a.findViewById(R.id.emoticonsTextArea);
        // The newest overlay child is the label just added.
        assertEquals("Hello", ((TextView) overlay.getChildAt(overlay.getChildCount() - 1)).getText().toString());

        click(a, R.id.btnNext);
        assertEquals(View.VISIBLE, a.findViewById(R.id.resultWindow).getVisibility());
        Bitmap result = shown(a, R.id.imgResultImage);

        click(a, R.id.btnSave);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sketch & Art Effect");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The saved JPEG matches the result bitmap's size, so saving does not rescale it.
        assertEquals(result.getWidth() + "x" + result.getHeight(), o.outWidth + "x" + o.outHeight);

        click(a, R.id.btnShare);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, which carries the file uri as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharesFile(a, send.getParcelableExtra(Intent.EXTRA_STREAM), saved[0].getPath());
    }

    /** A uri handed to another app: the FileProvider's content uri, which opens to the file's bytes. */
    public static void assertSharesFile(Context context, Uri uri, String path) throws Exception {
        // The scheme and authority prove a FileProvider uri, and comparing the bytes read through
        // the resolver with the file proves that the uri maps to this exact file.
        assertEquals("content", uri.getScheme());
        assertEquals("com.garnobex.sketchandarteffect.provider", uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
    }
}
