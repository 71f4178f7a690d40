/*
 * Shows text on a rounded, state-dependent fill with an optional rounded border painted over it.
 * init reads attributes into fields, initView builds the fill as a state-list background, and
 * onDraw strokes the border from strokeWidth, strokeColor and cornerRadius on each draw. Setters
 * change a field and then either repaint or rebuild the background.
 */
package com.landetia.views.roundeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.landetia.dutils.R;

/***
 * 可以做到按压效果//
 * 圆角漂亮//
 */
public class RoundTextView extends AppCompatTextView {
    private Paint mPaint = new Paint();
    private int strokeWidth;
    private int strokeColor;
    private int contentColor;
    private int pressedColor;
    private int enableColor;
    private int cornerRadius;
    private RectF mRectF = new RectF();
    //是否跟着字体颜色改变边线
    private boolean mFollowTextColor;

    public RoundTextView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so no theme default style is looked up.
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        @SuppressLint("CustomViewStyleable") TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        contentColor = a.getColor(R.styleable.RoundTextView_contentBackColor, 0);
        pressedColor = a.getColor(R.styleable.RoundTextView_contentPressedColor, contentColor);
        // This white default fills the fallback state, when the view is neither pressed nor
        // enabled.
        enableColor = a.getColor(R.styleable.RoundTextView_enableBackColor, Color.parseColor("#FFFFFF"));
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_strokeWidth, 0);
        // With no stroke color set, the border matches the fill color.
        strokeColor = a.getColor(R.styleable.RoundTextView_strokeColor, contentColor);
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_cornerRadius, 0);
        mFollowTextColor = a.getBoolean(R.styleable.RoundTextView_followTextColor, false);
        a.recycle();
        initView();
    }

    private void initView() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        // The text color is sampled only here, so a later text color change leaves the border
        // unchanged.
        if (mFollowTextColor && strokeColor != getCurrentTextColor()) {
            strokeColor = getCurrentTextColor();
        }
        setBackground(getPressedSelector(enableColor, contentColor, pressedColor, cornerRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after super, so it lands on top of the text.
        super.onDraw(canvas);
        mPaint.setColor(strokeColor);
        // A width of 0 draws nothing. The rect is inset by half the width because a stroke is
        // centred on its path: width 4 on a 100 by 40 view gives 2,2 to 98,38, keeping the whole
        // border inside the bounds.
        if (strokeWidth > 0) {
            mRectF.left = mRectF.top = strokeWidth * 0.5f;
            mRectF.right = getMeasuredWidth() - strokeWidth * 0.5f;
            mRectF.bottom = getMeasuredHeight() - strokeWidth * 0.5f;
            canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        }
    }

    /**
     * 设置边框的宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        try {
            this.strokeWidth = strokeWidth;
            mPaint.setStrokeWidth(strokeWidth);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置边框颜色
     */
    public void setStrokeColor(@ColorRes int strokeColor) {
        try {
            // Takes a color resource id, not a color value, and resolves it against the current
            // context.
            this.strokeColor = ContextCompat.getColor(getContext(), strokeColor);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置填充颜色
     */
    public void setContentColorResource(@ColorRes int contentColor) {
        try {
            int color = ContextCompat.getColor(getContext(), contentColor);
            // A pressed colour left to default follows the fill; a configured one stays.
            if (pressedColor == this.contentColor) pressedColor = color;
            this.contentColor = color;
            // The whole selector is rebuilt because its shapes hold the old color.
            setBackground(getPressedSelector(enableColor, this.contentColor, pressedColor, cornerRadius));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order decides which shape shows: pressed first, then any enabled state with the normal fill,
     * and the empty set, reached only when neither pressed nor enabled, with enableColor.
     */
    private Drawable getPressedSelector(int enableColor, int normal, int pressed, int radius) {
        GradientDrawable enableDrawable = createShape(enableColor, radius);
        GradientDrawable pressedDrawable = createShape(pressed, radius);
        GradientDrawable normalDrawable = createShape(normal, radius);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateDrawable.addState(new int[]{}, enableDrawable);
        return stateDrawable;
    }

    private GradientDrawable createShape(int colorValue, int radius) {
        GradientDrawable shape = new GradientDrawable();
        // onDraw uses this same radius for the border, so fill and border corners line up.
        shape.setCornerRadius(radius);
        shape.setColor(colorValue);
        return shape;
    }
}
