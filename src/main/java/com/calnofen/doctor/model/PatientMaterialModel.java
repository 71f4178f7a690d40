package com.calnofen.doctor.model;

import java.util.List;

/**
 * 患者宣教资料（分页）
 */
public class PatientMaterialModel extends BaseModel {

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
            private String title;
            private String shareLink;
            private String detailsLink;

            public String getTitle() {
                return title;
            }

            public String getShareLink() {
                return shareLink;
            }

            public String getDetailsLink() {
                return detailsLink;
            }
        }
    }
}
