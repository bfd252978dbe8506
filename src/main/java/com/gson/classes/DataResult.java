package com.gson.classes;

/**
 * Carries a single path string, read through its only getter.
 */
public class DataResult {
    private String path;

    public String getPath() {
        return path;
    }
}
