/*
 * Binds media items into horizontal cards showing a title and an icon loaded by Glide, and
 * forwards a tap on a card to the MediaFragmentListener as the selected item. The list passed in
 * is stored as given, so its size and contents are read on each count and bind.
 */
package com.mellelio.radioIndia.ui.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.interfaces.MediaFragmentListener;
import com.mellelio.radioIndia.ui.GlideApp;
import com.mellelio.radioIndia.utils.Constants;

import java.util.List;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.HorizontalViewHolder> {

    private Context mContext;
    private List<MediaBrowserCompat.MediaItem> mArrayList;
    private MediaFragmentListener mMediaFragmentListener;
    /**
     * Zero-saturation filter that shows thumbnails in grayscale under the BLACK theme.
     */
    private ColorMatrixColorFilter filter;

    public HorizontalRecyclerViewAdapter(Context context, List<MediaBrowserCompat.MediaItem> arrayList, MediaFragmentListener listener) {
        this.mContext = context;
        this.mArrayList = arrayList;
        this.mMediaFragmentListener = listener;

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public HorizontalRecyclerViewAdapter.HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal, parent, false);
        HorizontalRecyclerViewAdapter.HorizontalViewHolder viewHolder = new HorizontalRecyclerViewAdapter.HorizontalViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, int position) {
        // Items must carry a title, because toString on a null title throws.
        final MediaBrowserCompat.MediaItem item = mArrayList.get(position);
        final MediaDescriptionCompat description = item.getDescription();
        String title = description.getTitle().toString();
        holder.txtTitle.setText(title);

        // The filter is only ever added here and never cleared, so a recycled holder keeps it once
        // set.
        if (Constants.currentTheme == Constants.CurrentTheme.BLACK) {
            holder.ivThumb.setColorFilter(filter);
        }

        // Each bind sets a new listener that captures this item, so a recycled card reports the
        // item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaFragmentListener.onMediaItemSelected(item);
            }
        });

        // The placeholder shows until Glide delivers the icon, and the automatic disk cache
        // strategy lets later binds reuse what was fetched.
        Uri iconuri = description.getIconUri();
        GlideApp.with(mContext)
                .load(iconuri)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_default)
                .into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Finds the title and thumbnail views once for each inflated card.
     */
    class HorizontalViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        ImageView ivThumb;

        public HorizontalViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            ivThumb = itemView.findViewById(R.id.ivThumb);


        }
    }
}
