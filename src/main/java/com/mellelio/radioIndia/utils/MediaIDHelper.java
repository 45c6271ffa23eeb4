package com.mellelio.radioIndia.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Media ids of stations. A station's media id is its stream URL; the playback state's extras name
 * the station they belong to under EXTRA_MEDIA_ID.
 */
public class MediaIDHelper {

    public static final String EXTRA_MEDIA_ID = "mediaId";

    /**
     * True when the activity's controller has a playback state for this item's media id.
     */
    public static boolean isMediaItemPlaying(Activity activity, MediaBrowserCompat.MediaItem mediaItem) {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(activity).getPlaybackState();
        return state != null && state.getExtras() != null
                && mediaItem.getMediaId().equals(state.getExtras().getString(EXTRA_MEDIA_ID));
    }

    /**
     * A playable station: media id and media URI are both the stream URL, the icon is the logo,
     * if there is one.
     */
    public static MediaBrowserCompat.MediaItem createPlayableItem(String title, String subtitle, String streamUrl, String logoUrl) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(streamUrl)
                .setMediaUri(Uri.parse(streamUrl))
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(logoUrl == null ? null : Uri.parse(logoUrl))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
}
