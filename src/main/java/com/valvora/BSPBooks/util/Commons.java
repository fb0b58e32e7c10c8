package com.valvora.BSPBooks.util;

/**
 * State shared between the app's screens.
 */
public class Commons {

    /**
     * The kind of search a member list belongs to, handed to its adapter.
     */
    public static String Search_type = "";

    /**
     * Set when a screen hands off to the universal member search.
     */
    public static boolean memberSearchClicked = false;
}
