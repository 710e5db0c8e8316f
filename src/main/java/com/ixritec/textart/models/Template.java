/*
 * Mirrors the server's JSON as nested classes: the answer holds data, data holds a list of
 * categories, and each category holds a list of items. Gson fills the private fields by their
 * names, so renaming a field breaks the mapping, and any part missing from the JSON stays null.
 */
package com.ixritec.textart.models;

import java.util.List;

/**
 * The template server's answer: categories of templates, read by Gson under these field names.
 */
public class Template {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Templates> templates;

        public List<Templates> getTemplates() {
            return templates;
        }
    }

    /**
     * One category and its templates.
     */
    public static class Templates {
        /**
         * Field names keep the JSON's underscores, which the getters repeat.
         */
        private String category_title;
        private List<Items> items;

        public String getCategory_title() {
            return category_title;
        }

        public List<Items> getItems() {
            return items;
        }
    }

    /**
     * One template: its title, a picture to show and the file to download.
     */
    public static class Items {
        private String title;
        private String original_image;
        private String template_file;

        public String getTitle() {
            return title;
        }

        public String getOriginal_image() {
            return original_image;
        }

        public String getTemplate_file() {
            return template_file;
        }
    }
}
