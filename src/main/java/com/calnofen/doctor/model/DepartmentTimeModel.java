/*
 * Each row pairs a week label with a string-to-string map. Map.get returns null for any part of
 * the day the reply leaves out.
 */
package com.calnofen.doctor.model;

import java.util.List;
import java.util.Map;

/**
 * 线下出诊时间：每周一行，map 的键为 morning / afternoon / night，值为出诊类型
 */
public class DepartmentTimeModel extends BaseModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String week;
        private Map<String, String> map;

        public String getWeek() {
            return week;
        }

        public Map<String, String> getMap() {
            return map;
        }
    }
}
