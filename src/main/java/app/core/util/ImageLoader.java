/*
 * Wraps Glide to load drawables, URLs and resource ids into ImageViews, and to prefetch remote
 * files into Glide's disk cache. Each load*InContext method routes the context to its
 * FragmentActivity, Activity or plain-context variant. The activity variants drop the request when
 * the activity is null, finishing or destroyed. Prefetches run on a shared thread pool because
 * they block until the file is ready.
 */
package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fenmezo.gushi.config.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Glide的一些帮助类
 *
 */
public class ImageLoader {

    private static final LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
    /**
     * The queue is unbounded, and the executor only adds threads above the core size when the
     * queue rejects a task. This queue never rejects one, so at most 3 downloads run at once and
     * the rest wait in submission order.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 10, 30, TimeUnit.SECONDS, workQueue);

    /**
     * 下载文件
     *
     * @param fileUrl
     */
    public static void downloadFile(final String fileUrl) {
        // get() blocks until the download completes, and Glide does not allow that on the main
        // thread, so the whole request runs inside this task.
        Runnable runnable = () -> {
            try {
                // DiskCacheStrategy.ALL keeps the fetched data in Glide's disk cache, so later
                // loads of the same URL can be served from disk.
                final File file = Glide.with(App.getContext()).asFile()
                        .load(fileUrl)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                // Logs the cached file's path and size at error level. There is no callback, so
                // callers cannot learn the result.
                Log.e("GlideUtil", String.format("file's path is %s\n path's length is %d", file.getAbsoluteFile(), file.length()));
            } catch (InterruptedException e) {
                // Failures are only printed; the task ends and nothing is retried.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        };
        executor.execute(runnable);
    }

    /**
     * 在{@link FragmentActivity}中加载Drawable类型图片
     *
     * @param activity  Activity
     * @param imageView ImageView
     * @param resource  Drawable
     */
    public static void loadDrawableInFragmentActivity(FragmentActivity activity, Drawable resource, ImageView imageView) {
        // Glide.with throws for a destroyed activity. A finishing activity is also skipped, so the
        // image view is left unchanged rather than loaded.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(resource).into(imageView);
        }
    }

    /**
     * 在{@link Activity}中加载Drawable类型图片
     *
     * @param activity  Activity
     * @param imageView ImageView
     * @param resource  Drawable
     */
    public static void loadDrawableInActivity(Activity activity, Drawable resource, ImageView imageView) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(resource).into(imageView);
        }
    }

    /**
     * 在{@link Context}中加载Drawable类型图片
     *
     * @param context   Context
     * @param imageView ImageView
     * @param resource  Drawable
     */
    public static void loadDrawableInContext(Context context, Drawable resource, ImageView imageView) {
        if (context == null) {
            return;
        }
        // FragmentActivity must be tested before Activity because it is a subclass. If the order
        // were reversed, every FragmentActivity would take the Activity branch.
        if (context instanceof FragmentActivity) {
            loadDrawableInFragmentActivity((FragmentActivity) context, resource, imageView);
        } else if (context instanceof Activity) {
            loadDrawableInActivity((Activity) context, resource, imageView);
        } else {
            // A non-activity context, such as the application, gets no lifecycle check, and Glide
            // ties the request to the application rather than to a screen.
            Glide.with(context).load(resource).into(imageView);
        }
    }

    /**
     * 加载Url
     *
     * @param activity
     * @param url
     * @param imageView
     */
    public static void loadUrlInFragmentActivity(FragmentActivity activity, String url, ImageView imageView) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(url).into(imageView);
        }
    }

    /**
     * 加载Url
     *
     * @param activity
     * @param url
     * @param imageView
     */
    public static void loadUrlWithOptionsInFragmentActivity(FragmentActivity activity, String url, ImageView imageView, RequestOptions options) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // options is merged onto this request before into(), so its placeholders, transforms
            // and cache settings apply to this load only.
            Glide.with(activity).load(url).apply(options).into(imageView);
        }
    }

    public static void loadUrlInActivity(Activity activity, String url, ImageView imageView) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(url).into(imageView);
        }
    }

    /**
     * 加载Url
     *
     * @param activity
     * @param url
     * @param imageView
     */
    public static void loadUrlWithOptionsInActivity(Activity activity, String url, ImageView imageView, RequestOptions options) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(url).apply(options).into(imageView);
        }
    }

    public static void loadUrlInContext(Context context, String url, ImageView imageView) {
        if (context == null) {
            return;
        }
        if (context instanceof FragmentActivity) {
            loadUrlInFragmentActivity((FragmentActivity) context, url, imageView);
        } else if (context instanceof Activity) {
            loadUrlInActivity((Activity) context, url, imageView);
        } else {
            // Same dispatch as loadDrawableInContext, but the URL string is what Glide loads.
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * 加载Url
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadUrlWithOptionsInContext(Context context, String url, ImageView imageView, RequestOptions options) {
        if (context == null) {
            return;
        }
        if (context instanceof FragmentActivity) {
            loadUrlWithOptionsInFragmentActivity((FragmentActivity) context, url, imageView, options);
        } else if (context instanceof Activity) {
            loadUrlWithOptionsInActivity((Activity) context, url, imageView, options);
        } else {
            // Plain contexts skip the activity checks but still apply options.
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    /**
     * 加载Drawable
     *
     * @param fragmentActivity
     * @param resId
     * @param imageView
     */
    public static void loadResIdInFragmentActivity(FragmentActivity fragmentActivity, int resId, ImageView imageView) {
        if (fragmentActivity != null && !fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
            // resId is loaded as an Android resource id, resolved against the given activity.
            Glide.with(fragmentActivity).load(resId).into(imageView);
        }
    }

    public static void loadResIdInActivity(Activity activity, int resId, ImageView imageView) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).load(resId).into(imageView);
        }
    }

    public static void loadResIdInContext(Context context, int resId, ImageView imageView) {
        if (context == null) {
            return;
        }
        if (context instanceof FragmentActivity) {
            loadResIdInFragmentActivity((FragmentActivity) context, resId, imageView);
        } else if (context instanceof Activity) {
            loadResIdInActivity((Activity) context, resId, imageView);
        } else {
            Glide.with(context).load(resId).into(imageView);
        }
    }
}
