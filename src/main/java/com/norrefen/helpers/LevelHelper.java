/*
 * Level and experience rules as fixed tables: the experience needed to finish each level, the
 * experience an element type grants, and whether a level awards a new block.
 */
package com.norrefen.helpers;

public class LevelHelper {
    public static Integer getMaxExpirienceByLevel(Integer level) {
        // Levels 1 to 25 have their own thresholds, which rise with the level; 0, negatives and
        // anything past 25 all get 2300, and a null level throws when unboxed for the switch.
        switch (level) {
            case 1:
                return 50;
            case 2:
                return 70;
            case 3:
                return 170;
            case 4:
                return 230;
            case 5:
                return 360;
            case 6:
                return 480;
            case 7:
                return 520;
            case 8:
                return 630;
            case 9:
                return 750;
            case 10:
                return 870;
            case 11:
                return 900;
            case 12:
                return 950;
            case 13:
                return 1000;
            case 14:
                return 1120;
            case 15:
                return 1260;
            case 16:
                return 1300;
            case 17:
                return 1400;
            case 18:
                return 1500;
            case 19:
                return 1600;
            case 20:
                return 1700;
            case 21:
                return 1800;
            case 22:
                return 1900;
            case 23:
                return 2000;
            case 24:
                return 2100;
            case 25:
                return 2200;
        }
        return 2300;
    }

    public static Integer getExpByType(String type) {
        // Only "-10" and "0" grant no experience; every other type, "1" included, grants 10.
        switch (type) {
            case "1":
                return 10;
            case "-10":
                return 0;
            case "0":
                return 0;
            default:
                return 10;
        }
    }

    public static boolean giveNewBlock(Integer level){
        // Every case and the fallback return true, so any non-null level yields true; a null level
        // throws NullPointerException when unboxed.
        switch (level){
            case 1: return true;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return true;
            case 6: return true;
            case 7: return true;
            case 8: return true;
            case 9: return true;
            case 10: return true;
            case 11: return true;
            case 12: return true;
            case 13: return true;
            case 14: return true;
            case 15: return true;
            case 16: return true;
            case 17: return true;
            case 18: return true;
            case 19: return true;
            case 20: return true;
            case 21: return true;
            case 22: return true;
            case 23: return true;
            case 24: return true;
            case 25: return true;
        }
        return true;
    }
}
