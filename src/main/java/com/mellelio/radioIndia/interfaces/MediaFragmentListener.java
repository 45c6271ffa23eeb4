package com.mellelio.radioIndia.interfaces;

import android.support.v4.media.MediaBrowserCompat;

/**
 * Receives the item tapped in a list: a browsable item opens, a playable one plays.
 */
public interface MediaFragmentListener {

    void onMediaItemSelected(MediaBrowserCompat.MediaItem item);
}
