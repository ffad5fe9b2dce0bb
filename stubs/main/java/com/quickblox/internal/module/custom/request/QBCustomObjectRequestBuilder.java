package com.quickblox.internal.module.custom.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the QuickBlox 1.x SDK's custom object query: "in" filters (a field, or any element of
 * an array field, equal to one of the values; numbers and their strings are equal), a descending
 * sort, skip and limit (100 when not set).
 */
public class QBCustomObjectRequestBuilder {

    private int pagesLimit = 100;
    private int pagesSkip;
    private Map<String, Object[]> inFilters = new LinkedHashMap<String, Object[]>();
    private String sortDescField;

    public void setPagesLimit(int pagesLimit) {
        this.pagesLimit = pagesLimit;
    }

    public void setPagesSkip(int pagesSkip) {
        this.pagesSkip = pagesSkip;
    }

    public void in(String field, Object... values) {
        inFilters.put(field, values);
    }

    public void sortDesc(String field) {
        sortDescField = field;
    }

    public int getPagesLimit() {
        return pagesLimit;
    }

    public int getPagesSkip() {
        return pagesSkip;
    }

    public Map<String, Object[]> getInFilters() {
        return inFilters;
    }

    public String getSortDescField() {
        return sortDescField;
    }
}
