package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a wizard question, one row each: a pick for the member (one answer only) and a
 * box for the answers wanted in a match (the same answer of the seeking question). Every row is
 * built at once and kept, so the pages can read all picks when they save, whether the row is on
 * screen or not. The picks start from the profile being built.
 */
public class AnswerAdapter extends BaseAdapter {

    private final List<Answer> answers = new ArrayList<Answer>();
    private final AnswerHolder[] holders;
    private final boolean multipleSelf;

    /**
     * @param rowLayout the row layout, 0 for the wizard's answer row
     * @param textViewId the answer text in the row layout, 0 for the wizard row's
     */
    public AnswerAdapter(FragmentActivity activity, int rowLayout, int textViewId, Question question,
                         Question questionSeeking, Profile profile) {
        this(activity, rowLayout, textViewId, question, questionSeeking, profile, false);
    }

    /**
     * @param multipleSelf whether the member may pick several answers
     */
    protected AnswerAdapter(FragmentActivity activity, int rowLayout, int textViewId, Question question,
                            Question questionSeeking, Profile profile, boolean multipleSelf) {
        this.multipleSelf = multipleSelf;
        Question rowsFrom = question != null ? question : questionSeeking;
        if (rowsFrom != null && rowsFrom.mAnswerList != null) {
            answers.addAll(rowsFrom.mAnswerList);
        }
        int questionId = question == null ? 0 : question.mQuestionId;
        int seekingQuestionId = questionSeeking == null ? 0 : questionSeeking.mQuestionId;
        LayoutInflater inflater = LayoutInflater.from(activity);
        holders = new AnswerHolder[answers.size()];
        for (int i = 0; i < holders.length; i++) {
            Answer answer = answers.get(i);
            int answerId = answerId(answer);
            View row = inflater.inflate(rowLayout != 0 ? rowLayout : R.layout.wizard_answer_row, null, false);
            ((TextView) row.findViewById(textViewId != 0 ? textViewId : R.id.answer_text)).setText(answer.mAnswerText);

            CompoundButton self = (CompoundButton) row.findViewById(multipleSelf ? R.id.answer_self_check : R.id.answer_self_radio);
            row.findViewById(multipleSelf ? R.id.answer_self_radio : R.id.answer_self_check).setVisibility(View.GONE);
            if (question == null) {
                self.setVisibility(View.INVISIBLE);
            } else {
                self.setChecked(isPicked(profile, questionId, answerId, answer));
            }

            CheckBox seek = (CheckBox) row.findViewById(R.id.answer_seek);
            Answer seekAnswer = findAnswer(questionSeeking, answerId);
            if (seekAnswer == null) {
                seek.setVisibility(View.INVISIBLE);
            } else {
                seek.setChecked(isPicked(profile, seekingQuestionId, answerId, seekAnswer));
            }

            if (!multipleSelf) {
                self.setOnCheckedChangeListener(new SinglePickListener(i));
            }
            holders[i] = new AnswerHolder(row, self, seek, questionId, seekingQuestionId);
        }
    }

    @Override
    public int getCount() {
        return holders.length;
    }

    /** @return the row's AnswerHolder */
    @Override
    public Object getItem(int position) {
        return holders[position];
    }

    /** @return the answer id of the row, the value the profile stores */
    @Override
    public long getItemId(int position) {
        return answerId(answers.get(position));
    }

    public AnswerHolder getHolder(int position) {
        return holders[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return holders[position].view;
    }

    /** Rows are kept, never recycled into one another. */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * The member picks one answer: picking a row clears the others.
     */
    private class SinglePickListener implements CompoundButton.OnCheckedChangeListener {
        private final int position;

        SinglePickListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && !multipleSelf) {
                for (int i = 0; i < holders.length; i++) {
                    if (i != position && holders[i] != null) {
                        holders[i].radioButton.setChecked(false);
                    }
                }
            }
        }
    }

    /** @return the answer's code: its value, or its number when the value is not one */
    static int answerId(Answer answer) {
        try {
            return Integer.parseInt(answer.mAnswerValue.trim());
        } catch (RuntimeException e) {
            return answer.mIntValue;
        }
    }

    private static Answer findAnswer(Question question, int answerId) {
        if (question != null && question.mAnswerList != null) {
            for (Answer answer : question.mAnswerList) {
                if (answerId(answer) == answerId) {
                    return answer;
                }
            }
        }
        return null;
    }

    /**
     * Whether the profile holds the answer for the question; for a question the profile has no
     * field for, the server's selection of the answer.
     */
    private static boolean isPicked(Profile profile, int questionId, int answerId, Answer answer) {
        String stored = profile == null ? null : profileAnswers(profile, questionId);
        if (stored == null) {
            return answer.mIsSelected;
        }
        for (String part : stored.split(",")) {
            if (part.trim().equals(String.valueOf(answerId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the profile's answer (or comma list of answers) to the question, null when the
     *         profile has no field for it
     */
    static String profileAnswers(Profile p, int questionId) {
        switch (questionId) {
            case 370: return String.valueOf(p.mMarital);
            case 438: return String.valueOf(p.mSeekMarital);
            case 359: return String.valueOf(p.mEthnic);
            case 427: return String.valueOf(p.mSeekEthnic);
            case 378: return String.valueOf(p.mReligion);
            case 446: return String.valueOf(p.mSeekReligion);
            case 358: return String.valueOf(p.mEducation);
            case 426: return String.valueOf(p.mSeekEducation);
            case 379: return String.valueOf(p.mSmoke);
            case 447: return String.valueOf(p.mSeekSmoke);
            case 357: return String.valueOf(p.mDrink);
            case 425: return String.valueOf(p.mSeekDrink);
            case 360: return String.valueOf(p.mExerciseHabits);
            case 367: return String.valueOf(p.mJob);
            case 435: return String.valueOf(p.mSeekJob);
            case 366: return String.valueOf(p.mIncome);
            case 434: return String.valueOf(p.mSeekIncome);
            case 376: return String.valueOf(p.mWantKids);
            case 444: return String.valueOf(p.mSeekWantKids);
            case 353: return String.valueOf(p.mBodyType);
            case 421: return String.valueOf(p.mSeekBodyType);
            case 368: return String.valueOf(p.mLanguages);
            case 436: return String.valueOf(p.mSeekLanguages);
            case 361: return String.valueOf(p.mSportsAndExercise);
            case 571: return String.valueOf(p.mInterests);
            case 354: return String.valueOf(p.mHaveKids);
            case 422: return String.valueOf(p.mSeekHasKids);
            default: return null;
        }
    }
}
