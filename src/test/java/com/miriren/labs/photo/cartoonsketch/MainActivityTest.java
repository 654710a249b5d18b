/*
 * Tests the home screen under Robolectric. It launches MainActivity through the package's launch
 * intent, checks the buttons and promoted-app tiles, and follows the share, rate and store links
 * and the exit dialog. It also covers camera capture through the app's FileProvider, the storage
 * permission flow and the effect lock flags kept by Levis. Robolectric's package manager knows no
 * other apps, so resolvable registers a handler for each intent the screen must be able to start.
 * Levis's static getters and setters carry state across launches, and the lock tests set it before
 * start().
 */
package com.miriren.labs.photo.cartoonsketch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnobex.sketchandarteffect.EditActivity;
import com.garnobex.sketchandarteffect.R;
import com.pelribex.androidjhlabs.filter.util.Levis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds MainActivity from the real launch intent, runs it to resumed and idles so posted
     * startup work has run.
     */
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a ResolveInfo for a made-up package that handles exactly this intent, so the
     * package manager reports a handler for it.
     */
    private void resolvable(Intent intent, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Clicks a view inside the dialog and idles the main looper so the click's effects are
     * visible.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsHome() {
        // The application must be a Levis and the image loader already initialised before any
        // activity starts.
        assertTrue(app instanceof Levis);
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
        MainActivity activity = start();
        for (int id : new int[]{R.id.editor_btn, R.id.effect_btn, R.id.saved_btn, R.id.share_btn, R.id.rate_btn,
                R.id.more_btn, R.id.app1, R.id.app2}) {
            View view = activity.findViewById(id);
            assertTrue(view.isShown());
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
        // the title of the promoted apps is drawn last in its frame: no tile covers it
        View title = activity.findViewById(R.id.download_title);
        ViewGroup frame = (ViewGroup) title.getParent();
        assertEquals(frame.getChildCount() - 1, frame.indexOfChild(title));
        assertTrue(title.isShown() && title.getHeight() > 0);
        assertEquals("Photo Lab\nPhoto Wonder Effect", ((TextView) activity.findViewById(R.id.name1)).getText().toString());
        assertEquals("Photo Lab\nArt Effect", ((TextView) activity.findViewById(R.id.name2)).getText().toString());
        // These are the Levis values before anything is stored: counter "0", name "Guest" and 150
        // lock flags.
        assertEquals("0", Levis.getNum());
        assertEquals("Guest", Levis.getName());
        assertEquals(150, Levis.getInstance().effectLocks.length);
    }

    @Test
    public void homeActions() {
        MainActivity activity = start();
        String pkg = app.getPackageName();
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)), "market");
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garnobex.photolabarteffect")), "market");
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps")), "market");
        // The photowonderLab app gets only a web handler, so its market intent has no handler.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.garnobex.photowonderLab")), "web");

        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + pkg));

        // from here an intent that no installed app resolves throws ActivityNotFoundException
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=" + pkg, next(activity).getDataString());
        activity.findViewById(R.id.more_btn).performClick();
        assertEquals("market://search?q=pub:Example Apps", next(activity).getDataString());
        activity.findViewById(R.id.app2).performClick();
        assertEquals("market://details?id=com.garnobex.photolabarteffect", next(activity).getDataString());
        // no market app resolves this one: the web store address is opened instead
        activity.findViewById(R.id.app1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.garnobex.photowonderLab", next(activity).getDataString());

        // The exit dialog must reappear on the second back press after later dismisses it, and
        // exit must finish the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit, R.id.later);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(exit.isShowing());
        click(exit, R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraCaptureOpensEffectScreen() throws Exception {
        // Storage permissions are granted up front, so this path needs no request step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        MainActivity activity = start();
        activity.findViewById(R.id.effect_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        click(choose, R.id.camera_btn);
        assertFalse(choose.isShowing());

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output is a content URI under the app's own provider authority.
        assertEquals("com.garnobex.sketchandarteffect.provider", output.getAuthority());
        // the camera writes its picture through the app's FileProvider
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The test writes a JPEG through the same URI a camera would write to.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK for the capture request must make the activity start EditActivity
        // with a path to a non-empty file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent edit = next(activity);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        File file = new File(edit.getStringExtra("PATH"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void galleryAsksStoragePermissionFirst() {
        MainActivity activity = start();
        activity.findViewById(R.id.editor_btn).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.gallery_btn);
        // The permission request appears as a started intent with ACTION_REQUEST_PERMISSIONS;
        // request code 1 belongs to the gallery path.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(activity).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        // With both permissions refused, nothing starts.
        assertNull(next(activity));

        // Granting in the shadow as well keeps any permission check inside the activity in line
        // with the result passed to it.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        Intent gallery = next(activity);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // STAGE 1 is the value that sends the gallery's pick to FilterFrameActivity.
        assertEquals(1, gallery.getIntExtra("STAGE", -1));
    }

    @Test
    public void editorCameraCaptureOpensFilterFrame() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.editor_btn).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.camera_btn);
        // From the editor, the camera choice uses request code 2, and the request is started for
        // result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // no camera app: nothing starts
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        // Without a camera handler, the granted result starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a photo wider than 2600 px is decoded at half size
        Bitmap photo = Bitmap.createBitmap(2700, 40, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(FilterFrameActivity.class.getName(), next(activity).getComponent().getClassName());
        Bitmap loaded = Levis.getInstance().bitmap;
        // The 2700x40 capture is halved to 1350x20.
        assertEquals(1350, loaded.getWidth());
        assertEquals(20, loaded.getHeight());
    }

    /**
     * Builds 150 flags of "0", sets the listed indices to "1" and then every index from from to
     * 149. For example, pattern(56, 4, 9) has ones at 4, 9 and 56 to 149.
     */
    private static String[] pattern(int from, int... ones) {
        String[] flags = new String[150];
        Arrays.fill(flags, "0");
        for (int i : ones) flags[i] = "1";
        for (int i = from; i < 150; i++) flags[i] = "1";
        return flags;
    }

    @Test
    public void newUserLockFlagsPersistAndReadBack() {
        // New-user defaults: among indices 0 to 55, only the eleven listed, spaced five apart, are
        // "1".
        String[] expected = pattern(56, 4, 9, 13, 18, 23, 28, 33, 38, 43, 48, 53);
        start();
        Levis levis = Levis.getInstance();
        assertArrayEquals(expected, levis.effectLocks);
        // getLock holds the flags in Arrays.toString form, "[...]" with ", " between entries.
        assertEquals(Arrays.toString(expected), Levis.getLock());
        // effectIds has 56 entries, the same index where the tail of ones begins.
        assertEquals(56, levis.effectIds.size());

        // an effect unlocked on the effect screen is stored the same way and read back on the next launch
        levis.effectLocks[4] = "0";
        Levis.setLock(Arrays.toString(levis.effectLocks));
        expected[4] = "0";
        // The second launch must read the stored list back rather than rebuild the defaults.
        start();
        assertArrayEquals(expected, Levis.getInstance().effectLocks);
    }

    @Test
    public void existingUserLockFlags() {
        // For an existing user, ones fall every five from 4 to 59, then at 69, 79 and 89, and from
        // 95 on.
        String[] expected = pattern(95, 4, 9, 14, 19, 24, 29, 34, 39, 44, 49, 54, 59, 69, 79, 89);
        Levis.setNewUser(false);
        // a stored list without the launch counter is not trusted: the defaults are rebuilt
        Levis.setLock("[0, 0, 0]");
        start();
        assertFalse(Levis.isNewUser());
        assertArrayEquals(expected, Levis.getInstance().effectLocks);
        assertEquals(Arrays.toString(expected), Levis.getLock());
        // effectIds has 95 entries, again matching the start of the tail of ones.
        assertEquals(95, Levis.getInstance().effectIds.size());
    }
}
