/*
 * Builds display strings for age ranges and heights, picking metric or feet-and-inches from the
 * locale through LocalizationHelper. Heights come either from a Question's answer list, read
 * through Answer helpers, or straight from Profile fields. A range is two single heights joined by
 * the localized "to" word. Missing metric values render as the localized no-answer text.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.util.Pair;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Question;

/**
 * QuestionUtils contains static methods which help format answer strings for display.
 */
public final class QuestionUtils {

    private QuestionUtils() {
    }

    /**
     * Example: 25 and 35 give "25 <to> 35", with the localized word between single spaces.
     */
    public static String getAgeRangeString(Context context, int lower, int upper) {
        String toString = context.getString(R.string.to);
        return String.format("%d %s %d", lower, toString, upper);
    }

    /**
     * Feet, then inches followed by two apostrophes: 5 and 10 render as 5'10''.
     */
    private static final String FEET_INCHES_FORMAT = "%d'%d''";
    /**
     * The number is followed directly by the localized unit text, with no space between them.
     */
    private static final String CM_FORMAT = "%d%s";


    /**
     * There are four cases, from metric or not and range or not. A metric range reads the
     * seek-height centimetre pair, and a metric single value reads the "HeightCm" answer. An
     * imperial range reads seek heights in inches and has ConversionHelper split each end into
     * feet and inches, and an imperial single value reads "Height" in inches.
     */
    public static String getHeightAnswerString(Context context, Question question, boolean isSeekRange) {

        String answerString;
        boolean isMetric = LocalizationHelper.isMetric(context);

        if (isMetric && isSeekRange) {
            Pair<Integer, Integer> userHeight = Answer.getRangeLowHighPair(question.mAnswerList, Answer.ANSWER_RANGE_SEEK_HEIGHT_CM);
            answerString = getSeekHeightAnswerString(context, userHeight.first, userHeight.second);
        } else if ( isMetric) {
            int value = Answer.getAnswer(question.mAnswerList, "HeightCm");
            answerString = getHeightAnswerString(context, value);
        } else if (isSeekRange) {
            Pair<Integer, Integer> userHeight = Answer.getRangeLowHighPair(question.mAnswerList, Answer.ANSWER_RANGE_SEEK_HEIGHT_INCHES);
            Pair<Integer, Integer> lowHeight = ConversionHelper.getInchesToFeetInches(userHeight.first);
            Pair<Integer, Integer> highHeight = ConversionHelper.getInchesToFeetInches(userHeight.second);
            answerString = getSeekHeightAnswerString(context, lowHeight.first, lowHeight.second, highHeight.first, highHeight.second);
        } else {
            int meHeight = Answer.getAnswer(question.mAnswerList, "Height");
            Pair<Integer, Integer> userHeight = ConversionHelper.getInchesToFeetInches(meHeight);
            answerString = getHeightAnswerString(context, userHeight.first, userHeight.second);
        }

        return answerString;
    }


    /**
     * Same four cases as the Question overload, but read from stored Profile fields; the imperial
     * branches format the values as they are, with no no-answer check.
     */
    public static String getHeightAnswerString(Context context, Profile profile, boolean isSeekRange) {

        String answerString;
        boolean isMetric = LocalizationHelper.isMetric(context);

        if (isMetric && isSeekRange) {
            answerString = getSeekHeightAnswerString(context, profile.mSeekLHeightCm, profile.mSeekUHeightCm);
        } else if (isMetric) {
            answerString = getHeightAnswerString(context, profile.mHeightCm);
        } else if (isSeekRange) {
            answerString = getSeekHeightAnswerString(context, profile.mLHeightFt, profile.mLHeightIn, profile.mUHeightFt, profile.mUHeightIn);
        } else {
            answerString = getHeightAnswerString(context, profile.mHeightFt, profile.mHeightIn);
        }

        return answerString;
    }

    private static String getSeekHeightAnswerString(Context context, int lowFeet, int lowInches, int highFeet, int highInches) {
        String low = getHeightAnswerString(context, lowFeet, lowInches);
        String high = getHeightAnswerString(context, highFeet, highInches);
        return getLowHighString(context, low, high);
    }

    /**
     * Both ends must be positive, or the whole range shows the no-answer text; one missing end is
     * enough to hide both.
     */
    private static String getSeekHeightAnswerString(Context context, int low, int high) {
        String answerString;

        if(low > 0 && high > 0) {
            String lowCm = getHeightAnswerString(context, low);
            String highCm = getHeightAnswerString(context, high);
            answerString = getLowHighString(context, lowCm, highCm);
        } else {
            answerString = context.getString(R.string.NO_ANSWER);
        }

        return answerString;
    }



    private static String getHeightAnswerString(Context context, int feet, int inches) {
        return String.format(FEET_INCHES_FORMAT, feet, inches);
    }

    /**
     * Only -1 marks no answer here; 0 and other negatives are formatted as numbers. Example: 178
     * gives 178 followed by the cms text.
     */
    private static String getHeightAnswerString(Context context, int cm) {
        if(cm == -1) {
            return context.getString(R.string.NO_ANSWER);
        } else {
            return String.format(CM_FORMAT, cm, context.getString(R.string.cms));
        }
    }

    private static String getLowHighString(Context context, String low, String high) {
        return String.format("%s %s %s", low, context.getString(R.string.to), high);
    }




}
