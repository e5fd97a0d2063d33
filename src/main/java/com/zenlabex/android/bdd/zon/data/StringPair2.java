/*
 * Holds two strings fixed at construction; with no setters, getFirst and getSecond always return
 * the constructor arguments.
 */
package com.zenlabex.android.bdd.zon.data;

/**
 * 2つの文字列を保持するクラスです
 */
public class StringPair2 {
    private String first;
    private String second;
    private int revision;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
        this.revision = 1;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }}
