package com.gson.classes;

import java.util.ArrayList;

/**
 * Pairs a category name with a list of DataResult entries, each carrying a path; both fields are
 * only read here.
 */
public class ResultEnity {
    private String categoryname;
    private ArrayList<DataResult> dataResult;

    public String getCategoryname() {
        return categoryname;
    }

    public ArrayList<DataResult> getDataResult() {
        return dataResult;
    }
}
