/*
 * Two lookups for the element economy: coins earned per second for a type string, and the next
 * element price, grown by 9.6% and rounded up.
 */
package com.norrefen.helpers;

import java.math.BigDecimal;

public class CoinsHelper {

    public static Integer getCoinsPerSecByType(String type){
        switch (type){
            case "1": return 1;
            case "2": return 3;
            case "3": return 7;
            case "4": return 15;
            case "5": return 31;
            case "6": return 62;
            case "7": return 140;
            case "8": return 281;
            case "9": return 567;
            case "10": return 700;
            case "-1": return 0;
            case "11": return 900;
            case "12": return 1000;
            case "13": return 1200;
            case "14": return 1500;
            case "15": return 1700;
            case "16": return 1800;
            case "17": return 1900;
        }
        // "-1" and any unmatched type earn 0 coins; a null type throws NullPointerException in the
        // string switch.
        return 0;
    }

    public static Integer getPriceForNewElementByCurrentPrice(Integer currentPrice){
        BigDecimal bd = new BigDecimal(currentPrice);
        BigDecimal percent = bd.multiply(new BigDecimal("0.096"));
        bd = bd.add(percent);
        // ROUND_UP rounds any fraction away from zero: 100 gives 100 + 9.6 = 109.6, then 110.
        return bd.setScale(0, BigDecimal.ROUND_UP).intValue();
    }
}
