/*
 * The map's values are typed Object, so a reader must check or cast each value before use; the
 * map's keys name the sections.
 */
package com.calnofen.doctor.model;

import java.util.Map;

/**
 * 用药助手：药品说明书，各栏目（通用名称、成份、适应症……）在 map 中
 */
public class DrugDetailModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private Map<String, Object> map;

        public String getName() {
            return name;
        }

        public Map<String, Object> getMap() {
            return map;
        }
    }
}
