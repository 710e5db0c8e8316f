/*
 * Lists the files in the Text Art folder under the public Downloads directory as a grid of
 * thumbnails. An AsyncTask scans the folder off the UI thread behind a loading dialog and, back on
 * the UI thread, fills the list that ImageAdapter reads directly, then shows or hides the empty
 * view. Tapping a thumbnail opens MyImageview with the file's absolute path for a result. An OK
 * reply naming a deleted file removes that file from the list and refreshes the grid.
 */
package com.ixritec.textart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixritec.textart.customclass.MyImageview;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActSaveImages extends AppCompatActivity {

    ImageAdapter adapter;
    GridView mGridView;
    /**
     * The grid's data. It is created once in initUI and changed only on the UI thread, and each
     * change is followed by notifyDataSetChanged.
     */
    ArrayList<File> arrayListPosters;
    TextView textview_emptyview;
    ProgressDialog loadingDialog, downloadDialog;
    ImageView ivBack;
    /**
     * Index of the last tapped cell, recorded before the viewer starts.
     */
    int positionSelected;
    /**
     * Request code for the image viewer. A RESULT_OK reply under this code removes the entry of the
     * file that the viewer deleted, named by the reply's "File_URL".
     */
    private static final int ACTIVITY_RESULT_DELETE = 420;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_images);
        initUI();
    }

    public void initUI() {
        mGridView = findViewById(R.id.gridview);
        textview_emptyview = findViewById(R.id.textview_emptyview);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        downloadDialog = new ProgressDialog(this.getApplicationContext());

        downloadDialog.setMessage("Downloading...");
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.setProgressNumberFormat("%1d KB/%2d KB");
        // Created before the adapter, so the grid shows nothing until the scan ends.
        arrayListPosters = new ArrayList<File>();
        adapter = new ImageAdapter(this.getApplicationContext());
        mGridView.setAdapter(adapter);
        // The scan starts only once the adapter is attached.
        new AsyncTaskExample().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        // Both the request code and RESULT_OK are needed. File.equals compares path names, so the
        // absolute path sent to the viewer matches the listed entry; with no match, remove changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_DELETE) {
            // Found by path, not by positionSelected: after a rotation this activity is new and its
            // list is being scanned again, without the deleted file.
            arrayListPosters.remove(new File(dataIntent.getStringExtra("File_URL")));
            adapter.notifyDataSetChanged();
        }
    }

    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        LayoutInflater inflter;

        public ImageAdapter(Context c) {
            mContext = c;
            inflter = LayoutInflater.from(getApplicationContext());
        }

        public int getCount() {
            return arrayListPosters.size();
        }

        public Object getItem(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated for every position.
            View rowView = inflter.inflate(R.layout.card_item, null);
            final File item = arrayListPosters.get(position);

            ImageView imageView = rowView.findViewById(R.id.imageview_square);

            try {
                // Glide loads the file by URI into the cell and shows the launcher icon if that
                // fails. Both listener methods return false, which leaves Glide's own handling in
                // place.
                Glide.with(mContext)
                        .load(Uri.fromFile(item))
                        .error(R.mipmap.ic_launcher)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and item are captured per row, so each click opens its own file.
                    positionSelected = position;
                    Intent intent = new Intent(ActSaveImages.this, MyImageview.class);
                    intent.putExtra("File_URL", item.getAbsolutePath());
                    startActivityForResult(intent, ACTIVITY_RESULT_DELETE);
                }
            });

            return rowView;
        }

    }

    private class AsyncTaskExample extends AsyncTask<String, String, ArrayList<File>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the scan. It cannot be cancelled, so the screen waits
            // for onPostExecute.
            loadingDialog = new ProgressDialog(ActSaveImages.this);
            loadingDialog.setMessage("Getting Posters...");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected ArrayList<File> doInBackground(String... strings) {
            // Filled here and swapped into the grid's list by onPostExecute, on the UI thread.
            ArrayList<File> found = new ArrayList<File>();
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Text Art");

            // A missing folder, or a plain file by that name, gives an empty result.
            if (folder.isDirectory()) {
                File[] listOfFiles = folder.listFiles();

                // listFiles() returns null when the folder cannot be read
                if (listOfFiles != null) {
                    for (int x = 0; x < listOfFiles.length; x++) {
                        // Only plain files are kept; subfolders are skipped.
                        if (listOfFiles[x].isFile())
                            found.add(listOfFiles[x]);

                    }
                }
                // Reverses the order listFiles gave, which File does not define, so the grid order
                // follows the file system.
                Collections.reverse(found);
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<File> arrayList) {
            super.onPostExecute(arrayList);
            // Closes the dialog, then replaces the list's contents in place, so the adapter keeps
            // reading the same list object.
            loadingDialog.dismiss();
            arrayListPosters.clear();
            arrayListPosters.addAll(arrayList);
            adapter.notifyDataSetChanged();
            // An empty result shows the empty-view text; any other result hides it.
            if (arrayListPosters.size() == 0) {
                textview_emptyview.setVisibility(View.VISIBLE);
            } else {
                textview_emptyview.setVisibility(View.GONE);
            }
        }
    }
}
