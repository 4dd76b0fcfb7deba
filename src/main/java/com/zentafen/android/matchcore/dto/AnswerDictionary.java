/*
 * Builds lookup tables from a profile survey by walking groups, then sections, then questions,
 * then answers. It maps each question's server id to its answer ids, and each answer id to its
 * text. The constructor fills both tables once. It also adds seven fixed answer ids with localized
 * strings. The getters then look up answer id lists, as lists or int arrays, optionally without id
 * 0. They also turn arrays of ids into display texts, with "" for unknown ids.
 */
package com.zentafen.android.matchcore.dto;

import android.content.Context;
import android.util.SparseArray;

import com.zentafen.android.matchcore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnswerDictionary {

    /**
     * Keyed by question server id; each value lists answer ids in survey order.
     */
    private final SparseArray<List<Integer>> mQuestionMap;
    /**
     * Answer texts are keyed by id alone, shared across all questions. If two answers share an id,
     * the one visited last wins.
     */
    private final SparseArray<String> mAnswerMap;

    public AnswerDictionary(Context context, ProfileSurvey survey) {
        super();
        mQuestionMap = new SparseArray<List<Integer>>();
        mAnswerMap = new SparseArray<String>();
        List<ProfileSurveyGroup> groups = survey.getSubObjects();
        for (ProfileSurveyGroup group : groups) {
            List<ProfileSurveySection> sections = group.getSubObjects();
            for (ProfileSurveySection section : sections) {
                List<Question> qList = section.getSubObjects();
                for (Question q : qList) {
                // Question types 1 and 3 are skipped.
                    int questionType = q.mQuestionType;
                    if ((questionType != 1) && (questionType != 3)) {
                        List<Answer> answers = q.getSubObjects();
                        int numAnswers = answers.size();

                        List<Integer> ansIds = new ArrayList<Integer>();
                        for (int i = 0; i < numAnswers; i++) {
                            Answer ans = answers.get(i);
                            // The answer's value, not its position in the list, becomes its id in
                            // both maps.
                            int ansId = Integer.valueOf(ans.mAnswerValue);
                            mAnswerMap.put(ansId, ans.mAnswerText);
                            ansIds.add(ansId);
                        }
                        int qid = q.getServerId();
                        // A repeated question id replaces the earlier answer list.
                        mQuestionMap.put(qid, ansIds);
                    }
                }
            }
        }

        // These seven ids are set after the survey walk, so they always map to these resource
        // strings and overwrite any survey text for the same ids.
        mAnswerMap.put(277 , context.getString(R.string.ultra_conservative));
        mAnswerMap.put(278 , context.getString(R.string.conservative));
        mAnswerMap.put(279 , context.getString(R.string.middle_of_road));
        mAnswerMap.put(280 , context.getString(R.string.liberal));
        mAnswerMap.put(281 , context.getString(R.string.very_liberal));
        mAnswerMap.put(282 , context.getString(R.string.non_conformist));
        mAnswerMap.put(283 , context.getString(R.string.some_other_viewpoint));
    }

    /**
     * Returns defaultValue for ids absent from the map. getAnswers passes "" here.
     */
    public String getAnswerText(int answerId, String defaultValue) {
        String retVal = mAnswerMap.get(answerId);
        if (retVal == null) {
            retVal = defaultValue;
        }
        return retVal;
    }

    public List<Integer> getAnswerIds(int questionId) {
        return getAnswerIds(questionId, false);
    }

    /**
     * When ignoreSkip is true, answer id 0 is removed from a copy of the stored list, so later
     * calls without the flag still see it.
     */
    public List<Integer> getAnswerIds(int questionId, boolean ignoreSkip) {
        // Without ignoreSkip, the stored list itself is returned, so a caller that modifies it
        // changes the dictionary. For an unknown question, the result is an immutable empty list.
        List<Integer> retVal = mQuestionMap.get(questionId);
        if (null == retVal) {
            retVal = Collections.emptyList();
        } else if (ignoreSkip) {
            retVal = new ArrayList<Integer>(retVal);
            int len = retVal.size();
            // Iterate backwards so all indexes are still valid
            // after a removal.
            for (int i = len - 1; i >= 0; i--) {
                int ansId = retVal.get(i);
                if (ansId == 0) {
                    retVal.remove(i);
                }
            }
        }
        return retVal;
    }

    public int[] getAnswerIdsArray(int questionId) {
        return getAnswerIdsArray(questionId, false);
    }

    /**
     * Example: stored ids [0, 5, 7] with ignoreSkip true give the array {5, 7}. With ignoreSkip
     * false, they give {0, 5, 7}.
     */
    public int[] getAnswerIdsArray(int questionId, boolean ignoreSkip) {
        List<Integer> list = getAnswerIds(questionId, ignoreSkip);
        int len = list.size();
        int[] retVal = new int[len];
        for (int i = 0; i < len; i++) {
            retVal[i] = list.get(i);
        }
        return retVal;
    }

    /**
     * The output array has the same length and order as the input, so a caller can index the two
     * in parallel.
     */
    public String[] getAnswers(int[] answerIds) {
        String[] retVal = new String[answerIds.length];
        for (int i = 0; i < answerIds.length; i++) {
            retVal[i] = getAnswerText(answerIds[i], "");
        }
        return retVal;
    }
}
