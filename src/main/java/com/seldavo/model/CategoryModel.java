/*
 * Holds a category's name and image URL, with getters only and no logic.
 */
package com.seldavo.model;

public class CategoryModel {
    private String category_name, image;

    public String getCategory_name() {
        return category_name;
    }

    public String getImage() {
        return image;
    }
}
