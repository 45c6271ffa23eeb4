/*
 * Builds the start screen from a bundled JSON station list and plays stations itself. onCreate
 * loads the stations into a map by language, fills the horizontal language strip and the station
 * list, and sets up a local MediaSessionCompat whose controller is attached to the activity. A tap
 * comes back through onMediaItemSelected: a language switches the list, and a station goes to
 * play, which drives the MediaPlayer and publishes each step as a playback state. The controller
 * callback then redraws the rows. Favourites and settings open as fragments on the back stack, and
 * onBackStackChanged restores the list and applies a changed theme.
 */
package com.mellelio.radioIndia.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.interfaces.MediaFragmentListener;
import com.mellelio.radioIndia.ui.adapters.BrowseAdapter;
import com.mellelio.radioIndia.ui.adapters.HorizontalRecyclerViewAdapter;
import com.mellelio.radioIndia.ui.adapters.ThemeAdapter;
import com.mellelio.radioIndia.utils.Constants;
import com.mellelio.radioIndia.utils.MediaIDHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Start screen: a strip of languages above the stations of the selected language. It plays the
 * tapped station through its media session and opens the favourites and settings screens.
 */
public class ActivityMediaBrowser extends AppCompatActivity implements MediaFragmentListener,
        FragmentManager.OnBackStackChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Stations per language name, filled once by loadStations; the language strip's media ids are
     * these keys.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> stations = new HashMap<>();
    private BrowseAdapter browseAdapter;
    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * Media id, which is the stream URL, of the station last passed to play; every published
     * playback state carries it.
     */
    private String playingMediaId;

    /**
     * Any state change, buffering and error included, redraws all rows so each can be checked
     * against the new state's media id.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            browseAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme name saved by the settings screen, or an empty string while none has been
        // picked.
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "");
        // Only "Theme12" selects the black style; "Theme3" or "" give DEFAULT. setTheme must run
        // before super.onCreate and setContentView so the inflated views take the style.
        Constants.currentTheme = "Theme12".equals(theme) ? Constants.CurrentTheme.BLACK : Constants.CurrentTheme.DEFAULT;
        if (Constants.currentTheme == Constants.CurrentTheme.BLACK) {
            setTheme(R.style.AppTheme_Black);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);
        getWindow().setBackgroundDrawableResource(ThemeAdapter.getBackground(theme));

        // The session exists only in this activity. Registering its controller on the activity
        // lets fragments and the rows read the playback state through
        // MediaControllerCompat.getMediaController(activity).
        mediaSession = new MediaSessionCompat(this, "ActivityMediaBrowser");
        MediaControllerCompat mediaController = new MediaControllerCompat(this, mediaSession);
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(controllerCallback);
        // One player is reused for every station; play resets it before each new source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        List<MediaBrowserCompat.MediaItem> languages = loadStations();
        // The static field survives recreate, so a language picked before a theme change is kept.
        // Only the first start takes the first language in the file, which needs the file to hold
        // at least one station.
        if (Constants.selectedLangauge == null) {
            Constants.selectedLangauge = languages.get(0).getMediaId();
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip reports taps to this activity as a MediaFragmentListener, passing browsable
        // items whose ids are language names.
        recyclerView.setAdapter(new HorizontalRecyclerViewAdapter(this, languages, this));

        browseAdapter = new BrowseAdapter(this);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMediaItemSelected(browseAdapter.getItem(position));
            }
        });
        // Runs after browseAdapter exists, because it fills that adapter for the selected
        // language.
        showStations();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Reads res/raw/stations.json into the stations of each language and returns one browsable
     * item per language, in the order the languages first appear.
     */
    private List<MediaBrowserCompat.MediaItem> loadStations() {
        List<MediaBrowserCompat.MediaItem> languages = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.stations)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject station = array.getJSONObject(i);
                String language = station.getString("language");
                // A language's list and its browsable strip item are created on its first
                // appearance, so the strip follows file order, not HashMap order.
                if (!stations.containsKey(language)) {
                    stations.put(language, new ArrayList<MediaBrowserCompat.MediaItem>());
                    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                            .setMediaId(language).setTitle(language).build();
                    languages.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
                // Each entry needs title, subtitle, stream and logo. A missing key throws
                // JSONException, which stops the start through the IllegalStateException below.
                stations.get(language).add(MediaIDHelper.createPlayableItem(station.getString("title"),
                        station.getString("subtitle"), station.getString("stream"), station.getString("logo")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/stations.json is unreadable", e);
        }
        return languages;
    }

    private void showStations() {
        browseAdapter.clear();
        browseAdapter.addAll(stations.get(Constants.selectedLangauge));
    }

    @Override
    public void onMediaItemSelected(MediaBrowserCompat.MediaItem item) {
        // Browsable items are languages from the strip; playable ones are stations from either
        // list.
        if (item.isBrowsable()) {
            Constants.selectedLangauge = item.getMediaId();
            showStations();
        } else if (item.isPlayable()) {
            play(item);
        }
    }

    private void play(MediaBrowserCompat.MediaItem item) {
        // Set before the first state so that the BUFFERING state already names the new station.
        playingMediaId = item.getMediaId();
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
        // reset returns the player to the idle state from any state, and only the idle state
        // accepts setDataSource.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(item.getDescription().getMediaUri().toString());
            // Returns at once; onPrepared or onError follows later on the main thread.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source rejected by setDataSource or prepareAsync never reaches onError, so the
            // error state is published here.
            e.printStackTrace();
            setPlaybackState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setPlaybackState(PlaybackStateCompat.STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        return true;
    }

    /**
     * The state's extras carry the playing station's media id, which MediaIDHelper compares.
     */
    private void setPlaybackState(int state) {
        Bundle extras = new Bundle();
        extras.putString(MediaIDHelper.EXTRA_MEDIA_ID, playingMediaId);
        // A live stream has no position, hence PLAYBACK_POSITION_UNKNOWN with speed 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .setExtras(extras)
                .build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite) {
            showScreen(new FragmentFavorite());
        } else if (item.getItemId() == R.id.action_settings) {
            showScreen(new FragmentSettings());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showScreen(Fragment fragment) {
        // addToBackStack lets Back pop the fragment, which drops the entry count to 0 and brings
        // the station list back through onBackStackChanged.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The station list shows only while no other screen is open. Back on it, the rows are redrawn
     * for favourites changed elsewhere, and a newly picked theme is applied by recreating.
     */
    @Override
    public void onBackStackChanged() {
        boolean onStationList = getSupportFragmentManager().getBackStackEntryCount() == 0;
        findViewById(R.id.stationScreen).setVisibility(onStationList ? View.VISIBLE : View.GONE);
        if (onStationList) {
            browseAdapter.notifyDataSetChanged();
            if (Constants.isActivityMediaBrowserThemeChanged) {
                // The flag is cleared before recreate because the new instance's onResume runs
                // this method again and would otherwise recreate once more.
                Constants.isActivityMediaBrowserThemeChanged = false;
                recreate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the same visibility, redraw and theme check on start and on return from another
        // activity, when no back stack event fires.
        onBackStackChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registration and frees the player and session; neither can be used
        // after release.
        MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        mediaPlayer.release();
        mediaSession.release();
    }
}
