/*
 * Carries one selectable course; id, name and price are set by constructor or setters, but only
 * the id can be read back and the name surfaces through toString.
 */
package com.seldavo.model;

public class CategorySelectionModel {
    private String category_id, category_name, price;

    public CategorySelectionModel(String category_id, String category_name, String price) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.price = price;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    // The spinner's ArrayAdapter shows this text: the course name.
    @Override
    public String toString() {
        // Returns null when the name was never set or set to null.
        return category_name;
    }
}
