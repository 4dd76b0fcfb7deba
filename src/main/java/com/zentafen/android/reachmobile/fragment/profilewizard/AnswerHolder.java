package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * One answer row of a wizard page: the member's own pick and the box for the answers wanted in a
 * match, with the ids of the two questions the row belongs to. The wizard pages read the same
 * controls and ids under the names they were written with: the own pick is radioButton,
 * selfChoice, selfCheckBox or selectedCheckBox, the wanted box checkBox or seekCheckBox, the own
 * question questionId or selfParam, the sought question seekingQuestionId, seekQuestionId or
 * seekParam.
 */
public class AnswerHolder {

    /** The row shown in the list. */
    public final View view;

    public final CompoundButton radioButton;
    public final CompoundButton selfChoice;
    public final CompoundButton selfCheckBox;
    public final CompoundButton selectedCheckBox;

    public final CheckBox checkBox;
    public final CheckBox seekCheckBox;

    public final int questionId;
    public final int selfParam;
    public final int seekingQuestionId;
    public final int seekQuestionId;
    public final int seekParam;

    public AnswerHolder(View view, CompoundButton self, CheckBox seek, int questionId, int seekingQuestionId) {
        this.view = view;
        this.radioButton = self;
        this.selfChoice = self;
        this.selfCheckBox = self;
        this.selectedCheckBox = self;
        this.checkBox = seek;
        this.seekCheckBox = seek;
        this.questionId = questionId;
        this.selfParam = questionId;
        this.seekingQuestionId = seekingQuestionId;
        this.seekQuestionId = seekingQuestionId;
        this.seekParam = seekingQuestionId;
    }
}
