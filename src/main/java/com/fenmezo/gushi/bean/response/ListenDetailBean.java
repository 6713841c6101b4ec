/*
 * Holds one poem's audio, read from a data object with a poetry_info entry that carries name and
 * url. The property keeps the server's snake_case key through getPoetry_info and setPoetry_info,
 * so fastjson maps it by name.
 */
package com.fenmezo.gushi.bean.response;

/**
 * 听古诗：单首诗的音频
 */
public class ListenDetailBean {
    private PoetryInfo poetry_info;

    public PoetryInfo getPoetry_info() {
        return poetry_info;
    }

    public void setPoetry_info(PoetryInfo poetry_info) {
        this.poetry_info = poetry_info;
    }

    /**
     * Static, so fastjson can create it without an enclosing ListenDetailBean instance.
     */
    public static class PoetryInfo {
        private String name;
        private String url;//音频地址

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
