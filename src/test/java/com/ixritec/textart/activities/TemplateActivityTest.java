/*
 * Runs the template picker against a local HTTP server serving the stubs/templates folder,
 * pointing the app at it through the textart.server property. Before each test the server and the
 * activity start and the test waits for the progress bar to hide, so the categories have loaded;
 * after it the property is cleared and the server stopped so no later test sees a dead address.
 * Tests cover the category rows, search, downloading a tapped template and handing its path back,
 * failed list and download requests, and back handling.
 */
package com.ixritec.textart.activities;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixritec.textart.Host;
import com.ixritec.textart.MainActivity;
import com.ixritec.textart.R;
import com.ixritec.textart.apidemo.APIClient;
import com.ixritec.textart.apidemo.APIInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import templateserver.TemplateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    HttpServer server;
    TemplateActivity picker;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        server = TemplateServer.start(new File("stubs/templates"), 0);
        // Set before the activity is built; the failure test rebuilds apiInterface after changing
        // it, so the address is taken when the client is made.
        System.setProperty("textart.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        picker = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        Host.waitFor(() -> picker.progressbar.getVisibility() == View.GONE);
    }

    @After
    public void stop() {
        System.clearProperty("textart.server");
        server.stop(0);
    }

    /**
     * The category rows as the outer list shows them.
     */
    private ViewGroup rows() {
        // Rows are the children of the outer list's first child.
        return (ViewGroup) ((ViewGroup) picker.recyclerView.getChildAt(0)).getChildAt(0);
    }

    private String title(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.textview_category_name)).getText().toString();
    }

    @Test
    public void categoriesShowWithTheirTemplatesOrComingSoon() {
        // Three categories; Festival has no templates, so its row shows coming-soon and hides its
        // inner list.
        assertEquals(3, rows().getChildCount());
        View festival = rows().getChildAt(0);
        assertEquals("Festival", title(0));
        assertEquals(View.VISIBLE, festival.findViewById(R.id.textview_lable_coming_soon).getVisibility());
        assertEquals(View.GONE, festival.findViewById(R.id.recyclerview).getVisibility());

        View love = rows().getChildAt(1);
        assertEquals(View.GONE, love.findViewById(R.id.textview_lable_coming_soon).getVisibility());
        // Love's inner list holds three templates, the first titled Peach.
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) love.findViewById(R.id.recyclerview)).getChildAt(0)).getChildAt(0);
        assertEquals(3, items.getChildCount());
        assertEquals("Peach", ((TextView) items.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void searchNarrowsTheCategoriesByTitle() {
        picker.searchView.setIconified(false);
        // "NAT" matches only Nature, so the match ignores case.
        picker.searchView.setQuery("NAT", false);
        Host.idle();
        assertEquals(1, rows().getChildCount());
        assertEquals("Nature", title(0));

        // The worker thread's part leaves the list that the rows show alone.
        ((TemplateActivity.CategoryAdapter.CategoryFilter) picker.categoryAdapter.getFilter()).performFiltering("");
        // performFiltering does not publish its result, so the adapter still holds the one
        // filtered category.
        assertEquals(1, picker.categoryAdapter.getItemCount());

        // An empty query brings all three rows back.
        picker.searchView.setQuery("", false);
        Host.idle();
        assertEquals(3, rows().getChildCount());
    }

    @Test
    public void aTappedTemplateIsDownloadedAndItsPathHandedBack() throws Exception {
        // findViewById returns the first match in row 2, Nature's first template, whose file is
        // Forest.png.
        rows().getChildAt(2).findViewById(R.id.linear_parent).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The download runs in the background; the picker finishes once it is saved and the dialog
        // is closed.
        Host.waitFor(() -> picker.isFinishing());
        assertFalse(progress.isShowing());

        assertEquals(MainActivity.ACTIVITY_RESULT_FOR_TEMPLATE, shadowOf(picker).getResultCode());
        File downloaded = new File(shadowOf(picker).getResultIntent().getStringExtra("templatePath"));
        // The file lands in Documents under Text Art with its own name and the same bytes the
        // server holds.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Text Art/Forest.png"), downloaded);
        assertArrayEquals(Files.readAllBytes(new File("stubs/templates/Nature/Forest.png").toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aListThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        // First an error status, then no server at all.
        System.setProperty("textart.server", System.getProperty("textart.server") + "missing/");
        // Rebuilt so the changed address takes effect.
        picker.apiInterface = APIClient.getClient().create(APIInterface.class);
        // The first pass gets an error status; the server is then stopped, so the second pass
        // cannot connect, and both must hide the spinner and show the same toast.
        for (int ii = 0; ii < 2; ii++) {
            ShadowToast.reset();
            picker.getTemplates();
            Host.waitFor(() -> picker.progressbar.getVisibility() == View.GONE);
            assertEquals("Templates could not be loaded. Please try again.", ShadowToast.getTextOfLatestToast());
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadHandsNothingBack() throws Exception {
        // With the server gone the download fails: a toast names the failure, the picker stays
        // open and hands back no result.
        server.stop(0);
        rows().getChildAt(2).findViewById(R.id.linear_parent).performClick();
        Host.waitFor(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Template download failed: "));
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void backClosesAnOpenSearchFirstThenAnswersNoAction() {
        // Back with the search open only collapses it; the next back finishes with the no-action
        // code.
        picker.searchView.setIconified(false);
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertTrue(picker.searchView.isIconified());

        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(MainActivity.ACTIVITY_RESULT_NO_ACTION, shadowOf(picker).getResultCode());
    }
}
