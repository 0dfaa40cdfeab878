/*
 * Callbacks a question page uses to go back, go forward or show its solution.
 */
package com.seldavo.test;

public interface OnQuestionListener {
    void onPrevious();
    void onNext();
    void onSolution();
}
