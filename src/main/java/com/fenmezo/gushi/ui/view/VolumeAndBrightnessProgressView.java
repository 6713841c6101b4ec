/*
 * Inflates a volume or brightness panel into this LinearLayout and titles it by Type. It shows a
 * level both as a percent label and as a 0–100 progress value.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmezo.gushi.R;

public class VolumeAndBrightnessProgressView extends LinearLayout {
    public enum  Type{
        VOLUME, BRIGHTNESS
    }
    private TextView titleView;
    private Type type;
    private TextView percentText;
    private ProgressBar progressBar;

    public VolumeAndBrightnessProgressView(Context context, Type type){
        super(context);
        this.type = type;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.volume_and_brightness_progress, this);

        titleView = findViewById(R.id.title_label);
        ImageView imageView = findViewById(R.id.icon_image);
        percentText = findViewById(R.id.percent_text);
        progressBar = findViewById(R.id.normal_progress);

        switch (type){
            case VOLUME:
                titleView.setText("音量");
                break;
            case BRIGHTNESS:
                titleView.setText("亮度");
                break;
        }
    }

    public void setProgressPercent(int progress, int max){
        // Uses float division, then truncation: 7 of 15 gives 46.67, shown as 46%. With max 0, a
        // zero progress gives NaN and shows 0%; any other progress gives Infinity, which casts to
        // Integer.MAX_VALUE.
        percentText.setText((int)(((float)progress / max) * 100) + "%");
        progressBar.setProgress((int)(((float)progress / max) * 100));

    }

    public void setBrightness(float f){
        // f is a fraction. The label rounds up and the bar truncates, so 0.333 shows 34% beside a
        // bar at 33.
        percentText.setText(((int)Math.ceil(f * 100)) + "%");
        progressBar.setProgress((int) (f * 100));
    }
}
