/*
 * Extends ConsultOrder and adds getter-only display fields.
 */
package com.calnofen.doctor.model;

/**
 * 订单列表的一行：订单字段之外还有患者性别年龄、下单时间、目标医生和显示用的金额（元）
 */
public class OrderListModel extends ConsultOrder {

    private String targetName;
    /**
     * Integer rather than int, as is age, so either one can be null, and unboxing it without a
     * check throws.
     */
    private Integer sex;
    private Integer age;
    private String createdAt;
    private String price;

    public String getTargetName() {
        return targetName;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getAge() {
        return age;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPrice() {
        return price;
    }
}
