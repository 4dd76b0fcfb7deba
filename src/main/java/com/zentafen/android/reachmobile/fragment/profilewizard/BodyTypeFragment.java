/*
 * Builds one profile question page with a self column and a seeking column or, from mPageNumber 18
 * on, a photo upload prompt with the column titles hidden. On question pages the answer list is
 * created in code and placed between the header line and the deal-breaker area. saveToProfile
 * walks the adapter's row holders and takes the last checked self choice as a single value and the
 * ticked seeking rows as a list. It then uses the parameter numbers of the last row's holder to
 * decide which Profile fields receive them.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.StringUtil;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class to gather profile answers from user.
 * Used by the user profile wizard.
 */
public class BodyTypeFragment extends ProfileWizardFragment {

    private final static String TAG = RadioCheckBoxFragment.class.getSimpleName();

    private ListView answerList;
    private AnswerAdapter answerAdapter;
    private int pageNumber;

    public BodyTypeFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        pageNumber = page.mPageNumber;

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_layout, container, false);
        // currentPage counts from one: mPageNumber 17 gives 18 and still shows a question, while
        // mPageNumber 18 gives 19 and shows the photo upload text.
        int currentPage = pageNumber + 1;

        RelativeLayout parent = (RelativeLayout) view;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (currentPage < 19) {
            TextView you = (TextView) view.findViewById(R.id.you_title);
            you.setVisibility(View.VISIBLE);

            TextView them = (TextView) view.findViewById(R.id.them_title);
            them.setVisibility(View.VISIBLE);

            TextView pick = (TextView) view.findViewById(R.id.self_pick_title);
            pick.setVisibility(View.VISIBLE);

            TextView themPick = (TextView) view.findViewById(R.id.them_pick_title);
            themPick.setVisibility(View.VISIBLE);

            // The inflated layout has no list here, so one is created and added to the
            // RelativeLayout with rules that pin it below R.id.line and above
            // R.id.dealbreaker_container.
            answerList = new ListView(getActivity());
            answerList.setScrollingCacheEnabled(true);

            // Zero row layout and text view ids are passed, together with the self and seeking
            // questions and the saved profile.
            answerAdapter = new AnswerAdapter(
                    getActivity(),
                    0,
                    0,
                    page.mQuestion,
                    page.mQuestionSeeking,
                    savedProfileData
            );

            answerList.setAdapter(answerAdapter);

            TextView questionTextView = (TextView) view.findViewById(R.id.text_qs);
            questionTextView.setText(questionText);
            params.addRule(RelativeLayout.BELOW, R.id.line);
            params.addRule(RelativeLayout.ABOVE, R.id.dealbreaker_container);
            params.addRule(RelativeLayout.RIGHT_OF);
            parent.addView(answerList, params);
        } else {
            // The photo page keeps the question text view but replaces its text with the photo
            // upload string.
            TextView questionTextView = (TextView) view.findViewById(R.id.text_qs);

            TextView you = (TextView) view.findViewById(R.id.you_title);
            you.setVisibility(View.GONE);

            TextView them = (TextView) view.findViewById(R.id.them_title);
            them.setVisibility(View.GONE);

            TextView pick = (TextView) view.findViewById(R.id.self_pick_title);
            pick.setVisibility(View.GONE);

            TextView themPick = (TextView) view.findViewById(R.id.them_pick_title);
            themPick.setVisibility(View.GONE);

            questionTextView.setText(getString(R.string.Photo_Upload_Page));
        }

        return view;
    }

    @Override
    public void onPause() {
        Log.v("PAUSE","onPause() called");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Profile saveToProfile(Profile p) {
        // values collects the ids of ticked seeking rows. singleValue ends as the id of the last
        // row whose self choice is checked, or 0 when none is.
        List<Integer> values = new ArrayList<Integer>();
        Integer singleValue = 0;

        AnswerHolder holder = null;

        for (int i = 0; i < answerAdapter.getCount(); i++) {

            try {
                // If getHolder throws, the trace is printed and holder keeps the previous row's
                // holder, so that row's boxes are read a second time.
                holder = answerAdapter.getHolder(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (holder.seekCheckBox.isChecked()) {
                values.add((int) answerAdapter.getItemId(i));
            }
            if (holder.selfChoice.isChecked()) {
                singleValue = (int) answerAdapter.getItemId(i);
            }

        }

        for (int i : values)
            Log.v("values", "  ," + i);

        // Only the holder left from the last row is tested. Each self id sets one field from
        // singleValue, and each seeking id sets one field to StringUtil.format(values). For
        // example, with selfParam 370, seekParam 438, row 2 chosen for self and rows 1 and 3
        // ticked for seeking, mMarital becomes 2 and mSeekMarital the formatted list of 1 and 3.
        if (holder.selfParam == 370) { // marital status
            p.mMarital = singleValue;
        }
        if (holder.seekParam == 438) { // seeking marital status
            p.mSeekMarital = StringUtil.format(values);
        }
        if (holder.selfParam == 359) { // ethnicity
            p.mEthnic = singleValue.toString();
        }
        if (holder.seekParam == 427) { // seeking ethnicity
            p.mSeekEthnic = StringUtil.format(values);
        }
        if (holder.selfParam == 378) { // religion
            p.mReligion = singleValue;
        }
        if (holder.seekParam == 446) { // seeking religion
            p.mSeekReligion = StringUtil.format(values);
        }
        if (holder.selfParam == 358) { // educationLevel
            p.mEducation = singleValue;
        }
        if (holder.seekParam == 426) { // seeking educationLevel
            p.mSeekEducation = StringUtil.format(values);
        }
        if (holder.selfParam == 379) { // smokingHabits
            p.mSmoke = singleValue;
        }
        if (holder.seekParam == 447) { // seeking smokingHabits
            p.mSeekSmoke = StringUtil.format(values);
        }
        if (holder.selfParam == 357) { // drinkingHabits
            p.mDrink = singleValue;
        }
        if (holder.seekParam == 425) { // seeking drinkingHabits
            p.mSeekDrink = StringUtil.format(values);
        }
        if (holder.selfParam == 360) { // exerciseHabits, single select
            p.mExerciseHabits = singleValue.toString();
        }
        if (holder.selfParam == 367) { // employmentStatus
            p.mJob = singleValue;
        }
        if (holder.seekParam == 435) { // seeking employmentStatus
            p.mSeekJob = StringUtil.format(values);
        }
        if (holder.selfParam == 366) { // annualIncome
            p.mIncome = singleValue;
        }
        if (holder.seekParam == 434) { // seeking annualIncome
            p.mSeekIncome = StringUtil.format(values);
        }

        return p;
    }
}
