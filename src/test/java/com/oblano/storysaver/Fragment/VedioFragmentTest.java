/*
 * Robolectric tests that start MainActivity with both fragments and drive their grids with
 * synthetic touches and action mode menu items. The tests work on .mp4 and other files, with
 * chosen modification dates, made in the folder the fragments read. makeEmptyStatusesFolder runs
 * before each test and sets the statuses field that status() writes into. status() calls must come
 * before start() for the files to be listed when the fragments are created. The main looper is
 * moved by hand through idle(), which is what lets long presses and delayed refreshes fire.
 */
package com.oblano.storysaver.Fragment;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.oblano.storysaver.MainActivity;
import com.oblano.storysaver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives both screens as MainActivity joins them, on .mp4 files made in the statuses folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VedioFragmentTest {

    /**
     * Read from the fragment's own static field, so the tests use the exact folder the fragments
     * list.
     */
    private File statuses;
    private MainActivity activity;

    @Before
    public void makeEmptyStatusesFolder() throws Exception {
        // The fragments fix the folder when their class loads, which may be in an earlier test.
        Field location = RecentVedioFragment.class.getDeclaredField("WHATSAPP_STATUSES_LOCATION");
        // Needed to read the field when it is not public.
        location.setAccessible(true);
        // The field is static, so no instance is passed.
        statuses = new File((String) location.get(null));
        // Creating the folder first keeps listFiles() from returning null on a fresh run.
        statuses.mkdirs();
        // Emptying it stops files made by an earlier test from changing this test's counts.
        for (File file : statuses.listFiles()) {
            file.delete();
        }
    }

    private File status(String name, int daysAgo) throws IOException {
        File file = new File(statuses, name);
        FileOutputStream out = new FileOutputStream(file);
        // Each file holds its own name, so a copy can be traced back to its source by content, as
        // saveCopiesTheSelectedVideosOnBothScreens does.
        out.write(name.getBytes());
        out.close();
        Calendar date = Calendar.getInstance();
        // Backdates the modification time by whole days: daysAgo 1 gives the same time yesterday,
        // and daysAgo 0 leaves it at now.
        date.add(Calendar.DATE, -daysAgo);
        file.setLastModified(date.getTimeInMillis());
        return file;
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so both fragments have
        // listed the folder when it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecentVedioFragment recent() {
        return (RecentVedioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recentVedioFragment);
    }

    private VedioFragment all() {
        return (VedioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.vedioFragment);
    }

    private static void idle(long millis) {
        // Robolectric's main looper runs posted tasks only as its clock is moved; this moves the
        // clock by millis and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the cell at position through the grid's own touch listener. */
    private static void touch(RecyclerView grid, int position, boolean longPress) {
        // The cell must be laid out, or findViewByPosition gives null.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A long press waits 100 ms past the long-press timeout so the detector fires onLongPress
        // before the up; a tap lifts after 50 ms, under the timeout, so its up counts as a single
        // tap.
        idle(longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 50);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets work posted by the click or long press run before the caller asserts.
        idle(100);
    }

    private static void select(RecyclerView grid, int... positions) {
        // The first position is long pressed to open the action mode, and the rest are taps that
        // toggle into the selection; at least one position is required.
        touch(grid, positions[0], true);
        for (int i = 1; i < positions.length; i++) {
            touch(grid, positions[i], false);
        }
    }

    @Test
    public void recentListsTodayAndYesterdayAndAllListsEveryMp4() throws Exception {
        status("today.mp4", 0);
        status("yesterday.mp4", 1);
        status("old.mp4", 2);
        status("today.jpg", 0);
        status("today.MP4", 0);
        start();

        // Recent counts only today.mp4 and yesterday.mp4: old.mp4 at two days is too old,
        // today.jpg is no video, and today.MP4 shows the extension match is case sensitive. The
        // all screen takes all three lowercase .mp4 files, whatever their age.
        assertEquals(2, recent().mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recent().mRecyclerView.getVisibility());
        assertEquals(View.GONE, recent().videolayout.getVisibility());
        assertEquals(3, all().mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void recentShowsItsEmptyStateWhenNoVideoIsRecent() throws Exception {
        // Five days old: not recent, yet still listed on the all screen.
        status("old.mp4", 5);
        start();

        assertEquals(View.VISIBLE, recent().videolayout.getVisibility());
        assertEquals(View.GONE, recent().mRecyclerView.getVisibility());
        assertEquals(1, all().mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshListsAFileAddedAfterStart() throws Exception {
        start();
        // Made after start(), so neither grid has it until a refresh.
        status("new.mp4", 0);

        recent().onRefresh();
        all().onRefresh();
        // The spinner shows at once, while the rescan waits.
        assertTrue(recent().swipeRefreshLayout.isRefreshing());
        idle(2900);
        // Still empty at 2900 ms and filled by 3100 ms, so the rescan runs after a delay between
        // the two.
        assertEquals(0, all().mRecyclerView.getAdapter().getItemCount());
        idle(200);

        assertFalse(recent().swipeRefreshLayout.isRefreshing());
        assertEquals(1, recent().mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, recent().videolayout.getVisibility());
        assertEquals(1, all().mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void longPressOpensTheModeAndTapsCountTheSelection() throws Exception {
        status("a.mp4", 0);
        status("b.mp4", 0);
        start();
        RecyclerView grid = all().mRecyclerView;

        // With no mode open, a tap selects nothing and opens no mode.
        touch(grid, 0, false);
        assertNull(all().mActionMode);
        assertEquals(0, all().videoAdapter.getSelectedCount());

        // The long press opens the mode and marks its cell with the overlay.
        touch(grid, 0, true);
        assertEquals("1 selected", all().mActionMode.getTitle());
        assertEquals(View.VISIBLE, grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.selectedOverlay).getVisibility());
        touch(grid, 1, false);
        assertEquals("2 selected", all().mActionMode.getTitle());

        touch(grid, 0, false);
        assertEquals("1 selected", all().mActionMode.getTitle());
        touch(grid, 1, false);
        // Deselecting the last cell ends the mode.
        assertNull(all().mActionMode);
    }

    @Test
    public void endingTheModeClearsTheMarksAndALongPressOpensANewOne() throws Exception {
        status("a.mp4", 0);
        start();
        RecyclerView grid = recent().mRecyclerView;
        select(grid, 0);
        ActionMode first = recent().mActionMode;

        // The close button finishes the mode, which runs the callback's onDestroyActionMode.
        activity.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        idle(100);

        assertNull(recent().mActionMode);
        assertEquals(0, recent().videoAdapter.getSelectedCount());
        assertEquals(View.GONE, grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.selectedOverlay).getVisibility());
        select(grid, 0);
        assertNotSame(first, recent().mActionMode);
        assertEquals("1 selected", recent().mActionMode.getTitle());
    }

    @Test
    public void deleteRemovesTheSelectedVideosOnTheAllScreen() throws Exception {
        status("a.mp4", 0);
        status("b.mp4", 3);
        status("c.mp4", 9);
        File[] files = statuses.listFiles(); // in the order the grid lists them
        start();
        // Long press on 0, then a tap on 2: the first and third listed files, checked below as
        // files[0] and files[2].
        select(all().mRecyclerView, 0, 2);

        all().mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);

        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertFalse(files[2].exists());
        // Only the unselected file stays in the grid.
        assertEquals(1, all().mRecyclerView.getAdapter().getItemCount());
        assertEquals("Delete Successfully.....", ShadowToast.getTextOfLatestToast());
        // Delete ends the mode without the close button.
        assertNull(all().mActionMode);
    }

    @Test
    public void deletingTheLastRecentVideoShowsTheEmptyState() throws Exception {
        File recentFile = status("a.mp4", 0);
        // Four days old, so it is listed only on the all screen, and a delete from the recent
        // screen must leave it.
        File old = status("b.mp4", 4);
        start();
        select(recent().mRecyclerView, 0);

        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);

        assertFalse(recentFile.exists());
        assertTrue(old.exists());
        // With no recent video left, the empty state replaces the grid.
        assertEquals(View.VISIBLE, recent().videolayout.getVisibility());
        assertEquals(View.GONE, recent().mRecyclerView.getVisibility());
        assertEquals("Delete Successfully.....", ShadowToast.getTextOfLatestToast());
        assertNull(recent().mActionMode);
    }

    @Test
    public void saveCopiesTheSelectedVideosOnBothScreens() throws Exception {
        status("a.mp4", 0);
        status("b.mp4", 1);
        start();
        // Both files are recent, so both are saved from the recent screen; position 1 of the all
        // screen is then saved again, giving three copies from two sources.
        select(recent().mRecyclerView, 0, 1);
        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertNull(recent().mActionMode);
        assertEquals("Video Saved Successfully.....", ShadowToast.getTextOfLatestToast());
        select(all().mRecyclerView, 1);
        all().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertNull(all().mActionMode);

        File[] copies = new File(Environment.getExternalStorageDirectory(), "savestatus").listFiles();
        Set<String> contents = new HashSet<String>();
        for (File copy : copies) {
            assertTrue(copy.getName().matches("Vedio-\\d{1,4}\\.mp4"));
            contents.add(new String(Files.readAllBytes(copy.toPath())));
        }
        assertEquals(3, copies.length);
        // Both sources appear whichever file sat at position 1 on the all screen.
        assertEquals(new HashSet<String>(Arrays.asList("a.mp4", "b.mp4")), contents);
        // Save copies, so the originals stay.
        assertEquals(2, statuses.listFiles().length);

        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // One media store row and one media scanner broadcast per copy.
        assertEquals(3, rows.size());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(3, broadcasts.size());
        for (ShadowContentResolver.InsertStatement row : rows) {
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
            assertEquals("video/mp4", row.getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
            assertTrue(new File(row.getContentValues().getAsString(MediaStore.Video.Media.DATA)).exists());
        }
        for (Intent scan : broadcasts) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        }
    }

    @Test
    public void saveOfAVideoRemovedMeanwhileAddsNoCopyOrRowAndSaysSo() throws Exception {
        File removed = status("a.mp4", 0);
        start();
        // Removed after start(), so the grids still list a file that no longer exists.
        removed.delete();

        select(recent().mRecyclerView, 0);
        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals("Video Not Saved.....", ShadowToast.getTextOfLatestToast());
        select(all().mRecyclerView, 0);
        all().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        // One toast for each failed save.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Video Not Saved.....", ShadowToast.getTextOfLatestToast());

        // list() gives null for a missing folder, so this also needs savestatus to exist after the
        // failed saves.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "savestatus").list().length);
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // The mode ends even though the save failed.
        assertNull(all().mActionMode);
    }

    @Test
    public void saveKeepsEveryEarlierCopyWhenItsRandomNameIsTaken() throws Exception {
        status("a.mp4", 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "savestatus");
        saved.mkdirs();
        // Takes every name from Vedio-0 to Vedio-9999 before start.
        for (int n = 0; n < 10000; n++) {
            new File(saved, "Vedio-" + n + ".mp4").createNewFile();
        }
        start();

        select(recent().mRecyclerView, 0);
        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        select(all().mRecyclerView, 0);
        all().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);

        // Two saves added two files and replaced none of the 10000.
        assertEquals(10002, saved.list().length);
    }
}
