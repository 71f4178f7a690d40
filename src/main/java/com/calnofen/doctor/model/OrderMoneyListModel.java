package com.calnofen.doctor.model;

import java.util.List;

/**
 * 收入订单列表（分页）：待结算与月收益明细
 */
public class OrderMoneyListModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pageNum;
        private int total;
        private boolean isLastPage;
        private boolean hasNextPage;
        private List<ListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public int getTotal() {
            return total;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String typeName;
            private String orderNumber;
            private String createdAt;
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
