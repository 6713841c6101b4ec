/*
 * Frees the bitmaps held by a LottieDrawable's composition. It stops playback, recycles and
 * detaches each image asset's bitmap, then clears the composition from the drawable.
 */
package app.core.util;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

import java.util.Map;

public class LottieUtil {
    /**
     * 当传入LottieDrawable时，需要释放其所有子图
     * @param drawable LottieDrawable
     */
    public static void releaseLottie(LottieDrawable drawable) {
        if (drawable == null || drawable.getComposition() == null) {
            return;
        }
        // Stopping first keeps the animation from drawing a frame with a bitmap that is about to
        // be recycled.
        drawable.stop();
        Map<String, LottieImageAsset> map = drawable.getComposition().getImages();
        if (map != null && map.size() > 0) {
            synchronized (drawable) {
                for (Map.Entry<String, LottieImageAsset> entry : map.entrySet()) {
                    LottieImageAsset imageAsset = entry.getValue();
                    Bitmap lottieBitmap = imageAsset.getBitmap();
                    if (lottieBitmap != null) {
                        lottieBitmap.recycle();
                        // Nulling the reference keeps the asset from handing out the recycled
                        // bitmap later.
                        imageAsset.setBitmap(null);
                    }
                }
            }
        }
        drawable.clearComposition();
    }
}
