/*
 * Robolectric tests for MainActivity's pager: the Songs tab's sorted list, search and Sing and
 * Record buttons, the Favourites tab's confirmed removal and empty label, and the bottom bar,
 * pager and back staying in step. open clicks a home button and idles the main looper, then
 * returns the MainActivity it started. list and titles reach each page's fragment through
 * pagerAdapter and read the title of every row its adapter reports. Favourites changes are checked
 * both on screen and in SongDatabase.
 */
package com.lorvavia.musickaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvavia.musickaraoke.activity.KaraokeActivity;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.fragment.SongListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 (Songs tab), 5 (Favourites tab) and 8 (bottom bar, pager, back) on the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest extends Harness {

    /**
     * Array positions match pager page indices 0 to 3, which the bottom bar test relies on.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_favourites, R.id.tab_records, R.id.tab_more};

    /** Home's button (Sing now or Favourite) -> MainActivity, with its menu built. */
    private static MainActivity open(Activity home, int button) throws Exception {
        home.findViewById(button).performClick();
        MainActivity main = follow(home);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static RecyclerView list(MainActivity main, int page) {
        Fragment fragment = main.pagerAdapter.getItem(page);
        // The list lives inside the fragment's own view, so the page must already have been built
        // by the pager.
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> titles(MainActivity main, int page) {
        RecyclerView rv = list(main, page);
        List<String> out = new ArrayList<>();
        // The adapter's item count sets how many rows are read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(R.id.title_tv)).getText().toString());
        }
        return out;
    }

    @Test
    public void songsTabListsByTitleSearchFiltersAndRowsOpenKaraoke() throws Exception {
        MainActivity main = open(firstStart(), R.id.myTextViewSingNow);
        List<String> all = Arrays.asList("Lantern Light", "Morning Tide", "little lantern waltz");
        // The order is by title with uppercase before lowercase: 'L' and 'M' sort before 'l'.
        assertEquals(all, titles(main, 0));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case, so LANTERN finds both lantern titles.
        search.setQuery("LANTERN", false);
        assertEquals(Arrays.asList("Lantern Light", "little lantern waltz"), titles(main, 0));
        search.setQuery("tide", false); // filters from all songs, not from the last result
        assertEquals(Arrays.asList("Morning Tide"), titles(main, 0));
        search.setQuery("", false);
        // An empty query brings back every song.
        assertEquals(all, titles(main, 0));
        // Loading again replaces the songs that the search filters from.
        SongListFragment songs = (SongListFragment) main.pagerAdapter.getItem(0);
        // Reloading and then filtering with an empty query gives the same three titles, so a
        // reload replaces the list rather than adding to it.
        songs.loadSongs();
        songs.filterSongs("");
        assertEquals(all, titles(main, 0));

        RecyclerView rv = list(main, 0);
        row(rv, 1).findViewById(R.id.myTextViewSing).performClick();
        Intent sing = shadowOf(main).getNextStartedActivity();
        assertEquals(KaraokeActivity.class.getName(), sing.getComponent().getClassName());
        // Row 1 opens song 2 and row 2 opens song 3; each default is the opposite of what is
        // expected, so a missing extra fails.
        assertEquals(2, sing.getIntExtra("ID", -1));
        assertFalse(sing.getBooleanExtra("RECORD", true));
        row(rv, 2).findViewById(R.id.myTextViewRecord).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(3, record.getIntExtra("ID", -1));
        assertTrue(record.getBooleanExtra("RECORD", false));
    }

    @Test
    public void favouritesTabRemovesAfterConfirmationAndShowsEmptyLabel() throws Exception {
        MainActivity main = open(firstStart(), R.id.myTextViewFavourite);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The Favourite button opens the pager on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("Lantern Light"), titles(main, 1));
        View empty = main.pagerAdapter.getItem(1).getView().findViewById(R.id.no_recordings_tv);
        assertEquals(View.GONE, empty.getVisibility());

        row(list(main, 1), 0).findViewById(R.id.myButtonDelete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the negative button keeps the song both in the list and in the database.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Lantern Light"), titles(main, 1));
        assertEquals(1, SongDatabase.getInstance(main).getApprovedSongs().size());

        row(list(main, 1), 0).findViewById(R.id.myButtonDelete).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button removes it from both.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(main, 1).isEmpty());
        assertTrue(SongDatabase.getInstance(main).getApprovedSongs().isEmpty());

        main.findViewById(R.id.tab_home).performClick();
        // Leaving the tab and coming back reloads it, which is when the empty label updates.
        main.findViewById(R.id.tab_favourites).performClick(); // the tab reloads its songs
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(titles(main, 1).isEmpty());
    }

    @Test
    public void bottomBarAndPagerFollowEachOtherAndBackLeaves() throws Exception {
        Activity home = firstStart();
        MainActivity main = open(home, R.id.myTextViewSingNow);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Clicking each tab moves the pager to that page, including jumps between pages that are
        // not neighbours.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
        for (int i : new int[]{2, 1, 3, 0}) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int t = 0; t < TABS.length; t++) {
                // Moving the pager selects exactly the matching tab and unselects the rest.
                assertEquals(t == i, main.findViewById(TABS[t]).isSelected());
            }
        }
        main.onBackPressed();
        // Back finishes the screen, and so does the back button on a screen opened from Favourite.
        assertTrue(main.isFinishing());

        main = open(home, R.id.myTextViewFavourite);
        main.findViewById(R.id.myButtonBack).performClick();
        assertTrue(main.isFinishing());
    }
}
