/*
 * Plain holder whose public fields are read and written directly; only phoneItems starts with a
 * value, the rest stay null or 0 until filled.
 */
package br.com.bravavel.model;

import java.util.ArrayList;

/**
 * One business of the directory, as ResultsTask and InfoTask fill it.
 */
public class Business {

    public int id;
    public int vip;

    public String name, activity, image, youtube, instagram, twitter, facebook;
    public String video1, video2, video3, address, keywords, activities;
    /**
     * fones may hold several numbers separated by commas; showBusiness splits them into
     * phoneItems.
     */
    public String fones, wpps, site, email, city, neighborhood;

    /** One Item per number in fones, filled before a PhoneDialListener is made. */
    public ArrayList<Item> phoneItems = new ArrayList<>();
}
