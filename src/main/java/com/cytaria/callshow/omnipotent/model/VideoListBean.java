/*
 * Gson fills the private fields through the no-argument constructors, and DataDTO is Serializable
 * so VideoListActivity can pass whole lists through an Intent extra.
 */
package com.cytaria.callshow.omnipotent.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of videos of a category.
 */
public class VideoListBean {
    /**
     * Null when the reply has no data; VideoListActivity checks it with isNullOrEmpty.
     */
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO implements Serializable {
        private String id;
        private String nm;
        /**
         * Streamed for playback and downloaded as the call show, with the file named after its
         * last path segment.
         */
        private String url;
        private String pvurl;
        private Boolean selected = false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNm() {
            return nm;
        }

        public void setNm(String nm) {
            this.nm = nm;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPvurl() {
            return pvurl;
        }

        public void setPvurl(String pvurl) {
            this.pvurl = pvurl;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }
}
