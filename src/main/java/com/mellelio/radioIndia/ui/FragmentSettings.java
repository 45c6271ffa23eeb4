/*
 * Lists twelve themes, Theme1 to Theme12, in a three-column grid, marks the one saved under the
 * "theme" preference, and previews its background. The grid's adapter receives this fragment, so a
 * picked theme can refresh the preview through setImage.
 */
package com.mellelio.radioIndia.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.radioIndia.R;
import com.mellelio.radioIndia.pojo.ThemeObject;
import com.mellelio.radioIndia.ui.adapters.ThemeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme picker: a preview of the picked theme's background above a grid of the twelve themes.
 */
public class FragmentSettings extends Fragment {

    private ImageView imgPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        imgPreview = view.findViewById(R.id.img_preview);

        String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme", "");
        List<ThemeObject> themes = new ArrayList<>();
        // With nothing saved the name is "", so no cell starts selected; a saved "Theme4" marks
        // index 3.
        for (int i = 1; i <= 12; i++) {
            themes.add(new ThemeObject("Theme" + i, theme.equals("Theme" + i)));
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new ThemeAdapter(themes, getActivity(), this));
        setImage(theme);
        return view;
    }

    /**
     * Needs onCreateView to have run so that imgPreview is set.
     */
    public void setImage(String themeName) {
        imgPreview.setImageResource(ThemeAdapter.getBackground(themeName));
    }
}
