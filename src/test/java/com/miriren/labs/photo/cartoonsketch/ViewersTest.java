/*
 * Robolectric tests of ViewActivity2 and ViewActivity, the two pagers over the paths in
 * Levis.getInstance().savedPaths. savedPictures refills that list with three JPEGs written to the
 * cache folder, so list index and file number match. pageAndShare opens a viewer at INDEX 1, moves
 * its ViewPager with the next and previous buttons, shares, and checks the sent Uri with
 * EditorJobTest.assertSharesFile. The tests then cover the WhatsApp button: with the package
 * installed ViewActivity2 attaches the picture to it, without it ViewActivity shows a toast, and
 * back finishes the screen.
 */
package com.miriren.labs.photo.cartoonsketch;

import static com.miriren.labs.photo.cartoonsketch.EditorJobTest.assertSharesFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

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

/** The two picture viewers over Levis.savedPaths (the saved pictures' list). */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /**
     * savedPaths is cleared first so only the three files below are listed; saved0 to saved2.jpg
     * are added in order, so the path at index i is file i.
     */
    private static String[] savedPictures() throws Exception {
        String[] paths = new String[3];
        Levis.getInstance().savedPaths.clear();
        for (int i = 0; i < paths.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A blank 20x20 bitmap compressed to JPEG gives the viewer a real image file to
                // load.
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths[i] = file.getAbsolutePath();
            Levis.getInstance().savedPaths.add(paths[i]);
        }
        return paths;
    }

    /** Opens at INDEX 1, steps next and back to page 0, shares: the ACTION_SEND carries picture 0. */
    private static Activity pageAndShare(Class<? extends Activity> viewer, int shareId, String[] paths) throws Exception {
        // setup drives the viewer to resume and idling the main looper runs posted work, so the
        // pager shows its page before getCurrentItem is read.
        Activity activity = Robolectric.buildActivity(viewer, new Intent().putExtra("INDEX", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.next).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.previous).performClick();
        // From page 2 the first previous click reaches 1 and the second 0; stopping after one
        // click would share picture 1.
        activity.findViewById(R.id.previous).performClick();
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(shareId).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does,
        // so the ACTION_SEND is unwrapped first.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // paths[0] is expected because page 0 is current after paging back.
        assertSharesFile(activity, send.getParcelableExtra(Intent.EXTRA_STREAM), paths[0]);
        return activity;
    }

    @Test
    public void savedPictureViewerPagesSharesAndSetsWhatsAppPicture() throws Exception {
        String[] paths = savedPictures();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // A PackageInfo with only the package name, installed on the shadow package manager, is
        // what makes com.whatsapp present to the viewer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        Activity activity = pageAndShare(ViewActivity2.class, R.id.btnShare, paths);
        activity.findViewById(R.id.btnWhatsDP).performClick();
        // The attach intent also comes wrapped in EXTRA_INTENT; it must target com.whatsapp with
        // image/jpeg data for picture 0, the page still shown.
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.whatsapp", attach.getPackage());
        assertEquals("image/jpeg", attach.getType());
        assertSharesFile(activity, attach.getData(), paths[0]);
    }

    @Test
    public void otherViewerSharesWithoutWhatsAppAndClosesOnBack() throws Exception {
        String[] paths = savedPictures();
        Activity activity = pageAndShare(ViewActivity.class, R.id.share_btn, paths);
        activity.findViewById(R.id.whatsapp_btn).performClick();
        // No package is installed in this test, so the WhatsApp button only toasts.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
