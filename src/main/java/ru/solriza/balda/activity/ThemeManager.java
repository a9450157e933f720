/*
 * Keeps the chosen theme as a static index and applies it whenever an activity is created, then
 * reads the drawable and color resource ids that the matching style defines and caches them for
 * other code to fetch through the static getters. changeToTheme stores a new index and restarts
 * the activity so that its onCreate applies the new style. All state is static, so every activity
 * in the process sees the same values. The getters return 0 until onActivityCreateSetTheme has run
 * at least once.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;

import ru.solriza.balda.R;

public class ThemeManager {
    public final static int THEME_DEFAULT = 0;
    public final static int THEME_BLUE = 1;
    public final static int THEME_GREY = 2;
    public final static int THEME_GRASS = 3;

    /**
     * Selected theme index, 0 until init or changeToTheme sets it; any value outside 0 to 3 falls
     * back to the default style.
     */
    private static int sTheme;
    /**
     * Each id below is overwritten on every onActivityCreateSetTheme call and is 0 when the style
     * does not define the attribute.
     */
    private static int playerIconId;
    private static int playerDisabledIconId;
    private static int playerAndroidIconId;
    private static int androidLightId;
    private static int shiftDownIconId;
    private static int shiftUpIconId;
    private static int itemEmptyBgrId;
    private static int itemWaitingBgrId;
    private static int itemCurrentBgrId;
    private static int itemSelectedBgrId;
    private static int textIconColorId;
    private static int primaryTextColorId;
    private static int secondaryTextColorId;
    private static int accentColorId;

    /**
     * Eagerly built; only init is an instance method, and everything else is static.
     */
    private static ThemeManager ourInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return ourInstance;
    }

    private ThemeManager() {
    }

    /**
     * Only records the index; no activity is restyled until it next calls
     * onActivityCreateSetTheme.
     */
    public void init(int theme){
        sTheme = theme;
    }

    /**
     * The new Intent names only the class, so none of the old intent's extras reach the restarted
     * activity.
     */
    public static void changeToTheme(Activity activity, int theme)
    {
        sTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static void onActivityCreateSetTheme(Activity activity)
    {
        int themeRef;
        switch (sTheme)
        {
            // The default label is grouped with THEME_DEFAULT, so an unknown index such as 7 gets
            // AppThemeDefault.
            default:
            case THEME_DEFAULT:
                themeRef = R.style.AppThemeDefault;
                break;
            case THEME_BLUE:
                themeRef = R.style.AppThemeBlue;
                break;
            case THEME_GREY:
                themeRef = R.style.AppThemeGrey;
                break;
            case THEME_GRASS:
                themeRef = R.style.AppThemeGrass;
                break;
        }
        activity.setTheme(themeRef);

        // The order of this attribute array sets the indexes read below; shiftDownIcon and
        // shiftUpIcon come last, so they are read at indexes 12 and 13.
        TypedArray a = activity.getTheme().obtainStyledAttributes(themeRef, new int[]{
                R.attr.playerIcon,
                R.attr.playerDisabledIcon,
                R.attr.playerAndroidIcon,
                R.attr.androidLight,
                R.attr.itemEmptyBgr,
                R.attr.itemWaitingBgr,
                R.attr.itemCurrentBgr,
                R.attr.itemSelectedBgr,
                R.attr.textIconColor,
                R.attr.primaryTextColor,
                R.attr.secondaryTextColor,
                R.attr.accentColor,
                R.attr.shiftDownIcon,
                R.attr.shiftUpIcon});
        playerIconId         = a.getResourceId(0, 0);
        playerDisabledIconId = a.getResourceId(1, 0);
        playerAndroidIconId  = a.getResourceId(2, 0);
        androidLightId       = a.getResourceId(3, 0);
        itemEmptyBgrId       = a.getResourceId(4, 0);
        itemWaitingBgrId     = a.getResourceId(5, 0);
        itemCurrentBgrId     = a.getResourceId(6, 0);
        itemSelectedBgrId    = a.getResourceId(7, 0);
        textIconColorId      = a.getResourceId(8, 0);
        primaryTextColorId   = a.getResourceId(9, 0);
        secondaryTextColorId = a.getResourceId(10, 0);
        accentColorId        = a.getResourceId(11, 0);
        shiftDownIconId      = a.getResourceId(12, 0);
        shiftUpIconId        = a.getResourceId(13, 0);
        // The TypedArray goes back to the pool here and must not be read afterwards.
        a.recycle();
    }

    public static int getPlayerIconId(){return playerIconId;}
    public static int getPlayerDisabledIconId(){return playerDisabledIconId;}
    public static int getPlayerAndroidIconId(){return playerAndroidIconId;}
    public static int getAndroidLightId(){return androidLightId;}
    /**
     * Returns shiftDownIconId, as getUpIconId returns shiftUpIconId.
     */
    public static int getDownIconId(){return shiftDownIconId;}
    public static int getUpIconId(){return shiftUpIconId;}
    public static int getItemEmptyBgrId(){return itemEmptyBgrId;}
    public static int getItemWaitingBgrId(){return itemWaitingBgrId;}
    public static int getItemCurrentBgrId(){return itemCurrentBgrId;}
    public static int getItemSelectedBgrId(){return itemSelectedBgrId;}
    public static int getTextIconColorId(){return textIconColorId;}
    public static int getPrimaryTextColorId(){return primaryTextColorId;}
    public static int getSecondaryTextColorId(){return secondaryTextColorId;}
    public static int getAccentColorId(){return accentColorId;}
}
