package com.calnofen.doctor.model;

import java.util.List;

/**
 * The data of a paged list reply (PageHelper's page): the page number, the total, the last/next page flags and the rows.
 */
public class PageDataBean<T> {
    private int pageNum;
    private int total;
    private boolean isLastPage;
    private boolean hasNextPage;
    /**
     * Can be null when the reply has no rows.
     */
    private List<T> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getTotal() {
        return total;
    }

    /**
     * isIsLastPage and isLastPage both return the same field.
     */
    public boolean isIsLastPage() {
        return isLastPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<T> getList() {
        return list;
    }
}
