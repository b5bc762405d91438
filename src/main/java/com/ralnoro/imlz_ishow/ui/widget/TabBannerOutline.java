/*
 * Draws a tab-bar outline: a filled strip along the bottom with a thin border line on top, which
 * bulges upward around a circle centred in the view. Heights and colours come from the
 * TabBannerOutline styleable attributes, with white fill and gray line as defaults. The
 * constructor prepares four fill paints, two per colour, and onDraw paints them in a fixed order
 * to form the bulge.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralnoro.imlz_ishow.R;

/**
 * 自定义回廊背景
 */
public class TabBannerOutline extends View {
    private float  bannerHeight;//回廊高度
    private float  bannerLineHeight=0;//回廊边线高度
    private int bannerColor;//回廊颜色
    private int bannerLineColor=0;//回廊边线颜色
    private Context mcontext;
    private Paint paintsw, paintsg,paintcw, paintcg;

    public TabBannerOutline(Context context) {
        // Without attributes the defaults below apply, and the paints are made as well.
        this(context, null);
    }

    public TabBannerOutline(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;

        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.TabBannerOutline);
        // Defaults are in pixels.
        bannerHeight  =  typedArray.getDimensionPixelSize(R.styleable.TabBannerOutline_heightBanner, 56);
        bannerLineHeight  =  typedArray.getDimensionPixelSize(R.styleable.TabBannerOutline_heightLine, 2);
        bannerColor =  typedArray.getColor(R.styleable.TabBannerOutline_tintBanner, ContextCompat.getColor(context, R.color.white));
        bannerLineColor =  typedArray.getColor(R.styleable.TabBannerOutline_tintLine, ContextCompat.getColor(context,R.color.gray_b2b2b2));
        typedArray.recycle();//回收资源 释放内存

        paintsg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintsg.setColor(bannerLineColor);
        paintsg.setStyle(Paint.Style.FILL);
        paintsg.setAntiAlias(true); // Paint.ANTI_ALIAS_FLAG
        paintsw = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintsw.setColor(bannerColor);
        paintsw.setStyle(Paint.Style.FILL);
        paintsw.setAntiAlias(true); // Paint.ANTI_ALIAS_FLAG
        paintcg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintcg.setColor(bannerLineColor);
        paintcg.setStyle(Paint.Style.FILL);
        paintcg.setAntiAlias(true); // Paint.ANTI_ALIAS_FLAG
        paintcw = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintcw.setColor(bannerColor);
        paintcw.setStyle(Paint.Style.FILL);
        paintcw.setAntiAlias(true); // Paint.ANTI_ALIAS_FLAG

     }

    /**
     * Left empty because this view has no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
 
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int   width = getWidth();
        int   height = getHeight();

        float startX = 0;
        // For example, a height of 80 and a strip of 56 give startY = 24. A strip taller than the
        // view starts at 0 instead.
        float startY =  height - bannerHeight;
        if(startY<0){
            startY=0;
        }
        // Order matters: gray strip, gray circle, then a smaller white circle, then a white strip
        // one line height lower. The gray therefore shows only as the strip's top line outside the
        // circle and as the circle's rim above the strip.
        canvas.drawRect(startX, startY, width, height, paintsg);
        // A radius of height/2 about the vertical centre makes the circle touch the view's top and
        // bottom. For example, height 80 gives radius 40, and with a 2 px line the inner white
        // circle has radius 38.
        canvas.drawCircle(width/2.0F, height/2.0F, height/2.0F, paintcg);
        canvas.drawCircle(width/2.0F, height/2.0F, height/2.0F-bannerLineHeight, paintcw);
        canvas.drawRect(startX, startY+bannerLineHeight, width, height, paintsw);
     }

}
