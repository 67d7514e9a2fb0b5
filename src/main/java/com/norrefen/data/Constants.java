/*
 * Shared constants for nodes, saved settings and ads. The status strings (THEIF, COP, EMPTY) and
 * the type strings (NORMAL, EXIT) are compared with equals by Node and Helper. The rest are
 * preference keys with their sound values, plus ad-type tags.
 */
package com.norrefen.data;

public class Constants {
    public static final Integer COUNT_OF_LOOSE_INT = 2;
    /**
     * Helper.getLastLevel reads the level under this key as a String such as "3". A missing key is
     * read as "0".
     */
    public static final String CURRENT_LEVEL_PREF = "CURRENT_LEVEL_PREF";
    public static final String THEIF = "THEIF";
    public static final String COP = "COP";
    public static final String EMPTY = "EMPTY";
    public static final String NORMAL = "NORMAL";
    public static final String EXIT = "EXIT";
    public static final float MARGIN_OF_HERO = 50f;
    public static final String SOUND_PREF = "SOUND_PREF";
    public static final String SOUND_ON = "SOUND_ON";
    public static final String SOUND_OFF = "SOUND_OFF";
    public static final String INTERSTITIAL = "INTERSTITIAL";
    public static final String REWARD = "REWARD";
}
