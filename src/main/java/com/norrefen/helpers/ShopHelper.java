/*
 * Gives each down type a price and a description. "1" costs 0 and "2" and "3" cost more; any other
 * type costs 9999999 and, like "3", gets the fallback description.
 */
package com.norrefen.helpers;

public class ShopHelper {

    public static Integer getPriceDownByType(String type){
        switch (type) {
            case "1":
                return 0;
            case "2":
                return 100000;
            case "3":
                return 150000;
        }
        return 9999999;
    }

    public static String getDescriptionDownByType(String type){
        switch (type) {
            case "1":
                return "Great Mattress!";
            case "2":
                return "The best Mattress!";
        }
        return "It's just a luxury";
    }

}
