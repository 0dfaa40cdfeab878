/*
 * Holds a subcategory's id and name as strings, with a getter and setter for each.
 */
package com.seldavo.model;

public class SubCategoryListModel {
    private String subcategory_id, subcategory_name;

    public String getSubcategory_id() {
        return subcategory_id;
    }

    public void setSubcategory_id(String subcategory_id) {
        this.subcategory_id = subcategory_id;
    }

    public String getSubcategory_name() {
        return subcategory_name;
    }

    public void setSubcategory_name(String subcategory_name) {
        this.subcategory_name = subcategory_name;
    }
}
