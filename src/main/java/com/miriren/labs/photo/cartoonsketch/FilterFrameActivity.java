/*
 * Runs the editing screen for the bitmap found in l.bitmap. The picture is first cut to even
 * dimensions, and can then be cropped, filtered, brightened or contrasted, framed, and covered
 * with text labels, full-width tags and stickers. Image data moves from sourceBitmap to
 * filteredBitmap on a worker thread and then to adjustedBitmap, and each result is shown in
 * previewImage, while frames and overlays live in separate views. The processing flag lets only
 * one background job run at a time. Static fields let the static touch listeners and
 * clearOverlaySelection share the label list and the remove button. Next flattens imagesContainer
 * into resultBitmap, which the save and share buttons write out as a JPEG.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miriren.labs.photo.cartoonsketch.adapters.ColorAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.CropAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.EmoticonAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.FilterAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.FontAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.FooterAdapter;
import com.miriren.labs.photo.cartoonsketch.adapters.FrameAdapter;
import com.miriren.labs.photo.cartoonsketch.data.StickerCatalog;
import com.miriren.labs.photo.cartoonsketch.move.MultiTouchGestureDetector;
import com.miriren.labs.photo.cartoonsketch.move.SwipeTouchListener;
import com.miriren.labs.photo.cartoonsketch.move.Vector2D;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerHolder;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerView;
import com.miriren.labs.photo.cartoonsketch.sticker.TextOptions;
import com.miriren.labs.photo.cartoonsketch.widget.HorizontialListView;
import com.miriren.labs.photo.cartoonsketch.widget.TouchImageView;
import com.garnobex.sketchandarteffect.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.isseiaoki.simplecropview.CropImageView;
import com.pelribex.androidjhlabs.filter.ContrastFilter;
import com.pelribex.androidjhlabs.filter.util.AndroidUtils;
import com.pelribex.androidjhlabs.filter.util.Levis;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ragnarok.cn.ragnar.BitmapFilter;

public class FilterFrameActivity extends Activity {
    /**
     * Set by saveImage only once the JPEG has been written and closed, and reset to null at the
     * start of every save. Null after saveImage therefore means that save failed. shareImage and
     * notifyMediaScanner both read it.
     */
    private File savedFile;
    Context context;
    /**
     * Assigned before the write is attempted, so it can name a file that was never completed. The
     * save dialog's share and set-as buttons build their content URIs from this path, not from
     * savedFile.
     */
    String savedPath;
    /**
     * Both dialogs are built on first use and then kept, so their listeners and pixel sizes are
     * set up only once per activity.
     */
    Dialog exitDialog, saveDialog;
    //Bitmaps
    private Bitmap resultBitmap, sourceBitmap, filteredBitmap, adjustedBitmap, previousBitmap;
    /**
     * Shows resultBitmap inside resultWindow. NextClickListener resets its zoom before each new
     * capture so a previous zoom does not carry over.
     */
    private TouchImageView resultImage;
    /**
     * Found when the save dialog is first built and null before that. showSaveDialog puts
     * resultBitmap into it on every show.
     */
    TouchImageView dialogImage;
    //Text options
    ViewGroup textOptionsPanel, textControls, emoticonsControls, tagControls, tagOptionsPanel, comicControls;
    EditText textInput, tagInput;
    TextView textPreview, tagPreview;
    GridView emoticonsGrid, foodGrid, animalsGrid, carsGrid, objectsGrid, placesGrid, numbersGrid;
    ImageView facesSelected, foodTab, foodSelected, animalsTab, animalsSelected,
            carsTab, carsSelected, objectsTab, objectsSelected, placesTab, placesSelected,
            numbersTab, numbersSelected;
    /**
     * One counter shared by all seven emoji grids and the comic grid. Every toggle moves it up or
     * down together with selectedStickers, so it matches that list's size. The footer resets both
     * to zero when it opens the emoji or sticker panel.
     */
    private int selectedCount;
    private EmoticonAdapter emoticonsAdapter, foodAdapter, animalsAdapter,
            carsAdapter, objectsAdapter, placesAdapter, numbersAdapter;
    /**
     * Holds the crop view and its ratio list. Footer item 2 shows it. Every other footer item, the
     * crop button, crop item 10 and back all hide it.
     */
    static ViewGroup cropContainer;
    /**
     * Every StickerView created by either add button is kept here as well as in overlayArea.
     */
    private List<StickerView> stickerViews;
    EmoticonAdapter comicAdapter;
    /**
     * Holders picked in the emoji and comic grids, in tap order. A second tap on a holder removes
     * it again, and the add buttons turn each entry that is still locked into a StickerView.
     */
    private List<StickerHolder> selectedStickers;
    /**
     * Static because the static touch listeners and the static clearOverlaySelection show and hide
     * it, and a static method or static nested class cannot reach instance fields.
     */
    static ImageButton removeButton;
    //Filters
    FilterAdapter filterAdapter;
    HorizontialListView filterList;
    /**
     * The thumbnails in the filter strip, in the order buildFilterItems adds them. Each item's id
     * selects a case in the filter thread, and its selected flag marks the highlighted thumbnail.
     */
    List<StickerInfo> filterItems;
    private ImageView previewImage, frameImage;
    private ProgressBar progressBar;
    /**
     * Set on the UI thread before a filter or adjustment thread starts, and cleared only in the
     * task that thread posts back. Filter taps and slider releases that arrive in between return
     * early, so at most one such job runs at a time.
     */
    private boolean processing;
    /**
     * imageHeight and imageWidth hold the dimensions of sourceBitmap and are refreshed after each
     * crop. applyContrastGain rebuilds its output with them, so they must match the bitmap whose
     * pixels it receives.
     */
    private int imageHeight;
    private int imageWidth;
    //General
    private ViewGroup resultWindow;
    /**
     * The footer and the back handler show and hide these panels; each footer case leaves exactly
     * one tool panel visible.
     */
    ViewGroup brightControl, contrastControl, enhanceControls, emoticonsPanel;
    RelativeLayout imagesContainer;
    /**
     * The container for text labels, tags and stickers. It is static so clearOverlaySelection can
     * walk its children. Footer item 7 moves it to the end of its parent's drawing order.
     */
    static RelativeLayout overlayArea;
    /**
     * Loaded once with l.bitmap in setupCrop. The crop button reads getCroppedBitmap from it.
     */
    CropImageView cropView;
    //Frames
    FrameAdapter frameAdapter;
    HorizontialListView frameList;
    List<StickerInfo> frameItems;
    //Text
    static List<TextOptions> textOptionsList;
    TextView titleText;
    /**
     * Each value is its bar's progress minus 30, so the starting position 30 stands for 0.
     * toFactor turns them into the gain and contrast factors.
     */
    private int brightnessValue, contrastValue;
    ImageButton resetButton;
    SeekBar brightnessBar, contrastBar;

    Levis l = Levis.getInstance();

    /**
     * Repeating 50-second timer. onFinish calls l.showInterstitial and restarts it, so it fires
     * every 50 s until cancelled.
     */
    CountDownTimer mCTime = null;
    /**
     * Cancels any running timer before creating a new one, so at most one instance counts down.
     * onCreate starts it and closing resultWindow with back restarts it; NextClickListener and
     * onDestroy cancel it.
     */
    void restartAdTimer() {
        if (mCTime != null) {
            try {
                mCTime.cancel();
            } catch (Exception e) {}
            // Runs even when cancel threw, because that exception is swallowed above, so the old
            // timer is always forgotten.
            mCTime = null;
        }
        // Runs 50 000 ms in total with a tick every 1 000 ms. onTick does nothing, so only
        // onFinish has an effect.
        mCTime = new CountDownTimer(50000, 1000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                FilterFrameActivity.this.l.showInterstitial(getApplicationContext(), false);
                restartAdTimer();
            }
        }.start();
    }
    /**
     * Cancels and forgets the timer. When no timer is running, the null check makes this do
     * nothing.
     */
    void cancelAdTimer() {
        if (mCTime != null) {
            try {
                mCTime.cancel();
            } catch (Exception e) {}
            mCTime = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAdTimer();
    }

    /**
     * Startup order matters. The input bitmap is checked, made even-sized and measured before the
     * setup methods run, because buildFilterItems and the filters read sourceBitmap and setupCrop
     * reads l.bitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // With no input bitmap the user is sent to MainActivity and this activity finishes. The
        // return stops the setup below, which would otherwise dereference the missing bitmap.
        if (l.bitmap == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Called with true here and from the save and share buttons, and with false from the timer
        // and from the exit button.
        l.showInterstitial(getApplicationContext(), true);

        restartAdTimer();
        //AdView
        try {
            // Any exception while finding the banner or loading its request is caught and ignored,
            // so the rest of setup still runs.
            AdView adView = findViewById(R.id.adView);
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adView.loadAd(adBuilder.build());
        } catch (Exception e) {
        }

        //Get Bitmap
        sourceBitmap = l.bitmap;
        // Replaces sourceBitmap with an even-sized copy, so imageWidth and imageHeight read below
        // already have the adjusted size. For a 1001x750 input they become 1000 and 750.
        normalizeSourceSize(sourceBitmap);

        titleText = findViewById(R.id.txtTitleFilter);
        titleText.setTypeface(l.typeface);
        imageHeight = sourceBitmap.getHeight();
        imageWidth = sourceBitmap.getWidth();
        //Bottom window
        resultWindow = findViewById(R.id.resultWindow);
        resultImage = findViewById(R.id.imgResultImage);
        // No capture exists until Next is pressed. NextClickListener checks for null before
        // recycling.
        resultBitmap = null;

        Button btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextClickListener());
        btnNext.setTypeface(l.typeface);

        //Filters
        progressBar = findViewById(R.id.progressBar);
        frameImage = findViewById(R.id.imgFrame);
        textControls = findViewById(R.id.textControls);
        overlayArea = findViewById(R.id.emoticonsTextArea);
        brightControl = this.findViewById(R.id.brightControl);
        contrastControl = this.findViewById(R.id.contrastControl);
        enhanceControls = this.findViewById(R.id.enhanceControls);
        emoticonsControls = this.findViewById(R.id.emoticonsControls);
        tagControls = this.findViewById(R.id.tagControlsAll);
        comicControls = this.findViewById(R.id.comicControls);
        imagesContainer = this.findViewById(R.id.imagesContainer);

        // A click on the container itself deselects every label, hides sticker controls and hides
        // the remove button.
        imagesContainer.setOnClickListener(new CloseOverlayClickListener());

        removeButton = this.findViewById(R.id.btnRemoveActive);

        removeButton.setOnClickListener(new RemoveOverlayClickListener());
        previewImage = this.findViewById(R.id.imgTest);
        // The preview starts with the unfiltered, even-sized source.
        previewImage.setImageBitmap(sourceBitmap);
        HorizontialListView listViewFooter = this.findViewById(R.id.listViewFooter);
        listViewFooter.setAdapter(
                new FooterAdapter(
                        StickerCatalog.toolbarItems(),
                        getApplicationContext()));

        final TextView txtSelectedEmoticonNum = findViewById(R.id.txtSelectedNum);

        // Loaded once here, before the thumbnails are built. Each filter tap loads it again before
        // running, because filters 22 and 23 load bricks2 during their run.
        NativeFilters.loadTexture(getResources(), R.drawable.yetanother3);
        final TextView txtSelectedComicNum = findViewById(R.id.txtSelectedNumComic);

        // setupFilterList builds thumbnails from sourceBitmap, so it must follow
        // normalizeSourceSize. setupBrightnessContrast assigns resetButton, and setupEmoticons
        // creates selectedStickers and the seven adapters; the footer listener below reads all of
        // these when an item is clicked.
        setupCrop();
        setupFilterList();
        setupFrameList();
        setupTextControls();
        setupEmoticons();
        setupTagControls();
        setupShareButtons();
        setupBrightnessContrast();
        setupComicGrid();

        // Each footer id hides the other tool panels and shows one: 1 filters, 2 crop, 3 frames, 4
        // text, 5 tags, 6 emojis, 7 stickers, 8 brightness, 9 contrast. Any other id changes
        // nothing. Only ids 8 and 9 show the reset button.
        listViewFooter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerInfo item = (StickerInfo) adapterView.getItemAtPosition(i);
                switch (item.getId()) {
                    case 1:
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.filters);
                        filterList.setVisibility(View.VISIBLE);
                        break;
                    // Unlike the other cases, crop leaves the title text as it was.
                    case 2:
                        filterList.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.frames);
                        frameList.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.texts);
                        textControls.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.tag);
                        tagControls.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        // Holders still locked from an earlier visit are unlocked, including ones
                        // picked in the comic grid, since both grids share this list. Every emoji
                        // adapter is then refreshed, so the panel reopens with nothing selected
                        // and a count of 0.
                        for (StickerHolder sticker : selectedStickers) {
                            sticker.setLocked(false);
                        }
                        emoticonsAdapter.notifyDataSetChanged();
                        foodAdapter.notifyDataSetChanged();
                        animalsAdapter.notifyDataSetChanged();
                        carsAdapter.notifyDataSetChanged();
                        objectsAdapter.notifyDataSetChanged();
                        placesAdapter.notifyDataSetChanged();
                        numbersAdapter.notifyDataSetChanged();
                        txtSelectedEmoticonNum.setText("0");
                        selectedCount = 0;
                        selectedStickers.clear();
                        titleText.setText(R.string.emojis);
                        emoticonsControls.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.INVISIBLE);
                        // The same reset as for emojis, but only the comic adapter is refreshed
                        // before the comic counter goes back to 0.
                        for (StickerHolder sticker : selectedStickers) {
                            sticker.setLocked(false);
                        }
                        comicAdapter.notifyDataSetChanged();

                        txtSelectedComicNum.setText("0");
                        selectedCount = 0;
                        selectedStickers.clear();
                        // Moves the overlay container to the end of its parent's child order, so
                        // it and everything added to it draw after its siblings.
                        overlayArea.bringToFront();
                        titleText.setText(R.string.stickers);
                        comicControls.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        contrastControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.brightness);
                        brightControl.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        filterList.setVisibility(View.INVISIBLE);
                        cropContainer.setVisibility(View.INVISIBLE);
                        frameList.setVisibility(View.INVISIBLE);
                        textControls.setVisibility(View.INVISIBLE);
                        brightControl.setVisibility(View.INVISIBLE);
                        enhanceControls.setVisibility(View.INVISIBLE);
                        emoticonsControls.setVisibility(View.INVISIBLE);
                        tagControls.setVisibility(View.INVISIBLE);
                        comicControls.setVisibility(View.INVISIBLE);
                        titleText.setText(R.string.contrast);
                        contrastControl.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * The comic grid uses the same toggle as the emoji grids and shares selectedStickers and
     * selectedCount with them. For example, tapping A then B gives a count of 2, and tapping A
     * again drops it to 1 with only B left in the list.
     */
    private void setupComicGrid() {
        final TextView txtSelectedComicNum = findViewById(R.id.txtSelectedNumComic);
        final TextView txtSelectedComic = findViewById(R.id.txtSelectedComic);

        txtSelectedComic.setTypeface(l.typeface);
        txtSelectedComicNum.setTypeface(l.typeface);
        GridView comicsGrid = findViewById(R.id.gridViewComic);
        // One adapter over the comic holders. It is refreshed after each toggle so the locked
        // state is redrawn.
        comicAdapter = new EmoticonAdapter(getApplicationContext(),
                StickerCatalog.loadComicStickers(context));

        comicsGrid.setAdapter(comicAdapter);
        comicsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                comicAdapter.notifyDataSetChanged();
                txtSelectedComicNum.setText("" + selectedCount);
            }
        });
        Button btnAddComics = findViewById(R.id.btnAddComics);
        btnAddComics.setOnClickListener(new AddComicsClickListener());
        btnAddComics.setTypeface(l.typeface);
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread, as it is when called from
     * the crop button, and posts it otherwise.
     */
    private void clearFrameSelection() {
        runOnUiThread(new ClearFrameSelectionTask());
    }

    /**
     * Marks the no-filter thumbnail as selected. The crop button calls it after a crop resets the
     * image.
     */
    private void selectNoFilter() {
        runOnUiThread(new SelectNoFilterTask());
    }

    /**
     * Item ids come from StickerCatalog.frameOptionItems. FrameItemClickListener treats id 100 as
     * removing the frame.
     */
    private void setupFrameList() {
        frameList = findViewById(R.id.listViewFrames);
        frameItems = StickerCatalog.frameOptionItems();
        frameAdapter = new FrameAdapter(frameItems, getApplicationContext());
        frameList.setAdapter(frameAdapter);
        frameList.setOnItemClickListener(new FrameItemClickListener());
    }

    /**
     * The frame tapped last, or null when none is applied. renderFrameOverlay reads its extra
     * value as a drawable resource id.
     */
    StickerInfo selectedFrame;

    /**
     * Builds a layer the size of sourceBitmap that holds only the frame, stretched to fit; the
     * photo itself is not drawn into it. selectedFrame must be non-null, which
     * FrameItemClickListener ensures by calling this only for ids other than 100.
     */
    private Bitmap renderFrameOverlay() {
        Bitmap combinedBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                sourceBitmap.getConfig()
        );
        Canvas drawingCanvas = new Canvas(combinedBitmap);

        Bitmap frameLayer = BitmapFactory.decodeResource(getResources(), selectedFrame.getExtra());
        // With filter set to false the frame is stretched without smoothing.
        Bitmap scaledFrameLayer = Bitmap.createScaledBitmap(frameLayer,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), false);

        drawingCanvas.drawBitmap(scaledFrameLayer, 0, 0, null);
        // Both temporaries are recycled after drawing. When the frame already matches the source
        // size, createScaledBitmap returns the decoded bitmap itself; recycling it a second time
        // after the draw does nothing further.
        frameLayer.recycle();
        scaledFrameLayer.recycle();
        return combinedBitmap;
    }

    /**
     * buildFilterItems builds the strip's thumbnails synchronously during onCreate. Only the
     * full-size filtering on a tap runs off the UI thread.
     */
    private void setupFilterList() {
        filterList = findViewById(R.id.listViewImgEffects);
        filterItems = buildFilterItems();
        filterAdapter = new FilterAdapter(filterItems, getApplicationContext());
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap while a filter or an adjustment is still running is ignored.
                if (processing)
                    return;
                // The loops below clear every selected flag and then set it on the first item
                // whose id matches the tapped item.
                final StickerInfo item = (StickerInfo) adapterView.getItemAtPosition(i);
                //Clear selection
                for (StickerInfo toClear : filterItems)
                    toClear.setSelected(false);
                for (StickerInfo toSelect : filterItems)
                    if (toSelect.getId() == item.getId()) {
                        toSelect.setSelected(true);
                        break;
                    }
                // With no source, a toast is shown and nothing runs, although the selection flags
                // above have already changed.
                if (sourceBitmap == null)
                    Toast.makeText(getApplicationContext(), R.string.select_img, Toast.LENGTH_SHORT).show();
                else {
                    // Both are set on the UI thread before the worker starts, so a second tap that
                    // arrives while the worker is still being created is already refused.
                    progressBar.setVisibility(View.VISIBLE);
                    processing = true;
                    // Restores the default texture before every run, because cases 22 and 23
                    // replace it with bricks2.
                    NativeFilters.loadTexture(getResources(), R.drawable.yetanother3);
                    // The full-size filter runs here, off the UI thread. filteredBitmap is written
                    // on this thread and read by the posted task on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.bitmapToIntArray(sourceBitmap);
                            // Each case starts again from sourceBitmap, so filters never stack on
                            // one another; chained calls feed each step's output into the next.
                            // Every id built by buildFilterItems has a case here, and an id
                            // without one would leave filteredBitmap as it was.
                            switch (item.getId()) {
                                case 1:
                                    // The thumbnails in buildFilterItems are computed separately
                                    // with their own parameters, so changing a case here does not
                                    // change its thumbnail.
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 50, 80);
                                    break;
                                case 2:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 55, 75);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 14);
                                    break;
                                case 3:
                                    filteredBitmap = NativeFilters.grayCartoon(sourceBitmap, 32, 80);
                                    break;
                                case 6:
                                    filteredBitmap = NativeFilters.pencilSketch2(sourceBitmap, 30, 75);
                                    break;
                                case 7:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = NativeFilters.pencilSketch2(filteredBitmap, 30, 70);
                                    break;
                                case 8:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 45, 80);
                                    filteredBitmap = NativeFilters.pencilSketch(filteredBitmap, 30, 50);
                                    break;
                                case 10:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 65, 80);
                                    filteredBitmap = NativeFilters.colorSketch(filteredBitmap, 5, 80);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 14);
                                    break;
                                case 11:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 45, 80);
                                    filteredBitmap = NativeFilters.oilPaint(filteredBitmap, 30, 80);
                                    break;
                                case 12:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = NativeFilters.colorSketch(filteredBitmap, 30, 20);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 14);
                                    break;
                                case 13:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = NativeFilters.pencilSketch(filteredBitmap, 30, 20);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 10);
                                    break;
                                case 14:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 9);
                                    break;
                                case 17:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 5, 70, 173, 212);
                                    break;
                                case 18:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 5);
                                    break;
                                case 19:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 13);
                                    break;
                                case 20:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    filteredBitmap = NativeFilters.colorSketch(filteredBitmap, 30, 20);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 13);
                                    break;
                                case 22:
                                    // Replaces the loaded texture before the cartoon step. It
                                    // stays loaded until the next tap reloads the default.
                                    NativeFilters.loadTexture(getResources(), R.drawable.bricks2);
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 50, 85);
                                    filteredBitmap = NativeFilters.pencilSketch(filteredBitmap, 50, 30);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 14);
                                    break;
                                case 23:
                                    NativeFilters.loadTexture(getResources(), R.drawable.bricks2);
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 50, 85);
                                    filteredBitmap = NativeFilters.colorSketch(filteredBitmap, 50, 30);
                                    filteredBitmap = BitmapFilter.changeStyle(filteredBitmap, 14);
                                    break;
                                case 24:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    // The task runs synchronously on this worker thread, with
                                    // source and result set to the same bitmap. release copies the
                                    // output allocation back into filteredBitmap, so the change
                                    // happens in place. 1.3f is passed on unchanged as the
                                    // saturation value.
                                    SaturationEffectTask effect3 = new SaturationEffectTask(1.3f);
                                    effect3.setSource(filteredBitmap);
                                    effect3.setResult(filteredBitmap);
                                    effect3.execute();
                                    break;
                                case 25:
                                    filteredBitmap = NativeFilters.cartoon(sourceBitmap, 40, 80);
                                    // BrickEffectTask works the same way and writes its output
                                    // back into filteredBitmap.
                                    BrickEffectTask effect2 = new BrickEffectTask();
                                    effect2.setSource(filteredBitmap);
                                    effect2.setResult(filteredBitmap);
                                    effect2.execute();
                                    break;
                                case 200:
                                    // No copy is made, so filteredBitmap becomes the very same
                                    // object as sourceBitmap, and brightness and contrast then
                                    // work from the plain source.
                                    filteredBitmap = sourceBitmap;
                                    break;
                            }
                            // Posting through previewImage runs the display step on the UI thread,
                            // where views may be changed.
                            previewImage.post(new ShowFilteredResultTask());
                            // A new filter drops any brightness or contrast adjustment, so both
                            // bars return to 30 and their onProgressChanged zeroes both values. No
                            // adjustment is rerun, because that happens only in
                            // onStopTrackingTouch.
                            resetSeekBars();
                        }

                        // processing is cleared only once the new bitmap is on screen, so no
                        // further job can start before this display step has run.
                        class ShowFilteredResultTask implements Runnable {
                            @Override
                            public void run() {
                                previewImage.setImageBitmap(filteredBitmap);
                                progressBar.setVisibility(View.INVISIBLE);
                                processing = false;
                                filterAdapter.notifyDataSetChanged();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Builds every strip item on the UI thread from one 210x212 copy of the source. baseCartoon, a
     * cartoon of that copy, is the starting point for most thumbnails. Each id must match a case
     * in the filter thread, and the order of the add calls at the end sets the on-screen order.
     */
    private List<StickerInfo> buildFilterItems() {
        List<StickerInfo> result = new ArrayList<StickerInfo>();
        // Scaled to exactly 210x212 whatever the source's aspect ratio, with filtering on so the
        // thumbnails come out smoother.
        Bitmap thumbSource = Bitmap.createScaledBitmap(sourceBitmap, 210, 212, true);
        Bitmap baseCartoon = NativeFilters.cartoon(thumbSource, 40, 80);
        // Id 200 is the no-filter entry. Its thumbnail is a drawable rather than a filtered image,
        // and SelectNoFilterTask finds it by this id.
        StickerInfo itemNone = new StickerInfo(200, R.string.nofilter);
        Bitmap filterNone = BitmapFactory.decodeResource(getResources(), R.drawable.no_filter);
        itemNone.setBitmap(filterNone);
        StickerInfo itemCartoon = new StickerInfo(1, R.string.cartoon);
        itemCartoon.setBitmap(baseCartoon);
        StickerInfo itemHD = new StickerInfo(2, R.string.cartoonhd);
        itemHD.setBitmap(BitmapFilter.changeStyle(baseCartoon, 14));
        StickerInfo itemGray = new StickerInfo(3, R.string.cartoongray);
        itemGray.setBitmap(NativeFilters.grayCartoon(thumbSource, 30, 80));
        StickerInfo itemSketch1 = new StickerInfo(6, R.string.sketch);
        itemSketch1.setBitmap(NativeFilters.pencilSketch2(thumbSource, 30, 75));
        StickerInfo itemSketch2 = new StickerInfo(7, R.string.toonSketch);
        itemSketch2.setBitmap(NativeFilters.pencilSketch(baseCartoon, 30, 70));
        StickerInfo itemSketch3 = new StickerInfo(8, R.string.toonSketch2);
        itemSketch3.setBitmap(NativeFilters.pencilSketch(baseCartoon, 30, 50));
        StickerInfo itemOil = new StickerInfo(11, R.string.toonOil);
        itemOil.setBitmap(NativeFilters.oilPaint(baseCartoon, 30, 80));
        StickerInfo itemColor = new StickerInfo(12, R.string.colorsketch);
        itemColor.setBitmap(NativeFilters.colorSketch(baseCartoon, 40, 20));
        StickerInfo itemColor2 = new StickerInfo(10, R.string.colorsketch2);
        itemColor2.setBitmap(NativeFilters.colorSketch(baseCartoon, 5, 80));
        StickerInfo itemSepia = new StickerInfo(13, R.string.sepia);
        itemSepia.setBitmap(BitmapFilter.changeStyle(baseCartoon, 10));
        StickerInfo itemOverlay = new StickerInfo(14, R.string.blocks);
        itemOverlay.setBitmap(BitmapFilter.changeStyle(baseCartoon, 9));
        StickerInfo itemSky = new StickerInfo(17, R.string.neonsky);
        itemSky.setBitmap(BitmapFilter.changeStyle(thumbSource, 5, 70, 173, 212));
        StickerInfo itemAqua = new StickerInfo(18, R.string.neonred);
        itemAqua.setBitmap(BitmapFilter.changeStyle(thumbSource, 5));
        StickerInfo itemLomo = new StickerInfo(19, R.string.lomo);
        itemLomo.setBitmap(BitmapFilter.changeStyle(baseCartoon, 13));
        StickerInfo itemHipster = new StickerInfo(20, R.string.lomosketch);
        itemHipster.setBitmap(BitmapFilter.changeStyle(NativeFilters.colorSketch(thumbSource, 20, 20), 13));
        StickerInfo itemBricks = new StickerInfo(22, R.string.bricks1);
        // Blends the bricks texture over the cartoon with OVERLAY, then passes the result through
        // changeStyle with 1. itemBricks2 below uses the same blend without changeStyle.
        itemBricks.setBitmap(BitmapFilter.changeStyle(overlayTexture(baseCartoon, 210, 212, R.drawable.bricks2, PorterDuff.Mode.OVERLAY), 1));
        StickerInfo itemBricks2 = new StickerInfo(23, R.string.bricks2);
        itemBricks2.setBitmap(overlayTexture(baseCartoon, 210, 212, R.drawable.bricks2, PorterDuff.Mode.OVERLAY));
        StickerInfo itemReal = new StickerInfo(24, R.string.comicreal);
        // The output bitmap for the saturation task, created at the thumbnail size. The task
        // copies its result into this bitmap when it finishes.
        Bitmap base = Bitmap.createBitmap(210, 212, thumbSource.getConfig());
        SaturationEffectTask effect1 = new SaturationEffectTask(1.3f);
        effect1.setSource(baseCartoon);
        effect1.setResult(base);
        effect1.execute();
        itemReal.setBitmap(base);
        StickerInfo itemReal2 = new StickerInfo(25, R.string.blocks2);
        Bitmap base2 = Bitmap.createBitmap(210, 212, thumbSource.getConfig());
        BrickEffectTask effect2 = new BrickEffectTask();
        effect2.setSource(baseCartoon);
        effect2.setResult(base2);
        effect2.execute();
        itemReal2.setBitmap(base2);

        // This order, not the ids, decides where each thumbnail appears in the strip: no filter
        // first, then id 24, then id 1, and so on.
        result.add(itemNone);
        result.add(itemReal);
        result.add(itemCartoon);
        result.add(itemHD);
        result.add(itemSketch1);
        result.add(itemGray);
        result.add(itemSketch2);
        result.add(itemSketch3);
        result.add(itemOil);
        result.add(itemColor);
        result.add(itemColor2);
        result.add(itemSepia);
        result.add(itemSky);
        result.add(itemAqua);
        result.add(itemLomo);
        result.add(itemBricks);
        result.add(itemBricks2);
        result.add(itemOverlay);
        result.add(itemReal2);
        result.add(itemHipster);
        return result;
    }

    /**
     * Draws base unscaled at the origin of a new ARGB_8888 bitmap of the given size. The texture
     * resource, scaled to that same size, is then drawn on top with the given Porter-Duff mode. A
     * base larger than width by height is clipped, and a smaller one leaves the rest of the new
     * bitmap blank beneath the texture. Both callers pass the thumbnail size 210x212.
     */
    private Bitmap overlayTexture(Bitmap base, int width, int height, int res, PorterDuff.Mode mode) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), res);
        Bitmap overlay = Bitmap.createScaledBitmap(mask, width, height, true);
        Canvas comboImage = new Canvas(bitmap);
        comboImage.drawBitmap(base, 0f, 0f, null);
        Paint paint = new Paint();
        PorterDuffXfermode mode2 = new PorterDuffXfermode(mode);
        paint.setXfermode(mode2);
        comboImage.drawBitmap(overlay, 0f, 0f, paint);
        bitmap.prepareToDraw();
        // The decoded and scaled textures are needed only for the draw above and are recycled
        // before returning.
        mask.recycle();
        overlay.recycle();
        return bitmap;
    }

    /**
     * Wraps one RenderScript pass in a fixed order. execute creates the context and allocations,
     * runs the subclass's applyEffect, copies the output into the result bitmap and destroys
     * everything, all synchronously on the calling thread. setSource and setResult must be called
     * first, and applyEffect must assign script because release destroys it.
     */
    private abstract class ImageEffectTask {
        protected Bitmap source, result;
        protected ScriptC script;
        protected RenderScript renderScript;
        protected Allocation inputAllocation, outputAllocation;

        protected abstract void applyEffect();

        protected void setSource(Bitmap source) {
            this.source = source;
        }

        protected Bitmap getSource() {
            return source;
        }

        protected Bitmap getResult() {
            return result;
        }

        protected void setResult(Bitmap result) {
            this.result = result;
        }

        /**
         * A fresh RenderScript context is created on every execute and destroyed in release. The
         * output allocation wraps the result bitmap, so when source and result are the same
         * bitmap, as in the filter thread, both allocations are made from it.
         */
        protected void initAllocations() {
            renderScript = RenderScript.create(getApplicationContext());
            inputAllocation = Allocation.createFromBitmap(renderScript, getSource(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createFromBitmap(renderScript, getResult(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        }

        protected void onPrepare() {

        }

        protected void onFinish() {

        }

        /**
         * onPrepare and onFinish are empty hooks around applyEffect. release must come last,
         * because it copies the output before tearing the allocations down.
         */
        public void execute() {
            initAllocations();
            onPrepare();
            applyEffect();
            onFinish();
            release();
        }

        /**
         * The copy into the result bitmap must happen before the output allocation is destroyed.
         * The fields are then cleared, so a reused task gets new ones from initAllocations.
         */
        protected void release() {
            outputAllocation.copyTo(getResult());
            script.destroy();
            script = null;
            inputAllocation.destroy();
            inputAllocation = null;
            outputAllocation.destroy();
            outputAllocation = null;
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Runs the saturation script with the factor given at construction; the filter code passes
     * 1.3f.
     */
    private class SaturationEffectTask extends ImageEffectTask {
        private final float saturation;

        public SaturationEffectTask(float saturation) {
            this.saturation = saturation;
        }

        @Override
        public void applyEffect() {
            // The script is built on the context from initAllocations and bound to both
            // allocations before runSaturation. Storing it in this.script lets release destroy it.
            SaturationFilterScript script = new SaturationFilterScript(renderScript);
            script.setInputAllocation(inputAllocation);
            script.setOutputAllocation(outputAllocation);
            script.setSaturation(saturation);
            script.setScript(script);
            script.runSaturation();
            this.script = script;
        }
    }

    private class BrickEffectTask extends ImageEffectTask {
        @Override
        protected final void applyEffect() {
            // Follows the same pattern with the brick script, which takes no extra parameter.
            BrickFilterScript script = new BrickFilterScript(renderScript);
            script.setInputAllocation(inputAllocation);
            script.setOutputAllocation(outputAllocation);
            script.setScript(script);
            script.runBrickFilter();
            this.script = script;
        }
    }

    /**
     * Sets up the text tool. The color strip recolors the selected label, and the create button
     * opens a panel whose accept button adds a new label to both overlayArea and textOptionsList.
     */
    private void setupTextControls() {
        HorizontialListView listColors = findViewById(R.id.listViewTextColors);
        listColors.setAdapter(new ColorAdapter(StickerCatalog.colorPalette(), getApplicationContext()));
        listColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The color adapter's items are Integer colors; the cast fails for anything else.
                int color = (Integer) adapterView.getItemAtPosition(i);
                // applyTextColor returns false when no label is selected, and that triggers the
                // hint toast.
                if (!applyTextColor(color))
                    Toast.makeText(context, R.string.select_create, Toast.LENGTH_SHORT).show();
            }
        });

        // textOptionsList holds text labels and tags together. isTag tells tags apart.
        textOptionsList = new ArrayList<TextOptions>();

        ImageButton btnShowDialogText = findViewById(R.id.btnShowDialogText);
        // Every open deselects all overlays first, so the label accepted at the end is the only
        // one marked selected.
        btnShowDialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearOverlaySelection();
                // The panel's views and the text watcher are looked up once, on the first open.
                // Without this check, each open would add another watcher to the same field.
                if (textOptionsPanel == null) {
                    textOptionsPanel = FilterFrameActivity.this.findViewById(R.id.textOptionsAll);
                    textPreview = FilterFrameActivity.this.findViewById(R.id.txtPreviewText);
                    textInput = FilterFrameActivity.this.findViewById(R.id.editTextA);
                    textInput.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The preview mirrors the input and falls back to the placeholder
                            // string when the input is empty.
                            textPreview.setText(s);
                            if (s.length() == 0)
                                textPreview.setText(R.string.preview_txt);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });
                }
                // If the field held text, clearing it on each open sends an empty change through
                // the watcher, so the preview shows the placeholder again. The preview's font is
                // not reset and carries over from the last pick.
                textInput.setText("");
                textInput.setHint(R.string.type_here);

                // A new font adapter and a new item listener are attached on every open, each
                // replacing the previous one rather than adding to it.
                ListView listView = findViewById(R.id.listview_txt);
                FontAdapter fontAdapter = new FontAdapter(getApplicationContext(), StickerCatalog.fontNames());
                listView.setAdapter(fontAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String fontName = (String) adapterView.getItemAtPosition(i);
                        // Fonts are read from assets as fonts/<name>.ttf. Typeface.createFromAsset
                        // throws when that asset is missing.
                        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                        textPreview.setTypeface(typeFace);
                        hideKeyboard(textOptionsPanel);
                    }
                });

                Button btnCloseDialog = findViewById(R.id.btnCloseDialog);
                btnCloseDialog.setTypeface(l.typeface);
                btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOptionsPanel.setVisibility(View.INVISIBLE);
                    }
                });
                Button btnAcceptDialog = findViewById(R.id.btnAcceptDialog);
                btnAcceptDialog.setTypeface(l.typeface);
                btnAcceptDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty text creates no label, but the keyboard and the panel are
                        // closed either way.
                        String txt = textInput.getText().toString();
                        if (!txt.isEmpty()) {
                            TextView txtLabel = new TextView(context);
                            txtLabel.setText(txt);
                            txtLabel.setTextColor(Color.WHITE);
                            // TextView.setTextSize with one argument uses scaled pixels, so the
                            // label is 30sp.
                            txtLabel.setTextSize(30);
                            txtLabel.setTypeface(textPreview.getTypeface());
                            txtLabel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) txtLabel.getLayoutParams());
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            txtLabel.setLayoutParams(params);
                            // Text labels can be rotated, scaled and dragged. Tags get the
                            // scale-and-vertical-drag listener instead.
                            txtLabel.setOnTouchListener(new RotateScaleTouchListener());
                            txtLabel.setBackgroundResource(R.drawable.border_yellow);
                            overlayArea.addView(txtLabel);
                            TextOptions options = new TextOptions();
                            options.setLabel(txtLabel);
                            // The new label starts selected with the yellow border, so a color
                            // tapped next applies to it. Because opening the panel deselected
                            // everything, it is the only selected label.
                            options.setSelected(true);
                            options.setOutlined(true);
                            textOptionsList.add(options);
                        }
                        hideKeyboard(textOptionsPanel);
                        textOptionsPanel.setVisibility(View.INVISIBLE);
                    }
                });
                textOptionsPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Colors only the first selected entry in textOptionsList and reports whether one was found.
     * The touch listeners and the create buttons deselect the others before selecting one, so that
     * entry is the label touched or created last.
     */
    private boolean applyTextColor(Integer color) {
        boolean success = false;
        for (TextOptions options : textOptionsList) {
            if (options.isSelected()) {
                options.getLabel().setTextColor(color);
                success = true;
                break;
            }
        }
        return success;
    }

    private void hideKeyboard(View panel) {
        // The keyboard is closed through whichever view currently has focus. With nothing focused,
        // the call is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The selected flag of TextOptions marks the current label. applyTextColor,
     * RemoveOverlayClickListener and the touch listeners all read it. Clearing it here deselects
     * every text and tag label.
     */
    private static void clearOverlaySelection() {
        for (TextOptions options : textOptionsList) {
            options.setSelected(false);
            // Tags (isTag) fall back to their tag border, and plain text labels lose their
            // border entirely.
            if (options.isTag())
                options.getLabel().setBackgroundResource(R.drawable.border_tag);
            else
                options.getLabel().setBackgroundColor(Color.TRANSPARENT);
        }
        // Stickers are not in textOptionsList, so their selection controls are hidden by scanning
        // the container's children for StickerView instances.
        for (int i = 0; i < overlayArea.getChildCount(); i++) {
            View v = overlayArea.getChildAt(i);
            if (v instanceof StickerView) {
                ((StickerView) v).hideControls();
            }
        }
        // With nothing selected there is nothing to remove, so the button stays hidden until a
        // label is touched again.
        removeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Attached to imagesContainer in onCreate.
     */
    class CloseOverlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clearOverlaySelection();
        }
    }

    /**
     * Removes the first selected label from both textOptionsList and overlayArea. The break also
     * makes removal inside the for-each loop work, since continuing to iterate an ArrayList after
     * remove would throw ConcurrentModificationException.
     */
    class RemoveOverlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            for (TextOptions option : textOptionsList) {
                if (option.isSelected()) {
                    textOptionsList.remove(option);
                    overlayArea.removeView(option.getLabel());
                    removeButton.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Flattens the whole container, with everything drawn in it, into one bitmap cropped to the
     * image's area. getImageOffsets gives {top, left}, and the size subtracts each offset twice,
     * which assumes the image is centered with equal gaps on both sides.
     */
    private Bitmap captureEditedImage() {
        int[] coords = getImageOffsets(previewImage, true);
        // Example: a 1080x1400 container, with the image shifted 150 px down, 0 px across and no
        // padding or margin, gives a 1080x1100 bitmap. The snapshot is drawn at (0, -150) so that
        // the image's first row lands at the top.
        Bitmap result = Bitmap.createBitmap(
                imagesContainer.getWidth() - coords[1] * 2,
                imagesContainer.getHeight() - coords[0] * 2,
                sourceBitmap.getConfig()
        );
        Canvas c = new Canvas(result);
        // Deselecting first removes the yellow borders and the sticker controls so they do not
        // appear in the capture. Tags keep their normal tag border.
        clearOverlaySelection();
        // The drawing cache exists only while caching is enabled, so Bitmap.createBitmap copies it
        // before disabling, because disabling drops the cache.
        imagesContainer.setDrawingCacheEnabled(true);
        Bitmap finalBitmap = Bitmap.createBitmap(imagesContainer.getDrawingCache());
        imagesContainer.setDrawingCacheEnabled(false);
        c.drawBitmap(finalBitmap, -coords[1], -coords[0], null);
        return result;
    }

    /**
     * Returns {top, left}, in that order. Each value is the image matrix translation and, when
     * withPaddingAndMargin is true, also the view's padding and margin. The view's layout params must be
     * MarginLayoutParams, or the cast below throws.
     */
    private static int[] getImageOffsets(ImageView imageView, Boolean withPaddingAndMargin) {
        int[] offsets = new int[2];
        Matrix mat = imageView.getImageMatrix();
        float[] val = new float[9];
        mat.getValues(val);
        // MTRANS_Y and MTRANS_X are the matrix's translation entries. The int cast truncates, so
        // 150.7 becomes 150.
        offsets[0] = (int) val[Matrix.MTRANS_Y];
        offsets[1] = (int) val[Matrix.MTRANS_X];
        // captureEditedImage passes true, so the offsets reach from the container's edge to the
        // image, not just from the view's edge.
        if (withPaddingAndMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            int topMargin = lp.topMargin;
            int leftMargin = lp.leftMargin;
            int padTop = imageView.getPaddingTop();
            int padLeft = imageView.getPaddingLeft();
            offsets[0] = offsets[0] + padTop + topMargin;
            offsets[1] = offsets[1] + padLeft + leftMargin;
        }
        return offsets;
    }

    /**
     * Rounds each odd dimension down by one and leaves even ones alone: 1001x751 becomes 1000x750,
     * and 1000x751 becomes 1000x750. When both are already even, createScaledBitmap returns the
     * bitmap it was given, so sourceBitmap can be the very object passed in, such as l.bitmap.
     */
    private void normalizeSourceSize(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (isOdd(h))
            h = h - 1;
        if (isOdd(w))
            w = w - 1;
        // Writes the field directly. Callers pass in the bitmap and then read sourceBitmap instead
        // of using a return value.
        sourceBitmap = Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * Defined through isEven, so negative numbers work too. For -3, -3 % 2 is -1, which is not 0,
     * so -3 counts as odd.
     */
    public static boolean isOdd(int x) {
        return !isEven(x);
    }

    public static boolean isEven(int x) {
        return x % 2 == 0;
    }

    /**
     * The crop view is loaded once, with l.bitmap. Every crop therefore starts from that bitmap,
     * not from the current sourceBitmap, and earlier crops are not stacked.
     */
    private void setupCrop() {
        // cropContainer is static while cropView is an instance field; both are found once here.
        cropContainer = findViewById(R.id.cropImageContent);

        cropView = findViewById(R.id.cropImageViewAA);

        int frameColor = getResources().getColor(R.color.somecolor);
        cropView.setFrameColor(frameColor);
        cropView.setHandleColor(frameColor);
        cropView.setGuideColor(frameColor);
        cropView.setImageBitmap(l.bitmap);

        TextView txtOptions = findViewById(R.id.txtCropTitle);
        txtOptions.setTypeface(l.typeface);

        HorizontialListView cropList = findViewById(R.id.listViewCropAA);
        final List<StickerInfo> cropItems = StickerCatalog.cropRatioItems();
        final CropAdapter cropAdapter = new CropAdapter(cropItems, getApplicationContext());
        cropList.setAdapter(cropAdapter);

        Button btnCrop = findViewById(R.id.btnCropImageAA);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCroppedBitmap returns the selected area of the image loaded in cropView.
                // normalizeSourceSize then makes it even and stores it in sourceBitmap.
                sourceBitmap = cropView.getCroppedBitmap();
                normalizeSourceSize(sourceBitmap);
                previewImage.setImageBitmap(sourceBitmap);
                // These bitmaps have the old dimensions and are recycled so that nothing uses them
                // with the new size. After "no filter" or an adjustment without a filter,
                // filteredBitmap is the source bitmap itself, which can be l.bitmap, the crop
                // view's picture for every later crop; that one is only dropped.
                if (filteredBitmap != null) {
                    if (filteredBitmap != l.bitmap)
                        filteredBitmap.recycle();
                    filteredBitmap = null;
                }
                if (previousBitmap != null) {
                    previousBitmap.recycle();
                    previousBitmap = null;
                }
                cropContainer.setVisibility(View.INVISIBLE);
                // Refreshing the stored size keeps applyContrastGain in step with the cropped
                // source. It now reads that source through the fallback to sourceBitmap, because
                // filteredBitmap was cleared above.
                imageHeight = sourceBitmap.getHeight();
                imageWidth = sourceBitmap.getWidth();
                // After a crop the preview shows the plain cropped image. The filter strip
                // therefore goes back to no filter, the bars back to 30 and the frame is removed,
                // so the controls match what is shown.
                selectNoFilter();
                resetSeekBars();
                clearFrameSelection();
            }
        });
        btnCrop.setTypeface(l.typeface);
        cropList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerInfo item = (StickerInfo) adapterView.getItemAtPosition(i);
                // Clears every crop option, then selects the first one with the tapped id.
                // notifyDataSetChanged at the end redraws the highlight.
                for (StickerInfo option : cropItems)
                    option.setSelected(false);
                for (StickerInfo option : cropItems)
                    if (option.getId() == item.getId()) {
                        option.setSelected(true);
                        break;
                    }
                // Ids 1 to 7 pick a crop mode, and id 10 closes the panel without cropping. Any
                // other id only moves the highlight.
                switch (item.getId()) {
                    case 1:
                        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    case 2:
                        cropView.setCropMode(CropImageView.CropMode.SQUARE);
                        break;
                    case 3:
                        cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                        break;
                    case 4:
                        cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                        break;
                    case 5:
                        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        break;
                    case 6:
                        cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        break;
                    case 7:
                        cropView.setCropMode(CropImageView.CropMode.FREE);
                        break;
                    case 10:
                        cropContainer.setVisibility(View.INVISIBLE);
                        break;
                }
                cropAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Wires the share and save buttons, which act on resultBitmap as set by the Next button.
     */
    private void setupShareButtons() {
        TextView txtTitleFil = this.findViewById(R.id.txtTitleFilter2);
        txtTitleFil.setTypeface(l.typeface);

        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                l.showInterstitial(getApplicationContext(), true);
                // Saves quietly, without the toast and dialog, then offers the saved file to other
                // apps through a chooser.
                shareImage("image/*", "Hello", false);

            }
        });

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves with notify set to true, so a successful save shows a toast and the save
                // dialog.
                l.showInterstitial(getApplicationContext(), true);
                saveImage(true);
            }
        });

        btnSave.setTypeface(l.typeface);
        btnShare.setTypeface(l.typeface);
    }

    /**
     * Only type 1 yields a file. Any other type, or a folder that neither exists nor can be
     * created, returns null, which saveImage treats as a failure.
     */
    private File createOutputFile(int type) {
        File jpegFile = null;
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        directory = new File(directory, "Sketch & Art Effect");
        // exists is tried first, so mkdirs runs only when the folder is missing.
        if (directory.exists() || directory.mkdirs()) {
            // The name is Sketch_ plus this timestamp, which has one-second resolution, plus
            // .jpeg. Two saves within the same second therefore get the same name, and the second
            // write replaces the first.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == 1) {
                String jpegName = directory.getPath() + File.separator + "Sketch_" + time + ".jpeg";
                jpegFile = new File(jpegName);
            }
        }
        return jpegFile;
    }

    /**
     * Writes resultBitmap as a quality-100 JPEG. With notify true, a toast and the save dialog
     * follow. When writing fails, a toast says so and savedFile is left null.
     */
    private void saveImage(boolean notify) {
        // createOutputFile(1) gives a new JPEG path under the public Pictures folder, or null.
        File imageFile = createOutputFile(1);
        // Cleared before the attempt, so a file from an earlier save is never shared after this
        // one fails.
        savedFile = null;
        if (imageFile != null) {
            savedPath = imageFile.getAbsolutePath();
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality. resultBitmap must be non-null and not
                // recycled here, which holds once Next has been pressed.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The toast and the dialog come before savedFile is set. The dialog reads
                // savedPath, which is already assigned above.
                if (notify) {
                    Toast.makeText(getApplicationContext(), R.string.img_saved, Toast.LENGTH_SHORT).show();
                    showSaveDialog();
                }
                savedFile = imageFile;
                // Must follow the assignment above, because notifyMediaScanner reads savedFile.
                notifyMediaScanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Covers both a null file from createOutputFile and an exception while writing.
        if (savedFile == null)
            Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcasts a media-scan request with a file URI for savedFile, so the media store indexes
     * the new JPEG.
     */
    private void notifyMediaScanner() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(savedFile));
        sendBroadcast(scanIntent);
    }

    /**
     * Always saves first, and shares nothing when that fails. saveFirst only controls whether the
     * toast and save dialog appear.
     */
    private void shareImage(String type, String subject, boolean saveFirst) {
        // When the save fails, savedFile is null and nothing is shared.
        saveImage(saveFirst);
        if (savedFile == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // FileProvider builds a content URI under this authority. The authority must match a
        // provider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.garnobex.sketchandarteffect.provider", savedFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /**
     * The emoji counter view, assigned in setupEmoticons and captured there as a final local for
     * the grid listeners.
     */
    TextView txtSelectedNum;

    @Override
    public void onResume() {
        super.onResume();
        // Starts MainActivity when no working bitmap exists, but does not finish this activity.
        if (sourceBitmap == null)
            startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: first the result window, then the text or tag panel,
        // then any open tool panel. Only when none of these is open does it ask to exit.
        if (resultWindow.getVisibility() == View.VISIBLE) {
            resultWindow.setVisibility(View.INVISIBLE);
            // NextClickListener cancelled the timer when the result window opened, so it is
            // started again here.
            restartAdTimer();
        } else if (textOptionsPanel != null &&
                textOptionsPanel.getVisibility() == View.VISIBLE) {
            textOptionsPanel.setVisibility(View.GONE);
        } else if (tagOptionsPanel != null &&
                tagOptionsPanel.getVisibility() == View.VISIBLE) {
            tagOptionsPanel.setVisibility(View.GONE);
        } else {
            // True when any tool panel is visible. In that case all of them are hidden together
            // and the title goes back to the app name.
            boolean controlsVisible =
                    cropContainer.getVisibility() == View.VISIBLE || frameList.getVisibility() == View.VISIBLE ||
                            filterList.getVisibility() == View.VISIBLE || brightControl.getVisibility() == View.VISIBLE ||
                            textControls.getVisibility() == View.VISIBLE || tagControls.getVisibility() == View.VISIBLE ||
                            contrastControl.getVisibility() == View.VISIBLE ||
                            enhanceControls.getVisibility() == View.VISIBLE ||
                            comicControls.getVisibility() == View.VISIBLE || emoticonsControls.getVisibility() == View.VISIBLE;
            if (controlsVisible) {
                cropContainer.setVisibility(View.INVISIBLE);
                frameList.setVisibility(View.INVISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                brightControl.setVisibility(View.INVISIBLE);
                textControls.setVisibility(View.INVISIBLE);
                tagControls.setVisibility(View.INVISIBLE);
                contrastControl.setVisibility(View.INVISIBLE);
                enhanceControls.setVisibility(View.INVISIBLE);
                emoticonsControls.setVisibility(View.INVISIBLE);
                comicControls.setVisibility(View.INVISIBLE);
                resetButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.app_name_sketch);
            } else
                showExitDialog();
        }
    }

    /**
     * Built once and reused. Sizes are scaled from l.designWidth over 720 and l.designHeight over
     * 1280, with multiplication before integer division: with l.designWidth = 1080,
     * 1080*28/720 = 42 px.
     */
    private void showExitDialog() {
        // The dialog and its listeners are built the first time back reaches this point, and
        // reused afterwards.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.Theme_Transparent);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.delete);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);

            LinearLayout main_linear = exitDialog.findViewById(R.id.main_linear);
            TextView header = exitDialog.findViewById(R.id.header);
            LinearLayout bottom_linear = exitDialog.findViewById(R.id.bottom_linear);
            TextView cancel_btn = exitDialog.findViewById(R.id.cancel_btn);
            // The confirming button comes from the save_btn id in the delete layout; pressing it
            // finishes the activity.
            TextView delete_btn = exitDialog.findViewById(R.id.save_btn);

            // Sizes are in pixels. With l.designWidth = 1080 the buttons get 1080*25/720 = 37 px
            // text, because 27000/720 = 37.5 truncates to 37.
            header.setTextSize(TypedValue.COMPLEX_UNIT_PX, l.designWidth * 28 / 720);
            cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, l.designWidth * 25 / 720);
            delete_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, l.designWidth * 25 / 720);

            header.setTypeface(l.typeface);
            cancel_btn.setTypeface(l.typeface);
            delete_btn.setTypeface(l.typeface);

            header.setLineSpacing(0.0f, 1.2f);

            LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // With l.designHeight = 1920, the bottom margin is 1920*25/1280 = 37 (37.5 truncated)
            // and the top margin is 1920*20/1280 = 30.
            paramsHeader.bottomMargin = l.designHeight * 25 / 1280;
            paramsHeader.topMargin = l.designHeight * 20 / 1280;
            paramsHeader.leftMargin = l.designWidth * 20 / 720;
            paramsHeader.rightMargin = l.designWidth * 20 / 720;
            header.setLayoutParams(paramsHeader);

            LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, l.designHeight * 80 / 1280);

            paramsBottom.bottomMargin = l.designHeight * 7 / 1280;
            bottom_linear.setLayoutParams(paramsBottom);

            // Both buttons share one LayoutParams object, so a later change to it would resize
            // both.
            LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(l.designWidth * 150 / 720, l.designHeight * 80 / 1280);

            paramsBtn.leftMargin = l.designWidth * 7 / 720;
            paramsBtn.rightMargin = l.designWidth * 7 / 720;
            cancel_btn.setLayoutParams(paramsBtn);
            delete_btn.setLayoutParams(paramsBtn);

            FrameLayout.LayoutParams paramsMain = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            paramsMain.leftMargin = l.designWidth * 40 / 720;
            paramsMain.rightMargin = l.designWidth * 40 / 720;
            main_linear.setLayoutParams(paramsMain);

            // Cancel only dismisses. The dialog stays built for the next back press.
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                    }
                }
            });

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity finishes first, and then l.showInterstitial is called with false,
                    // the same call the ad timer makes.
                    finish();
                    l.showInterstitial(getApplicationContext(), false);
                    if (exitDialog != null) {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                    }
                }
            });
        }

        // isShowing prevents a second show call while the dialog is already up.
        if (exitDialog != null) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    /**
     * Built once. Every call then resets the zoom, shows the current resultBitmap, loads a new
     * banner request, hides resultWindow and shows the dialog.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new Dialog(this, R.style.Theme_Transparent);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveDialog.setContentView(R.layout.save_screen);
            saveDialog.setCancelable(true);

            TextView txtTitle = saveDialog.findViewById(R.id.txtTitleFilter);
            txtTitle.setTypeface(l.typeface);

            //Share
            Button btnShare = saveDialog.findViewById(R.id.btnShare);
            btnShare.setTypeface(l.typeface);
            //Whatsapp
            Button btnWhatsApp = saveDialog.findViewById(R.id.btnWhatsDP);
            btnWhatsApp.setTypeface(l.typeface);

            dialogImage = saveDialog.findViewById(R.id.imgResultImage);

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingintent = new Intent();
                    sharingintent.setAction(Intent.ACTION_SEND);
                    sharingintent.setType("image/text");
                    sharingintent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    // The file comes from savedPath, and the read-grant flag lets the chosen app
                    // open the content URI.
                    sharingintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.garnobex.sketchandarteffect.provider", new File(savedPath)));
                    sharingintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingintent, "Share Image by..."));
                }
            });
            // Set the saved image as WhatsApp picture
            btnWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The install check runs first. A failure while building or starting the
                    // intent falls into the catch below and shows the same not-installed toast.
                    if (isWhatsAppInstalled()) {
                        try {
                            String path = savedPath;
                            Intent share = new Intent(Intent.ACTION_ATTACH_DATA);
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // The MIME type comes from the text after the last dot: for a path
                            // ending in .jpeg, ext is jpeg and MimeTypeMap returns image/jpeg. A
                            // path with no dot gives lastIndexOf -1, so ext becomes the whole
                            // path.
                            String ext = path.substring(path.lastIndexOf('.') + 1);
                            String type = mime.getMimeTypeFromExtension(ext);
                            share.setDataAndType(FileProvider.getUriForFile(context, "com.garnobex.sketchandarteffect.provider", new File(path)), type);
                            share.putExtra("mimeType", type);
                            // setPackage limits the intent to that one package.
                            share.setPackage("com.whatsapp");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(share, "Set As"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The dialog image is reused between shows, so its zoom is reset before the new result is
        // set.
        dialogImage.resetZoom();
        dialogImage.setImageBitmap(resultBitmap);

        // A fresh banner request is loaded every time the dialog is shown.
        AdView mAdView = saveDialog.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        mAdView.loadAd(adRequest.build());

        resultWindow.setVisibility(View.INVISIBLE);
        if (saveDialog != null) {
            if (!saveDialog.isShowing()) {
                saveDialog.show();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which turns the
     * default true into false.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    //Handling touch events

    private static class ScaleDragTouchListener implements View.OnTouchListener {
        /**
         * Handles touches on tags: one finger drags vertically and two fingers scale through
         * MultiTouchGestureDetector. All state is kept per listener, so each tag gets its own
         * instance. lastX and lastY hold the touch point at ACTION_DOWN in the view's own
         * coordinates.
         */
        private float lastX;
        private float lastY;
        public boolean scaleEnabled = true;
        public boolean dragEnabled = true;


        /**
         * The id of the finger that drives dragging; -1 means no finger is tracked.
         */
        private int pointerId = -1;

        private MultiTouchGestureDetector gestures = new MultiTouchGestureDetector(new ScaleGestureHandler());

        /**
         * Tags scale between 1x and 10x, so they never shrink below the size they were created at.
         */
        public float maxScale = 10f;
        public float minScale = 1f;

        /**
         * Holds the values for one pinch step. ScaleGestureHandler.onScale fills it in and
         * applyTransform reads it once.
         */
        private static class TransformState {
            public float scaleFactor;
            public float deltaX;
            public float deltaY;
            public float pivotX;
            public float pivotY;
            public float maxScale;
            public float minScale;
        }

        /**
         * Sets the pivot first, so the scale below happens about the pinch center, then applies
         * the move, then the scale clamped to the limits. At 9x with a factor of 1.2, 10.8 is
         * clamped to 10.
         */
        private static void applyTransform(View view, TransformState state) {
            setPivot(view, state.pivotX, state.pivotY);
            translateView(view, state.deltaX, state.deltaY);
            float currentScale = view.getScaleX();
            float scale = Math.max(state.minScale, Math.min(state.maxScale, currentScale * state.scaleFactor));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        private static void translateView(View view, float deltaX, float deltaY) {
            float[] temp = new float[]{deltaX, deltaY};
            // mapVectors applies the view's own matrix without its translation, turning a delta in
            // the view's coordinates into one in its parent's. At 2x scale, a 10 px finger move
            // inside the view becomes 20 px of translation.
            view.getMatrix().mapVectors(temp);
            // Tags stay fixed horizontally and only move vertically
            view.setTranslationX(0f);
            view.setTranslationY(view.getTranslationY() + temp[1]);
        }

        /**
         * Changing the pivot of a scaled view would make it jump, so the translation is offset by
         * how far the view's origin moved. Example: at 2x, moving pivotX from 0 to 100 moves the
         * origin from 0 to -100, so translationX grows by 100 and the view stays in place.
         */
        private static void setPivot(View view, float x, float y) {
            if (view.getPivotX() != x || view.getPivotY() != y) {
                float[] before = new float[]{0, 0};
                view.getMatrix().mapPoints(before);
                view.setPivotX(x);
                view.setPivotY(y);
                float[] after = new float[]{0, 0};
                view.getMatrix().mapPoints(after);
                float dx = after[0] - before[0];
                float dy = after[1] - before[1];
                view.setTranslationX(view.getTranslationX() - dx);
                view.setTranslationY(view.getTranslationY() - dy);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector sees every event first, even when dragging is off, so pinching keeps
            // working.
            gestures.onTouchEvent(view, event);
            if (!dragEnabled)
                return true;
            int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = event.getX();
                    lastY = event.getY();
                    pointerId = event.getPointerId(0);
                    // Tapping a label deselects every other overlay first, so at most one label
                    // has isSelected() set at a time.
                    clearOverlaySelection();
                    // Only labels are selected here. The matching entry in textOptionsList is
                    // marked and given its highlight border, the label is raised above its
                    // siblings and the remove button appears.
                    if (view instanceof TextView) {
                        removeButton.setVisibility(View.VISIBLE);
                        view.bringToFront();
                        for (TextOptions options : textOptionsList) {
                            if (options.getLabel().equals(view)) {
                                options.setSelected(true);
                                if (options.isTag())
                                    view.setBackgroundResource(R.drawable.border_yellow_tag);
                                else
                                    view.setBackgroundResource(R.drawable.border_yellow);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // The index of the lifted finger is taken from the action bits. If it was the
                    // tracked finger, tracking moves to the other of the first two fingers and
                    // restarts from its position so the view does not jump. Example: lifting index
                    // 0 moves tracking to index 1.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int newId = event.getPointerId(pointerIndex);
                    if (newId == pointerId) {
                        int idx = (pointerIndex == 0 ? 1 : 0);
                        lastX = event.getX(idx);
                        lastY = event.getY(idx);
                        pointerId = event.getPointerId(idx);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The tracked finger can be absent from this event, for example after tracking
                    // was reset, so an index of -1 skips the move.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (pointerIndex == -1)
                        break;
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    // While a pinch is in progress the gesture handler moves the view itself, and
                    // skipping the one-finger drag then avoids moving it twice. getX is relative
                    // to the view, which has already been moved, so x - lastX is only the movement
                    // not yet applied.
                    if (!gestures.isInProgress()) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        translateView(view, dx, dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Clearing the id means later moves without a new down event find no pointer
                    // and do nothing.
                    pointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    pointerId = -1;
                    break;
                }
            }
            return true;
        }

        /**
         * Records the focus point and span vector when a pinch starts. onScale then measures the
         * move from that stored focus, which also serves as the pivot.
         */
        private class ScaleGestureHandler extends MultiTouchGestureDetector.SimpleGestureListener {
            private float lastCenterX;
            private float lastCenterY;
            private Vector2D lastVector = new Vector2D();

            @Override
            public boolean onScaleBegin(View view, MultiTouchGestureDetector detector) {
                lastCenterX = detector.getFocusX();
                lastCenterY = detector.getFocusY();
                lastVector.set(detector.getCurrentSpanVector());
                return true;
            }

            @Override
            public boolean onScale(View view, MultiTouchGestureDetector detector) {
                TransformState state = new TransformState();
                // When a capability is turned off, its part of the transform becomes neutral: a
                // factor of 1 or a move of 0.
                state.scaleFactor = scaleEnabled ? detector.getScaleFactor() : 1;
                state.deltaX = dragEnabled ? detector.getFocusX() - lastCenterX : 0;
                state.deltaY = dragEnabled ? detector.getFocusY() - lastCenterY : 0;
                state.pivotX = lastCenterX;
                state.pivotY = lastCenterY;
                state.minScale = minScale;
                state.maxScale = maxScale;
                applyTransform(view, state);
                return false;
            }
        }
    }

    /**
     * Handles touches on text labels. It works like the tag listener, but it also rotates with two
     * fingers, drags freely on both axes and allows scales from 0.5x to 10x.
     */
    private static class RotateScaleTouchListener implements View.OnTouchListener {

        private float lastX;

        private float lastY;


        public boolean rotateEnabled = true;

        public boolean scaleEnabled = true;

        public boolean dragEnabled = true;


        private int pointerId = -1;


        private MultiTouchGestureDetector gestures = new MultiTouchGestureDetector(new RotateGestureHandler());


        public float maxScale = 10f;

        public float minScale = 0.5f;

        /**
         * Brings an angle back into the range -180 to 180 with one step of 360: 190 becomes -170
         * and -200 becomes 160.
         */
        private static float normalizeAngle(float degrees) {
            float angle = degrees;
            if (angle > 180f)
                angle -= 360f;
            else if (angle < -180f)
                angle += 360f;
            return angle;
        }

        private class RotateGestureHandler extends MultiTouchGestureDetector.SimpleGestureListener {
            private float lastCenterX;
            private float lastCenterY;
            private Vector2D lastVector = new Vector2D();

            @Override
            public boolean onScaleBegin(View view, MultiTouchGestureDetector detector) {
                lastCenterX = detector.getFocusX();
                lastCenterY = detector.getFocusY();
                lastVector.set(detector.getCurrentSpanVector());
                return true;
            }

            @Override
            public boolean onScale(View view, MultiTouchGestureDetector detector) {
                TransformState state = new TransformState();
                state.scaleFactor = scaleEnabled ? detector.getScaleFactor() : 1;
                // The rotation is Vector2D.getAngle between the span vector at the start of the
                // pinch and the current one. applyTransform adds it to the view's rotation.
                state.rotation = rotateEnabled ? Vector2D.getAngle(lastVector, detector.getCurrentSpanVector()) : 0;
                state.deltaX = dragEnabled ? detector.getFocusX() - lastCenterX : 0;
                state.deltaY = dragEnabled ? detector.getFocusY() - lastCenterY : 0;
                state.pivotX = lastCenterX;
                state.pivotY = lastCenterY;
                state.minScale = minScale;
                state.maxScale = maxScale;
                applyTransform(view, state);
                return false;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            MultiTouchGestureDetector detector = gestures;
            detector.onTouchEvent(view, event);
            if (!dragEnabled)
                return true;
            int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = event.getX();
                    lastY = event.getY();
                    pointerId = event.getPointerId(0);
                    // Here the remove button is shown and the view is raised for any view, not
                    // only for labels. A matching entry that is a tag would be selected without a
                    // border change.
                    clearOverlaySelection();
                    view.bringToFront();
                    removeButton.setVisibility(View.VISIBLE);
                    if (view instanceof TextView) {
                        for (TextOptions options : textOptionsList)
                            if (options.getLabel().equals(view)) {
                                options.setSelected(true);
                                if (!options.isTag())
                                    view.setBackgroundResource(R.drawable.border_yellow);
                            }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int newId = event.getPointerId(pointerIndex);
                    if (newId == pointerId) {
                        int idx = (pointerIndex == 0 ? 1 : 0);
                        lastX = event.getX(idx);
                        lastY = event.getY(idx);
                        pointerId = event.getPointerId(idx);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (pointerIndex == -1)
                        break;
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    if (!detector.isInProgress()) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        translateView(view, dx, dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    pointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    pointerId = -1;
                    break;
                }
            }
            return true;
        }

        private static class TransformState {
            public float scaleFactor;
            public float deltaX;
            public float deltaY;
            public float pivotX;
            public float pivotY;
            public float maxScale;
            public float minScale;
            public float rotation;
        }

        /**
         * Uses the same order as the tag version, followed by the rotation, which is added to the
         * current value and wrapped by normalizeAngle.
         */
        private static void applyTransform(View view, TransformState state) {

            setPivot(view, state.pivotX, state.pivotY);
            translateView(view, state.deltaX, state.deltaY);
            float currentScale = view.getScaleX();
            float scale = Math.max(state.minScale, Math.min(state.maxScale, currentScale * state.scaleFactor));
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotation(normalizeAngle(view.getRotation() + state.rotation));

        }

        private static void translateView(View view, float deltaX, float deltaY) {
            float[] temp = new float[]{deltaX, deltaY};
            view.getMatrix().mapVectors(temp);
            // Both axes move here, unlike the tag version, which keeps X at 0.
            view.setTranslationX(view.getTranslationX() + temp[0]);
            view.setTranslationY(view.getTranslationY() + temp[1]);
        }

        private static void setPivot(View view, float x, float y) {

            if (view.getPivotX() != x || view.getPivotY() != y) {
                float[] before = new float[]{0, 0};
                view.getMatrix().mapPoints(before);
                view.setPivotX(x);
                view.setPivotY(y);
                float[] after = new float[]{0, 0};
                view.getMatrix().mapPoints(after);
                float dx = after[0] - before[0];
                float dy = after[1] - before[1];
                view.setTranslationX(view.getTranslationX() - dx);
                view.setTranslationY(view.getTranslationY() - dy);

            }
        }
    }

    /**
     * Captures the current edit into resultBitmap and opens the result window. The ad timer is
     * cancelled while the window is open and restarted when back closes it.
     */
    private class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The previous capture is recycled before a new one replaces it. The isRecycled check
            // avoids recycling it twice.
            if (resultBitmap != null && !resultBitmap.isRecycled())
            {
                resultBitmap.recycle();
            }

            resultBitmap = captureEditedImage();
            resultImage.resetZoom();
            resultImage.setImageBitmap(resultBitmap);
            resultWindow.setVisibility(View.VISIBLE);
            cancelAdTimer();
        }
    }

    /**
     * Sets up seven emoji categories, each with its own grid, adapter, tab and selected marker.
     * One grid is visible at a time, switched by its tab or by swiping. All grids share
     * selectedStickers and selectedCount, and the add button turns the selection into stickers.
     */
    private void setupEmoticons() {
        emoticonsPanel = findViewById(R.id.emoticonsControls);
        txtSelectedNum = findViewById(R.id.txtSelectedNum);
        final TextView txtSelectedEmoticonText = findViewById(R.id.txtSelectedEmoti);

        txtSelectedEmoticonText.setTypeface(l.typeface);
        txtSelectedNum.setTypeface(l.typeface);
        stickerViews = new ArrayList<StickerView>();
        selectedCount = 0;

        emoticonsGrid = findViewById(R.id.gridViewEmotics);
        foodGrid = findViewById(R.id.gridViewFood);
        animalsGrid = findViewById(R.id.gridViewAnimals);
        carsGrid = findViewById(R.id.gridViewCars);
        objectsGrid = findViewById(R.id.gridViewObjects);
        placesGrid = findViewById(R.id.gridViewPlaces);
        numbersGrid = findViewById(R.id.gridViewNumbers);

        //Load Stickers
        List<StickerHolder> faceStickers = StickerCatalog.loadFaceStickers(context);
        List<StickerHolder> foodStickers = StickerCatalog.loadFoodStickers(context);
        List<StickerHolder> animalStickers = StickerCatalog.loadAnimalStickers(context);
        List<StickerHolder> vehicleStickers = StickerCatalog.loadVehicleStickers(context);
        List<StickerHolder> generalStickers = StickerCatalog.loadGeneralStickers(context);
        List<StickerHolder> homeStickers = StickerCatalog.loadHomeStickers(context);
        List<StickerHolder> numberStickers = StickerCatalog.loadNumberStickers(context);

        emoticonsAdapter = new EmoticonAdapter(getApplicationContext(), faceStickers);
        emoticonsGrid.setAdapter(emoticonsAdapter);
        foodAdapter = new EmoticonAdapter(getApplicationContext(), foodStickers);
        foodGrid.setAdapter(foodAdapter);
        animalsAdapter = new EmoticonAdapter(getApplicationContext(), animalStickers);
        animalsGrid.setAdapter(animalsAdapter);
        carsAdapter = new EmoticonAdapter(getApplicationContext(), vehicleStickers);
        carsGrid.setAdapter(carsAdapter);
        objectsAdapter = new EmoticonAdapter(getApplicationContext(), generalStickers);
        objectsGrid.setAdapter(objectsAdapter);
        placesAdapter = new EmoticonAdapter(getApplicationContext(), homeStickers);
        placesGrid.setAdapter(placesAdapter);
        numbersAdapter = new EmoticonAdapter(getApplicationContext(), numberStickers);
        numbersGrid.setAdapter(numbersAdapter);

        ImageView facesTab = findViewById(R.id.imEmojiFaces);
        facesSelected = findViewById(R.id.imEmojiFaces2);

        foodTab = findViewById(R.id.imEmojiFood);
        foodSelected = findViewById(R.id.imEmojiFood2);

        animalsTab = findViewById(R.id.imEmojiAnimals);
        animalsSelected = findViewById(R.id.imEmojiAnimals2);

        carsTab = findViewById(R.id.imEmojiCars);
        carsSelected = findViewById(R.id.imEmojiCars2);

        objectsTab = findViewById(R.id.imEmojiObjects);
        objectsSelected = findViewById(R.id.imEmojiObjects2);

        placesTab = findViewById(R.id.imEmojiPlaces);
        placesSelected = findViewById(R.id.imEmojiPlaces2);

        numbersTab = findViewById(R.id.imEmojiNumbers);
        numbersSelected = findViewById(R.id.imEmojiNumbers2);

        // Each tab shows its own grid and marker and hides the other six of each, so exactly one
        // grid is visible after any tab tap.
        facesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.VISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.VISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        foodTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.VISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.VISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        animalsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.VISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.VISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        carsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.VISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.VISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        objectsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.VISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.VISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        placesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.VISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.VISIBLE);
            }
        });

        numbersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                numbersGrid.setVisibility(View.VISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.VISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
            }
        });

        // Created here, after the grids exist, and shared with the comic grid. The footer clears
        // it when either panel is reopened.
        selectedStickers = new ArrayList<StickerHolder>();
        final TextView textView = txtSelectedNum;

        // A tap toggles the holder: a locked holder is unlocked and removed, an unlocked one is
        // added and locked, and the count moves by one to match. Each category grid repeats this
        // same logic with its own adapter.
        emoticonsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                emoticonsAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        foodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                foodAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        animalsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                animalsAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        carsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                carsAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        objectsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                objectsAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        placesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                placesAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        numbersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StickerHolder selectedSticker = (StickerHolder) adapterView.getItemAtPosition(i);
                if (selectedSticker.isLocked()) {
                    selectedCount--;
                    selectedSticker.setLocked(false);
                    selectedStickers.remove(selectedSticker);
                } else {
                    selectedCount++;
                    selectedStickers.add(selectedSticker);
                    selectedSticker.setLocked(true);
                }
                numbersAdapter.notifyDataSetChanged();
                textView.setText("" + selectedCount);
            }
        });

        // Swiping a grid switches to the previous or next category
        emoticonsGrid.setOnTouchListener(new SwipeTouchListener() {

            // The first category has nothing before it, so a backward swipe is consumed with no
            // change, and the numbers grid does the same for forward swipes. Swipes step through
            // faces, food, animals, cars, objects, places and numbers, switching only the current
            // grid and its neighbour.
            @Override
            public boolean onSwipePrevious() {
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                emoticonsGrid.setVisibility(View.INVISIBLE);
                facesSelected.setVisibility(View.INVISIBLE);
                foodGrid.setVisibility(View.VISIBLE);
                foodSelected.setVisibility(View.VISIBLE);
                return true;
            }
        });

        foodGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                emoticonsGrid.setVisibility(View.VISIBLE);
                facesSelected.setVisibility(View.VISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                animalsGrid.setVisibility(View.VISIBLE);
                animalsSelected.setVisibility(View.VISIBLE);
                foodGrid.setVisibility(View.INVISIBLE);
                foodSelected.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        animalsGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                foodGrid.setVisibility(View.VISIBLE);
                foodSelected.setVisibility(View.VISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                carsGrid.setVisibility(View.VISIBLE);
                carsSelected.setVisibility(View.VISIBLE);
                animalsGrid.setVisibility(View.INVISIBLE);
                animalsSelected.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        carsGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                animalsGrid.setVisibility(View.VISIBLE);
                animalsSelected.setVisibility(View.VISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                objectsGrid.setVisibility(View.VISIBLE);
                objectsSelected.setVisibility(View.VISIBLE);
                carsGrid.setVisibility(View.INVISIBLE);
                carsSelected.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        objectsGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                carsGrid.setVisibility(View.VISIBLE);
                carsSelected.setVisibility(View.VISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                placesGrid.setVisibility(View.VISIBLE);
                placesSelected.setVisibility(View.VISIBLE);
                objectsGrid.setVisibility(View.INVISIBLE);
                objectsSelected.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        placesGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                objectsGrid.setVisibility(View.VISIBLE);
                objectsSelected.setVisibility(View.VISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                numbersGrid.setVisibility(View.VISIBLE);
                numbersSelected.setVisibility(View.VISIBLE);
                placesGrid.setVisibility(View.INVISIBLE);
                placesSelected.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        numbersGrid.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public boolean onSwipePrevious() {
                placesGrid.setVisibility(View.VISIBLE);
                placesSelected.setVisibility(View.VISIBLE);
                numbersGrid.setVisibility(View.INVISIBLE);
                numbersSelected.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onSwipeNext() {
                return true;
            }
        });

        Button btnAddEmoticons = findViewById(R.id.btnAddEmoticons);
        // The same view as emoticonsControls, since both come from R.id.emoticonsControls. It is
        // captured as final for the listener.
        final ViewGroup emojiPanel = emoticonsPanel;
        btnAddEmoticons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each holder that is still locked becomes a new active StickerView. The holders
                // stay locked and listed until the footer reopens a sticker panel and clears them.
                for (StickerHolder sticker : selectedStickers) {
                    if (sticker.isLocked()) {
                        StickerView sv = new StickerView(context, sticker.getDrawableRes());
                        overlayArea.addView(sv);
                        sv.setActive(true);
                        stickerViews.add(sv);
                    }
                }
                emojiPanel.setVisibility(View.INVISIBLE);
            }
        });

        btnAddEmoticons.setTypeface(l.typeface);
    }


    /**
     * Tags follow the same dialog flow as text labels. They differ in that they span the full
     * width, are marked isTag, and use ScaleDragTouchListener.
     */
    private void setupTagControls() {
        HorizontialListView listViewTagColors = findViewById(R.id.listViewTagColors);
        listViewTagColors.setAdapter(new ColorAdapter(StickerCatalog.colorPalette(), getApplicationContext()));
        listViewTagColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int color = (Integer) adapterView.getItemAtPosition(i);
                // applyTextColor walks textOptionsList, which holds tags and text labels together,
                // so a color tapped here also recolors a selected text label.
                if (!applyTextColor(color))
                    Toast.makeText(context, R.string.select_create, Toast.LENGTH_SHORT).show();
            }
        });

        ImageButton btnCreateTag = findViewById(R.id.btnShowDialogTags);
        btnCreateTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearOverlaySelection();
                // The same one-time lookup as for text labels, so only one watcher is ever added
                // to tagInput.
                if (tagOptionsPanel == null) {
                    tagOptionsPanel = FilterFrameActivity.this.findViewById(R.id.tagOptions);
                    tagPreview = FilterFrameActivity.this.findViewById(R.id.txtPreviewTag);
                    tagInput = FilterFrameActivity.this.findViewById(R.id.editTextTag);
                    tagInput.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            tagPreview.setText(s);
                            if (s.length() == 0)
                                tagPreview.setText(R.string.preview_txt);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });
                }
                // Clearing the field resets the preview to the placeholder through the watcher, as
                // in the text panel. The chosen font carries over.
                tagInput.setText("");
                tagInput.setHint(R.string.type_here);

                ListView listviewTag = findViewById(R.id.listviewTag);
                FontAdapter fontAdapter = new FontAdapter(getApplicationContext(), StickerCatalog.fontNames());
                listviewTag.setAdapter(fontAdapter);
                listviewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String fontName = (String) adapterView.getItemAtPosition(i);
                        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                        tagPreview.setTypeface(typeFace);
                        hideKeyboard(tagOptionsPanel);
                    }
                });

                Button btnCloseTagDialog = findViewById(R.id.btnCloseTagDialog);
                btnCloseTagDialog.setTypeface(l.typeface);
                btnCloseTagDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tagOptionsPanel.setVisibility(View.INVISIBLE);
                    }
                });
                Button btnAcceptTagDialog = findViewById(R.id.btnAcceptTagDialog);
                btnAcceptTagDialog.setTypeface(l.typeface);
                btnAcceptTagDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String txt = tagInput.getText().toString();
                        // Empty text adds no tag, and the panel still closes.
                        if (!txt.isEmpty()) {
                            TextView txtLabel = new TextView(context);
                            txtLabel.setText(txt);
                            txtLabel.setTextColor(Color.WHITE);
                            // Tags are smaller, at 18sp, with 3 px side padding and 7 px vertical
                            // padding. They span the container's width with centered text.
                            txtLabel.setTextSize(18);
                            txtLabel.setPadding(3, 7, 3, 7);
                            txtLabel.setTypeface(tagPreview.getTypeface());
                            txtLabel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) txtLabel.getLayoutParams());
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            txtLabel.setLayoutParams(params);
                            // Tags can scale and move only vertically; they never rotate.
                            txtLabel.setOnTouchListener(new ScaleDragTouchListener());
                            txtLabel.setBackgroundResource(R.drawable.border_yellow_tag);
                            txtLabel.setGravity(Gravity.CENTER);
                            overlayArea.addView(txtLabel);
                            TextOptions options = new TextOptions();
                            options.setLabel(txtLabel);
                            options.setSelected(true);
                            options.setOutlined(true);
                            // The tag flag is what clearOverlaySelection and the touch
                            // listeners use to give tags the tag border instead of the text
                            // border.
                            options.setTag(true);
                            // Tags join the same list as text labels, so coloring, selection and
                            // removal treat them alike.
                            textOptionsList.add(options);
                        }
                        hideKeyboard(tagOptionsPanel);
                        tagOptionsPanel.setVisibility(View.INVISIBLE);
                    }
                });
                tagOptionsPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both bars start at 30, which toFactor maps to 1.0, and take their margins and padding from
     * l.designWidth. With 1080, the margins are 1080*15/720 = 22 px (22.5 truncated) and the side
     * padding is 45 px.
     */
    private void setupBrightnessContrast() {
        this.contrastBar = this.findViewById(R.id.seekBarContrast);
        this.brightnessBar = this.findViewById(R.id.seekBarBrightness);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = params.rightMargin = (l.designWidth * 15) / 720;
        brightnessBar.setLayoutParams(params);
        contrastBar.setLayoutParams(params);
        brightnessBar.setPadding((l.designWidth * 30) / 720, 0, (l.designWidth * 30) / 720, 0);
        contrastBar.setPadding((l.designWidth * 30) / 720, 0, (l.designWidth * 30) / 720, 0);

        // Set before the listener is attached, so this does not trigger onProgressChanged.
        contrastBar.setProgress(30);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only records the value while dragging. The costly adjustment runs once, when the
                // finger is lifted.
                contrastValue = i - 30;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Either bar applies both values together, so changing one keeps the other's
                // setting.
                applyBrightnessContrast();
            }

        });

        brightnessBar.setProgress(30);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                brightnessValue = i - 30;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBrightnessContrast();
            }
        });
        resetButton = findViewById(R.id.btnResetVals);
        // Reset sets both bars to 30, zeroes both values and reruns the adjustment. That rebuilds
        // the preview from filteredBitmap with both factors at 1.0.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessBar.setProgress(30);
                contrastBar.setProgress(30);
                brightnessValue = contrastValue = 0;
                applyBrightnessContrast();
            }
        });
    }

    /**
     * Called from the filter worker thread, so the bar changes are posted to the UI thread. Each
     * onProgressChanged zeroes its value, and no adjustment runs because only onStopTrackingTouch
     * starts one.
     */
    private void resetSeekBars() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                brightnessBar.setProgress(30);
                contrastBar.setProgress(30);
            }
        });
    }

    /**
     * Refused while another job is running. Each adjustment starts from filteredBitmap, not from
     * the last adjusted image, so releasing the brightness bar at +10 twice applies a gain of 2.0
     * to the same filtered image both times rather than compounding.
     */
    private void applyBrightnessContrast() {
        if (processing)
            return;
        progressBar.setVisibility(View.VISIBLE);
        processing = true;
        new Thread(new Runnable() {
            // The previous adjusted bitmap is recycled once the new one is shown, since the
            // preview may still draw it until then.
            final Bitmap previous = adjustedBitmap;

            @Override
            public void run() {
                float brightness = toFactor(brightnessValue);
                float contrast = toFactor(contrastValue);
                // Before any filter has run, the plain source is used, and it is stored in
                // filteredBitmap so later steps treat it as the current filter result. This write
                // happens on the worker thread.
                if (filteredBitmap == null)
                    filteredBitmap = sourceBitmap;
                int[] operatedPixels = AndroidUtils.bitmapToIntArray(filteredBitmap);
                // The array is expected to hold imageWidth*imageHeight pixels, which holds while
                // filteredBitmap has the source's size.
                adjustedBitmap = applyContrastGain(operatedPixels, contrast, brightness);

                // Display and recycling happen on the UI thread; the worker itself touches no
                // views.
                previewImage.post(new ShowAdjustedResultTask());
            }

            class ShowAdjustedResultTask implements Runnable {
                @Override
                public void run() {
                    // previous was read when this Runnable was created, so it is the image that
                    // was on screen before this adjustment and can be recycled once the new one
                    // replaces it.
                    previewImage.setImageBitmap(adjustedBitmap);
                    if (previous != null)
                        previous.recycle();
                    progressBar.setVisibility(View.INVISIBLE);
                    processing = false;
                }
            }
        }).start();
    }

    /**
     * ContrastFilter works on a packed ARGB int array. Bitmap.createBitmap then needs at least
     * width*height entries, so a size mismatch throws.
     */
    private Bitmap applyContrastGain(int[] pixels, float contrast, float gain) {
        ContrastFilter contrastFilter = new ContrastFilter();
        contrastFilter.setGain(gain);
        contrastFilter.setContrast(contrast);
        return Bitmap.createBitmap(
                contrastFilter.filter(pixels, imageWidth, imageHeight),
                imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888
        );
    }

    /**
     * Positive values step by tenths and negative ones by thirtieths, so the bar raises faster
     * than it lowers: +10 gives 2.0, +5 gives 1.5, 0 gives 1.0, -15 gives 0.5 and -30 gives 0.0.
     */
    private float toFactor(float val) {
        if (val != 0)
            if (val > 0)
                return 1 + val / 10f;
            else
                return 1 + val / 30f;
        return 1.0f;
    }

    /**
     * Deselects existing overlays, turns each holder that is still locked into an active
     * StickerView in overlayArea, and hides the sticker panel. The holders stay listed until the
     * footer reopens a sticker panel.
     */
    class AddComicsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clearOverlaySelection();
            for (StickerHolder sticker : selectedStickers) {
                if (sticker.isLocked()) {
                    StickerView sv = new StickerView(context, sticker.getDrawableRes());
                    overlayArea.addView(sv);
                    sv.setActive(true);
                    stickerViews.add(sv);
                }
            }
            comicControls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tapping a frame selects it and renders a new frame layer into frameImage. Id 100 instead
     * hides frameImage and clears selectedFrame.
     */
    class FrameItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // selectedFrame must be set before renderFrameOverlay runs, because that method reads
            // it.
            selectedFrame = (StickerInfo) adapterView.getItemAtPosition(i);
            StickerInfo item = (StickerInfo) adapterView.getItemAtPosition(i);
            for (StickerInfo option : frameItems)
                option.setSelected(false);
            for (StickerInfo option : frameItems)
                if (option.getId() == item.getId()) {
                    option.setSelected(true);
                    break;
                }
            if (selectedFrame.getId() != 100) {
                frameImage.setVisibility(View.VISIBLE);
                // The layer is rebuilt from the resource on every tap, at the current source size.
                frameImage.setImageBitmap(renderFrameOverlay());
            } else {
                frameImage.setVisibility(View.INVISIBLE);
                selectedFrame = null;
            }
            frameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks only id 200 as selected, matching the plain image shown after a crop.
     */
    class SelectNoFilterTask implements Runnable {
        @Override
        public void run() {
            for (StickerInfo item : filterItems) {
                item.setSelected(false);
                if (item.getId() == 200)
                    item.setSelected(true);
            }
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the frame layer and clears selectedFrame. It is used after a crop so that a frame
     * sized for the old image is not left in view.
     */
    class ClearFrameSelectionTask implements Runnable {
        @Override
        public void run() {
            for (StickerInfo i : frameItems)
                i.setSelected(false);
            frameImage.setVisibility(View.INVISIBLE);
            selectedFrame = null;
            frameAdapter.notifyDataSetChanged();
        }
    }
}
