package com.mellelio.radioIndia.pojo;

/**
 * A theme of the settings grid and whether it is the picked one.
 */
public class ThemeObject {

    private String themeName;
    private boolean themeSelected;

    public ThemeObject(String themeName, boolean themeSelected) {
        this.themeName = themeName;
        this.themeSelected = themeSelected;
    }

    public String getThemeName() {
        return themeName;
    }

    public boolean isThemeSelected() {
        return themeSelected;
    }

    public void setThemeSelected(boolean themeSelected) {
        this.themeSelected = themeSelected;
    }
}
