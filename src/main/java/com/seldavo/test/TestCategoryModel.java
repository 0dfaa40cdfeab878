package com.seldavo.test;

import java.io.Serializable;

/**
 * One practice test from test_list, filled by Gson (field names are the JSON keys). Serializable
 * because it travels as the "category" extra.
 */
public class TestCategoryModel implements Serializable {
    String id;
    private String name, total_questions;

    public String getName() {
        return name;
    }

    public String getTotal_questions() {
        return total_questions;
    }
}
