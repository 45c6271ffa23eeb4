/*
 * Binds media browser items into list rows that show a title, a subtitle, a favourite heart and a
 * playback indicator. Each getView call reads the item's description and looks the title up in the
 * favourites table under the selected language. It also derives a playback state from the item's
 * playable flag and the session's media controller. That state picks a play arrow, an animated
 * equalizer or a still equalizer, and it is cached on the row view so that a recycled row with an
 * unchanged state skips rebuilding the drawable. Tapping the heart toggles the favourite in place,
 * or on the favourites screen asks for confirmation, deletes it and has the favourites fragment
 * reload.
 */
package com.mellelio.radioIndia.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.database.SQLiteHelper;
import com.mellelio.radioIndia.ui.FragmentFavorite;
import com.mellelio.radioIndia.ui.GlideApp;
import com.mellelio.radioIndia.utils.Constants;
import com.mellelio.radioIndia.utils.MediaIDHelper;

import java.util.ArrayList;

/**
 * The backing list starts empty, so rows appear only once items are added through the inherited
 * ArrayAdapter methods.
 */
public class BrowseAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {

    private Activity activity;
    private SQLiteHelper db;
    /**
     * Set only by the two-argument constructor and null otherwise; the confirm-delete path on the
     * favourites screen calls onConnected on it.
     */
    private FragmentFavorite fragmentFavorite;

    /**
     * Row states: INVALID marks a row with no cached state, NONE a non-playable item, PLAYABLE a
     * playable item that is not current, and PAUSED or PLAYING the current item as the media
     * controller reports it.
     */
    private final int STATE_INVALID = -1;
    private final int STATE_NONE = 0;
    private final int STATE_PLAYABLE = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_PLAYING = 3;
    /**
     * Tint lists for the indicator drawables, built lazily from color resources on first use.
     */
    private ColorStateList sColorStatePlaying;
    private ColorStateList sColorStateNotPlaying;
    /**
     * Theme colors resolved in the constructor, with -1 as the fallback when the attribute cannot
     * be read; the accent marks the title of the current item and the secondary color marks the
     * others.
     */
    private int colorAccent, textColorSecondary;
    private Typeface tf_medium, tf_normal;
    /**
     * Zero-saturation filter that renders station icons in grayscale under the BLACK theme.
     */
    private ColorMatrixColorFilter filter;

    /**
     * Loads the two fonts from assets, resolves the theme colors and builds the grayscale filter;
     * fragmentFavorite stays null.
     */
    public BrowseAdapter(Activity context) {
        super(context, R.layout.media_list_item, new ArrayList<>());
        this.activity = context;
        db = new SQLiteHelper(this.activity);

        tf_medium = Typeface.createFromAsset(activity.getAssets(), "MetaPro-Medi.otf");
        tf_normal = Typeface.createFromAsset(activity.getAssets(), "MetaPro-Norm.otf");
        final TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The attribute is resolved through the activity theme and then read as a color from a
        // styled array, which must be recycled once read.
        theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        TypedArray arr = activity.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorAccent});
        colorAccent = arr.getColor(0, -1);
        arr.recycle();

        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        arr = activity.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondary});
        textColorSecondary = arr.getColor(0, -1);
        arr.recycle();

        // Saturation 0 collapses each pixel to its luminance, so filtered icons come out gray.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }

    /**
     * Same setup as the one-argument constructor, plus the favourites fragment that the
     * confirm-delete dialog tells to reload.
     */
    public BrowseAdapter(Activity context, FragmentFavorite fragment) {
        super(context, R.layout.media_list_item, new ArrayList<>());
        this.activity = context;
        this.fragmentFavorite = fragment;
        db = new SQLiteHelper(this.activity);

        tf_medium = Typeface.createFromAsset(activity.getAssets(), "MetaPro-Medi.otf");
        tf_normal = Typeface.createFromAsset(activity.getAssets(), "MetaPro-Norm.otf");

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        TypedArray arr = activity.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorAccent});
        colorAccent = arr.getColor(0, -1);
        arr.recycle();

        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        arr = activity.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondary});
        textColorSecondary = arr.getColor(0, -1);
        arr.recycle();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }


    /**
     * Reuses or inflates a row, then sets its text, favourite heart, state indicator and icon for
     * the item at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaBrowserCompat.MediaItem item = getItem(position);
        int state = STATE_NONE;

        // The color lists are built on first bind because the constructors do not create them.
        if (sColorStateNotPlaying == null || sColorStatePlaying == null) {
            initializeColorStateLists(activity);
        }

        // A freshly inflated row keeps -1, which matches no real state, so it always takes the
        // full drawable path and gets its state tag set there.
        Integer cachedState = STATE_INVALID;

        MediaItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.media_list_item, parent, false);
            holder = new MediaItemViewHolder();
            holder.img_favorite = convertView.findViewById(R.id.img_favorite);
            holder.mImageIcon = convertView.findViewById(R.id.img_icon);
            holder.mPlay_eq = convertView.findViewById(R.id.play_eq);
            holder.mTitleView = convertView.findViewById(R.id.title);
            holder.mDescriptionView = convertView.findViewById(R.id.description);
            holder.mTitleView.setTypeface(tf_medium);
            holder.mDescriptionView.setTypeface(tf_normal);
            // The grayscale filter is set only when a row is inflated, so a recycled row keeps
            // whatever filter it was created with.
            if (Constants.currentTheme == Constants.CurrentTheme.BLACK) {
                holder.mImageIcon.setColorFilter(filter);
            }
            convertView.setTag(holder);
        } else {
            holder = (MediaItemViewHolder) convertView.getTag();
            // Holds the state stored by this row's last bind that took the full drawable path.
            cachedState = (Integer) convertView.getTag(R.id.tag_mediaitem_state_cache);
        }

        final MediaDescriptionCompat description = item.getDescription();
        // Items must carry a title, because toString on a null title throws before the row is
        // filled.
        String title = description.getTitle().toString();

        holder.mTitleView.setText(title);
        holder.mDescriptionView.setText(description.getSubtitle());
        // The heart is reset first, so a recycled row shows no stale heart when the lookup returns
        // nothing or throws.
        holder.img_favorite.setImageResource(R.drawable.ic_favorite_unselected);
        try {
            String isFavorite = db.checkWhetherFavoriteAdded(title, Constants.selectedLangauge);
            // A non-null, nonzero value marks a favourite, but only "1" shows the filled heart;
            // "2" leaves the reset icon, and a non-numeric value throws and is caught with the
            // icon unselected.
            if (isFavorite != null && Integer.parseInt(isFavorite) != 0) {
                if (Integer.parseInt(isFavorite) == 1) {
                    holder.img_favorite.setImageResource(R.drawable.ic_favorite_selected1);
                }
            } else {
                holder.img_favorite.setImageResource(R.drawable.ic_favorite_unselected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This final copy lets the listener reach this row's views, and since rows are recycled
        // each bind replaces the listener.
        final MediaItemViewHolder finalHolder = holder;
        holder.img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the favourites screen the heart only removes an entry, and only after
                // confirmation; on every other screen it toggles directly.
                if (Constants.currentScreen == Constants.CurrentScreen.FAVORITE_LIST) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.myDialog));
                    builder.setTitle("Favourite Fm..");
                    builder.setMessage("Are you sure want to delete this FM from Favourite?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The title is read from the row's text view at click time, so
                                    // it is whatever this recycled row was last bound to.
                                    String title = finalHolder.mTitleView.getText().toString();
                                    db.deleteFavorite(title, Constants.selectedLangauge);
                                    // Has the favourites fragment reload its list, which needs the
                                    // two-argument constructor because fragmentFavorite is
                                    // otherwise null.
                                    fragmentFavorite.onConnected();
                                    Toast.makeText(activity, "Removed from Favourite..", Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    try {
                        String title = description.getTitle().toString();
                        // A null title or media URI throws here. The catch then skips the
                        // toggle, and neither the database nor the icon changes. A station with
                        // no icon URI is stored with a null image URL.
                        String MediaId = description.getMediaUri().toString();
                        String ImageUrl = description.getIconUri() == null ? null : description.getIconUri().toString();

                        // This uses the same nonzero test as binding: an existing favourite is
                        // deleted and its heart cleared, otherwise the station is added with flag
                        // 1 and the heart bounces.
                        String isFavorite = db.checkWhetherFavoriteAdded(title, Constants.selectedLangauge);
                        if (isFavorite != null && Integer.parseInt(isFavorite) != 0) {
                            db.deleteFavorite(title, Constants.selectedLangauge);
                            finalHolder.img_favorite.setImageResource(R.drawable.ic_favorite_unselected);
                        } else {
                            db.addFavoriteFm(title, ImageUrl, MediaId, Constants.selectedLangauge, 1);
                            final Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);

                            // Amplitude 0.2 and frequency 20 give a short, quickly damped wobble,
                            // worked through in the interpolator.
                            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                            myAnim.setInterpolator(interpolator);
                            finalHolder.img_favorite.startAnimation(myAnim);
                            finalHolder.img_favorite.setImageResource(R.drawable.ic_favorite_selected1);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Recomputed on every bind, because playback may have moved to another item since this row
        // was last drawn.
        state = getMediaItemState(activity, item);

        // When a recycled row's state is unchanged, its indicator views are left as they were and
        // only PLAYABLE rows reset the icon and title color. Without an icon URI the description's
        // bitmap is wrapped, and with one the image is cleared; the Glide call afterwards sets the
        // icon view again either way.
        if (cachedState != null && cachedState == state) {
            if (description.getIconUri() == null) {
                Drawable useThis = new BitmapDrawable(activity.getResources(), description.getIconBitmap());
                if (state == STATE_PLAYABLE) {
                    holder.mImageIcon.setImageDrawable(useThis);
                    holder.mImageIcon.setVisibility(View.VISIBLE);
                    holder.mPlay_eq.setVisibility(View.GONE);
                    holder.mTitleView.setTextColor(textColorSecondary);
                }

            } else {
                if (state == STATE_PLAYABLE) {
                    holder.mImageIcon.setImageDrawable(null);
                    holder.mImageIcon.setVisibility(View.VISIBLE);
                    holder.mPlay_eq.setVisibility(View.GONE);
                    holder.mTitleView.setTextColor(textColorSecondary);
                }
            }
        } else {
            // When the state changed or the row is fresh, PLAYABLE puts the play arrow in the icon
            // view and hides the equalizer. PAUSED and PLAYING show the equalizer beside the icon
            // and color the title with the accent, and NONE gets a null drawable and shows only
            // the icon.
            Drawable useThis = getDrawableByState(activity, state);
            if (useThis != null) {
                if (state == STATE_PLAYABLE) {
                    holder.mImageIcon.setImageDrawable(useThis);
                    holder.mImageIcon.setVisibility(View.VISIBLE);
                    holder.mPlay_eq.setVisibility(View.GONE);
                    holder.mTitleView.setTextColor(textColorSecondary);
                } else {
                    holder.mPlay_eq.setImageDrawable(useThis);
                    holder.mPlay_eq.setVisibility(View.VISIBLE);
                    holder.mImageIcon.setVisibility(View.VISIBLE);
                    holder.mTitleView.setTextColor(colorAccent);
                }
            } else {
                holder.mImageIcon.setVisibility(View.VISIBLE);
                holder.mPlay_eq.setVisibility(View.GONE);
                holder.mTitleView.setTextColor(textColorSecondary);
            }
            // The state is cached so that the next recycle with the same state takes the short
            // path.
            convertView.setTag(R.id.tag_mediaitem_state_cache, state);
        }

        // Glide loads into mImageIcon after the state branches, so the image it delivers is what
        // that view ends up showing, with the placeholder shown meanwhile.
        Uri iconuri = description.getIconUri();
        GlideApp.with(activity)
                .load(iconuri)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_default)
                .into(holder.mImageIcon);

        return convertView;
    }

    /**
     * A null or error playback state gives NONE, playing gives PLAYING, and every other state,
     * such as paused, buffering or stopped, gives PAUSED. A media controller must already be set
     * on the activity.
     */
    private int getStateFromController(Activity activity) {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
        PlaybackStateCompat pbState = mediaController.getPlaybackState();
        if (pbState == null || pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else {
            return STATE_PAUSED;
        }
    }

    /**
     * The not-playing tint goes on the play arrow and the accent tint on both equalizers.
     */
    private void initializeColorStateLists(Context ctx) {
        sColorStateNotPlaying = ColorStateList.valueOf(ctx.getResources().getColor(R.color.media_item_icon_not_playing));
        sColorStatePlaying = ColorStateList.valueOf(ctx.getResources().getColor(R.color.colorAccent4));
    }

    /**
     * A non-playable item is NONE and a playable one is PLAYABLE, unless MediaIDHelper reports it
     * as the item now playing; then the controller decides between PLAYING, PAUSED and NONE.
     */
    private int getMediaItemState(Activity activity, MediaBrowserCompat.MediaItem mediaItem) {
        int state = STATE_NONE;
        if (mediaItem.isPlayable()) {
            state = STATE_PLAYABLE;
            if (MediaIDHelper.isMediaItemPlaying(activity, mediaItem)) {
                state = getStateFromController(activity);
            }
        }

        return state;
    }

    /**
     * Returns a newly tinted drawable on each call, or null for NONE and any other unlisted state.
     */
    private Drawable getDrawableByState(Context ctx, int state) {
        if (sColorStateNotPlaying == null || sColorStatePlaying == null) {
            initializeColorStateLists(ctx);
        }

        switch (state) {
            case STATE_PLAYABLE:
                Drawable playableDrawable = ContextCompat.getDrawable(ctx, R.drawable.ic_play_arrow_black_36dp);
                DrawableCompat.setTintList(playableDrawable, sColorStateNotPlaying);
                return playableDrawable;
            case STATE_PLAYING:
                // The cast requires this resource to be an animation list, and starting it here
                // makes the bars move as soon as the row shows.
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(ctx, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animation, sColorStatePlaying);
                animation.start();
                return animation;
            case STATE_PAUSED:
                Drawable pausedDrawable = ContextCompat.getDrawable(ctx, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(pausedDrawable, sColorStatePlaying);
                return pausedDrawable;
            default:
                return null;
        }
    }

    /**
     * Row views are looked up once at inflation and kept in the row's tag.
     */
    private class MediaItemViewHolder {

        private TextView mTitleView, mDescriptionView;
        private ImageView mImageIcon;
        private ImageView img_favorite, mPlay_eq;

    }

    /**
     * Damped cosine used for the heart bounce, computing 1 - e^(-t/a)·cos(f·t).
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * With a=0.2 and f=20, t=0 gives 0, t=0.1 gives 1 + 0.607·0.416 ≈ 1.25 (an overshoot), and
         * t=1 gives about 0.997, so the icon overshoots and settles near full size.
         */
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

}
