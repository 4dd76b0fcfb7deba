/*
 * Holds, in final fields, one answer to write into a Profile: the form key naming the target
 * field, the answer value and the type the answer was meant to have.
 */
package com.zentafen.android.matchcore.dto;

public class ProfileAnswer {

    private final String formKey;
    private final Object answer;
    private final Class<?> answerType;

    public ProfileAnswer(String formKey, Object answer, Class<?> answerType) {
        this.formKey = formKey;
        this.answer = answer;
        this.answerType = answerType;
    }

    public String getFormKey() {
        return formKey;
    }

    public Object getAnswer() {
        return answer;
    }

    public Class<?> getAnswerType() {
        return answerType;
    }
}
