package com.lanbetia.webexplorer;

/**
 * Ids of the bindable variables; item is the variable of the download and saved-page rows.
 */
public class BR {
    /**
     * 0 names no single variable; a change under it refreshes every binding.
     */
    public static final int _all = 0;

    public static final int item = 1;
}
