package com.mellelio.radioIndia.utils;

/**
 * State shared by the screens and the adapters.
 */
public class Constants {

    public enum CurrentTheme {DEFAULT, BLACK}

    public enum CurrentScreen {MEDIA_LIST, FAVORITE_LIST}

    public static CurrentTheme currentTheme = CurrentTheme.DEFAULT;
    public static CurrentScreen currentScreen = CurrentScreen.MEDIA_LIST;
    /**
     * Language whose stations and favourites are shown; null until the first language is selected.
     */
    public static String selectedLangauge;
    /**
     * Set when a theme is picked; the screen that finds its flag set reapplies the theme.
     */
    public static boolean isActivityMediaBrowserThemeChanged, isActivityLandingThemeChanged;
}
