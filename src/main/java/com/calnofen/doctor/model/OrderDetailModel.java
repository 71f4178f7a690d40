/*
 * DataBean extends ConsultOrder, so it carries the order fields declared there and adds the price,
 * the image urls and the question answers.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 订单详情：金额（分）、图片、问诊问题的回答
 */
public class OrderDetailModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends ConsultOrder {
        /**
         * An int count of cents, unlike OrderListModel's price string in yuan; for example, 1990
         * here stands for 19.90.
         */
        private int price;
        private List<String> imgUrlList;
        private List<OrderQuestion> orderQuestionList;

        public int getPrice() {
            return price;
        }

        public List<String> getImgUrlList() {
            return imgUrlList;
        }

        public List<OrderQuestion> getOrderQuestionList() {
            return orderQuestionList;
        }
    }

    public static class OrderQuestion {
        private String answer;

        public String getAnswer() {
            return answer;
        }
    }
}
