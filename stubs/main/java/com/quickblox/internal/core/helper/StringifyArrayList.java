package com.quickblox.internal.core.helper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the QuickBlox 1.x SDK's list that goes into a request as one comma separated value.
 */
public class StringifyArrayList<T> extends ArrayList<T> {

    public StringifyArrayList() {
    }

    public StringifyArrayList(Collection<? extends T> items) {
        super(items);
    }
}
