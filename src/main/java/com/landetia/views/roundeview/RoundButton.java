/*
 * Builds a button whose rounded background, border and text switch between a normal and a pressed
 * look. The constructors read XML attributes into fields once; initTextColor turns the text colors
 * into a state list, and initDrawable builds a state-list background from getSolidRectDrawable
 * shapes. Each public setter changes fields and reruns only the matching builder.
 */
package com.landetia.views.roundeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.landetia.dutils.R;

/***
 * 背景漂亮圆角和文字选择边框颜色的按钮
 */
public class RoundButton extends AppCompatButton {
    //正常状态
    public static int[] mNormalState = new int[]{};
    //按下状态
    public static int[] mPressState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
    //可用状态
    public static int[] mEnableState = new int[]{android.R.attr.state_enabled};
    //选择状态
    public static int[] mSelectedState = new int[]{android.R.attr.state_selected};
    //弧度（统一）
    private int mRadius;
    //按钮正常背景
    private int mBgNormalBackground;
    //按下背景
    private int mBgPressedBackground;
    //文字正常
    private int mTextNormalColor;
    //文字按下
    private int mTextPressedColor;
    //上左
    private float topLeftRadius;
    //上右
    private float topRightRadius;
    //下右
    private float bottomRightRadius;
    //下左
    private float bottomLeftRadius;
    //边框-宽
    private float strokeWidth;
    //正常边框颜色
    private int normalStrokeColor;
    //按压边框颜色
    private int pressedStrokeColor;

    public RoundButton(Context context) {
        super(context);
        initUI(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context, attrs);
    }

    private void initUI(Context context, AttributeSet attrs) {
        //文字居中
        setGravity(Gravity.CENTER);
        @SuppressLint("CustomViewStyleable") TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        //用之前的一些属性（圆角率）
        mRadius = (int) typedArray.getDimension(R.styleable.RoundButton_btn_oval, 0);
        //背景色
        mBgNormalBackground = typedArray.getColor(R.styleable.RoundButton_btn_normalBackground, 0xFFCCCCCC);
        // An unset pressed value falls back to the normal value read just before it, so that read
        // must come first; text and stroke colors below chain the same way, so setting only normal
        // colors gives no visible press change.
        mBgPressedBackground = typedArray.getColor(R.styleable.RoundButton_btn_pressedBackground, mBgNormalBackground);
        //四个角的圆角
        topLeftRadius = typedArray.getDimension(R.styleable.RoundButton_btn_topLeftRadius, 0);
        topRightRadius = typedArray.getDimension(R.styleable.RoundButton_btn_topRightRadius, 0);
        bottomRightRadius = typedArray.getDimension(R.styleable.RoundButton_btn_bottomRightRadius, 0);
        bottomLeftRadius = typedArray.getDimension(R.styleable.RoundButton_btn_bottomLeftRadius, 0);
        //字体正常------------------------------------
        mTextNormalColor = typedArray.getColor(R.styleable.RoundButton_btn_tx_normalColor, 0xFF000000);
        mTextPressedColor = typedArray.getColor(R.styleable.RoundButton_btn_tx_pressedColor, mTextNormalColor);
        //边线-----------------------------------
        normalStrokeColor = typedArray.getColor(R.styleable.RoundButton_btn_stroke_normal_color, 0);
        pressedStrokeColor = typedArray.getColor(R.styleable.RoundButton_btn_stroke_pressed_color, normalStrokeColor);
        // The width defaults to 1 pixel but the default stroke color is 0, fully transparent, so
        // no border shows unless a stroke color is set.
        strokeWidth = typedArray.getDimension(R.styleable.RoundButton_btn_stroke_width, 1);
        //初始化文字颜色和背景
        initTextColor();
        initDrawable();
        typedArray.recycle();
    }

    /**
     * ColorStateList picks the first entry whose states all match: pressed while enabled, then
     * selected, use the pressed color; other enabled states and the empty catch-all use the normal
     * color.
     */
    private void initTextColor() {
        int[][] textColor = new int[][]{
                mPressState, mSelectedState, mEnableState, mNormalState
        };
        // This is the ColorStateList overload, not the overridden setTextColor(int), so it does
        // not loop back here.
        setTextColor(new ColorStateList(textColor, new int[]{mTextPressedColor, mTextPressedColor, mTextNormalColor, mTextNormalColor}));
    }

    private void initDrawable() {
        // Clears any state list animator so that only the drawable reacts to presses.
        setStateListAnimator(null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(mPressState, getSolidRectDrawable(mBgPressedBackground));
        // Unlike the text colors, selected has no entry here, so a selected button keeps the
        // normal background; the empty set catches disabled states.
        stateListDrawable.addState(mEnableState, getSolidRectDrawable(mBgNormalBackground));
        GradientDrawable normalDrawable = getSolidRectDrawable(mBgNormalBackground);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        setBackgroundDrawable(stateListDrawable);
    }

    /***
     * 生成纯色圆角带边框的背景
     */
    public GradientDrawable getSolidRectDrawable(int color) {
        // Each call makes a new drawable, so the pressed and normal entries never share one shape.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        float[] roundAry;
        // A non-zero uniform radius overrides all four corners; the array holds an x and a y
        // radius per corner, top-left, top-right, bottom-right, bottom-left. For example, radius 0
        // with topLeftRadius 12 and the rest 0 rounds only the top-left corner, 12 by 12.
        if (mRadius == 0) {
            roundAry = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        } else {
            roundAry = new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius};
        }
        gradientDrawable.setCornerRadii(roundAry);

        // The stroke color follows the shape's own state with the same first-match order as the
        // text, so the pressed shape gets pressedStrokeColor.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                mPressState,//按下
                mSelectedState,//选择
                mEnableState,//可用
                mNormalState,//默认
        }, new int[]{pressedStrokeColor, pressedStrokeColor, normalStrokeColor, normalStrokeColor});
        // Width is truncated to whole pixels: 1.5 becomes 1, and anything under 1 becomes 0, which
        // draws no border.
        gradientDrawable.setStroke((int) strokeWidth, colorStateList);
        return gradientDrawable;
    }

    //设置背景相关的
    // 统一弧度
    public void setRadius(int mRadius) {
        // Passing 0 returns to the per-corner radii read from XML.
        this.mRadius = mRadius;
        initDrawable();
    }

    public void setBackground(int color) {
        this.mBgNormalBackground = color;
        this.mBgPressedBackground = color;
        initDrawable();
    }

    public void setBackground(int normal, int pressed) {
        this.mBgNormalBackground = normal;
        this.mBgPressedBackground = pressed;
        initDrawable();
    }

    public void setBackgroundNormal(int normal) {
        this.mBgNormalBackground = normal;
        initDrawable();
    }

    public void setBackgroundPressed(int pressed) {
        this.mBgPressedBackground = pressed;
        initDrawable();
    }

    //修改字体颜色
    @Override
    public void setTextColor(int color) {
        // Both stored colors are updated because initTextColor rebuilds from the fields; setting
        // only the view's color would be undone by the next rebuild.
        this.mTextNormalColor = color;
        this.mTextPressedColor = color;
        initTextColor();
    }

    public void setTextColor(int normal, int pressed) {
        this.mTextNormalColor = normal;
        this.mTextPressedColor = pressed;
        initTextColor();
    }

    /**
     * A pressed color that earlier defaulted from the old normal color keeps that old value.
     */
    public void setTextColorNormal(int normal) {
        this.mTextNormalColor = normal;
        initTextColor();
    }

    public void setTextColorPressed(int pressed) {
        this.mTextPressedColor = pressed;
        initTextColor();
    }
}
