/*
 * Stores the day of the year on which premium was activated in the "prefs" shared preferences, and
 * counts premium as active on that day and the next. For example, activating on day 100 stores
 * "100"; checks on day 100 or 101 return true, and on day 102 they return false.
 */
package com.norrefen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AdHelper {

    private static final String PREMIUM_DATE_ACTIVATE = "PREMIUM_DATE_ACTIVATE";

    public static boolean isPremiumActive(Context context){
        SharedPreferences sp1 = context.getSharedPreferences("prefs", 0);
        String mString = sp1.getString(PREMIUM_DATE_ACTIVATE, "-1");
        String todayDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "";
        // On 1 January this yields "0", so an activation on the last day of the previous year no
        // longer matches.
        String yesterday = (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1) + "";
        return mString.equals(todayDate) || mString.equals(yesterday);
    }

    public static void activatePremium(Context context){
        SharedPreferences sp1= context.getSharedPreferences("prefs", 0);
        String todayDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "";

        SharedPreferences.Editor Ed=sp1.edit();
        Ed.putString(PREMIUM_DATE_ACTIVATE, todayDate);
        Ed.apply();
    }

}
