/*
 * Stand-in for the persistent-search library, which no package registry serves: only what the app
 * uses, written for this project.
 */
package com.quinny898.library.persistentsearch;

/**
 * One suggestion of the search box; the app only receives it in onResultClick.
 */
public class SearchResult {

    public String title;

    public SearchResult(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
