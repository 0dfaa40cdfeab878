/*
 * Callback from the test category list with the tapped row and its model.
 */
package com.seldavo.test;

public interface TestCategoryListener {

    void onTestClick(int position, TestCategoryModel beanList);


}
