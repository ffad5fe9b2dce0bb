package com.quickblox.internal.core.request;

/**
 * Stand-in for the QuickBlox 1.x SDK's paging of user lists: perPage items, pages counted from 1.
 */
public class QBPagedRequestBuilder {

    private int perPage;
    private int page;

    public QBPagedRequestBuilder(int perPage, int page) {
        this.perPage = perPage;
        this.page = page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getPage() {
        return page;
    }
}
