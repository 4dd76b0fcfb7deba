package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a profile category: the question and the member's current answer below it. The
 * position among count rows decides the row's padding, so the first and last rows keep a margin
 * to the list edge.
 */
public class QuestionPanelView {
    private final LinearLayout panel;
    private final TextView questionText;
    private final TextView answerText;

    public QuestionPanelView(Context context, int position, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        int edge = (int) (16 * density);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(edge, position == 0 ? edge : padding, edge, position == count - 1 ? edge : padding);

        questionText = new TextView(context);
        questionText.setTypeface(Typeface.DEFAULT_BOLD);
        answerText = new TextView(context);

        panel.addView(questionText);
        panel.addView(answerText);
    }

    public void setQuestion(String question) {
        questionText.setText(question);
    }

    public void setAnswer(String answer) {
        answerText.setText(answer);
    }

    public View getView() {
        return panel;
    }
}
