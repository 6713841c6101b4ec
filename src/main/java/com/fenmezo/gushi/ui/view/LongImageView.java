/*
 * Displays the top-left part of a possibly large image, at exactly the view's size, by decoding
 * only that region instead of the whole bitmap. setInputStream creates the region decoder from a
 * stream, onMeasure sizes the region to the view, and onDraw decodes that region and draws it at
 * the origin.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LongImageView extends View {
    private BitmapRegionDecoder regionDecoder;
    private int imageWidth;
    private int imageHeight;
    private volatile Rect visibleRect = new Rect();


    /**
     * Shared by all instances. RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so a
     * 1080 by 1920 region takes about 4.1 MB instead of 8.3 MB.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }




    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until setInputStream has succeeded; regionDecoder is null until then. A new
        // bitmap is decoded on every frame.
        if (regionDecoder == null) {
            return;
        }
        Bitmap bitmap = regionDecoder.decodeRegion(visibleRect, decodeOptions);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The region always starts at the image's top-left corner and matches the measured view
        // size.
        visibleRect.left = 0;
        visibleRect.top = 0;
        visibleRect.right = width;
        visibleRect.bottom = height;
    }

    public void setInputStream(InputStream inputStream) {
        try {
            // The decoder reads the stream here; an earlier decoder is replaced only when this
            // call succeeds.
            regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            requestLayout();
            invalidate();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on success and on failure, and errors from closing are ignored,
            // so callers must not reuse it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
