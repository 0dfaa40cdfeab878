package com.seldavo.test;

import java.util.List;

/**
 * One question from test_question_list, filled by Gson (field names are the JSON keys). showAns
 * is screen state: set once the answer has been shown.
 */
public class TestQuestionModel {
    private String question, correct_ans, solution;
    private List<String> options;
    private boolean showAns;

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getCorrect_ans() {
        return correct_ans;
    }

    public String getSolution() {
        return solution;
    }

    public boolean isShowAns() {
        return showAns;
    }

    public void setShowAns(boolean showAns) {
        this.showAns = showAns;
    }
}
