/*
 * Draws one line of text followed by a row of bitmaps decoded from drawable resource ids, with
 * style attributes read from Custom_textImage. updateContent is the common path for text and image
 * changes. It stores the first image's height, which onMeasure compares with the text line height
 * to choose the view height. On each draw, drawContent decides whether the text must be shortened
 * with an ellipsis so the images fit. drawItems then paints the text and then the images from the
 * left, and onDraw puts the full text back afterwards.
 */
package com.app.lorrera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义混合text与image的控件
 */
public class CustomTextImageMix extends View {

    private Paint textPaint;
    private String text;
    private int textColor;
    private int imageSpacing;//图标之间的间距
    private int textImageSpacing;//文本与图标间的间距
    private int imageHeight = 0;
    private int viewWidth = 0;
    /**
     * Set by drawContent before truncateText, which first subtracts a textSize margin from it.
     */
    private float remainingWidth = 0;//剩余可用宽度
    private int maxTextLength = 0;//当文字长度（最后拼接省略号）超过该字数时，采用固定多字数来截取
    private final String ellipsis = "...";//last ellipsis str
    private int textSize;
    private List<Integer> imageIds = new ArrayList<>();
    private int alignment = 0;//text与image的对齐方式
    private Paint.FontMetricsInt fontMetrics;//提供字体绘制时尺寸度量等规格一些信息
    private String fontStyle;//文本字体样式

    public CustomTextImageMix(Context context) {
        this(context, null);
    }

    public CustomTextImageMix(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceAsColor")
    public CustomTextImageMix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index, so the indices must follow the declaration order of
        // Custom_textImage. Defaults are black 14sp text, no spacing, maxTextLength 3 and
        // alignment 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_textImage, defStyleAttr, 0);
        text = typedArray.getString(2);
        // Dimensions are read in pixels; the fallback converts 14sp to pixels using the current
        // display metrics.
        textSize = (int) typedArray.getDimension(6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textColor = typedArray.getColor(3, Color.BLACK);
        imageSpacing = (int) typedArray.getDimension(0, 0);
        textImageSpacing = (int) typedArray.getDimension(5, 0);
        maxTextLength = typedArray.getInteger(1, 3);
        fontStyle = typedArray.getString(7);
        alignment = typedArray.getInteger(4, 0);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // Only the exact value "bold" turns on fake bold; any other value, or none, leaves the
        // normal weight.
        if(!TextUtils.isEmpty(fontStyle) && fontStyle.equals("bold")){
            textPaint.setFakeBoldText(true);
        }
        // Taken once, after the paint's size is set. textSize does not change later in this class,
        // so the metrics stay valid for measuring and drawing.
        fontMetrics = textPaint.getFontMetricsInt();

        typedArray.recycle();
    }

    /**
     * 设置文本内容
     */
    public void setText(String text) {
        updateContent(null, text);
    }

    /**
     * 设置图片列表
     */
    public void setImageIndexList(List<Integer> imageIndexList) {
        updateContent(imageIndexList,"");
    }

    /**
     * 更新图标或文本内容，传入null或空，将不更新相应的内容
     */
    public void updateContent(List<Integer> imageIds,String text){
        // A null list keeps the images, so setText leaves them; any other list replaces them.
        // Empty text keeps the previous text.
        if(imageIds != null){
            this.imageIds.clear();
            this.imageIds.addAll(imageIds);
            // Only the first image's height sets imageHeight; no images set it to 0.
            imageHeight = imageIds.size() > 0 ? getImageHeight(this.imageIds.get(0)) : 0;
        }
        if(!TextUtils.isEmpty(text)){
            // Example: " a b " becomes "ab".
            this.text = text.trim().replace(" ","");//rm all blank spaces
        }
        // invalidate schedules a redraw only; a changed imageHeight affects the view height on the
        // next layout pass.
        invalidate();//custom view invalidate来更新ui
    }

    /**
     * 获取文本内容
     */
    public String getText(){
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * 设置文本颜色
     */
    public void setTextColor(int color) {
        // Changes the paint directly; the textColor field keeps the attribute value.
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is exact: the larger of the text line height and the first image height. Example:
        // top -20 and bottom 5 give 25, so a 32 px image makes the view 32 tall.
        int textHeight = fontMetrics.bottom - fontMetrics.top;
        if(imageHeight > textHeight){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(imageHeight,MeasureSpec.EXACTLY);
        }else{
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(textHeight,MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(TextUtils.isEmpty(text) && imageIds.size() == 0){
            return;
        }

        // Refreshed on each draw, so truncation and image clipping use the current width.
        viewWidth = getWidth();
        // The text is cut for this draw only; the full text stays for getText and later draws.
        String fullText = text;
        drawContent(canvas);
        text = fullText;
    }

    private void drawContent(Canvas canvas) {

        if((!TextUtils.isEmpty(text) && imageIds.size() == 0))//only text
        {
            // With text only, the whole width is available, less the textSize margin that
            // truncateText subtracts.
            this.remainingWidth = viewWidth;
            truncateText();
            drawItems(canvas);//绘制item并输出
        }else if(TextUtils.isEmpty(text) && imageIds.size() > 0)//only images
        {
            // Images alone are drawn without any change; drawItems skips an image whose left edge
            // is past the right edge.
            drawItems(canvas);//绘制item并输出
        }else{//same with images,and with text
            float allImageWidth = getAllImageWidth();
            // Example: text 120 px wide at textSize 14 gives 134; with 60 px of images, everything
            // fits in a 200 px view and nothing is cut.
            float allTextWidth = textPaint.measureText(text) + textSize;//留textSize的边距
            if(allTextWidth + allImageWidth <= viewWidth ){//如果全部空间完全够，则直接绘制输出
                drawItems(canvas);//绘制item并输出
            }else{
                float minTextWidth = getMinTextWidth();//获取采用固定字数剪裁时的最小字符串宽度
                this.remainingWidth = viewWidth - allImageWidth;
                // When the room left after the images cannot hold even the fixed-length cut, the
                // text is cut to maxTextLength characters whatever the width. With maxTextLength
                // 3, "abcdef" becomes "abc..." and "abc" stays as it is.
                if((remainingWidth <=0 || remainingWidth < minTextWidth)){
                    text = text.length() > maxTextLength ? text.substring(0,maxTextLength) + ellipsis : text;
                    drawItems(canvas);//绘制item并输出
                }else{
                    truncateText();//文本剪裁，保证能完全绘制所有图标
                    drawItems(canvas);//绘制item并输出
                }
            }
        }

    }

    /**
     * 绘制item并输出
     */
    private void drawItems(Canvas canvas) {
        if(canvas == null){
            return;
        }
        float itemRight = 0;
        Rect rect = new Rect();
        // rect stays empty when there is no text, so the images then start at x 0.
        boolean isText = !TextUtils.isEmpty(text);
        if(isText){//首先文本的绘制
            textPaint.getTextBounds(text,0,text.length(),rect);
            // Compares the image height with textSize, not with the full line height. Centred
            // baseline example: imageHeight 40, ascent -16, descent 4 gives (40 - 20) / 2 + 16 =
            // 26.
            if(imageHeight > textSize){//图片高于文字时，文字在垂直方向上居中
                float baseYPos = (imageHeight - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent();
                canvas.drawText(text,rect.left,baseYPos,textPaint);
            }else{
                // A baseline at -top places the top of the font line at y 0.
                canvas.drawText(text,rect.left,-fontMetrics.top,textPaint);
            }
        }

        // The text's advance is taken as |left| + |right| of its bounds.
        itemRight = itemRight + Math.abs(rect.left) + Math.abs(rect.right);
        float beforeWidth = 0;
        for (int i = 0; i < imageIds.size(); i++) {
            // Each image is decoded again on every draw.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(i));

            // Example: text ending at 100, textImageSpacing 8, imageSpacing 4 and 20 px images put
            // the left edges at 108, 132 and 156.
            if(i == 0){//第一张图片
                beforeWidth = bitmap.getWidth();
                itemRight += (isText ? textImageSpacing : 0);
            }else{
                itemRight += imageSpacing + beforeWidth;
                beforeWidth = bitmap.getWidth();
            }
            // Only the left edge is checked, so the last image drawn can extend past viewWidth.
            if(itemRight <= viewWidth){//控制只绘制控件宽度以内的图像
                // Images taller than textSize sit at the top; otherwise they are centred on the
                // font line using integer halves. Example: top -20, bottom 5, bitmap height 16
                // gives |12 - 8| = 4.
                float topMargin = imageHeight > textSize ? 0 : Math.abs((-fontMetrics.top + fontMetrics.bottom)/2 - bitmap.getHeight()/2);
                canvas.drawBitmap(bitmap, itemRight, topMargin , textPaint);
            }
        }
    }

    /**
     * 文本内容剪裁处理
     */
    private void truncateText() {
        // Relies on remainingWidth set by drawContent; with empty text or no positive room, the
        // text is left unchanged.
        if(!TextUtils.isEmpty(text) && remainingWidth > 0) {
            float allTextWidth = textPaint.measureText(text);
            float spaceWidth = textSize;
            remainingWidth -= spaceWidth;//留出textSize的边距
            if(allTextWidth > remainingWidth) {
                //参数：text-要剪切的字符串，measureForwards-是否从头开始测量字符串直到达到上限，maxWidth-限制的宽度（即我们要剪切的宽度），measuredWidth-返回测得的宽度
                int charNum = textPaint.breakText(text, true, remainingWidth - getEllipsisWidth(), null);
                text = text.substring(0, charNum) + ellipsis;
            }
        }
    }

    /**
     * 采用固定字符长度剪裁后字符串的最小宽度（最后拼接省略号）
     */
    private float getMinTextWidth(){
        if(TextUtils.isEmpty(text)){
            return 0;
        }
        // Text no longer than maxTextLength is measured whole, with no ellipsis; longer text is
        // measured in its cut form.
        return text.length() <= maxTextLength ? textPaint.measureText(text) : textPaint.measureText(text.substring(0,maxTextLength)+ellipsis);
    }

    /**
     * 省略号字符长度
     */
    private float getEllipsisWidth(){
        return textPaint.measureText(ellipsis);
    }

    /**
     * 所有的图标的总长度(包括图片与对应的间隔)
     */
    private int getAllImageWidth() {
        // Follows the same spacing rule as drawItems, so the sum matches where the images are
        // placed. Example: two 20 px images with text, textImageSpacing 8 and imageSpacing 4 give
        // 28 + 24 = 52.
        int width = 0;
        if(imageIds.size() > 0){
            boolean hasText = !TextUtils.isEmpty(text);
            for (int i = 0; i < imageIds.size(); i++) {
                if(i == 0){//第一张图片加上文本与图标间的间距
                    width += getImageWidth(imageIds.get(i)) + (hasText ? textImageSpacing : 0);
                }else{
                    width += getImageWidth(imageIds.get(i)) + imageSpacing;
                }
            }
        }
        return width;
    }
    /**
     * 获取图片的宽度
     */
    private int getImageWidth(int resourceId){
        int width = 0;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth without allocating pixels; an exception leaves
            // the width at 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resourceId, options);
            width = options.outWidth;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return width;
    }
    /**
     * 获取图片的高度
     */
    private int getImageHeight(int resourceId){
        int height = 0;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Same bounds-only decoding as getImageWidth, reading outHeight instead; an exception
            // leaves the height at 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resourceId, options);
            height = options.outHeight;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return height;
    }
}
