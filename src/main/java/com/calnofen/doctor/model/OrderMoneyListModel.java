/*
 * Paged reply whose rows each hold a type name, an order number, a creation time and a price, all
 * as strings.
 */
package com.calnofen.doctor.model;

/**
 * 收入订单列表（分页）：待结算与月收益明细
 */
public class OrderMoneyListModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private String typeName;
            private String orderNumber;
            private String createdAt;
            /**
             * Text rather than a number, so sums or comparisons need parsing first; it is not the
             * int cents used by OrderDetailModel.
             */
            private String price;

            public String getTypeName() {
                return typeName;
            }

            public String getOrderNumber() {
                return orderNumber;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
