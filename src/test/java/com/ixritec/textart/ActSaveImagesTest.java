/*
 * Tests the gallery of saved pictures against real PNG files written into the Downloads "Text Art"
 * folder, which the gallery reads in the background while a loading dialog shows. open() builds
 * the activity and waits for that dialog to close, so the list and grid are filled before any
 * assertion. Deleting goes through the viewer activity: the gallery starts it for a result with
 * the file path, the viewer deletes and finishes, and the test passes the viewer's result back to
 * the gallery by hand, since Robolectric does not deliver it between activities. The empty-folder
 * test relies on each test starting with no pictures.
 */
package com.ixritec.textart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixritec.textart.customclass.MyImageview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSaveImagesTest {
    /**
     * The folder the gallery scans; tests write their pictures here before opening the gallery.
     */
    final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Text Art");

    /**
     * Writes a real 40 by 40 PNG so the grid and the viewer have a decodable image; mkdirs creates
     * the folder on the first call and does nothing later.
     */
    private File picture(String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ActSaveImages open() throws Exception {
        final ActSaveImages gallery = Robolectric.buildActivity(ActSaveImages.class).setup().get();
        // The list is filled off the main thread, so asserting before the dialog closes would see
        // it empty.
        Host.waitFor(() -> !gallery.loadingDialog.isShowing());
        return gallery;
    }

    @Test
    public void listsThePicturesInTheCodesOrderSkippingFolders() throws Exception {
        picture("one.png");
        picture("two.png");
        new File(folder, "sub").mkdir();
        ActSaveImages gallery = open();

        // Directories are filtered out and the listing reversed: if listFiles gives one, two, the
        // gallery must hold two, one, and never "sub".
        List<File> expected = new ArrayList<>(Arrays.asList(folder.listFiles(File::isFile)));
        Collections.reverse(expected);
        assertEquals(expected, gallery.arrayListPosters);
        // The adapter counts 2 too, so the folder was skipped in the grid as well as the list.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.textview_emptyview).getVisibility());
    }

    @Test
    public void withNoPicturesTheEmptyTextShows() throws Exception {
        ActSaveImages gallery = open();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textview_emptyview).getVisibility());
    }

    @Test
    public void theViewerShowsThePictureAndDeleteDropsItFromTheGrid() throws Exception {
        picture("one.png");
        picture("two.png");
        ActSaveImages gallery = open();
        GridView grid = gallery.findViewById(R.id.gridview);
        // Lays out the grid so its first cell exists as a child before the tap.
        Host.idle();
        File tapped = gallery.arrayListPosters.get(0);
        // The first cell's image starts the viewer for a result, with File_URL holding that cell's
        // absolute path.
        grid.getChildAt(0).findViewById(R.id.imageview_square).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(tapped.getAbsolutePath(), started.intent.getStringExtra("File_URL"));

        final Activity viewer = Robolectric.buildActivity(MyImageview.class, started.intent).setup().get();
        // The viewer decodes the file asynchronously; waiting for the bitmap shows it opened the
        // picture before the delete.
        Host.waitFor(() -> ((ImageView) viewer.findViewById(R.id.imageview_full)).getDrawable() instanceof BitmapDrawable);
        viewer.findViewById(R.id.button_delete).performClick();
        assertFalse(tapped.exists());
        assertTrue(viewer.isFinishing());

        // The viewer's result code and intent are handed to the gallery, which then drops the
        // deleted file, leaving one of the two cells.
        shadowOf(gallery).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Host.idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(gallery.arrayListPosters.contains(tapped));
    }

    @Test
    public void aDeleteAnsweredToTheGalleryRebuiltByARotationDropsThatPictureOnly() throws Exception {
        picture("one.png");
        picture("two.png");
        ActivityController<ActSaveImages> controller = Robolectric.buildActivity(ActSaveImages.class).setup();
        // Waited on through the controller instead of open() because the test needs the controller
        // to recreate the activity.
        Host.waitFor(() -> !controller.get().loadingDialog.isShowing());
        File kept = controller.get().arrayListPosters.get(0);
        ((GridView) controller.get().findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.imageview_square).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Activity viewer = Robolectric.buildActivity(MyImageview.class, started).setup().get();
        // The second cell's file is deleted while the first stays; kept is the file at index 0.
        viewer.findViewById(R.id.button_delete).performClick();

        // The gallery is destroyed and rebuilt before the result arrives, so the answer reaches a
        // new instance that loads the folder again.
        controller.recreate();
        final ActSaveImages gallery = controller.get();
        shadowOf(gallery).receiveResult(started, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Host.waitFor(() -> !gallery.loadingDialog.isShowing());
        // The rebuilt gallery must hold exactly the kept file, the other being both deleted and
        // dropped.
        assertEquals(Collections.singletonList(kept), gallery.arrayListPosters);
    }

    @Test
    public void leavingTheViewerByBackKeepsThePicture() throws Exception {
        File kept = picture("one.png");
        // Built by hand with only File_URL, so the viewer runs without a gallery.
        Intent intent = new Intent().putExtra("File_URL", kept.getAbsolutePath());
        Activity viewer = Robolectric.buildActivity(MyImageview.class, intent).setup().get();
        // Back answers RESULT_CANCELED and leaves the file on disk, so a gallery receiving it
        // drops nothing.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        assertTrue(kept.exists());
    }

    @Test
    public void theBackControlShowsItsWordTurnsBlueWhenPressedAndATapOnTheWordClosesTheGallery() throws Exception {
        ActSaveImages gallery = open();
        // The back icon and its word share one parent; child 1 of that parent is the word.
        ViewGroup control = (ViewGroup) gallery.ivBack.getParent();
        TextView word = (TextView) control.getChildAt(1);
        assertEquals("Back", word.getText().toString());
        // The icon's colour at rest, compared below with its pressed colour.
        int resting = colour(gallery.ivBack);

        // The middle of the word in the parent's coordinates; y assumes the word starts at the
        // parent's top.
        float x = word.getLeft() + word.getWidth() / 2f;
        float y = word.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down on the word presses the whole control, so the icon's colour changes though the
        // touch is not on it.
        control.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        assertNotEquals(resting, colour(gallery.ivBack));
        control.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click posted after the up event, which finishes the gallery.
        Host.idle();
        assertTrue(gallery.isFinishing());
    }

    /**
     * getCurrent picks the layer for the drawable's present state, and that layer's default colour
     * is what the tests compare.
     */
    private static int colour(ImageView view) {
        return ((GradientDrawable) view.getDrawable().getCurrent()).getColor().getDefaultColor();
    }
}
