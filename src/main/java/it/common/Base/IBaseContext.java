package it.common.Base;

import android.content.SharedPreferences;

/**
 * Implementers supply the app's shared preferences and report whether the device is online.
 */
public interface IBaseContext {

    // chiave della data di ultimo aggiornamento nelle shared preferences
    public static final String LAST_UPDATE_PREFERENCES_KEY = "LAST_UPDATE_PREFERENCES_KEY";
    // nome del file delle shared preferences
    public static final String LIBRELIO_SHARED_PREFERENCES = "EXAMPLE_SHARED_PREFERENCES";

    public SharedPreferences getPreferences();
    public boolean isOnline();


}
