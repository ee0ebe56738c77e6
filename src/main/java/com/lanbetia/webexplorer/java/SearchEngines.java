package com.lanbetia.webexplorer.java;

/**
 * The search engines the search_engine setting offers, each with the URL a query is appended to.
 */
public abstract class SearchEngines {

    /**
     * Names match without regard to case, and "duckduckgo(privacy)" must match with its brackets.
     * A null engine throws NullPointerException.
     */
    public static String getSearchUrl(String engine) {
        if (engine.equalsIgnoreCase("google")) {
            return "https://www.google.com/search?client=explorer&ie=UTF-8&oe=UTF-8&q=";
        } else if (engine.equalsIgnoreCase("yahoo")) {
            return "https://search.yahoo.com/search?p=";
        } else if (engine.equalsIgnoreCase("duckduckgo(privacy)")) {
            return "https://duckduckgo.com/?t=explorer&q=";
        } else if (engine.equalsIgnoreCase("bing")) {
            return "https://www.bing.com/search?q=";
        }
        // Unknown engine names fall back to the Google URL.
        return "https://www.google.com/search?client=explorer&ie=UTF-8&oe=UTF-8&q=";
    }
}
