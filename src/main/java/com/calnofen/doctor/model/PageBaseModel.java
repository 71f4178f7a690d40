package com.calnofen.doctor.model;

/**
 * A reply whose data is of type T (a PageModel for the paged lists).
 */
public class PageBaseModel<T> extends BaseModel {

    /**
     * For paged lists T is a PageModel, for example PageBaseModel<PageModel<Row>>.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
