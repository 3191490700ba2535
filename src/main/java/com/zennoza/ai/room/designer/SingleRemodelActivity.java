/*
 * Shows one finished redesign full-screen. The image URL and style name come in through intent
 * extras. onCreate loads the URL twice with Glide: once sharp into the foreground view and once
 * blurred into the background view. The menu downloads the image as a bitmap into the device
 * gallery, or loads it as a cached file and offers it to other apps through a FileProvider content
 * URI.
 */
package com.zennoza.ai.room.designer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SingleRemodelActivity extends AppCompatActivity {

    /**
     * Called from the redesign list with the style, used as title and file name, and the image
     * URL.
     */
    public static void newInstance(final Context context, final String style, final String url) {
        context.startActivity(new Intent(context, SingleRemodelActivity.class)
                .putExtra("style", style)
                .putExtra("url", url));
    }

    private ImageView mImageBg;
    private ImageView mImageView;

    private String getUrl() {
        return getIntent().getStringExtra("url");
    }

    private String getStyle() {
        return getIntent().getStringExtra("style");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getStyle());
        mImageBg = findViewById(R.id.single_image_image_bg);
        mImageView = findViewById(R.id.single_image_image);
        Glide.with(this).load(getUrl()).into(mImageView);
        // Second load of the same URL with the blur transformation applied (radius 25, sampling
        // 24), filling the background behind the sharp copy.
        Glide.with(this).load(getUrl()).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 24)))
                .into(mImageBg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_avatar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                // Loads the full bitmap asynchronously; the save and the toast happen only once
                // Glide delivers it, and a failed load does nothing.
                Glide.with(this)
                        .asBitmap()
                        .load(getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable final Transition<? super Bitmap> transition) {
                                // The style becomes the gallery title and description; for
                                // example, style Modern gives Modern.jpg.
                                final String fileName = String.format(Locale.ENGLISH, "%s.jpg", getStyle());
                                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, fileName);
                                Toast.makeText(SingleRemodelActivity.this, R.string.remodel_downloaded, Toast.LENGTH_SHORT).show();
                            }
                        });
                return true;
            case R.id.menu_share:
                // Asks Glide for the image as a file on disk, so the share sends the downloaded
                // file rather than re-encoding a bitmap.
                Glide.with(this)
                        .asFile()
                        .load(getUrl())
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull File file, @Nullable final Transition<? super File> transition) {
                                // The authority must match a FileProvider declared for this app,
                                // and the file must lie in a path that provider exposes; otherwise
                                // getUriForFile throws.
                                final Uri uriForFile = FileProvider.getUriForFile(SingleRemodelActivity.this, "com.zennoza.ai.room.designer.provider", file);

                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Lets the receiving app read the content URI for this share only.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Micasa Remodel");
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                            }
                        });
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
