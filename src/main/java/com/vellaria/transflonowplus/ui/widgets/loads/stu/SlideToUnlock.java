/*
 * A slide-to-act control: a RelativeLayout that inflates a layout holding a SeekBar, a label and a
 * background, and fires OnUnlockListener.onUnlock when the thumb is released near the end of the
 * track. init reads the styled attributes, installs the thumb, and routes the SeekBar's touch and
 * change events to protected hooks. Subclasses override those hooks to change the layout, thumb,
 * start position, hit test and completion threshold. A touch must start on the thumb to move it,
 * the label fades as the thumb advances, and a release short of the threshold animates the thumb
 * back to the start.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

/**
 * Custom View for slide to unlock
 */
public class SlideToUnlock extends RelativeLayout {
    /**
     * Called by notifyListener each time the thumb is released past the threshold; when null, a
     * completed slide only leaves the thumb where it was released.
     */
    protected OnUnlockListener mListener;
    // We store the alpha properties for old api's
    private float mPreviousAlpha = 1;
    /**
     * Null when the view was built in edit mode, because init returns before inflating;
     * setProgress, getMax and setLabelAlpha check for that.
     */
    private SeekBar mSeekBarView;
    private TextView mLabelView;
    /**
     * Intrinsic pixel width of the current thumb drawable, used by the touch-down hit test; set in
     * init and again by setSliderLabel.
     */
    private int mThumbWidth;

    public SlideToUnlock(Context context) {
        super(context);
        init(context, null);
    }

    public SlideToUnlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideToUnlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        mListener = listener;
    }

    /**
     * Puts the thumb back at the start position after a completed slide; the inverse subclass
     * overrides this to use the end.
     */
    public void reset() {
        setProgress(0);
    }

    protected void setProgress(int progress) {
        if (mSeekBarView != null) {
            mSeekBarView.setProgress(progress);
        }
    }

    /**
     * Falls back to 100 when init ran in edit mode and no SeekBar exists.
     */
    protected int getMax() {
        return mSeekBarView != null ? mSeekBarView.getMax() : 100;
    }

    /**
     * Sets default progress for seekBar
     *
     * @param from the seek bar
     * @return a default progress (0 means start position, MAX value means end position, default is 0)
     */
    protected int getInitialProgress(SeekBar from) {
        // by default slider on start position
        return 0;
    }

    /**
     * The layout inflated by init must contain views with the ids slider_label, slider_bg and
     * slider_seekbar, which init looks up and casts.
     */
    protected int getLayoutResource() {
        return R.layout.widget_slide_to_unlock;
    }

    /**
     * Called from every constructor, so subclass overrides of getLayoutResource, getThumbDrawable
     * and getInitialProgress run before the subclass constructor body and must not depend on
     * subclass fields.
     */
    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            // if imlpementing this widget in the Android Studio, we kill the init in order to avoid
            // the Exceptions
            return;
        }
        // Attaches the inflated views as children of this layout, so the findViewById calls below
        // can reach them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutResource(), this, true);

        // Indices read from this styleable below: 0 is the label text, 1 the label color, 2 the
        // thumb, 3 the track.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.slide_to_unlock);
        assert (attributes != null);

        // label text color attribute
        int textColor = attributes.getColor(1,
                getResources().getColor(android.R.color.white));

        // A missing label attribute gives null, and the slide_label_default string is used
        // instead; the label only goes into the thumb, never into mLabelView.
        String sliderLabel = attributes.getString(0);
        mLabelView = (TextView) findViewById(R.id.slider_label);
        mLabelView.setTextColor(textColor);


        Drawable thumb = getThumbDrawable(attributes, sliderLabel != null ? sliderLabel
                : getResources().getString(R.string.slide_label_default));
        // A null thumb aborts construction, since the hit test and the SeekBar both need it.
        if (thumb == null) {
            throw new IllegalArgumentException("R.styleable.SlideToUnlockView_thumb can't be null");
        }

        // Measured before setThumb; with a thumb 120 px wide, a touch-down at x 200 counts as off
        // the thumb.
        mThumbWidth = thumb.getIntrinsicWidth();

        // track drawable attribute
        Drawable track = attributes.getDrawable(3);
        View sliderBackground = findViewById(R.id.slider_bg);
        // With no track attribute, the background that the layout gives slider_bg is kept.
        if (track != null) {
            sliderBackground.setBackgroundDrawable(track);
        }

        mSeekBarView = (SeekBar) findViewById(R.id.slider_seekbar);
        // This runs before the change listener is attached, so the initial position does not reach
        // onSeekBarProgressChanged.
        mSeekBarView.setProgress(getInitialProgress(mSeekBarView));

        // save XML set offset
        int offset = mSeekBarView.getThumbOffset();

        // setThumb recomputes the thumb offset from the new drawable, which is why the XML offset
        // is read first and put back after.
        mSeekBarView.setThumb(thumb);

        // load XML set offset
        mSeekBarView.setThumbOffset(offset);

        // Decides each gesture by where it starts: returning true consumes the event so the
        // SeekBar never sees it, and returning false lets the SeekBar handle it.
        mSeekBarView.setOnTouchListener(new OnTouchListener() {

            // Holds the result of the last ACTION_DOWN; true means the gesture began off the
            // thumb, so its moves and release are consumed too.
            private boolean notAllowedAction;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        result = onMotionEventActionDown(event);
                        notAllowedAction = result;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        result = onMotionEventActionMove(notAllowedAction);
                        break;

                    case MotionEvent.ACTION_UP:
                        result = onMotionEventActionUp(notAllowedAction);
                        break;
                    // Other actions, such as ACTION_CANCEL, pass through to the SeekBar.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        // Forwards the SeekBar callbacks to overridable hooks; progress set in code or by the
        // return animation also arrives here, with fromUser false.
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SlideToUnlock.this.onSeekBarStartTrackingTouch(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SlideToUnlock.this.onSeekBarProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SlideToUnlock.this.onSeekBarStopTrackingTouch(seekBar);
            }
        });

        // None of the slider's views, nor this layout, can take focus, in touch mode or otherwise.
        mSeekBarView.setFocusable(false);
        mSeekBarView.setFocusableInTouchMode(false);

        sliderBackground.setFocusable(false);
        sliderBackground.setFocusableInTouchMode(false);

        mLabelView.setFocusable(false);
        mLabelView.setFocusableInTouchMode(false);

        setFocusable(false);
        setFocusableInTouchMode(false);

        // All attribute reads are finished by this point; the TypedArray must not be used after it
        // is recycled.
        attributes.recycle();
    }

    /**
     * The default thumb comes from attribute index 2 and ignores sliderLabel; the subclasses do
     * the reverse, building the thumb from the label and ignoring the TypedArray.
     */
    protected Drawable getThumbDrawable(TypedArray from, String sliderLabel) {
        // thumb drawable attribute
        return from.getDrawable(2);
    }

    protected int getThumbWidth() {
        return mThumbWidth;
    }

    /**
     * Uses View.setAlpha on Honeycomb and later. Older versions imitate it with a zero-length
     * AlphaAnimation that stays applied after it ends, starting from mPreviousAlpha so each step
     * continues from the last value shown.
     */
    protected void setLabelAlpha(float alpha) {
        if (mLabelView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mLabelView.setAlpha(alpha);
            } else {
                AlphaAnimation anim = new AlphaAnimation(mPreviousAlpha, alpha);
                anim.setDuration(0);
                anim.setFillAfter(true);
                mLabelView.startAnimation(anim);

                mPreviousAlpha = alpha;
            }
        }
    }

    /**
     * Touch x is relative to the SeekBar, and the thumb is taken to sit at the start: with a thumb
     * 120 px wide, x 200 returns true and the gesture is blocked.
     */
    protected boolean onMotionEventActionDown(MotionEvent event) {
        // here we return true if thumb click is not pressed
        return event.getX() > getThumbWidth();
    }

    /**
     * Keeps the ACTION_DOWN decision for the rest of the gesture; subclasses can override this to
     * decide per event.
     */
    protected boolean onMotionEventActionMove(boolean previousResult) {
        return previousResult;
    }

    protected boolean onMotionEventActionUp(boolean previousResult) {
        return previousResult;
    }

    /**
     * Hook with no default behavior.
     */
    protected void onSeekBarStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Progress 0 gives alpha 1, 25 gives 0.5 and 50 gives 0, so on a 0–100 track the label has
     * faded out by the halfway point.
     */
    protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // changes alpha according to progress only for left slide
        setLabelAlpha(1 - progress * 0.02f);
    }

    protected void onSeekBarStopTrackingTouch(SeekBar seekBar) {
        // Progress is an int, so 85 or less springs back and 86 or more completes; the bound is a
        // fixed number, not derived from getMax.
        if (seekBar.getProgress() < 85.75) {
            // move back
            ObjectAnimator anim = ObjectAnimator.ofInt(
                    seekBar,
                    "progress",
                    0);

            // Animates the progress property back to 0 over the platform's short animation time;
            // each step goes through onProgressChanged, so the label fades back in.
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
            anim.start();
        } else {
            // On completion the thumb stays where it was released; callers use reset to bring it
            // back.
            notifyListener();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display and truncates the result: 10
     * dp at density 1.5 gives 15 px, and 3 dp gives 4, because 4.5 is truncated.
     */
    public int fromDpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void notifyListener() {
        if (mListener != null) {
            mListener.onUnlock();
        }
    }

    /**
     * Sets the text of the track label, not the thumb; the thumb's text changes through
     * setSliderLabel.
     */
    public void setDescriptionLabel(CharSequence descriptionLabel) {
        mLabelView.setText(descriptionLabel);
    }

    public void setDescriptionLabel(int descriptionLabel) {
        mLabelView.setText(descriptionLabel);
    }

    /**
     * Rebuilds the thumb for a new label and passes no TypedArray to getThumbDrawable. It then
     * updates the hit-test width, returns to the initial progress (which, unlike in init, reaches
     * onSeekBarProgressChanged) and installs the thumb. It also pads the SeekBar by half the thumb
     * width on each side, for example 60 px for a 120 px thumb, and does not restore the thumb
     * offset.
     */
    public void setSliderLabel(String mSliderLabel) {
        Drawable thumb = getThumbDrawable(null, mSliderLabel);
        if (thumb == null) {
            throw new IllegalArgumentException("R.styleable.SlideToUnlockView_thumb can't be null");
        }
        mThumbWidth = thumb.getIntrinsicWidth();
        mSeekBarView.setProgress(getInitialProgress(mSeekBarView));
        mSeekBarView.setThumb(thumb);
        mSeekBarView.setPadding(mThumbWidth / 2, 0, mThumbWidth / 2, 0);
        invalidate();
    }

    /**
     * Implemented by callers to act when a slide completes.
     */
    public interface OnUnlockListener {
        void onUnlock();
    }
}
