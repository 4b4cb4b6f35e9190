// Stand-in for the QuickBlox SDK's QBRequestGetBuilder: paging and sort order of a list request.
package com.quickblox.core.request;

/**
 * Only a descending sort can be requested; the SDK's sortAsc has no counterpart here.
 */
public class QBRequestGetBuilder {

    private int m_skip = 0;
    private int m_limit = 100;
    private String m_sortField;
    private boolean m_sortDesc;

    public QBRequestGetBuilder setSkip(int skip) {
        m_skip = skip;
        return this;
    }

    public QBRequestGetBuilder setLimit(int limit) {
        m_limit = limit;
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        m_sortField = field;
        m_sortDesc = true;
        return this;
    }

    public int getSkip() {
        return m_skip;
    }

    public int getLimit() {
        return m_limit;
    }

    public String getSortField() {
        return m_sortField;
    }

    public boolean isSortDesc() {
        return m_sortDesc;
    }
}
