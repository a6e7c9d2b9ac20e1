/*
 * Filled by Gson; questions starts empty, and each Question holds one title with its answer text
 * in content.
 */
package com.welvodor.breader.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The common questions with their answers, in the server's order.
 */
public class CommonQuestionModel {
    private List<Question> questions = new ArrayList<>();

    public List<Question> getQuestions() {
        return questions;
    }

    public static class Question {
        public String title;
        public String content;
    }
}
