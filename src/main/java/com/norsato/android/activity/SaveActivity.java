/*
 * Shows a picture that has already been saved, using only the launching intent's extras:
 * imagePath, twitter_message, folder and should_show_ads. It builds a message naming the folder, a
 * preview decoded by a BitmapLoadTask, and a share button that sends the file and the message
 * through the system chooser. A banner ad is added only when the caller asks for one.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.camera.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norsato.android.ads.AdUnitIds;
import com.norsato.android.gallery.ImageSource;
import com.norsato.android.imageloading.BitmapLoadTask;

import java.io.File;

/**
 * Shows a saved picture, where it was saved, and shares it.
 */
public class SaveActivity extends Activity {

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("imagePath");
        final String message = extras.getString("twitter_message");
        ((TextView) findViewById(R.id.save_path_text)).setText(
                getString(R.string.save_image_lib_image_saved_message, extras.getString("folder")));

        ImageView imageView = (ImageView) findViewById(R.id.save_image_view);
        // The decode is bounded by the screen's width in pixels.
        BitmapLoadTask task = new BitmapLoadTask(this, imageView, new ImageSource(imagePath), true,
                getResources().getDisplayMetrics().widthPixels);
        // Set before execute, so the view already holds the task's drawable when the load begins.
        imageView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), null, task));
        task.execute(1L);

        findViewById(R.id.save_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // imagePath is read from the field when tapped, and the file is shared as a file
                // Uri built from that path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                // message is final so the listener can capture it; Bundle.getString gives null
                // when the extra is absent.
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });

        // getBoolean gives false for a missing extra, so ads appear only when asked for.
        if (extras.getBoolean("should_show_ads")) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(AdUnitIds.getBannerId(this));
            adView.setAdSize(AdSize.SMART_BANNER);
            ((FrameLayout) findViewById(R.id.save_ad_container)).addView(adView);
            // The view is in its container before its ad is requested.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
