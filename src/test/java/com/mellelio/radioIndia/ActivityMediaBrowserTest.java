/*
 * Drives ActivityMediaBrowser under Robolectric against the bundled station list, whose first
 * language is expected to be Hindi with three stations and whose second is Tamil with two. Each
 * test starts a fresh activity after resetting the static Constants state. It then clicks views
 * and advances the paused main looper with idle so that posted work and MediaPlayer callbacks run.
 * The tests cover language switching, playback states and the playing row, favourite toggling and
 * deletion, and a theme change that recreates the activity.
 */
package com.mellelio.radioIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mellelio.radioIndia.database.SQLiteHelper;
import com.mellelio.radioIndia.ui.ActivityMediaBrowser;
import com.mellelio.radioIndia.ui.adapters.BrowseAdapter;
import com.mellelio.radioIndia.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMediaBrowserTest {

    private ActivityMediaBrowser activity;
    private SQLiteHelper db;

    @Before
    public void setUp() {
        // Static fields outlive each test in the same JVM. A null language makes onCreate pick the
        // first language again, and a false flag keeps onBackStackChanged from recreating.
        Constants.selectedLangauge = null;
        Constants.isActivityMediaBrowserThemeChanged = false;
        activity = Robolectric.setupActivity(ActivityMediaBrowser.class);
        // Opens the same database file the screens use, so rows written here appear on the
        // favourites screen.
        db = new SQLiteHelper(activity);
        idle(50);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due until then,
        // including layout passes and delayed player callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ListView stationList() {
        return activity.findViewById(R.id.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(View row, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // the shown icon can be compared with R ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int playbackState() {
        // getPlaybackState is null until a first state is published, so this is called only after
        // a tap.
        return MediaControllerCompat.getMediaController(activity).getPlaybackState().getState();
    }

    private void tapStation(int position) {
        ListView list = stationList();
        // The row's position also serves as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle(50);
    }

    @Test
    public void stationListShowsTheFirstLanguagesStations() {
        assertEquals("Hindi", Constants.selectedLangauge);
        ListView list = stationList();
        assertEquals(3, list.getChildCount());
        assertEquals("Radio Delhi", text(list.getChildAt(0), R.id.title));
        assertEquals("Bollywood hits", text(list.getChildAt(0), R.id.description));
        assertEquals("Radio Lucknow", text(list.getChildAt(2), R.id.title));
    }

    @Test
    public void tappingALanguageShowsItsStations() {
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        // Child 1 of the strip is the second language in file order.
        strip.getChildAt(1).performClick();
        idle(50);
        assertEquals("Tamil", Constants.selectedLangauge);
        assertEquals(2, stationList().getChildCount());
        assertEquals("Radio Chennai", text(stationList().getChildAt(0), R.id.title));
    }

    @Test
    public void tappingAStationPlaysItAndOnlyItsRowShowsTheEqualizer() {
        // Registers the Mumbai stream with a 60000 ms duration and a 500 ms preparation delay, so
        // the shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/hindi/mumbai.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        tapStation(1);
        // After idle(50) the 500 ms preparation is still running, so the state is BUFFERING and
        // the row shows the static first equalizer frame.
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, playbackState());
        View row = stationList().getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_eq).getVisibility());
        assertEquals(R.drawable.ic_equalizer1_white_36dp, resId(row, R.id.play_eq));

        // Moves the clock past the 500 ms delay, so onPrepared runs and the state turns PLAYING.
        idle(1000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        row = stationList().getChildAt(1);
        assertTrue(((ImageView) row.findViewById(R.id.play_eq)).getDrawable() instanceof AnimationDrawable);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent4),
                ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        // Rows 0 and 2 have media ids other than the one in the state's extras, so they hide the
        // equalizer.
        assertEquals(View.GONE, stationList().getChildAt(0).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, stationList().getChildAt(2).findViewById(R.id.play_eq).getVisibility());
    }

    @Test
    public void aStationThatCannotBeStreamedEndsInError() {
        // No media info was registered for station 0, so loading fails and the state ends as ERROR
        // with no equalizer shown.
        tapStation(0);
        assertEquals(PlaybackStateCompat.STATE_ERROR, playbackState());
        assertEquals(View.GONE, stationList().getChildAt(0).findViewById(R.id.play_eq).getVisibility());
    }

    @Test
    public void theStarTogglesAFavouriteAlsoForAStationWithoutLogo() {
        View star = stationList().getChildAt(0).findViewById(R.id.img_favorite);
        star.performClick();
        // The flag comes back from the INTEGER column as the string "1"; null means no row exists.
        assertEquals("1", db.checkWhetherFavoriteAdded("Radio Delhi", "Hindi"));
        assertEquals(R.drawable.ic_favorite_selected1, resId(stationList().getChildAt(0), R.id.img_favorite));
        star.performClick();
        assertNull(db.checkWhetherFavoriteAdded("Radio Delhi", "Hindi"));
        assertEquals(R.drawable.ic_favorite_unselected, resId(stationList().getChildAt(0), R.id.img_favorite));

        ((BrowseAdapter) stationList().getAdapter()).add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId("x").setMediaUri(Uri.parse("http://localhost:8000/x.mp3")).setTitle("No Logo").build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        // The added item has no icon URI. After layout it is row 3, behind the three Hindi
        // stations, and starring it must still store a favourite under the selected language.
        idle(50);
        stationList().getChildAt(3).findViewById(R.id.img_favorite).performClick();
        assertEquals("1", db.checkWhetherFavoriteAdded("No Logo", "Hindi"));
    }

    @Test
    public void favouritesScreenListsTheLanguagesFavouritesAndDeletesOnlyAfterYes() {
        // Two Hindi rows and one Tamil row: only the Hindi ones should appear, in insertion order.
        db.addFavoriteFm("Radio Delhi", "http://localhost:8000/logo/delhi.png", "http://localhost:8000/hindi/delhi.mp3", "Hindi", 1);
        db.addFavoriteFm("Radio Mumbai", "http://localhost:8000/logo/mumbai.png", "http://localhost:8000/hindi/mumbai.mp3", "Hindi", 1);
        db.addFavoriteFm("Radio Chennai", "http://localhost:8000/logo/chennai.png", "http://localhost:8000/tamil/chennai.mp3", "Tamil", 1);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        idle(50);
        assertEquals(Constants.CurrentScreen.FAVORITE_LIST, Constants.currentScreen);
        ListView favorites = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(2, favorites.getChildCount());
        assertEquals("Radio Delhi", text(favorites.getChildAt(0), R.id.title));

        favorites.getChildAt(0).findViewById(R.id.img_favorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button, the row stays in both the database and the list.
        idle(50);
        assertNotNull(db.checkWhetherFavoriteAdded("Radio Delhi", "Hindi"));
        assertEquals(2, favorites.getChildCount());

        favorites.getChildAt(0).findViewById(R.id.img_favorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the row is deleted and the list reloads without it, leaving
        // Mumbai first.
        idle(50);
        assertNull(db.checkWhetherFavoriteAdded("Radio Delhi", "Hindi"));
        assertEquals(1, favorites.getChildCount());
        assertEquals("Radio Mumbai", text(favorites.getChildAt(0), R.id.title));

        // Back pops the fragment, whose onPause sets the screen back to MEDIA_LIST.
        activity.onBackPressed();
        idle(50);
        assertEquals(Constants.CurrentScreen.MEDIA_LIST, Constants.currentScreen);
    }

    @Test
    public void aPickedThemeIsSavedAndTheStationListTakesItOnBack() {
        // Under the default theme the station icons carry no colour filter.
        assertNull(((ImageView) stationList().getChildAt(0).findViewById(R.id.img_icon)).getColorFilter());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle(50);
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        // Child 11 is Theme12, the only theme mapped to the black style.
        grid.getChildAt(11).findViewById(R.id.img_ThemeColor).performClick();
        idle(50);
        assertEquals("Theme12", PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", null));
        assertTrue(Constants.isActivityMediaBrowserThemeChanged && Constants.isActivityLandingThemeChanged);
        assertEquals(R.drawable.bg_background12, resId(settings, R.id.img_preview));
        for (int i = 0; i < 12; i++) {
            assertEquals(i == 11 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.img_selected).getVisibility());
        }

        // With the back stack empty and the flag set, onBackStackChanged recreates the activity
        // and destroys this instance.
        activity.onBackPressed();
        idle(50);
        assertTrue(activity.isDestroyed());
        // The recreated activity is a new object, so it is looked up among the resumed activities.
        activity = (ActivityMediaBrowser) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals(Constants.CurrentTheme.BLACK, Constants.currentTheme);
        // Under the black theme the recreated list's icons now carry a colour filter.
        assertNotNull(((ImageView) stationList().getChildAt(0).findViewById(R.id.img_icon)).getColorFilter());
    }
}
