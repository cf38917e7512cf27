package com.obbevel.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.obbevel.common.R;

/**
 * A row of clickable star ImageViews; the rating is the 1-based index of the last filled star,
 * passed on to an optional click listener.
 */
public class CustomRatingBar extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_MAX_RATING = 5;
    private static final int DEFAULT_START_RATING = 4;
    private static final int DEFAULT_UNFILLED_DRAWABLE_ID = R.drawable.rate_star_white;
    private static final int DEFAULT_FILLED_DRAWABLE_ID = R.drawable.rate_start_gold;

    private int mMaxRating;
    private int mRating = 0;

    private Drawable mFilledDrawable;
    private Drawable mUnfilledDrawable;

    OnClickListener clickListener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomRatingBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Specify the styleable resource we want to use.
        final TypedArray customRatingBarStyleable = context.getTheme()
                .obtainStyledAttributes(attributeSet, R.styleable.CustomRatingBar, 0, 0);

        // startRating is not clamped to maxRating; a larger value simply fills every star.
        try {
            // Get max rating from XML file. If no value present, set default value
            mMaxRating = customRatingBarStyleable.getInt(R.styleable.CustomRatingBar_maxRating,
                    DEFAULT_MAX_RATING);
            // Get rating from XML file. If no value present, set default value
            mRating = customRatingBarStyleable.getInt(R.styleable.CustomRatingBar_startRating,
                    DEFAULT_START_RATING);

            // Checking if customer has entered a custom filledDrawable
            mFilledDrawable = customRatingBarStyleable
                    .getDrawable(R.styleable.CustomRatingBar_filledDrawable);
            // checking if we have the filledDrawable or not, if not then setting the default image
            if (mFilledDrawable == null) {
                mFilledDrawable = ResourcesCompat.getDrawable(getResources(),
                        DEFAULT_FILLED_DRAWABLE_ID, null);
            }

            // Checking if customer has entered custom unfilledDrawable
            mUnfilledDrawable = customRatingBarStyleable
                    .getDrawable(R.styleable.CustomRatingBar_unfilledDrawable);
            // checking if we have the unfilledDrawable or not, if not then setting the default image
            if (mUnfilledDrawable == null) {
                mUnfilledDrawable = ResourcesCompat.getDrawable(getResources(),
                        DEFAULT_UNFILLED_DRAWABLE_ID, null);
            }

        } finally {

            // The TypedArray must be recycled after reading; doing it in finally releases it even
            // if a read throws.
            customRatingBarStyleable.recycle();
        }
        // Making the onSaveInstanceState work for the imageviews inside linear layout
        setSaveEnabled(true);
    }

    /**
     * To Draw the rating having max number of stars and currentRating is marked by filledDrawable
     */
    private void createRatingViews() {
        // Making the rating drawables for the linear layout having imageviews inside it
        for (int rateNumber = 0; rateNumber < mMaxRating; rateNumber++) {
            // Creating the object of ImageView
            ImageView rateImageView = new ImageView(getContext());

            // Setting up the size of the parent, linear layout in our case
            rateImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // there is no data in the imageview , so it is used just to show the corresponding number to click.
            // tag will be used to identify which number is clicked and assign the currentRating correctly.
            rateImageView.setTag(rateNumber + 1);

            // If (rateNumber+1 <= mRating) i.e Number we are filling <= Current Selected Rating,
            // Setting up the filledDrawable
            // Else set the unfilledDrawable
            rateImageView.setImageDrawable(rateNumber + 1 <= mRating ? mFilledDrawable : mUnfilledDrawable);

            // Set Click listener on each imageview
            rateImageView.setOnClickListener(this);
            // Stars are added in order, so child i holds the star tagged i + 1. With max 5 and
            // rating 3, stars 1-3 are filled and 4-5 unfilled.
            addView(rateImageView);
        }
    }

    /**
     * Redraw the rating needs to be bit dynamic.
     * 1. First check if there are no children yet.
     * If so, imageviews are yet to be drawn, call createRatingViews() and imageviews will be created and drawn
     * 2. Otherwise just call updateRatingViews, and Imageviews will be accessed using getChildAt index method and they
     * will be updated, no imageview will be recreated
     */
    private void drawRatingViews() {
        // Once stars exist they are never rebuilt, so a later change to mMaxRating is not
        // reflected in the child count.
        if (getChildCount() == 0) {
            createRatingViews();
        } else updateRatingViews();
    }

    /**
     * This will not create more imageviews, instead it will fetch the imageviews using getChildAt index method
     * and update them, so no extra objects are created
     */
    private void updateRatingViews() {
        for (int rateNumber = 0; rateNumber < mMaxRating; rateNumber++) {

            // Assumes the first mMaxRating children are the stars from createRatingViews; any
            // other child here breaks the cast.
            ImageView rateImageView = (ImageView) getChildAt(rateNumber);

            // If (rateNumber+1 <= mRating) i.e Number we are filling <=Current Selected Rating,
            // Setting up the filledDrawable
            // Else set the unfilledDrawable
            rateImageView.setImageDrawable(rateNumber + 1 <= mRating ? mFilledDrawable : mUnfilledDrawable);
        }
    }

    public int getRating() {
        return mRating;
    }

    /**
     * onClick callback of each imageview. Find the currect selected rating using getTag() and draw ratings again.
     */
    @Override
    public void onClick(View v) {
        // Star tags start at 1, so a tap always sets 1..mMaxRating; a rating of 0 can only come
        // from XML or restored state.
        mRating = (Integer) v.getTag();

        drawRatingViews();

        /* Accessibility Event */
        sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // The listener receives the tapped star view, not the bar.
        if(clickListener!=null) clickListener.onClick(v);
    }

    /** called after the creation of xml layout file, in which this class is included.
     */
    @Override
    protected void onFinishInflate() {
        // Stars are first built here or on restore, so a bar created in code stays empty until one
        // of them runs.
        super.onFinishInflate();

        drawRatingViews();
    }

    /**
     * To restore the state of the cutomRatingView
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; the parent gets back its
        // own wrapped state.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mRating = ss.rating;
        drawRatingViews();
    }

    /**
     * To save the state of the cutomRatingView
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.rating = mRating;
        return ss;
    }

    private static class SavedState extends BaseSavedState {
        int rating;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.rating = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the parent's state, matching the read order in the Parcel constructor.
            out.writeInt(this.rating);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /*
    It will ensure that when accessibility is enabled on the device, the events sent are sensible and handled appropriately
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Only dispatch events from individual children if we are in an accessible state.
        if (!AccessibilityUtils.isAccessibilityEnabled(this.getContext())) {
            // When accessibility is off nothing is sent, not even the parent's event.
            return;
        }

        super.sendAccessibilityEvent(eventType);

        // The accessibility manager is used to dispatch events.
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // The AccessibilityEvent enables accessibility services to identify the event's source.
        AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(eventType);
        // Besides the parent's event, a second one of the same type goes straight to the manager.
        accessibilityEvent.setEnabled(true);

        // Send the event.
        accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
    }

    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
        // The same listener is also set on the bar itself, so it can fire for taps on the bar as
        // well as on stars.
        super.setOnClickListener(l);
    }

    public void updateSizeOfView(int width, int height) {
        for (int rateNumber = 0; rateNumber < mMaxRating; rateNumber++) {
            // Call only after the stars are built; the cast and getLayoutParams assume mMaxRating
            // ImageView children.
            ImageView rateImageView = (ImageView) getChildAt(rateNumber);
            rateImageView.getLayoutParams().width = width ;
            rateImageView.getLayoutParams().height = height;
        }
    }
}
