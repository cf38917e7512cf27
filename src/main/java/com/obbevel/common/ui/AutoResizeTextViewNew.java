/*
 * Shrinks a TextView's text to the largest whole pixel size that fits inside the view's padded
 * bounds, searching between a minimum and a maximum size. Each fit runs a binary search over
 * sizes. Each probe sets a private copy of the paint to that size and measures the current text
 * against the available rectangle, either as one line or as a StaticLayout wrapped to the width
 * limit. Found sizes are cached by text length, and the cache is cleared and the fit rerun when
 * the text, bounds, line limits or size limits change. reAdjust, setText, setTypeface and
 * adjustTextSize guard against running before initialize has built the paint, cache and rectangle.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.obbevel.common.R;

public class AutoResizeTextViewNew extends TextView {

	/**
	 * binarySearch returns a probed size at once if a tester reports exactly 0; mSizeTester below
	 * reports only -1 or 1.
	 */
	private interface SizeTester {
		/**
		 * 
		 * @param suggestedSize
		 *            Size of text to be tested
		 * @param availableSpace
		 *            available space in which text must fit
		 * @return an integer < 0 if after applying {@code suggestedSize} to
		 *         text, it takes less space than {@code availableSpace}, > 0
		 *         otherwise
		 */
		int testSize(int suggestedSize, RectF availableSpace);
	}

	public static final String TAG = AutoResizeTextView.class.getSimpleName();
	/**
	 * The probe checks the line count only when mMaxLines differs from this value.
	 */
	private static final int NO_LINE_LIMIT = -1;

	/**
	 * binary search, return max size fit inside
	 * 
	 * @param start
	 * @param end
	 * @param sizeTester
	 * @param availableSpace
	 * @return max size that fit availableSpace
	 */
	private static int binarySearch(int start, int end, SizeTester sizeTester,
			RectF availableSpace) {
		// The search probes sizes from start to end. For example, start 5 and end 20 first probes
		// (5 + 20) / 2 = 12. When not even start fits, start is returned.
		int lastBest = start;
		int low = start;
		int high = end;
		int middle = 0;
		while (low <= high) {
			// The unsigned shift halves the sum as an unsigned value, so a sum past
			// Integer.MAX_VALUE still gives a non-negative middle.
			middle = (low + high) >>> 1;
			int tmp = sizeTester.testSize(middle, availableSpace);
			// A fit raises the lower bound past middle, and a miss lowers the upper bound and
			// records it as the candidate. Tracing start 5 and end 20 where sizes up to 15 fit: 12
			// fits, 16 misses (high 15), 14 fits, 15 fits, and the loop ends with lastBest 15.
			if (tmp < 0) {
				lastBest = low;
				low = middle + 1;
			} else if (tmp > 0) {
				high = middle - 1;
				lastBest = high;
			} else {
				return middle;
			}
		}
		return Math.max(lastBest, start);
	}

	// private numbers
	private TextPaint mPaint;
	/**
	 * Upper bound of the search in pixels, taken from the initial text size and replaced by the
	 * setTextSize overrides.
	 */
	private float mMaxTextSize;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;
	private float mMinTextSize = 5;
	/**
	 * Padded inner width that the multi-line probe wraps to; adjustTextSize and
	 * calculateMaxTextSize set it again before each search.
	 */
	private int mWidthLimit;
	/**
	 * Line limit kept here instead of being read from TextView and returned by getMaxLines: 1
	 * means single line, NO_LINE_LIMIT means none.
	 */
	private int mMaxLines;

	/**
	 * It stays false until initialize sets it, and until then adjustTextSize does nothing.
	 */
	private boolean mInitiallized;
	// -- cache object
	private SparseIntArray mTextCachedSizes;
	// -- enable binary search optim
	private boolean mEnableSizeCache = true;
	/**
	 * Reused by every probe to hold the measured text box.
	 */
	private RectF mTextRect = new RectF();
	/**
	 * Target box from the origin to the padded width and height.
	 */
	private RectF mAvailableSpaceRect;

	private final SizeTester mSizeTester = new SizeTester() {
		@SuppressWarnings("deprecation")
		@Override
		public int testSize(final int suggestedSize,
				final RectF availableSpace) {
			// Only the private paint copy changes, so the drawn text keeps its size until
			// adjustTextSize applies the result.
			mPaint.setTextSize(suggestedSize);
			final String text = getText().toString();
			// This uses this class's getMaxLines, so the choice follows mMaxLines.
			final boolean singleLine = getMaxLines() == 1;
			if (singleLine) {
				// For a single line, the height is one line's font spacing and the width is the
				// unwrapped text width, so long text fits only by shrinking.
				mTextRect.bottom = mPaint.getFontSpacing();
				mTextRect.right = mPaint.measureText(text);
			} else {
				try {
					// Wraps at mWidthLimit with the view's spacing multiplier and extra, including
					// font padding.
					final StaticLayout layout = new StaticLayout(text,
							mPaint, mWidthLimit,
							Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
							mSpacingAdd, true);
					// return early if we have more lines
					if (getMaxLines() != NO_LINE_LIMIT
							&& layout.getLineCount() > getMaxLines()) {
						return 1;
					}
					mTextRect.bottom = layout.getHeight();
					int width = -1;
					// The layout itself is mWidthLimit wide, so the width taken is that of the
					// widest actual line, which can be narrower.
					for (int i = 0; i < layout.getLineCount(); i++) {
						if (width < layout.getLineWidth(i)) {
							width = (int) layout.getLineWidth(i);
						}
					}
					mTextRect.right = width;
				} catch (Exception e) {
					// Any failure to build or measure the layout counts as too big, which pushes
					// the search toward smaller sizes.
					return 1;
				}
			}
			// The available rectangle starts at the origin, so the measured box is moved there
			// before the test. An empty available box, such as one with width or height 0,
			// contains nothing, so every size then misses.
			mTextRect.offsetTo(0, 0);
			if (availableSpace.contains(mTextRect)) {
				// may be too small, don't worry we will find the best match
				return -1;
			}
			// else, too big
			return 1;
		}
	};

	/**
	 * Defaults to a single line, and with no XML attributes the shadow stays on.
	 */
	public AutoResizeTextViewNew(final Context context) {
		this(context, true);
	}

	public AutoResizeTextViewNew(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public AutoResizeTextViewNew(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * initialize runs first, so its NO_LINE_LIMIT default is then replaced by 1 and the fit runs
	 * with the built state.
	 */
	public AutoResizeTextViewNew(final Context context, boolean singleLine) {
		super(context);
		initialize(context, null);
		if (singleLine) {
			setSingleLine();
		}
	}

	/**
	 * Skips attribute reading and takes the shadow choice directly.
	 */
	public AutoResizeTextViewNew(final Context context, boolean singleLine, boolean showShadow) {
		super(context);
		initialize(showShadow);
		if (singleLine) {
			setSingleLine();
		}
	}

	/**
	 * Sizes are cached by text length only: "abc" and "xyz" both use key 3 and share one size
	 * until the cache is cleared. SparseIntArray.get returns 0 for a missing key, so a stored 0 is
	 * searched again.
	 */
	private int efficientTextSizeSearch(final int start, final int end,
			final SizeTester sizeTester, final RectF availableSpace) {
		if (!mEnableSizeCache) {
			return binarySearch(start, end, sizeTester, availableSpace);
		}
		String text = getText().toString();
		int key = text == null ? 0 : text.length();
		int size = mTextCachedSizes.get(key);
		if (size != 0) {
			return size;
		}
		size = binarySearch(start, end, sizeTester, availableSpace);
		mTextCachedSizes.put(key, size);
		return size;
	}

	private void initialize(Context context, AttributeSet attrs) {
		boolean showShadow = true;
		// Without XML attributes, the showShadow flag keeps its default of true.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TextViewShadow, 0, 0);

			showShadow = a.getBoolean(R.styleable.TextViewShadow_showShadow,
					true);
			a.recycle();
		}

		initialize(showShadow);
	}

	private void initialize(boolean showShadow) {
		// A copy, so probing sizes never resizes the text being drawn; it also takes the typeface
		// the view has at this point.
		mPaint = new TextPaint(getPaint());
		// The spacing may come from the layout's attributes, which the TextView constructor reads
		// without calling setLineSpacing.
		mSpacingMult = getLineSpacingMultiplier();
		mSpacingAdd = getLineSpacingExtra();
		// max size defaults to the intially specified text size
		mMaxTextSize = getTextSize();
		mAvailableSpaceRect = new RectF();

		mTextCachedSizes = new SparseIntArray();
		if (mMaxLines == 0) {
			// no value was assigned during construction
			mMaxLines = NO_LINE_LIMIT;
		}
		mInitiallized = true;

		if (showShadow) {
			// Black shadow with a radius of 3 px, offset 1 px left and 2 px down.
			setShadowLayer(3.0f, -1, 2, Color.BLACK);
		}
	}

	private void reAdjust() {
		// Sizes cached under the old line limit or minimum size no longer hold.
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		adjustTextSize(getText() == null ? "" : getText().toString());
	}

	/**
	 * @param text
	 *            Text to fit to screen
	 */
	public void adjustTextSize(final String text) {
		// The rectangle and cache that the search needs are null until initialize runs.
		if (!mInitiallized) {
			return;
		}
		int startSize = (int) mMinTextSize;
		// Measured sizes are used, so before the first measure both limits are 0 or less and the
		// search returns the minimum size.
		int heightLimit = getMeasuredHeight() - getPaddingBottom()
				- getPaddingTop();
		mWidthLimit = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		mAvailableSpaceRect.right = mWidthLimit;
		mAvailableSpaceRect.bottom = heightLimit;
		// Applied through the superclass in pixels so that the overrides below, which would
		// replace mMaxTextSize, are bypassed.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				efficientTextSizeSearch(startSize, (int) mMaxTextSize,
						mSizeTester, mAvailableSpaceRect));
	}

	public int calculateMaxTextSize(int width, int height, String text) {
		int startSize = (int) mMinTextSize;
		// Same search for given dimensions instead of measured ones; it overwrites mWidthLimit and
		// the rectangle that adjustTextSize also uses.
		int heightLimit = height - getPaddingBottom() - getPaddingTop();
		mWidthLimit = width - getPaddingLeft() - getPaddingRight();
		mAvailableSpaceRect.right = mWidthLimit;
		mAvailableSpaceRect.bottom = heightLimit;
		// The cache stays off for this and every later search until enableSizeCache(true) is
		// called.
		mEnableSizeCache = false;
		// Converts pixels to density-independent units with the system density: 42 px at density
		// 2.0 gives 21, truncated to an int.
		return (int) (efficientTextSizeSearch(startSize, (int) mMaxTextSize,
				mSizeTester, mAvailableSpaceRect) / Resources.getSystem()
				.getDisplayMetrics().density);
	}

	public void enableSizeCache(final boolean enable) {
		mEnableSizeCache = enable;
		// The cache is cleared in both cases and the fit rerun, so the setting takes effect at
		// once.
		mTextCachedSizes.clear();
		adjustTextSize(getText() == null ? "" : getText().toString());
	}

	/**
	 * Returns the tracked limit instead of TextView's, so -1 when there is no limit.
	 */
	@Override
	public int getMaxLines() {
		return mMaxLines;
	}

	public SparseIntArray getmTextCachedSizes() {
		return mTextCachedSizes;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cached sizes belong to the old bounds.
		mTextCachedSizes.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit runs again only when a dimension actually changed.
		if (w != oldw || h != oldh) {
			reAdjust();
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		// Every edit clears the cache and fits again through reAdjust.
		super.onTextChanged(text, start, before, after);
		reAdjust();
	}

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////// override methods ////////////////////////////
	// /////////////////////////////////////////////////////////////////////
	@Override
	public void setLineSpacing(float add, float mult) {
		// Keeps the probe's StaticLayout in step with the view; no refit happens here, so the new
		// spacing applies from the next adjustment.
		super.setLineSpacing(add, mult);
		mSpacingMult = mult;
		mSpacingAdd = add;
	}

	@Override
	public void setLines(final int lines) {
		super.setLines(lines);
		// Only the maximum is tracked here, even though TextView's setLines fixes both the minimum
		// and maximum line count.
		mMaxLines = lines;
		reAdjust();
	}

	@Override
	public void setMaxLines(final int maxlines) {
		super.setMaxLines(maxlines);
		mMaxLines = maxlines;
		reAdjust();
	}

	public void setMinTextSize(final float minTextSize) {
		// Used as the int lower bound of the search, so 5.7 starts at 5.
		mMinTextSize = minTextSize;
		reAdjust();
	}

	@Override
	public void setSingleLine() {
		super.setSingleLine();
		mMaxLines = 1;
		reAdjust();
	}

	@Override
	public void setSingleLine(final boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) {
			mMaxLines = 1;
		} else {
			// Turning single line off removes any line limit, including one set earlier by
			// setMaxLines.
			mMaxLines = NO_LINE_LIMIT;
		}
		reAdjust();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// This can run from the TextView constructor before the cache exists, hence the null
		// check; adjustTextSize then returns early on the initialized flag.
		if (mTextCachedSizes != null) {
			mTextCachedSizes.clear();
		}
		adjustTextSize(getText() == null ? "" : getText().toString());
	}

	@Override
	public void setTextSize(float size) {
		// The value becomes the pixel maximum with no unit conversion and without calling super;
		// the applied size comes from the fit.
		mMaxTextSize = size;
		mTextCachedSizes.clear();
		adjustTextSize(getText() == null ? "" : getText().toString());
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		// mPaint is null until initialize, so a typeface set earlier reaches only the view's
		// paint, which initialize then copies.
		if (tf != null && mPaint != null) {
			mPaint.setTypeface(tf);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();

		Resources r;

		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}

		// Converts to pixels with the context's metrics, or the system's when there is no context;
		// for example, 20 sp at a scaled density of 2.0 gives 40 px.
		mMaxTextSize = TypedValue
				.applyDimension(unit, size, r.getDisplayMetrics());

		mTextCachedSizes.clear();
		adjustTextSize(getText() == null ? "" : getText().toString());
	}
}
