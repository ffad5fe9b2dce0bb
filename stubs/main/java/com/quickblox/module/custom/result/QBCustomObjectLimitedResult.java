package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

import java.util.ArrayList;

/**
 * Stand-in for the QuickBlox 1.x SDK's result of a custom object query: one page of objects (a list
 * the caller may change) and the number of all matches.
 */
public class QBCustomObjectLimitedResult extends Result {

    private ArrayList<QBCustomObject> customObjects;
    private int count;

    public QBCustomObjectLimitedResult(ArrayList<QBCustomObject> customObjects, int count) {
        this.customObjects = customObjects;
        this.count = count;
    }

    public ArrayList<QBCustomObject> getCustomObjects() {
        return customObjects;
    }

    public int getCount() {
        return count;
    }
}
