/*
 * Mutable data holder: each private field has a plain getter and setter. No method checks,
 * converts or derives anything, so every value comes back exactly as it was last set. Nothing here
 * reads or writes storage itself; an instance only carries values between whatever code fills it
 * and whatever code reads it.
 */
package com.norrefen.data;

public class ElementDb {
    /**
     * The String fields start as null until their setters are called. The int fields start at 0.
     */
    private String blocks;
    /**
     * A boxed Long, so an unset score is null, not 0. Unboxing getScore() into a primitive long
     * before it has been set throws NullPointerException.
     */
    private Long score;
    private String lastTime;
    /**
     * A fresh instance reports level 0 until setLevel is called. The same default of 0 holds for
     * the other int fields below.
     */
    private int level;
    private int currentExpirience;
    private int currentElementPrice;
    private String buff;
    private int lastOpenType;
    private int minTypeForBuy;
    private int selectedDown;
    private String openedDown;

    public String getBlocks() {
        return blocks;
    }

    public void setBlocks(String blocks) {
        this.blocks = blocks;
    }

    public Long getScore() {
        return score;
    }

    /**
     * Accepts null and stores the reference as given. getScore returns that same reference.
     */
    public void setScore(Long score) {
        this.score = score;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCurrentExpirience() {
        return currentExpirience;
    }

    public void setCurrentExpirience(int currentExpirience) {
        this.currentExpirience = currentExpirience;
    }

    public int getCurrentElementPrice() {
        return currentElementPrice;
    }

    public void setCurrentElementPrice(int currentElementPrice) {
        this.currentElementPrice = currentElementPrice;
    }

    public String getBuff() {
        return buff;
    }

    public void setBuff(String buff) {
        this.buff = buff;
    }

    public int getLastOpenType() {
        return lastOpenType;
    }

    public void setLastOpenType(int lastOpenType) {
        this.lastOpenType = lastOpenType;
    }

    public int getMinTypeForBuy() {
        return minTypeForBuy;
    }

    public void setMinTypeForBuy(int minTypeForBuy) {
        this.minTypeForBuy = minTypeForBuy;
    }

    public int getSelectedDown() {
        return selectedDown;
    }

    public void setSelectedDown(int selectedDown) {
        this.selectedDown = selectedDown;
    }

    public String getOpenedDown() {
        return openedDown;
    }

    public void setOpenedDown(String openedDown) {
        this.openedDown = openedDown;
    }
}
