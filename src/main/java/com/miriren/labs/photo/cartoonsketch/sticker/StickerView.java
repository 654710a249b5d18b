package com.miriren.labs.photo.cartoonsketch.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnobex.sketchandarteffect.R;

/**
 * Layout for a sticker. It contains the sticker image and the controls to
 * move, scale, rotate and delete it.
 */

public class StickerView extends RelativeLayout {

    /**
     * Set through setActive and cleared when the delete button removes the sticker from its
     * parent.
     */
    private boolean active;

    // Whether dragging, scaling, rotating and deleting are disabled
    boolean frozen = false;

    float scale = 1;

    RelativeLayout parentLayout;

    // Store the button, the view and the info border
    ImageButton deleteButton, rotateButton, scaleButton;
    ImageView clipartView, borderImage;

    // The layout parameters of the view
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Same object as this; the inner listeners use it to reach the outer view.
     */
    RelativeLayout root;

    // Touch state for dragging, scaling and rotating
    int originalWidth;
    int originalHeight;
    int startLeftMargin;
    int startTopMargin;
    /**
     * All three listeners share these offsets, and each gives them a different meaning. Drag
     * stores the raw touch minus the margins. Scale stores the raw down point. Rotate stores the
     * down point relative to the center, with y pointing up.
     */
    int dragOffsetX;
    int dragOffsetY;
    int centerX;
    int centerY;
    /**
     * Rotation of the view when a rotate gesture began; each move adds its change to this, not to
     * the current rotation.
     */
    float startRotation;

    Context context;
    private int drawableImg;
    private float degrees;
    public LayoutInflater inflater;

    /**
     * @param context The Context the View is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public StickerView(Context context, int drawableImg) {
        super(context);

        // Store context
        this.context = context;

        // Store this view in root
        root = this;


        // Initialize variables
        dragOffsetX = 0;
        dragOffsetY = 0;
        centerX = 0;
        centerY = 0;


        // The rotate listener keeps this in step with the view's rotation in degrees.
        setDegrees(0);
        this.drawableImg = drawableImg;

        // Define inflater
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the sticker layout
        inflater.inflate(R.layout.clipart, this, true);

        // Assign the interface objects
        deleteButton = findViewById(R.id.del);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.sacle);
        borderImage = findViewById(R.id.image);

        // Set layout attributes
        layoutParams = new RelativeLayout.LayoutParams(250, 250);
        // The sticker starts at 250 by 250 pixels. Drag and scale edit this same params object and
        // reapply it, so the margins are the sticker's position inside the parent.
        root.setLayoutParams(layoutParams);

        // Assign the sticker image
        clipartView = findViewById(R.id.clipart);
        clipartView.setImageResource(drawableImg);
        // The tag starts at 0 and is replaced by whatever color setColor receives.
        clipartView.setTag(0);

        // Assign the listeners
        this.setOnTouchListener(new DragListener());
        scaleButton.setOnTouchListener(new ScaleListener());
        rotateButton.setOnTouchListener(new RotateListener());
        deleteButton.setOnClickListener(new DeleteListener());

    }

    /**
     * Hide all the control layouts/views
     */
    public void hideControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        borderImage.setVisibility(View.INVISIBLE);
    }

    public ImageView getImageView() {
        return clipartView;
    }

    /**
     * Returns the current alpha of the sticker image,
     * 0 being completely transparent
     * 1 being completely opaque
     *
     * @return the opacity of the sticker
     */
    public float getOpacity() {
        return clipartView.getAlpha();
    }


    /**
     * Change the color of the current sticker to the @param color
     *
     * @param color color to be set
     */
    public void setColor(int color) {
        clipartView.getDrawable().setColorFilter(null);
        // Each output channel is the pixel's averaged brightness plus the chosen color's channel,
        // clamped to 255, and alpha is kept. For a gray pixel of 100 on each channel the average
        // is 99. A red of 200 then gives 299, clamped to 255, and a green of 0 gives 99.
        clipartView.getDrawable().setColorFilter(
                new ColorMatrixColorFilter(new float[]{0.33f, 0.33f, 0.33f, 0,
                        Color.red(color), 0.33f, 0.33f, 0.33f, 0,
                        Color.green(color), 0.33f, 0.33f, 0.33f, 0,
                        Color.blue(color), 0, 0, 0, 1, 0

                }));
        clipartView.setTag(color);
        // Fires the long-click listener, as each scale move does too.
        root.performLongClick();
    }


    /**
     * Freeze the sticker (disabling drag, scale, rotate and delete)
     *
     * @param freeze whether the sticker is frozen
     */
    public void setFreeze(boolean freeze) {
        this.frozen = freeze;
    }

    /**
     * Show all the control layouts/views
     */
    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        borderImage.setVisibility(View.VISIBLE);
    }

    /**
     * @param active determines whether the View is active or not
     */
    public void setActive(boolean active) {
        this.active = active;
    }


    public int getDrawableImg() {
        return drawableImg;
    }

    public void setDrawableImg(int drawableImg) {
        this.drawableImg = drawableImg;
    }


    public float getDegrees() {
        return degrees;
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    /**
     * Class DragListener manages the move action of the sticker from
     * the user input.
     */
    class DragListener implements View.OnTouchListener {
        // Gesture detector fed with the down events
        final GestureDetector gestureDetector = new GestureDetector(context,
                new DoubleTapDisabler());

        /**
         * Controls are shown on every touch, even while frozen. Returning true, also for the down
         * event, keeps the following move events coming to this listener.
         */
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            showControls();
            // Ignore input while frozen
            if (!frozen) {
                // Check if the user is clicking
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        // Only down events reach the detector.
                        gestureDetector.onTouchEvent(ev);
                        // Bring this view to the top
                        root.bringToFront();
                        root.performClick();

                        // Offset the position so that the Sticker drags
                        // from the point which it is pressed, not the corner.
                        dragOffsetX = (int) (ev.getRawX() - layoutParams.leftMargin);
                        // Raw coordinates are screen based and margins are parent based; the
                        // offset absorbs the difference. Touching at raw x 500 with leftMargin 300
                        // gives an offset of 200, so moving to 520 puts leftMargin at 320.
                        dragOffsetY = (int) (ev.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Retrieve the new touch position
                        int x = (int) ev.getRawX();
                        // A new left margin is accepted only if it stays above minus two thirds of
                        // the width and below the parent width minus one third. This keeps at
                        // least a third of the sticker inside. A 250-wide sticker can go as far
                        // left as -165.
                        int y = (int) ev.getRawY();

                        // Grab the parent (View)
                        parentLayout = (RelativeLayout) getParent();

                        // Check if the view is outside boundaries
                        if (!(x - dragOffsetX > -(root.getWidth() * 2 / 3))
                                || !(x - dragOffsetX < parentLayout.getWidth()
                                - root.getWidth() / 3)) {
                            // Do nothing
                        } else {
                            // Change the left margin to the raw X coordinate
                            layoutParams.leftMargin = x - dragOffsetX;
                        }
                        // The vertical rule is the same. An axis that would leave its range keeps
                        // its old margin instead of being clamped, while the other axis still
                        // moves.
                        if (!(y - dragOffsetY > -((root.getHeight() * 2 / 3)))
                                || !(y - dragOffsetY < parentLayout.getHeight()
                                - root.getHeight() / 3)) {
                            // Do nothing
                        } else {
                            // Change the top margin to the raw Y coordinate
                            layoutParams.topMargin = y - dragOffsetY;
                        }

                        // Large negative margins keep the view from shrinking near the parent's edges
                        layoutParams.rightMargin = -9999999;
                        layoutParams.bottomMargin = -9999999;

                        // Place (move) the view
                        root.setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }

            }
            // Always consume the event
            return true;
        }

        /**
         * Gesture listener that does not consume double taps.
         */
        class DoubleTapDisabler extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

        }
    }

    /**
     * Class ScaleListener manages the scale action of the sticker from
     * the user input.
     */
    class ScaleListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Frozen stickers ignore the gesture but still consume it.
            if (!frozen) {
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                // Rereads the params from the view so this listener works on what is currently
                // applied.
                layoutParams = (RelativeLayout.LayoutParams) root
                        .getLayoutParams();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        // The scale down point is kept in the shared drag offsets.
                        dragOffsetX = x_cord;
                        dragOffsetY = y_cord;
                        originalWidth = root.getWidth();
                        originalHeight = root.getHeight();
                        int[] location = new int[2];
                        root.getLocationOnScreen(location);
                        // Store the starting locations
                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;

                        break;

                    // The finger's movement since the down point is projected onto the sticker's
                    // own axes by subtracting its rotation. Unrotated, a move 30 right and 40 down
                    // gives angle 53.13, hypotenuse 50, changeX 30 and changeY 40.
                    case MotionEvent.ACTION_MOVE:

                        // The angle to be measured
                        float angle;

                        // Angle is calculated by atan2(y,x)
                        angle = (float) Math.toDegrees(Math.atan2(y_cord
                                - dragOffsetY, x_cord - dragOffsetX));

                        // The angle has rolled to negative (90 degrees -> -90
                        // degrees)
                        if (angle < 0) {

                            // Add the ceiling which makes the angle not reset
                            // to 0, but continue from 360 degrees
                            angle = 360 + angle;
                        }

                        // List of different x and y values required

                        int differentialX = x_cord - dragOffsetX;

                        int differentialY = y_cord - dragOffsetY;

                        // The hypotenuse is the distance moved since the
                        // touch went down
                        double hypotenuse = Math.sqrt((differentialX)
                                * (differentialX) + (differentialY)
                                * (differentialY));

                        // Get the total change by: cos x
                        int changeX = (int) (hypotenuse * Math.cos(Math
                                .toRadians(angle - root.getRotation())));

                        // Get the total change by: sin x
                        int changeY = (int) (hypotenuse
                                * Math.sin(Math.toRadians(angle
                                - root.getRotation())));

                        // Set new values
                        int newValueW = changeX * 2 + originalWidth;
                        // The size grows by twice the change while the margin moves back by the
                        // change, so the center stays put. Width 250 with changeX 30 becomes 310,
                        // with leftMargin at the start minus 30.
                        int newValueH = changeY * 2 + originalHeight;

                        // Only resize while the new size stays above 150

                        if (newValueW > 150) {
                            // Set the width
                            layoutParams.width = newValueW;
                            // Set margin
                            layoutParams.leftMargin = startLeftMargin
                                    - changeX;
                        }
                        // Width and height are checked separately; an axis whose new size is 150
                        // or less keeps its previous size and margin.
                        if (newValueH > 150) {
                            // Set the height
                            layoutParams.height = newValueH;
                            // Set margin
                            layoutParams.topMargin = startTopMargin
                                    - changeY;
                        }
                        // Set new layout values
                        root.setLayoutParams(layoutParams);
                        // Fires the long-click listener on every scale move.
                        root.performLongClick();
                        break;
                    default:
                        break;
                }
            }
            // handled
            return true;
        }
    }

    /**
     * Class RotateListener manages the rotate action of the sticker from
     * the user input.
     */
    class RotateListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!frozen) {

                // Grab the parameters
                layoutParams = (RelativeLayout.LayoutParams) root
                        .getLayoutParams();

                // Touch points are made relative to the parent so they share a frame with the
                // margins.
                parentLayout = (RelativeLayout) getParent();
                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);

                //get the x and y position after the button is touched
                int newX = (int) event.getRawX() - location[0];
                int newY = (int) event.getRawY() - location[1];
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        startRotation = root.getRotation();
                        // The center is in parent coordinates: the margins plus half the current
                        // size.
                        centerX = layoutParams.leftMargin + getWidth() / 2;
                        centerY = layoutParams.topMargin + getHeight() / 2;
                        dragOffsetX = (newX - centerX);
                        // Y is flipped so atan2 measures angles counterclockwise, as on a math
                        // plot.
                        dragOffsetY = (centerY - newY);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        double angle1 = Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX));

                        double angle2 = Math.toDegrees(Math.atan2(centerY - newY, newX
                                - centerX));

                        // Start angle minus current angle, truncated to whole degrees. Moving from
                        // right of the center (0) to straight below it (-90) gives 90, which
                        // setRotation applies clockwise.
                        int changeangle = (int) (angle1 - angle2);

                        if (changeangle < 0) {
                            // Wraps the change into 0 to 359.
                            changeangle = 360 + changeangle;
                        }
                        //set new angle of rotation
                        setDegrees((startRotation + changeangle) % 360);

                        //Rotate View
                        root.setRotation((changeangle + startRotation) % 360);
                        break;
                    default:
                        break;
                }
                // Handled
            }
            return true;
        }
    }

    /**
     * Class DeleteListener manages the delete action of the sticker from
     * the user input.
     */
    class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!frozen) {
                // Get the parent view
                parentLayout = (RelativeLayout) getParent();
                // The parent's click listener runs before removal, while the sticker is still its
                // child.
                parentLayout.performClick();

                active = false;
                // Remove view from the other view
                parentLayout.removeView(root);
            }
        }

    }
}
