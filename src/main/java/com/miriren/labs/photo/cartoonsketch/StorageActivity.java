/*
 * Lists the files in the "Sketch & Art Effect" folder under the public Pictures directory as a
 * grid. Each cell opens ViewActivity2 at its index, and each cell's icon offers to delete that
 * file. The path list lives in sharedState.savedPaths, so the grid positions, the "INDEX" extra
 * and deletions all refer to one shared list. onCreate runs initViews, then applyLayoutSizes, then
 * requestStoragePermission, which loads the pictures at once or after onRequestPermissionsResult
 * grants access. A single delete dialog is built on first use and reused afterwards.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.sketchandarteffect.R;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelribex.androidjhlabs.filter.util.Levis;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

public class StorageActivity extends Activity implements OnClickListener {
    /**
     * Order matters, because onRequestPermissionsResult checks only grantResults[0], which is the
     * read permission.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    LinearLayout topLayout;
    ImageView backButton;
    ImageView secondBackButton;
    TextView titleView;
    TextView noDataView;
    FrameLayout adFrame;

    GridView imageGrid;
    ImageAdapter imageAdapter;
    /**
     * Created lazily on the first delete and kept for reuse on later ones.
     */
    Dialog deleteDialog;
    /**
     * Kept in a field because its listener is replaced each time the dialog is shown, so it always
     * acts on the tapped position.
     */
    TextView confirmButton;
    Levis sharedState = Levis.getInstance();
    boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedState.showInterstitial(getApplicationContext(), true);
        initViews();
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void initViews() {
        this.topLayout = findViewById(R.id.top_linear);
        this.backButton = findViewById(R.id.back);
        this.titleView = findViewById(R.id.title);
        this.secondBackButton = findViewById(R.id.back1);
        this.imageGrid = findViewById(R.id.gridView1);
        this.noDataView = findViewById(R.id.nodata);
        adFrame = findViewById(R.id.adbar);

        applyLayoutSizes();

        // Title text is 40 / 720 of designWidth, e.g. 1080 gives 60 px. The no-data text at 45 /
        // 720 gives 67 px.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.sharedState.designWidth * 40 / 720);
        this.noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.sharedState.designWidth * 45 / 720);
        this.titleView.setTypeface(sharedState.typeface);
        this.noDataView.setTypeface(sharedState.typeface);

        this.backButton.setOnClickListener(this);

        // A failure of this banner is only logged, and the banner loaded in onCreate still
        // proceeds.
        try {
            com.facebook.ads.AdView adView = new
                    com.facebook.ads.AdView(this,
                    getResources().getString(R.string.banner_id_fb),
                    AdSize.BANNER_HEIGHT_50);


            adFrame.addView(adView);
            adView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyLayoutSizes() {
        int topHeight = 100 * this.sharedState.designHeight / 1280;
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
        this.topLayout.setLayoutParams(topParams);

        // Back buttons are 80 / 1280 of designHeight inside a 100 / 1280 bar, e.g. 120 px in a 150
        // px bar at 1920.
        int backHeight = 80 * this.sharedState.designHeight / 1280;
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                backHeight, backHeight);
        backParams.rightMargin = 10 * this.sharedState.designWidth / 720;
        this.backButton.setLayoutParams(backParams);
        this.secondBackButton.setLayoutParams(backParams);
        this.imageGrid.setVerticalSpacing(10 * this.sharedState.designHeight / 1280);
        // Runs last, so the views are sized before the grid may be filled.
        requestStoragePermission(this);
    }

    public void requestStoragePermission(Activity activity) {
        int writePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // If either one is missing, both are requested.
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the case handled in onRequestPermissionsResult. The answer
            // arrives later through that callback, not here.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        } else {
            loadPictures();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, as happens when the request is interrupted, counts as a
                // denial and closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPictures();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            sharedState.showInterstitial(getApplicationContext(), false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The interstitial call then runs with false.
        super.onBackPressed();
        sharedState.showInterstitial(getApplicationContext(), false);
    }


    private void loadPictures() {
        // Cleared first, so repeated loads do not add the same paths twice.
        sharedState.savedPaths.clear();
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        String dirPath = root + File.separator + "Sketch & Art Effect";
        File myDir = new File(dirPath);
        // If the folder is missing or is not a directory, the list stays empty and the no-data
        // view is shown.
        if (myDir.isDirectory()) {
            File[] listFile = myDir.listFiles();

            if (listFile.length > 0) {

                // No filter is applied, so every entry in the folder is added, directories
                // included.
                for (int i = 0; i < listFile.length; i++) {
                    String path = listFile[i].getAbsolutePath();

                    sharedState.savedPaths.add(path);

                }
            }
        }

        if (sharedState.savedPaths.size() > 0) {
            // Reverses whatever order listFiles returned. Positions in the grid follow this
            // reversed order.
            Collections.reverse(sharedState.savedPaths);
            // A new adapter is set on each load so the grid reads the refreshed list.
            imageAdapter = new ImageAdapter();
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setVisibility(View.VISIBLE);
            this.noDataView.setVisibility(View.GONE);
        } else {
            this.imageGrid.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid over sharedState.savedPaths. Positions here are indexes into that list, which delete and the
     * viewer rely on.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sharedState.savedPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Sizes and margins are applied only to freshly inflated cells. Recycled cells
                // reuse their holder.
                convertView = getLayoutInflater().inflate(R.layout.storage_list, parent,
                        false);
                holder = new ViewHolder();
                holder.frame = convertView.findViewById(R.id.main_frame);
                holder.image = convertView.findViewById(R.id.image);
                holder.deleteIcon = convertView.findViewById(R.id.delete_icon);

                // The cell is square at sharedState.designWidth / 2.1, e.g. 1080 gives 514 px. The delete
                // icon is 70 / 720 of that base, e.g. 105 px.
                int frameWH = (int) (sharedState.designWidth / 2.1);
                // Centred inside the parent frame. The delete icon is pinned to the bottom-right
                // corner.
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(frameWH,
                        frameWH, Gravity.CENTER);
                holder.frame.setLayoutParams(frameParams);
                int imageWH = 70 * sharedState.designWidth / 720;

                FrameLayout.LayoutParams deleteParam = new FrameLayout.LayoutParams(
                        imageWH, imageWH, Gravity.BOTTOM | Gravity.RIGHT);
                holder.deleteIcon.setLayoutParams(deleteParam);

                // The 4 / 1280 margins, e.g. 6 px at 1920, leave a border of
                // the frame around the picture.
                FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
                imageParam.topMargin = 4 * sharedState.designHeight / 1280;
                imageParam.bottomMargin = 4 * sharedState.designHeight / 1280;
                imageParam.leftMargin = 4 * sharedState.designHeight / 1280;
                imageParam.rightMargin = 4 * sharedState.designHeight / 1280;
                holder.image.setLayoutParams(imageParam);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reloaded on every bind, with no placeholder, fitted to the cell's size.
            Picasso.with(getApplicationContext()).load(new File(sharedState.savedPaths.get(position))).fit().centerCrop().into(holder.image);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StorageActivity.this, ViewActivity2.class);
                    // "INDEX" is a position in sharedState.savedPaths, so the viewer has to read the same
                    // list in the same order.
                    intent.putExtra("INDEX", position);
                    startActivity(intent);
                    // A zero enter and exit animation, so the viewer appears without a transition.
                    overridePendingTransition(0, 0);
                }
            });
            // The icon has its own listener, so a tap on it asks to delete the file instead of
            // opening the viewer.
            holder.deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            FrameLayout frame;
            ImageView image;
            ImageView deleteIcon;
        }
    }

    /**
     * The first call builds and styles the dialog. Every call then rebinds the confirm button to
     * this position and shows the dialog.
     */
    private void showDeleteDialog(final int position) {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.Theme_Transparent);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            LinearLayout mainLayout = deleteDialog.findViewById(R.id.main_linear);
            TextView headerText = deleteDialog.findViewById(R.id.header);
            LinearLayout btnLayout = deleteDialog.findViewById(R.id.bottom_linear);
            TextView cancelButton = deleteDialog.findViewById(R.id.cancel_btn);
            confirmButton = deleteDialog.findViewById(R.id.save_btn);

            headerText.setText("Are you sure you want to delete this?");
            // Header text is 32 / 720 of designWidth and the buttons are 30 / 720, e.g. 48 px and
            // 45 px at 1080.
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sharedState.designWidth * 32 / 720);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sharedState.designWidth * 30 / 720);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sharedState.designWidth * 30 / 720);
            headerText.setTypeface(sharedState.typeface);
            cancelButton.setTypeface(sharedState.typeface);
            confirmButton.setTypeface(sharedState.typeface);

            LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParam.bottomMargin = 25 * sharedState.designHeight / 1280;
            headerParam.topMargin = 20 * sharedState.designHeight / 1280;
            headerParam.leftMargin = headerParam.rightMargin = 10 * sharedState.designWidth / 720;
            headerText.setLayoutParams(headerParam);

            int btnHeight = 80 * sharedState.designHeight / 1280;
            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, btnHeight);
            btnParam.bottomMargin = 7 * sharedState.designHeight / 1280;
            btnLayout.setLayoutParams(btnParam);

            int btnWidth = 100 * sharedState.designWidth / 720;
            LinearLayout.LayoutParams btnParam2 = new LinearLayout.LayoutParams(
                    btnWidth, btnHeight);
            btnParam2.leftMargin = btnParam2.rightMargin = 7 * sharedState.designWidth / 720;
            cancelButton.setLayoutParams(btnParam2);
            confirmButton.setLayoutParams(btnParam2);

            android.widget.FrameLayout.LayoutParams paramSize = new android.widget.FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // Side margins of 40 / 720, e.g. 60 px at 1080, keep the dialog body inset from the
            // screen edges.
            paramSize.leftMargin = paramSize.rightMargin = 40 * sharedState.designWidth / 720;
            mainLayout.setLayoutParams(paramSize);

            // Bound only once, since cancelling needs no position. Touching outside the dialog or
            // pressing back also dismisses it.
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {
                        if (deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                    }
                }
            });
        }
        // Rebound on every call. Without this, the listener from the first call would keep
        // deleting its own captured position.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A one-element array, because MediaScannerConnection.scanFile takes an array
                    // of paths.
                    final String[] path = new String[1];
                    path[0] = sharedState.savedPaths.get(position);

                    File f = new File(sharedState.savedPaths.get(position));
                    if (f.exists()) {
                        // The entry leaves the list only when the file existed and was deleted.
                        // Otherwise the list and grid stay unchanged.
                        if (f.delete()) {
                            sharedState.savedPaths.remove(position);
                            if (sharedState.savedPaths.size() > 0) {
                                if (imageAdapter == null) {
                                    imageAdapter = new ImageAdapter();
                                    imageGrid.setAdapter(imageAdapter);
                                } else {
                                    // Later items shift down by one, and rebinding gives their
                                    // listeners the new positions.
                                    imageAdapter.notifyDataSetChanged();
                                }
                                imageGrid.setVisibility(View.VISIBLE);

                                noDataView.setVisibility(View.GONE);
                            } else {
                                imageGrid.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // let the media library drop the deleted picture
                    try {
                        // From KitKat onward only the single file is announced. Earlier versions
                        // broadcast MEDIA_MOUNTED for the whole Pictures folder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                        }

                        // A direct scan of the same path as well, with a callback that does
                        // nothing. This runs even when the delete did not happen.
                        MediaScannerConnection.scanFile(StorageActivity.this, path, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes whether the delete succeeded, failed or threw.
                if (deleteDialog != null) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            }
        });

        // Shown only if it is not already on screen, so a repeated tap does not show it again.
        if (deleteDialog != null) {
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        }
    }
}
