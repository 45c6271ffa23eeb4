/*
 * Shows theme swatches with a check mark on the selected one and lets the user pick another. A tap
 * stores the theme name under the "theme" key in default shared preferences and raises both
 * theme-changed flags in Constants. It then updates the settings fragment's image, moves the
 * selected flag from the old ThemeObject to the tapped one, and redraws the whole list.
 * getBackground maps a theme name to its background drawable and is static, so it needs no adapter
 * instance.
 */
package com.mellelio.radioIndia.ui.adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.pojo.ThemeObject;
import com.mellelio.radioIndia.ui.FragmentSettings;
import com.mellelio.radioIndia.utils.Constants;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {

    private List<ThemeObject> themeList;
    /**
     * The activity's default shared preferences, where the picked theme name is written.
     */
    private SharedPreferences pref;
    /**
     * Position of the item marked selected, found in the constructor and recorded again during
     * bind. The click handler clears that entry before marking the new one.
     */
    private int currentlySelectedPosition;
    private FragmentSettings fragmentSettings;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_themeName;
        public ImageView imgTheme, img_selected;

        public MyViewHolder(View view) {
            super(view);
            tv_themeName = view.findViewById(R.id.tv_themeName);
            imgTheme = view.findViewById(R.id.img_ThemeColor);
            img_selected = view.findViewById(R.id.img_selected);
        }
    }

    public ThemeAdapter(List<ThemeObject> themeList, FragmentActivity activity, FragmentSettings fragmentSettings) {
        this.themeList = themeList;
        this.fragmentSettings = fragmentSettings;
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // If several items are flagged the last one wins, and if none is flagged the position
        // stays 0.
        for (int i = 0; i < themeList.size(); i++) {
            if (themeList.get(i).isThemeSelected()) {
                currentlySelectedPosition = i;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme_color, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ThemeObject themeObject = themeList.get(position);
        final String themeName = themeObject.getThemeName();
        boolean themeSelected = themeObject.isThemeSelected();

        holder.tv_themeName.setText(themeName);
        holder.imgTheme.setBackgroundResource(getBackground(themeName));

        if (themeSelected) {
            // Binding records the position again so that it follows the flags after a change.
            currentlySelectedPosition = position;
            holder.img_selected.setVisibility(View.VISIBLE);
        } else {
            holder.img_selected.setVisibility(View.GONE);
        }

        holder.imgTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = pref.edit();
                // apply updates the in-memory preference at once and writes it to disk in the
                // background.
                editor.putString("theme", themeName);
                editor.apply();

                Constants.isActivityMediaBrowserThemeChanged = true;
                Constants.isActivityLandingThemeChanged = true;

                fragmentSettings.setImage(themeName);

                // The old flag is cleared before the new one is set, so tapping the theme that is
                // already selected clears and sets the same entry and it stays selected.
                themeList.get(currentlySelectedPosition).setThemeSelected(false);
                themeObject.setThemeSelected(true);
                // Every row is redrawn so the old check mark hides and the new one shows.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themeList.size();
    }

    /**
     * Theme1 to Theme12 each map to their own background, and any other name falls back to the
     * default background; a null name throws, as a switch on a String does.
     */
    public static int getBackground(String themeName) {
        switch (themeName) {
            case "Theme1":
                return R.drawable.bg_background1;

            case "Theme2":
                return R.drawable.bg_background2;

            case "Theme3":
                return R.drawable.bg_background3;

            case "Theme4":
                return R.drawable.bg_background4;

            case "Theme5":
                return R.drawable.bg_background5;

            case "Theme6":
                return R.drawable.bg_background6;

            case "Theme7":
                return R.drawable.bg_background7;

            case "Theme8":
                return R.drawable.bg_background8;

            case "Theme9":
                return R.drawable.bg_background9;

            case "Theme10":
                return R.drawable.bg_background10;

            case "Theme11":
                return R.drawable.bg_background11;

            case "Theme12":
                return R.drawable.bg_background12;
        }

        return R.drawable.bg_background;
    }

}
