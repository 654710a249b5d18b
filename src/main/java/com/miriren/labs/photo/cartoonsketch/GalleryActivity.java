/*
 * Lets the user pick one photo from the device's media store in two steps: first a grid of albums,
 * then a grid of the chosen album's photos. onCreate reads the "STAGE" extra, and initViews leads
 * through applyLayoutSizes into loadAllImages, so the album grid is filled while the activity is
 * being created. Tapping an album runs loadAlbumPhotos, which swaps the grids and clears
 * showingAlbums. The back button and back key bring the albums back before they close the screen.
 * Tapping a photo hands it on according to stage, through sharedState.bitmap or a "PATH" extra,
 * and then finishes. Sizes scale sharedState.designWidth against 720 and designHeight against
 * 1280.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.sketchandarteffect.EditActivity;
import com.garnobex.sketchandarteffect.R;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelribex.androidjhlabs.filter.util.Levis;
import com.squareup.picasso.Picasso;
import com.pelribex.androidjhlabs.filter.util.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity implements OnClickListener {
    LinearLayout topLayout;
    ImageView backButton, secondBackButton;
    TextView titleView;
    TextView noDataView;
    GridView albumGrid, pathGrid;
    AlbumAdapter albumAdapter;
    PathAdapter pathAdapter;

    /**
     * Shared singleton that supplies the design width and height, the typeface, the interstitial
     * calls and the bitmap slot used to hand a photo to the filter screen.
     */
    Levis sharedState = Levis.getInstance();
    /**
     * Backing list for AlbumAdapter. loadAllImages replaces it with a new list, and the adapter
     * reads the field on every call.
     */
    ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /**
     * Backing list for PathAdapter. Each loadAlbumPhotos call that finds rows rebuilds it.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * True while the album grid is in front. Only loadAlbumPhotos sets it to false, and only when
     * at least one photo survived its size check. Both back paths reset it.
     */
    private boolean showingAlbums = true;
    private Cursor imageCursor;
    private Cursor bucketCursor;
    /**
     * These three values are the ones the "STAGE" extra is compared against. Until onCreate runs,
     * stage holds stageNone.
     */
    private final int stageNone = 0;
    private final int stageFilter = 1;
    private final int stageEdit = 2;
    int stage = stageNone;
    /**
     * Column order matters: loadAllImages reads by index 0, 1 and 2, so reordering changes which
     * value reaches each MediaItem constructor argument.
     */
    private final String[] mediaProjection = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Called with true on entry here and with false on the two exits from the album grid.
        sharedState.showInterstitial(getApplicationContext(), true);

        Bundle stageExtras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null when there are
        // none. A missing "STAGE" key reads as 0, which is stageNone, so tapping a photo then only
        // finishes the screen.
        stage = stageExtras.getInt("STAGE");

        // Views must be bound before the ads load. This call also queries the media store and
        // fills the album grid.
        initViews();
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The second banner is built inside a try, so a failure here is only logged and the banner
        // requested above is unaffected.
        try {

            FrameLayout adBanner = findViewById(R.id.adbar);
            com.facebook.ads.AdView adView1 = new com.facebook.ads.AdView(this, getResources().getString(R.string.banner_id_fb), AdSize.BANNER_HEIGHT_50);
            adBanner.addView(adView1);
            adView1.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every field must be assigned before applyLayoutSizes runs, because that method sizes these
     * views and then fills albumGrid.
     */
    private void initViews() {
        this.topLayout = findViewById(R.id.top_linear);
        this.backButton = findViewById(R.id.back);
        this.titleView = findViewById(R.id.title);
        this.secondBackButton = findViewById(R.id.back1);
        this.albumGrid = findViewById(R.id.gridView1);
        this.pathGrid = findViewById(R.id.gridView2);
        this.noDataView = findViewById(R.id.nodata);

        applyLayoutSizes();
        this.titleView.setText("Choose Photo");
        // The size scales sharedState.designWidth against a base of 720 in integer math, e.g. 1080 * 35 /
        // 720 = 52 px.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sharedState.designWidth * 35 / 720);
        this.titleView.setTypeface(sharedState.typeface);

        this.noDataView.setTypeface(this.sharedState.typeface);

        this.backButton.setOnClickListener(this);
    }

    /**
     * Multiplication comes before division in integer math, e.g. a designHeight of 1920 gives a
     * top bar of 100 * 1920 / 1280 = 150 px.
     */
    private void applyLayoutSizes() {
        //top linear
        int topHeight = 100 * this.sharedState.designHeight / 1280;
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
        this.topLayout.setLayoutParams(topParams);

        // back button
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(topHeight, topHeight);
        backParams.rightMargin = 10 * this.sharedState.designWidth / 720;
        this.backButton.setLayoutParams(backParams);
        this.secondBackButton.setLayoutParams(backParams);

        // grid view 1
        this.albumGrid.setVerticalSpacing(10 * this.sharedState.designHeight / 1280);

        // grid view 2
        this.pathGrid.setVerticalSpacing(3 * this.sharedState.designHeight / 1280);
         /*
             Loading all the images from phone library
        */
        loadAllImages();
    }

    /**
     * Walks every external image, newest taken first. It keeps one MediaItem per distinct entry whose
     * file has content, and distinctness relies on ArrayList.contains, so on MediaItem's equality.
     */
    private void loadAllImages() {
        // No selection is given, so every external image row is returned. Columns follow
        // mediaProjection.
        imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        mediaItems.clear();
        mediaItems = new ArrayList<>();
        try {
            while (imageCursor.moveToNext()) {
                // The arguments are the bucket id, the bucket display name and the file path, in
                // that order.
                MediaItem mediaItem = new MediaItem(imageCursor.getInt(0), imageCursor.getString(1), imageCursor.getString(2));
                String path = imageCursor.getString(2);
                // File.length returns 0 for a file that is missing as well as for an empty one, so
                // both are skipped.
                long fileSize = new File(path).length();
                if (fileSize > 0) {
                    if (!mediaItems.contains(mediaItem))
                        mediaItems.add(mediaItem);
                }
            }
            // This tests the cursor's row count, not mediaItems. If rows exist but every file was
            // skipped, the grid gets an empty adapter and no toast is shown.
            if (imageCursor.getCount() > 0) {
                albumAdapter = new AlbumAdapter();
                albumGrid.setAdapter(albumAdapter);
            } else {
                Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_SHORT).show();
            }
            // The cursor is closed on the success path, after the rows are read and the adapter is
            // set.
            imageCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters by display name, not bucket id, so two albums that share a name are listed together
     * as one.
     */
    private void loadAlbumPhotos(String name) {
        try {

            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            // String.valueOf turns a null name into the text "null", which is then matched
            // literally.
            String[] selectionArgs = {String.valueOf(name)};
            // _ID is requested but only the DATA column is read.
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

            bucketCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder);
            if (bucketCursor.getCount() > 0) {

                photoPaths.clear();
                photoPaths = new ArrayList<String>();
                // Visits each row by position and keeps only paths whose file has content.
                for (int i = 0; i < bucketCursor.getCount(); i++) {
                    bucketCursor.moveToPosition(i);
                    int dataColumn = bucketCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String myPath = bucketCursor.getString(dataColumn);

                    long fileSize = new File(myPath).length();
                    if (fileSize > 0) {
                        photoPaths.add(myPath);
                    }
                }
                // The grids swap only when at least one photo remains. Otherwise the album grid
                // stays in front and showingAlbums stays true.
                if (photoPaths.size() > 0) {
                    showingAlbums = false;
                    pathAdapter = new PathAdapter();
                    pathGrid.setAdapter(pathAdapter);
                    pathGrid.setVisibility(View.VISIBLE);
                    albumGrid.setVisibility(View.GONE);
                } else {
                    albumGrid.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_SHORT).show();
            }
            bucketCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One cell per mediaItems entry, showing that entry's image and its bucket name. getItem and
     * getItemId both return the position itself.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaItems.size();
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
            AlbumViewHolder holder;
            // Sizing and styling happen only when a cell is inflated. A recycled cell keeps its
            // holder and is only rebound below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_list_item, parent,
                        false);
                holder = new AlbumViewHolder();
                holder.frame = convertView.findViewById(R.id.main_frame);
                holder.image = convertView.findViewById(R.id.image);
                holder.title = convertView.findViewById(R.id.details);

                // The cell is square at sharedState.designWidth / 2.1, e.g. 1080 gives 514 px.
                int frameWH = (int) (sharedState.designWidth / 2.1);
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                        frameWH, frameWH);
                holder.frame.setLayoutParams(frameParams);

                // The title strip is 70 / 1280 of designHeight, e.g. 1920 gives 105 px.
                int frameHeight = 70 * sharedState.designHeight / 1280;
                LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                        frameWH, frameHeight);
                holder.title.setLayoutParams(titleParam);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.frame.setBackgroundColor(Color.parseColor("#ffffff"));

                // The text size is 25 / 720 of designWidth, e.g. 1080 gives 37 px.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        25 * sharedState.designWidth / 720);
                holder.title.setTypeface(sharedState.typeface);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setSingleLine(true);

                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            // Picasso shows the placeholder while loading and decodes the file at the cell's
            // measured size.
            Picasso.with(getApplicationContext()).load(new File(mediaItems.get(position).path)).placeholder(R.drawable.empty_photo).fit().centerCrop().into(holder.image);
            holder.title.setText(mediaItems.get(position).bucketName);

            // The listener is replaced on every bind, so a recycled cell opens the album at its
            // current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbumPhotos(mediaItems.get(position).bucketName);
                }
            });
            return convertView;
        }

        class AlbumViewHolder {
            FrameLayout frame;
            ImageView image;
            TextView title;
        }
    }

    /**
     * Grid over photoPaths using the same item layout as the album grid, with the text label
     * hidden.
     */
    private class PathAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoPaths.size();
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
            PathViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_list_item, parent, false);
                holder = new PathViewHolder();
                holder.frame = convertView.findViewById(R.id.main_frame);
                holder.image = convertView.findViewById(R.id.image);
                holder.label = convertView.findViewById(R.id.details);

                // The cell is square at sharedState.designWidth / 3.1, e.g. 1080 gives 348 px.
                int frameWH = (int) (sharedState.designWidth / 3.1);
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(frameWH,
                        frameWH);
                holder.frame.setLayoutParams(frameParams);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.frame.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.label.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (PathViewHolder) convertView.getTag();
            }

            // Rebound on every call, because a recycled cell may have shown another path.
            Picasso.with(getApplicationContext()).load(new File(photoPaths.get(position))).placeholder(R.drawable.empty_photo).fit().centerCrop().into(holder.image);

            // Set again on each bind so the click uses this cell's current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stage == stageFilter) {
                        // The decoded image travels through sharedState.bitmap, not through the
                        // intent.
                        sharedState.bitmap = decodeScaledBitmap(photoPaths.get(position)); //photo selected for Filter screen
                        Intent intent = new Intent(GalleryActivity.this,
                                FilterFrameActivity.class);
                        startActivity(intent);
                    } else if (stage == stageEdit) {
                        Intent intent = new Intent(GalleryActivity.this, EditActivity.class); //photo selected for Edit screen
                        // The edit screen receives only the file path.
                        intent.putExtra("PATH", photoPaths.get(position));
                        startActivity(intent);
                    }
                    // The screen finishes for every stage, including stageNone, where nothing is
                    // started.
                    finish();
                }
            });

            return convertView;
        }

        class PathViewHolder {
            FrameLayout frame;
            ImageView image;
            TextView label;
        }

    }

    /**
     * Decodes in two passes: bounds first, then pixels with inSampleSize 1, 2 or 4 chosen by the
     * larger side. For example, 4000x3000 exceeds 2600 but not 4600, so it is decoded at 2, about
     * 2000x1500.
     */
    private Bitmap decodeScaledBitmap(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // While inJustDecodeBounds is true, this call returns no bitmap and only fills outWidth
        // and outHeight. For a file that cannot be read, these stay at -1, so the sample size
        // stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(photoPath, options);
        // This must be reset first, or the second decode would also return bounds only.
        options.inJustDecodeBounds = false;

        int sampleSize = 1;
        if (options.outWidth > 2600 || options.outHeight > 2600) {
            sampleSize = 2;
        }
        // Checked after the 2600 test so that larger images override 2 with 4, e.g. 5000x3000
        // decodes at about 1250x750.
        if (options.outWidth > 4600 || options.outHeight > 4600) {
            sampleSize = 4;
        }
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(photoPath, options);
    }

    /**
     * Does not call super. From the album grid it finishes the screen itself, and from the photo
     * grid it only swaps back to the albums without querying again.
     */
    @Override
    public void onBackPressed() {
        if (showingAlbums) {
            sharedState.showInterstitial(getApplicationContext(), false);
            finish();
        } else {
            showingAlbums = true;
            pathGrid.setVisibility(View.GONE);
            albumGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only backButton is registered for clicks, and it follows the same two-step rule as the
        // back key.
        if (v == this.backButton) {
            if (showingAlbums) {
                sharedState.showInterstitial(getApplicationContext(), false);
                finish();
            } else {
                showingAlbums = true;
                pathGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.VISIBLE);
            }
        }
    }
}
