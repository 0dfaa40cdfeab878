/*
 * Callback from the question-number grid carrying the tapped zero-based index.
 */
package com.seldavo.test;

public interface QuestionCountListener {
    void onQuestionCountClick(int position);

}
