/*
 * Plays the demo video that the "learn more" screen unpacks beside the app
 * (Android/data/<package>/playfi_video.mp4, with playfi_image.png shown until it starts), and
 * closes when the video ends or is tapped. Without the files it says that the video is missing.
 */
package com.solrovia.playfi.settings.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;

import java.io.File;

public class DTSVideoActivity extends AppCompatActivity {

    static File getDataFile(final AppCompatActivity activity, final String name) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/" + name);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dts_video);
        final VideoView videoView = findViewById(R.id.dts_video_view);
        final ImageView imageView = findViewById(R.id.dts_video_image);
        final TextView messageView = findViewById(R.id.dts_video_message);
        final File video = getDataFile(this, "playfi_video.mp4");
        final File image = getDataFile(this, "playfi_image.png");

        findViewById(R.id.dts_video_root).setOnClickListener(v -> finish());
        if (!video.isFile()) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            return;
        }
        if (image.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        }
        videoView.setOnPreparedListener(player -> imageView.setVisibility(View.GONE));
        videoView.setOnCompletionListener(player -> finish());
        videoView.setVideoPath(video.getAbsolutePath());
        videoView.start();
    }
}
