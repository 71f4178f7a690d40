/*
 * Has pageSize but no last-page flag. With total 25 and pageSize 10, pageNum 3 is the last page,
 * since 3 × 10 ≥ 25.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * One page of a paged list.
 */
public class PageModel<T> {

    private List<T> list;
    private int total;
    private int pageNum;
    private int pageSize;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
