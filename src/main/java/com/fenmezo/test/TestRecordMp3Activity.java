/*
 * Records audio to test.mp3 at the root of external storage through a single Mp3Recorder that two
 * buttons start and stop, and the recorder is also stopped when the activity is destroyed.
 */
package com.fenmezo.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.fenmezo.gushi.R;
import com.lame.mp3recorder.Mp3Recorder;

import java.io.File;
import java.io.IOException;

public class TestRecordMp3Activity extends Activity {
	/**
	 * Created together with the activity, so every start writes to the same file path.
	 */
	private Mp3Recorder recorder = new Mp3Recorder(new File(Environment.getExternalStorageDirectory(), "test.mp3"));
	
	Button startButton;
	Button stopButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_mp3);
		startButton = findViewById(R.id.start_bnt);
		stopButton = findViewById(R.id.stop_bnt);
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					recorder.start();
				} catch (IOException e) {

					// A failed start is only printed, and the screen does not change.
					e.printStackTrace();
				}
			}
		});
		  stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recorder.stop();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops recording when the screen goes away without stop being pressed.
		recorder.stop();
	}
}
