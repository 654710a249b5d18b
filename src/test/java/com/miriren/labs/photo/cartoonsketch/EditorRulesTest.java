/*
 * Drives the photo editor screen under Robolectric through the statically imported helpers of
 * EditorJobTest, then checks what ends up on screen: filter outputs and thumbnails, crop sizes,
 * brightness and contrast, the text, tag and sticker overlays, the save dialog and the back key.
 * The native effects and the contrast filter are also called directly on pixel arrays. Small
 * measures (grey, colours, sum, roughness, darkOutline) reduce those arrays to numbers the
 * assertions can compare. Each test opens its own activity. The local gesture helpers idle the
 * main looper, so posted work has run before the next check.
 */
package com.miriren.labs.photo.cartoonsketch;

import static com.miriren.labs.photo.cartoonsketch.EditorJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.garnobex.sketchandarteffect.R;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerView;
import com.pelribex.androidjhlabs.filter.ContrastFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** The rules of the editor: its filters and their native effects, crop, adjustments, overlays, back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditorRulesTest {

    @Test
    public void everyFilterBuildsItsThumbnailAndApplies() throws Exception {
        Bitmap photo = photo(160, 120);
        FilterFrameActivity a = open(photo);
        // thumbSource is the photo scaled to the 210x212 size that thumbnails are expected to
        // have, so a thumbnail that only copied the photo would equal it.
        int[] source = pixels(photo), thumbSource = pixels(Bitmap.createScaledBitmap(photo, 210, 212, true));
        AdapterView<?> list = a.findViewById(R.id.listViewImgEffects);
        // The list must hold exactly 20 entries, and the loop walks them by position.
        assertEquals(20, list.getAdapter().getCount());
        for (int i = 0; i < 20; i++) {
            StickerInfo item = (StickerInfo) list.getItemAtPosition(i);
            String name = a.getString(item.getLabel());
            // This is what the previous item left on screen, so an item that redraws nothing also
            // fails below.
            int[] previous = pixels(shown(a, R.id.imgTest));
            tap(a, R.id.listViewImgEffects, item.getId());
            awaitPreview(a);
            Bitmap shown = shown(a, R.id.imgTest);
            assertEquals(name, "160x120", shown.getWidth() + "x" + shown.getHeight());
            if (item.getId() == 200) { // no filter
                assertArrayEquals(source, pixels(shown));
                continue;
            }
            assertEquals(name, "210x212", item.getBitmap().getWidth() + "x" + item.getBitmap().getHeight());
            assertFalse(name + " thumbnail", Arrays.equals(thumbSource, pixels(item.getBitmap())));
            // An applied filter must differ both from the untouched photo and from the previous
            // item's result.
            assertFalse(name + " applied", Arrays.equals(source, pixels(shown)) || Arrays.equals(previous, pixels(shown)));
            // A grey thumbnail must go with a grey result and a coloured one with a coloured
            // result, so each thumbnail previews its own effect.
            assertEquals(name + " grey like its thumbnail", grey(pixels(item.getBitmap())), grey(pixels(shown)));
        }
    }

    /**
     * Calls a static NativeClass method by name through reflection with the arguments (width,
     * height, input, output, p1, p2). The size is fixed at 160x120, so in must hold 19200 pixels.
     * The result lands in a fresh array of the same length.
     */
    static int[] run(String effect, int[] in, int p1, int p2) throws Exception {
        int[] out = new int[in.length];
        NativeClass.class.getMethod(effect, int.class, int.class, int[].class, int[].class, int.class, int.class)
                .invoke(null, 160, 120, in, out, p1, p2);
        return out;
    }

    /**
     * True only when every pixel has equal red, green and blue; alpha is ignored and an empty
     * array counts as grey.
     */
    static boolean grey(int[] p) {
        for (int c : p)
            if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) return false;
        return true;
    }

    /**
     * Counts distinct ARGB values with alpha included, so two pixels that differ only in alpha
     * count twice.
     */
    static int colours(int[] p) {
        HashSet<Integer> s = new HashSet<>();
        for (int c : p) s.add(c);
        return s.size();
    }

    /**
     * Adds the red, green and blue channels of all given pixels and ignores alpha. One pixel gives
     * 0 to 765; for example 0xff808080 gives 384.
     */
    static long sum(int... p) {
        long s = 0;
        for (int c : p) s += Color.red(c) + Color.green(c) + Color.blue(c);
        return s;
    }

    /** Mean difference between neighbouring pixels. */
    static long roughness(int[] p) {
        long s = 0;
        for (int i = 1; i < p.length; i++) s += Math.abs(sum(p[i]) - sum(p[i - 1]));
        // The total is scaled by 100 before dividing, so the integer mean keeps two decimals. For
        // example, a 19200-pixel array whose differences total 38400 gives 200.
        return s * 100 / p.length;
    }

    /** Whether the circle's outline, 40 px right of its centre, is darker than both sides. */
    static boolean darkOutline(int[] p, int centre) {
        // Starts at 765, the largest sum a pixel can have, so any scanned pixel can only lower it.
        long min = 765;
        // Offsets 34 to 46 in the same row let the outline sit a few pixels off 40. With the
        // centre at column 80 of 160, centre + 60 stays in the row at column 140.
        for (int d = 34; d <= 46; d++) min = Math.min(min, sum(p[centre + d]));
        // Both the centre and the pixel 60 to the right must be more than 100 brighter than the
        // darkest outline pixel.
        return min + 100 < sum(p[centre]) && min + 100 < sum(p[centre + 60]);
    }

    @Test
    public void nativeEffectsDoWhatTheirNamesSay() throws Exception {
        // Forces MainActivity's class initialisation before any NativeClass method is invoked
        // reflectively.
        Class.forName(MainActivity.class.getName());
        int[] in = pixels(photo(160, 120));
        // The XOR patterns add per-pixel noise, so colour counts and roughness start high. Alpha
        // is set to 200 on every pixel.
        for (int i = 0; i < in.length; i++) // grain, and an alpha that must stay
            in[i] = Color.argb(200, Color.red(in[i]) ^ (i * 7 % 23), Color.green(in[i]) ^ (i * 13 % 19), Color.blue(in[i]));
        // centre is row 60, column 80 of the 160-wide image (index 9680). side is row 60, column
        // 3, near the left edge.
        int centre = 60 * 160 + 80, side = 60 * 160 + 3;

        int[] cartoon = run("SuperCartoon", in, 40, 80);
        assertFalse(grey(cartoon));
        // Cartoon output must use fewer than a quarter of the input's distinct colours.
        assertTrue("few colours", colours(cartoon) < colours(in) / 4);
        // At the centre, blue must exceed red by more than 100 after posterising.
        assertTrue("blue stays blue", Color.blue(cartoon[centre]) > Color.red(cartoon[centre]) + 100);
        assertTrue("outlined", darkOutline(cartoon, centre));
        int[] gray = run("SuperGrayCartoon", in, 40, 80);
        assertTrue(grey(gray) && colours(gray) < colours(in) / 4);
        for (String sketch : new String[]{"SuperPencilSketch", "SuperPencilSketch2"}) {
            int[] s = run(sketch, in, 30, 50);
            assertTrue(sketch, grey(s) && darkOutline(s, centre));
        }
        int[] colour = run("SuperColorSketch", in, 30, 20);
        assertFalse(grey(colour));
        assertTrue("photo's hue", Color.blue(colour[centre]) > Color.red(colour[centre]));
        int[] oil = run("SuperOilPaint", in, 30, 80);
        assertTrue("oil paint flattens", roughness(oil) < roughness(in) / 2);
        // The alpha of 200 set on the input must survive at the side pixel in all four colour
        // outputs; the pencil sketches are not checked here.
        for (int[] out : new int[][]{cartoon, gray, colour, oil})
            assertEquals(200, Color.alpha(out[side]));
    }

    @Test
    public void contrastFilterAndItsLookup() {
        // Three columns, two rows: each pixel must come out in its own place, alpha kept.
        int[] src = {0xff000000, 0x80404040, 0xffbfbfbf, 0xff808080, 0xffffffff, 0x10ff4000};
        ContrastFilter f = new ContrastFilter();
        // With its default settings the filter returns every pixel unchanged.
        assertArrayEquals("neutral", src, f.filter(src, 3, 2));
        f.setContrast(2f);
        // Contrast 2 pushes channels away from the middle: 0x40 becomes 0, 0xbf becomes 0xfe and
        // 0x80 stays. Alpha values 0x80 and 0x10 are kept.
        assertArrayEquals(new int[]{0xff000000, 0x80000000, 0xfffefefe, 0xff808080, 0xffffffff, 0x10ff0000}, f.filter(src, 3, 2));
        f.setContrast(1f);
        // Contrast is set back to 1 first so that only the gain acts. Gain 0.5 maps 0xff to 0x7f,
        // 0x80 to 0x40 and 0x40 to 0x1f.
        f.setGain(0.5f);
        assertArrayEquals(new int[]{0xff000000, 0x801f1f1f, 0xff5f5f5f, 0xff404040, 0xff7f7f7f, 0x107f1f00}, f.filter(src, 3, 2));
    }

    @Test
    public void cropRatios() throws Exception {
        // A 300x200 photo makes the expected crop sizes below easy to derive.
        FilterFrameActivity a = open(photo(300, 200));
        // "No filter" hands the photo itself on as the filter output; a crop must not recycle it.
        tap(a, R.id.listViewImgEffects, 200);
        awaitPreview(a);
        // crop id, then the largest frame of its ratio, in even pixels
        int[][] expected = {{1, 300, 200}, {2, 200, 200}, {3, 266, 200}, {4, 150, 200}, {5, 300, 168}, {6, 112, 200}, {7, 300, 200}};
        AdapterView<?> filters = a.findViewById(R.id.listViewImgEffects);
        // Each round first adds a frame again, because a crop is expected to drop it. It then
        // opens the crop panel (footer item 2), picks a ratio by id and confirms. For example,
        // 266x200 is 200*4/3 = 266.7 cut to an even 266, and 300x168 is 300*9/16 = 168.75 cut to
        // 168.
        for (int[] e : expected) {
            tap(a, R.id.listViewFrames, 1); // a frame is drawn at the picture's size
            // The frame bitmap must match the picture's current height, including after earlier
            // crops have changed it.
            assertEquals(shown(a, R.id.imgTest).getHeight(), shown(a, R.id.imgFrame).getHeight());
            tap(a, R.id.listViewFooter, 2);
            tap(a, R.id.listViewCropAA, e[0]);
            click(a, R.id.btnCropImageAA);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.cropImageContent).getVisibility());
            Bitmap cropped = shown(a, R.id.imgTest);
            assertEquals("crop " + e[0], e[1] + "x" + e[2], cropped.getWidth() + "x" + cropped.getHeight());
            assertEquals("frame dropped", View.INVISIBLE, a.findViewById(R.id.imgFrame).getVisibility());
            // After every crop, only the no-filter entry (id 200) may be marked selected among all
            // 20.
            for (int i = 0; i < 20; i++) {
                StickerInfo item = (StickerInfo) filters.getItemAtPosition(i);
                assertEquals("no filter selected", item.getId() == 200, item.isSelected());
            }
        }
        Bitmap before = shown(a, R.id.imgTest);
        tap(a, R.id.listViewFooter, 2);
        tap(a, R.id.listViewCropAA, 10); // "no crop" only closes the panel
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cropImageContent).getVisibility());
        // assertSame checks that the very same Bitmap object stays shown, not an equal copy.
        assertSame(before, shown(a, R.id.imgTest));
    }

    /** A finger put down on the middle of the view and moved by dx, dy. */
    static void drag(View v, float dx, float dy) {
        // Idles the main looper so the work the gesture posted has run before the caller checks
        // anything.
        slide(v, dx, dy);
        ShadowLooper.idleMainLooper();
    }

    /** The same gesture, with what it posts to the screen left waiting. */
    static void slide(View v, float dx, float dy) {
        // The three events share the down time t. The move and the up come 10 and 20 ms later at
        // the displaced point, so the view sees one gesture starting from its centre.
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to v, so the view needs a laid-out size; a view with zero size
        // gets its gesture at 0,0.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void brightnessAndContrastBarsChangeThePreview() throws Exception {
        FilterFrameActivity a = open(photo(120, 80));
        int[] source = pixels(shown(a, R.id.imgTest));
        SeekBar brightness = a.findViewById(R.id.seekBarBrightness), contrast = a.findViewById(R.id.seekBarContrast);
        // Footer item 8 opens the brightness bar.
        tap(a, R.id.listViewFooter, 8);
        assertEquals(View.VISIBLE, a.findViewById(R.id.brightControl).getVisibility());
        // A drag of the full bar width from the middle pushes the thumb to the end, which must
        // read as progress 60.
        drag(brightness, brightness.getWidth(), 0);
        awaitPreview(a);
        assertEquals(60, brightness.getProgress());
        // The channel sum must exceed one and a half times the source's.
        assertTrue("brighter", sum(pixels(shown(a, R.id.imgTest))) > sum(source) * 3 / 2);
        slide(brightness, -brightness.getWidth() / 4f, 0); // a second move: the shown picture stays drawable meanwhile
        // This wall-clock pause runs while the main looper is not idled, so the recycle check
        // falls between the move and its delivery.
        Thread.sleep(300);
        assertFalse(shown(a, R.id.imgTest).isRecycled());
        awaitPreview(a);

        tap(a, R.id.listViewFooter, 9);
        assertEquals(View.VISIBLE, a.findViewById(R.id.contrastControl).getVisibility());
        drag(contrast, -contrast.getWidth(), 0);
        awaitPreview(a);
        for (int p : pixels(shown(a, R.id.imgTest))) // no contrast leaves the middle grey, whatever the brightness
            assertEquals(Integer.toHexString(p), 0xff7f7f7f, p);

        // Reset must put both bars back at 30, halfway to the 60 reached above.
        click(a, R.id.btnResetVals);
        awaitPreview(a);
        assertEquals(30, brightness.getProgress());
        assertEquals(30, contrast.getProgress());
        int[] reset = pixels(shown(a, R.id.imgTest));
        for (int i = 0; i < source.length; i++) // the lookup truncates: a channel may lose a step
            assertTrue(sum(source[i]) - sum(reset[i]) <= 3);
    }

    @Test
    public void oneFilterOrAdjustmentAtATime() throws Exception {
        FilterFrameActivity a = open(photo(300, 200));
        AdapterView<?> list = a.findViewById(R.id.listViewImgEffects);
        SeekBar brightness = a.findViewById(R.id.seekBarBrightness);
        // The brightness bar is opened so its slider can be moved while a filter runs.
        tap(a, R.id.listViewFooter, 8);
        // While Cartoon (position 2) runs, Sepia and a slider move are left out.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 11, 11);
        slide(brightness, brightness.getWidth(), 0);
        awaitPreview(a);
        int[] cartoon = pixels(shown(a, R.id.imgTest));
        // Reapplying item id 1 must reproduce the shown picture exactly, which holds only if the
        // Sepia tap and the slider move had no effect.
        tap(a, R.id.listViewImgEffects, 1);
        awaitPreview(a);
        assertArrayEquals("Cartoon alone", cartoon, pixels(shown(a, R.id.imgTest)));
        // While an adjustment runs, a filter tap is left out.
        slide(brightness, brightness.getWidth(), 0);
        list.performItemClick(null, 11, 11);
        awaitPreview(a);
        assertTrue("brighter", sum(pixels(shown(a, R.id.imgTest))) > sum(cartoon));
        // The ignored Sepia tap leaves id 1 as the only selected entry.
        for (int i = 0; i < list.getCount(); i++) {
            StickerInfo item = (StickerInfo) list.getItemAtPosition(i);
            assertEquals(a.getString(item.getLabel()), item.getId() == 1, item.isSelected());
        }
    }

    @Test
    public void withoutAPhotoTheEditorGoesHome() throws Exception {
        // Clears the bitmap held by the Levis instance, so the editor has no photo when it is
        // created.
        com.pelribex.androidjhlabs.filter.util.Levis.getInstance().bitmap = null;
        // Only create() runs; the activity must already be finishing there and have started
        // MainActivity.
        FilterFrameActivity a = org.robolectric.Robolectric.buildActivity(FilterFrameActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks by position, with the position reused as the item id, then idles the main looper.
     */
    static void pick(FilterFrameActivity a, int listId, int position) {
        ((AdapterView<?>) a.findViewById(listId)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static View last(ViewGroup g) {
        // Returns the child added last. On an empty group, getChildAt(-1) returns null.
        return g.getChildAt(g.getChildCount() - 1);
    }

    static String text(FilterFrameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void labelsTagsAndStickers() throws Exception {
        FilterFrameActivity a = open(photo(300, 200));
        ViewGroup overlay = a.findViewById(R.id.emoticonsTextArea);
        // A text label in a chosen font, coloured while selected, moved, removed.
        tap(a, R.id.listViewFooter, 4);
        click(a, R.id.btnShowDialogText);
        ((EditText) a.findViewById(R.id.editTextA)).setText("Hi");
        pick(a, R.id.listview_txt, 3);
        click(a, R.id.btnAcceptDialog);
        TextView label = (TextView) last(overlay);
        // The label must take the typeface that the dialog preview shows after font position 3 is
        // picked.
        assertSame(((TextView) a.findViewById(R.id.txtPreviewText)).getTypeface(), label.getTypeface());
        pick(a, R.id.listViewTextColors, 5);
        assertEquals(Color.RED, label.getCurrentTextColor());
        click(a, R.id.imagesContainer); // deselects all
        pick(a, R.id.listViewTextColors, 1);
        // With nothing selected, picking a colour leaves the label red and shows the select_create
        // toast instead.
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(a.getString(R.string.select_create), ShadowToast.getTextOfLatestToast());
        drag(label, 40, 20); // selects and moves
        // Translation must equal the drag distance within one pixel.
        assertEquals(40f, label.getTranslationX(), 1);
        assertEquals(20f, label.getTranslationY(), 1);
        click(a, R.id.btnRemoveActive);
        assertNull(label.getParent());

        // A tag spans the width and moves only up and down.
        tap(a, R.id.listViewFooter, 5);
        click(a, R.id.btnShowDialogTags);
        ((EditText) a.findViewById(R.id.editTextTag)).setText("Tag");
        click(a, R.id.btnAcceptTagDialog);
        TextView tag = (TextView) last(overlay);
        // A tag is as wide as the overlay.
        assertEquals(overlay.getWidth(), tag.getWidth());
        drag(tag, 60, 40);
        // The horizontal 60 px is dropped while the vertical 40 is followed.
        assertEquals(0f, tag.getTranslationX(), 0);
        assertEquals(40f, tag.getTranslationY(), 1);

        // One emoji of each of the seven categories; two comic stickers, one taken back.
        tap(a, R.id.listViewFooter, 6);
        // tabs, grids and names line up by index. Position 2 of each grid must give the drawable
        // named with the suffix 3.
        int[] tabs = {R.id.imEmojiFaces, R.id.imEmojiFood, R.id.imEmojiAnimals, R.id.imEmojiCars, R.id.imEmojiObjects, R.id.imEmojiPlaces, R.id.imEmojiNumbers};
        int[] grids = {R.id.gridViewEmotics, R.id.gridViewFood, R.id.gridViewAnimals, R.id.gridViewCars, R.id.gridViewObjects, R.id.gridViewPlaces, R.id.gridViewNumbers};
        String[] names = {"face3", "food3", "animal3", "vehicle3", "general3", "home3", "number3"};
        for (int i = 0; i < 7; i++) {
            click(a, tabs[i]);
            assertEquals(View.VISIBLE, a.findViewById(grids[i]).getVisibility());
            pick(a, grids[i], 2);
        }
        // Each category adds one to the shared count, giving 7.
        assertEquals("7", text(a, R.id.txtSelectedNum));
        int before = overlay.getChildCount();
        click(a, R.id.btnAddEmoticons);
        // The seven stickers are appended after the existing children in tab order.
        for (int i = 0; i < 7; i++)
            assertEquals(names[i], a.getResources().getResourceEntryName(((StickerView) overlay.getChildAt(before + i)).getDrawableImg()));
        assertEquals(a.getString(R.string.emojis), text(a, R.id.txtTitleFilter));
        tap(a, R.id.listViewFooter, 8); // the brightness bar must not stay over the comic panel's ADD row
        tap(a, R.id.listViewFooter, 7);
        assertEquals(a.getString(R.string.stickers), text(a, R.id.txtTitleFilter));
        // Picking position 0 a second time deselects it, leaving only position 3 selected.
        pick(a, R.id.gridViewComic, 0);
        pick(a, R.id.gridViewComic, 3);
        pick(a, R.id.gridViewComic, 0);
        assertEquals("1", text(a, R.id.txtSelectedNumComic));
        // This is a tap through the window rather than performClick, so any view lying over the
        // ADD button would receive it instead.
        touch(a, a.findViewById(R.id.btnAddComics));
        // The overlay gains seven emoji plus one comic sticker.
        assertEquals(before + 8, overlay.getChildCount());
        StickerView comic = (StickerView) last(overlay);
        assertEquals("comic4", a.getResources().getResourceEntryName(comic.getDrawableImg()));
        drag(comic, 80, 50);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) comic.getLayoutParams();
        // A sticker is moved through its layout margins, whereas labels and tags use translation.
        assertEquals("80,50", lp.leftMargin + "," + lp.topMargin);
        comic.setRotation(90); // turned, the scale button's drag is measured along the sticker's own axes
        drag(comic.findViewById(R.id.sacle), -60, 80);
        lp = (ViewGroup.MarginLayoutParams) comic.getLayoutParams();
        // Turned 90 degrees, a screen drag of (-60, 80) is (80, 60) along the sticker's axes. Each
        // side grows by twice that from 250, giving 410 wide and 370 high, and the top margin
        // moves up 60, from 50 to -10.
        assertEquals(250 + 2 * 80, lp.width, 2);
        assertEquals(250 + 2 * 60, lp.height, 2);
        assertEquals(50 - 60, lp.topMargin, 1);
        tap(a, R.id.listViewFooter, 7);
        tap(a, R.id.listViewFooter, 4);
        // Switching from stickers to text must not leave the comic controls showing.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.comicControls).getVisibility());
    }

    /** A finger tapping the middle of the view where it shows: the window hands it to what lies on top. */
    static void touch(FilterFrameActivity a, View v) {
        int[] at = new int[2];
        // Window coordinates are needed because the events enter at the decor view, which routes
        // them by position.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up land on the same point 50 ms apart with no move, so they form a tap.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void saveDialogSharesAndSetsTheWhatsAppPicture() throws Exception {
        FilterFrameActivity a = open(photo(120, 80));
        // btnNext opens the result window, and btnSave there opens the save dialog.
        click(a, R.id.btnNext);
        click(a, R.id.btnSave);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // A decor width above zero shows the dialog window has been laid out.
        assertTrue("laid out wide", d.getWindow().getDecorView().getWidth() > 0);
        d.findViewById(R.id.btnShare).performClick();
        // The started intent carries the send intent as EXTRA_INTENT, in the way a chooser wraps
        // its target.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The folder under the public Pictures directory must hold only this save for
        // listFiles()[0] to be it.
        String saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                "Sketch & Art Effect").listFiles()[0].getPath();
        assertSharesFile(a, send.getParcelableExtra(Intent.EXTRA_STREAM), saved);
        d.findViewById(R.id.btnWhatsDP).performClick();
        // Without the package installed, a toast shows and no activity starts.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a PackageInfo with that package name makes the package manager report it as
        // installed.
        shadowOf(a.getPackageManager()).installPackage(whatsApp);
        d.findViewById(R.id.btnWhatsDP).performClick();
        Intent set = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA + " com.whatsapp image/jpeg",
                set.getAction() + " " + set.getPackage() + " " + set.getType());
        assertSharesFile(a, set.getData(), saved);

        // A save that fails is told, and the share offers no earlier picture.
        File dir = new File(saved).getParentFile();
        // File.delete fails on a folder that is not empty, hence deleting each file first.
        for (File f : dir.listFiles())
            assertTrue(f.delete());
        // A plain file now sits where the folder should be, so the next save fails.
        assertTrue(dir.delete() && dir.createNewFile()); // a file where the folder goes
        click(a, R.id.btnNext);
        click(a, R.id.btnShare);
        assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
        // The failed save must not share the earlier, now deleted, picture.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backClosesTheOpenLayerFirstThenAsksToExit() throws Exception {
        FilterFrameActivity a = open(photo(120, 80));
        click(a, R.id.btnNext);
        // With the result window open, the first back press only hides it.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.resultWindow).getVisibility());
        // Each row gives the footer item, the button that opens its dialog, the dialog's options
        // view and the controls back must return to.
        int[][] dialogs = {{4, R.id.btnShowDialogText, R.id.textOptionsAll, R.id.textControls},
                {5, R.id.btnShowDialogTags, R.id.tagOptions, R.id.tagControlsAll}};
        for (int[] d : dialogs) {
            tap(a, R.id.listViewFooter, d[0]);
            click(a, d[1]);
            a.onBackPressed();
            assertEquals(View.GONE, a.findViewById(d[2]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(d[3]).getVisibility());
        }
        // panels[tool - 1] is the panel that footer item tool opens, for items 1 to 9 in order.
        int[] panels = {R.id.listViewImgEffects, R.id.cropImageContent, R.id.listViewFrames, R.id.textControls,
                R.id.tagControlsAll, R.id.emoticonsControls, R.id.comicControls, R.id.brightControl, R.id.contrastControl};
        for (int tool = 1; tool <= 9; tool++) {
            tap(a, R.id.listViewFooter, tool);
            assertEquals(View.VISIBLE, a.findViewById(panels[tool - 1]).getVisibility());
            a.onBackPressed();
            // Back must leave every panel hidden, not only the one just opened.
            for (int panel : panels)
                assertNotEquals("tool " + tool, View.VISIBLE, a.findViewById(panel).getVisibility());
            assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnResetVals).getVisibility());
            assertEquals(a.getString(R.string.app_name_sketch), text(a, R.id.txtTitleFilter));
            assertNull("no exit dialog yet", ShadowDialog.getLatestDialog());
        }
        // With nothing open any more, this back press must show the exit dialog.
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // cancel_btn closes the dialog and keeps the activity, while save_btn later finishes it.
        exit.findViewById(R.id.cancel_btn).performClick();
        assertFalse(exit.isShowing() || a.isFinishing());
        a.onBackPressed();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.save_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
