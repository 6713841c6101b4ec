/*
 * Draws a clockwise arc, starting at the top, over the image so that it fills in over a set
 * duration. setDuration fixes how many milliseconds each degree takes. start2 then creates a
 * HandlerThread whose handler sleeps that long per message, plus a worker thread that queues one
 * message per degree from 0 to 360 and then a closing message. Each handled message updates
 * sweepAngle, reports elapsed time to the TimeCallback and posts invalidate to the main thread,
 * where onDraw paints the arc inside the rect computed in onMeasure. stop and reset interrupt and
 * quit both threads.
 */
package com.fenmezo.gushi.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;

@SuppressLint("AppCompatCustomView") public class RecordProgressImageView extends ImageView {
    private Paint paint;
    private int color;
    private float strokeWidth;
    private int viewWidth;
    private int viewHeight;
    private int measuredWidth;
    private RectF arcRect;
    private float sweepAngle;
    private HandlerThread progressThread;
    private Handler progressHandler;
    private long elapsedTime;
    private long duration;
    private float msPerDegree;
    private TimeCallback timeCallback;
    private Thread progressWorker;
    /**
     * The worker only enqueues and never sleeps, so all 362 messages land in the queue almost at
     * once. Timing comes entirely from the handler's per-message sleep. The loop exits with
     * progress at 361, which is what the closing what=1 message carries.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override public void run() {
            float progress = 0;
            for (progress = 0; progress <= 360; progress++) {
                if (progressHandler != null) {
                    Message msg = progressHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = progress;
                    progressHandler.sendMessage(msg);

                }
            }

            if (progressHandler != null) {
                Message msg = progressHandler.obtainMessage();
                msg.what = 1;
                msg.obj = progress;
                progressHandler.sendMessage(msg);
            }
        }
    };

    public RecordProgressImageView(Context context) {
        this(context, null);
    }

    public RecordProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        color = ScreenUtil.getColor2(R.color.recording_main);
        strokeWidth = ScreenUtil.getDimensionPx(R.dimen.px8);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Halts progress like stop, then after 200 ms on the main thread sets the sweep to 0 and
     * redraws; stop alone leaves the arc where it was.
     */
    public void reset() {
        if (progressWorker != null) {
            progressWorker.interrupt();
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread.quit();
        }
        App.getMainHandler().postDelayed(() -> {
            sweepAngle = 0;
            invalidate();
        }, 200);
    }

    /**
     * 开始绘制圆弧
     */
    public void start2() {
        // Nothing starts unless setDuration was called with a positive value first.
        if (duration <= 0 || msPerDegree <= 0) {
            return;
        }
        elapsedTime = 0;
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread.quit();
            progressThread = null;
        }
        progressThread = new HandlerThread("progress_record");
        progressThread.start();
        // Each message sleeps msPerDegree, truncated to whole milliseconds, before acting, so the
        // run lasts about 362 × msPerDegree; with duration 3600 that is 10 ms per degree. An
        // interrupt during the sleep drops that message without updating or redrawing. onTime is
        // called on this background thread, not the main thread.
        progressHandler = new Handler(progressThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);

                try {
                    Thread.sleep((long) msPerDegree);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // The long += float assignment truncates the sum each time. With duration 1000,
                // msPerDegree is about 2.78 and the sum goes 2, 4, 6, so elapsedTime grows by 2
                // per message.
                elapsedTime += msPerDegree;
                if (timeCallback != null) {
                    timeCallback.onTime(elapsedTime);
                }
                switch (msg.what) {
                    case 0:
                        sweepAngle = (float) msg.obj;
                        break;
                    // The closing message clears the arc and stops this looper, which ends the
                    // progress thread.
                    case 1:
                        sweepAngle = 0;
                        getLooper().quit();
                        break;
                }
                // invalidate is posted to the main handler because this code runs on the progress
                // thread.
                App.getMainHandler().post(() -> invalidate());

            }
        };
        progressWorker = new Thread(progressRunnable);
        progressWorker.start();
    }

    /**
     * 停止绘制圆弧
     */

    public void stop() {
        if (progressWorker != null) {
            progressWorker.interrupt();
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread.quit();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shift of one stroke width moves the inset arcRect back up and left. For example,
        // with a measured width of 100 and a stroke of 8, viewWidth is 116, arcRect spans 15 to
        // 101, and the arc is drawn at 7 to 93. Angle -90 is 12 o'clock, and a positive sweep runs
        // clockwise.
        canvas.translate(-strokeWidth, -strokeWidth);
        canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        getMeasuredHeight();
        // viewWidth adds one stroke on each side, and the height is forced to match it, so the arc
        // area is square. The padding of one stroke on every side insets the image. onDraw relies
        // on arcRect, so it needs this method to have run first.
        viewWidth = (int) (measuredWidth + strokeWidth * 2);
        viewHeight = viewWidth;
        setMinimumHeight(viewHeight);
        setMaxHeight(viewHeight);
        setMaxWidth(viewWidth);
        setMinimumWidth(viewWidth);
        setPadding((int) strokeWidth, (int) strokeWidth, (int) strokeWidth, (int) strokeWidth);
        arcRect =
            new RectF(strokeWidth * 1.5f + 3, strokeWidth * 1.5f + 3, viewWidth - strokeWidth * 1.5f - 3,
                viewHeight - strokeWidth * 1.5f - 3);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Spreads the duration over 360 degrees; for example, 7200 ms gives 20 ms per degree.
        this.msPerDegree = duration * 1.0f / 360f;
    }

    @Override public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setOnTimeCallback(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;
    }

    /**
     * Changes only the arc paint. It takes a color value, not a resource id, and does not request
     * a redraw.
     */
    public void setProgressColoc(int color) {
        this.paint.setColor(color);
    }

    public interface TimeCallback {
        void onTime(long time);
    }
}
