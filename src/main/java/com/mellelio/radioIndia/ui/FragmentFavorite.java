/*
 * Shows the favourites stored in SQLiteHelper for the selected language and reloads them on every
 * resume, so changes made on the station list appear. Taps go to the hosting activity, which must
 * implement MediaFragmentListener, and playback state changes from the activity's media controller
 * redraw the rows. While resumed, it marks Constants.currentScreen as FAVORITE_LIST.
 */
package com.mellelio.radioIndia.ui;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.database.SQLiteHelper;
import com.mellelio.radioIndia.interfaces.MediaFragmentListener;
import com.mellelio.radioIndia.ui.adapters.BrowseAdapter;
import com.mellelio.radioIndia.utils.Constants;

/**
 * Favourite stations of the selected language. A tap plays the station; the star deletes the
 * favourite after a confirmation.
 */
public class FragmentFavorite extends Fragment {

    private BrowseAdapter browseAdapter;
    /**
     * Created per view; each query gets its database from this helper.
     */
    private SQLiteHelper db;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            browseAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_favorite, container, false);
        db = new SQLiteHelper(getActivity());
        browseAdapter = new BrowseAdapter(getActivity(), this);
        listView.setAdapter(browseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaFragmentListener) getActivity()).onMediaItemSelected(browseAdapter.getItem(position));
            }
        });
        // Needs the controller that ActivityMediaBrowser.onCreate attaches. It is paired with the
        // unregister in onDestroyView so that no callback redraws a destroyed list.
        MediaControllerCompat.getMediaController(getActivity()).registerCallback(controllerCallback);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.currentScreen = Constants.CurrentScreen.FAVORITE_LIST;
        onConnected();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset on pause so that the station list, shown again after Back, is marked as the
        // current screen.
        Constants.currentScreen = Constants.CurrentScreen.MEDIA_LIST;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaControllerCompat.getMediaController(getActivity()).unregisterCallback(controllerCallback);
    }

    /**
     * Reloads the favourites of the selected language into the list.
     */
    public void onConnected() {
        // Clearing first keeps repeated resumes from appending the same favourites twice.
        browseAdapter.clear();
        browseAdapter.addAll(db.getFavorites(Constants.selectedLangauge));
    }
}
