/*
 * Fetches template categories from a Retrofit API and shows them as a vertical list, where each
 * row holds a horizontal list of template previews. The search action filters the categories by
 * title. Tapping a preview downloads its template file into a "Text Art" folder under the public
 * Documents directory and returns the saved path to the caller. onCreate wires the outer adapter
 * to arrayListBackgrounds, which getTemplates refills in place, and configures the shared
 * ProgressDialog pd that DownloadImage shows, updates and dismisses. A successful download sets
 * ACTIVITY_RESULT_FOR_TEMPLATE and finishes; Back with the search view collapsed sets
 * ACTIVITY_RESULT_NO_ACTION instead.
 */
package com.ixritec.textart.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixritec.textart.MainActivity;
import com.ixritec.textart.R;
import com.ixritec.textart.apidemo.APIClient;
import com.ixritec.textart.apidemo.APIInterface;
import com.ixritec.textart.models.Template;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Show Template List & Downlod selected Template
 *
 */
public class TemplateActivity extends AppCompatActivity {
    /**
     * Built from APIClient in onCreate and used only by getTemplates to request the category list.
     */
    public APIInterface apiInterface;
    CategoryAdapter categoryAdapter;
    RecyclerView recyclerView;
    SearchView searchView;
    ProgressBar progressbar;
    /**
     * Configured once in onCreate and reused by every DownloadImage task.
     */
    ProgressDialog pd;
    private Context mContext;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This same list object is handed to CategoryAdapter as both its full and its filtered list,
     * so items added here in getTemplates appear once the adapter is notified.
     */
    ArrayList<Template.Templates> arrayListBackgrounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrouds);
        this.mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes the activity fail here if no action bar was installed by
        // setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Template");

        recyclerView = findViewById(R.id.recyclerview);
        progressbar = findViewById(R.id.progressbar);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        arrayListBackgrounds = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps a reference to arrayListBackgrounds rather than a copy, which is why
        // getTemplates can fill the list later.
        categoryAdapter = new CategoryAdapter(this.mContext, arrayListBackgrounds);
        recyclerView.setAdapter(categoryAdapter);

        //set Download Progress Dailog
        pd = new ProgressDialog(this.mContext);
        pd.setMessage("Template Downloading...");
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        // Progress and maximum are both byte counts divided by 1000, so 250000 bytes read of
        // 1000000 shows as 250 KB/1000 KB.
        pd.setProgressNumberFormat("%1d KB/%2d KB");

        getTemplates();
    }

    /**
     * Shows the spinner, empties the list and enqueues the request; Retrofit on Android runs these
     * callbacks on the main thread, so they touch views and the adapter directly.
     */
    public void getTemplates() {
        progressbar.setVisibility(View.VISIBLE);
        // Cleared before each request so a repeat call does not append a second copy of the
        // categories.
        arrayListBackgrounds.clear();
        apiInterface.getTemplates().enqueue(new Callback<Template>() {
            @Override
            public void onResponse(Call<Template> call, Response<Template> response) {
                progressbar.setVisibility(View.GONE);
                // An error status comes with no body, and is told as a failure.
                if (response.body() == null) {
                    // Routing to onFailure reuses its spinner and toast handling; for a 404 the
                    // exception text would be "HTTP 404", though onFailure shows a fixed message.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Items are appended to the list the adapter holds, then a single full refresh
                // redraws every row.
                arrayListBackgrounds.addAll(response.body().getData().getTemplates());
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Template> call, Throwable t) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(mContext, "Templates could not be loaded. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // onBackPressed reads this field, which is assigned only once the options menu has been
        // inflated.
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change builds a fresh CategoryFilter and filters asynchronously; clearing
                // the text restores the full list.
                categoryAdapter.getFilter().filter(newText);
                return false;
            }
        });
        searchView.setQueryHint("Search...");

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow calls the superclass back handling directly, bypassing this class's
        // override, so no result code is set and an open search view is not collapsed first.
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // A first Back collapses an expanded search view; only a Back with the search view
        // collapsed leaves with ACTIVITY_RESULT_NO_ACTION.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            Intent replyIntent = new Intent();
            setResult(MainActivity.ACTIVITY_RESULT_NO_ACTION, replyIntent);
            super.onBackPressed();
        }
    }

    /**
     * Outer adapter: list is the full data and list_filtered is what is displayed; both start as
     * the same object until a filter replaces list_filtered.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> implements Filterable {
        Context context;
        ArrayList<Template.Templates> list, list_filtered;

        /**
         * Captures the row position at bind time, which is a position in the filtered list, and
         * only shows it in a toast.
         */
        class PositionClickListener implements View.OnClickListener {
            private final int position;

            PositionClickListener(int position) {
                this.position = position;
            }

            public void onClick(View view) {
                Toast.makeText(CategoryAdapter.this.context, "Selected Index " + this.position, Toast.LENGTH_SHORT).show();
            }
        }

        // Filters categories by title, case-insensitive
        class CategoryFilter extends Filter {
            /**
             * Runs off the UI thread as a Filter requires; an empty query returns the full list
             * itself, otherwise a case-insensitive substring match, so "LO" keeps titles "Love"
             * and "Hello".
             */
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = CategoryAdapter.this.list;
                } else {
                    ArrayList<Template.Templates> filteredList = new ArrayList<>();
                    Iterator<Template.Templates> it = CategoryAdapter.this.list.iterator();
                    while (it.hasNext()) {
                        Template.Templates templates = it.next();
                        if (templates.getCategory_title().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(templates);
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            /**
             * Swaps list_filtered on the UI thread, as performFiltering runs on a worker thread.
             */
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores
                // ArrayList<Template.Templates> values.
                CategoryAdapter.this.list_filtered = (ArrayList<Template.Templates>) filterResults.values;
                CategoryAdapter.this.notifyDataSetChanged();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ItemAdapter itemAdapter;
            TextView name, coming_soon;
            RecyclerView recyclerView;

            public MyViewHolder(View view) {
                super(view);
                this.name = view.findViewById(R.id.textview_category_name);
                this.coming_soon = view.findViewById(R.id.textview_lable_coming_soon);
                this.recyclerView = view.findViewById(R.id.recyclerview);
            }
        }

        public CategoryAdapter(Context context, ArrayList<Template.Templates> list) {
            this.context = context;
            this.list = list;
            this.list_filtered = list;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backgroud, viewGroup, false));
        }

        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Indexes list_filtered, the same list getItemCount measures, so positions stay within
            // range.
            Template.Templates details = this.list_filtered.get(position);
            holder.name.setText(details.getCategory_title());

            // A fresh layout manager and ItemAdapter are set on every bind because a recycled
            // holder may previously have shown another category.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            holder.recyclerView.setOnClickListener(new PositionClickListener(position));

            holder.itemAdapter = new ItemAdapter(this.context, details.getItems());
            holder.recyclerView.setAdapter(holder.itemAdapter);

            // An empty category shows the coming-soon label instead of its list; both visibilities
            // are set every time because recycled holders keep whatever the last row left.
            if (details.getItems().size() == 0) {
                holder.recyclerView.setVisibility(View.GONE);
                holder.coming_soon.setVisibility(View.VISIBLE);
            } else {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.coming_soon.setVisibility(View.GONE);
            }
        }

        public int getItemCount() {
            return this.list_filtered.size();
        }

        public Filter getFilter() {
            return new CategoryFilter();
        }
    }

    /**
     * Inner horizontal adapter over one category's items; each tap on an item starts that item's
     * download.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
        Context context;
        List<Template.Items> list;

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            LinearLayout linear_parent;
            TextView textView_title;

            public MyViewHolder(View view) {
                super(view);
                this.textView_title = view.findViewById(R.id.textview_title);
                this.linear_parent = view.findViewById(R.id.linear_parent);
                this.imageView = view.findViewById(R.id.imageview);
            }
        }

        public ItemAdapter(Context context, List<Template.Items> list) {
            this.context = context;
            this.list = list;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_backgroud, viewGroup, false));
        }

        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Template.Items items = this.list.get(position);
            holder.linear_parent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Redraws the inner list before the download starts.
                    ItemAdapter.this.notifyDataSetChanged();

                    // Analytics is wrapped so any exception from it is printed and the download
                    // still starts; both the event name and its parameter key are "ACTION".
                    try {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        Bundle bundle = new Bundle();
                        bundle.putString("ACTION", "DOWNLOAD_TEMPLATE");
                        mFirebaseAnalytics.logEvent("ACTION", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each tap starts a new task; all tasks share the activity's single dialog pd.
                    new DownloadImage(mContext).execute(items.getTemplate_file());
                }
            });
            holder.textView_title.setText(items.getTitle());
            // Glide shows the launcher icon while the preview image loads.
            Glide.with(mContext).load(items.getOriginal_image()).placeholder(R.mipmap.ic_launcher).into(holder.imageView);
        }

        public int getItemCount() {
            if (this.list.size() == 0 || this.list == null) {
                return 0;
            }
            return this.list.size();
        }
    }

    /**
     * Takes the file URL, reports progress in bytes, and returns null on success or an error text
     * on failure, which onPostExecute turns into a toast.
     */
    private class DownloadImage extends AsyncTask<String, Integer, String> {

        private Context c;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
         * the name is available when building the reply path.
         */
        String fileNameWithExtention;
        Uri uri = null;

        private DownloadImage(Context context) {
            this.c = context;
        }

        protected String doInBackground(String... urls) {
            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection conn = null;
            //Extract file name from URL
            String[] splited = urls[0].split("/");
            // The saved file name is the last "/" segment of the URL, e.g. "a/b/card.png" gives
            // "card.png".
            fileNameWithExtention = splited[splited.length - 1];
            try {
                URL url = new URL(urls[0]);

                //Open a connection to that URL.
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-null return marks failure, so the error text reaches onPostExecute and
                    // nothing is saved.
                    return "HTTP CODE: " + conn.getResponseCode() + " " + conn.getResponseMessage();
                }
                int fileLength = conn.getContentLength();

                //this will be useful to display download percentage might be -1: server did not report the length
                pd.setMax(fileLength / 1000);

                // This folder path is rebuilt at the FileOutputStream and in onPostExecute; all
                // three must stay identical or the returned path will not match the saved file.
                String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Text Art";

                File direct = new File(PATH);

                if (!direct.exists()) {
                    // The mkdirs result is not checked; a folder that still cannot be made
                    // surfaces as an exception from FileOutputStream, caught below.
                    if (!direct.mkdir()) {
                        //mkdirs() also creates missing parent directories
                        direct.mkdirs();
                    }
                }

                in = conn.getInputStream();
                out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Text Art" + File.separator + fileNameWithExtention);

                byte[] buffer = new byte[4096];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Cancellation returns null early; AsyncTask then calls onCancelled rather
                    // than onPostExecute, so no result is set.
                    if (isCancelled()) {
                        in.close();
                        return null;
                    }
                    total = total + count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // Progress is sent in raw bytes and converted to kilobytes in
                        // onProgressUpdate; with an unknown length it is never sent and the dialog
                        // stays indeterminate.
                        publishProgress((int) total);
                    }
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a write error, becomes its toString as
                // the failure message.
                return e.toString();
            } finally {
                // Runs on every exit, including the early returns, so the streams and connection
                // are released; errors while closing are ignored.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Null tells onPostExecute the file was written completely.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // download.
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            //show download progress in KB
            pd.setIndeterminate(false);
            // Dividing by 1000 keeps progress in the same units as the maximum set in
            // doInBackground.
            pd.setProgress(progress[0] / 1000);
        }


        protected void onPostExecute(String result) {
            // Dismissed for both outcomes before the result is checked.
            pd.dismiss();

            // A failed download hands nothing back, and the picker stays open.
            if (result != null) {
                Toast.makeText(c, "Template download failed: " + result, Toast.LENGTH_LONG).show();
                return;
            }

            String downloadedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Text Art" + File.separator + fileNameWithExtention;

            Toast.makeText(c, "Template downloaded !", Toast.LENGTH_LONG).show();

            Intent replyIntent = new Intent();
            // The caller reads the saved file's full path from the "templatePath" extra.
            replyIntent.putExtra("templatePath", downloadedFilePath);

            // Setting the result before finish delivers the path to the caller and closes the
            // picker.
            setResult(MainActivity.ACTIVITY_RESULT_FOR_TEMPLATE, replyIntent);
            finish();
        }
    }
}
