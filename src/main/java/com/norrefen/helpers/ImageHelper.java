/*
 * Turns element type strings and levels into drawable resource ids for display, and turns levels
 * into a type number.
 */
package com.norrefen.helpers;

import com.norrefen.R;

public class ImageHelper {
    /**
     * Unmatched types return -1, which is not a resource id, so callers must check it before use.
     * Types "3" and "14" to "17" share one image, and "-5" and "-10" have images of their own.
     */
    public static Integer getImageResourceByType(String type){
        switch (type) {
            case "1":
                return R.drawable.acita_inu;
            case "2":
                return R.drawable.australian_dog;
            case "3":
                return R.drawable.staffordshire_terrier;
            case "4":
                return R.drawable.english_bulldog;
            case "5":
                return R.drawable.basset_hound;
            case "6":
                return R.drawable.welsh_corgi;
            case "7":
                return R.drawable.german;
            case "8":
                return R.drawable.dalmatin;
            case "9":
                return R.drawable.doberman;
            case "10":
                return R.drawable.huski;
            case "-5":
                return R.drawable.ic_sharp_add_50;
            case "11":
                return R.drawable.labrador;
            case "12":
                return R.drawable.yorkshire_terrier;
            case "13":
                return R.drawable.american_pitbull;
            case "14":
                return R.drawable.staffordshire_terrier;
            case "15":
                return R.drawable.staffordshire_terrier;
            case "16":
                return R.drawable.staffordshire_terrier;
            case "17":
                return R.drawable.staffordshire_terrier;
            case "-10":
                return R.drawable.gift;
        }
        return -1;
    }

    // level -> type
    public static Integer getTypeByLevel(Integer currentLevel){
        // Levels 1 to 5 give type 1 and 6 to 9 give type 2; every other value, including 0,
        // negatives and 10 upward, gives type 3.
        switch (currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 1;
            case 6:
            case 7:
            case 8:
            case 9:
                return 2;
        }
        return 3;
    }

    /**
     * Takes a level as a string. "0" to "5" share the first image and "6" to "9" the second; "10"
     * to "13" fall into the default, so any other string, even a non-number, gets the third.
     */
    public static Integer getImageResourceByLevel(String level){
        switch (level) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                return R.drawable.acita_inu;
            case "6":
            case "7":
            case "8":
            case "9": return R.drawable.australian_dog;
            case "10":
            case "11":
            case "12":
            case "13":
            default:return R.drawable.staffordshire_terrier;

        }
    }

    /**
     * Types "1" to "3" pick one of three images, and any other type falls back to the same image
     * as "1".
     */
    public static Integer getImageDownByType(String type){
        switch (type) {
            case "1":
                return R.drawable.bad;
            case "2":
                return R.drawable.bad2;
            case "3":
                return R.drawable.bad3;
        }
        return R.drawable.bad;
    }
}
