package com.gson.classes;

import java.util.ArrayList;

/**
 * Holds a list of ResultEnity entries under result, read through its only getter.
 */
public class CategoryEntity {
    private ArrayList<ResultEnity> result;

    public ArrayList<ResultEnity> getResult() {
        return result;
    }
}
