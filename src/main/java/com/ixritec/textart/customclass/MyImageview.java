/*
 * Displays a single picture file and lets the user delete it. The caller learns of a deletion only
 * through RESULT_OK carrying the deleted file's path.
 */
package com.ixritec.textart.customclass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixritec.textart.R;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one saved picture, whose absolute path comes under the extra "File_URL". Delete removes
 * the file and answers RESULT_OK with the same extra; back answers nothing.
 */
public class MyImageview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_imageview);
        final File file = new File(getIntent().getStringExtra("File_URL"));

        ImageView imageView = findViewById(R.id.imageview_full);
        // A file that is missing or cannot be decoded shows the launcher icon instead.
        Glide.with(this).load(Uri.fromFile(file)).error(R.mipmap.ic_launcher).into(imageView);

        findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete returns false when the file is gone or cannot be removed; then no result
                // is set, and the caller gets RESULT_CANCELED.
                if (file.delete()) {
                    setResult(RESULT_OK, new Intent().putExtra("File_URL", file.getAbsolutePath()));
                }
                // The screen closes whether or not the deletion worked.
                finish();
            }
        });
    }
}
