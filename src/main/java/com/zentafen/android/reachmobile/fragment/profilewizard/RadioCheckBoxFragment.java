/*
 * Builds one profile-wizard page as a list of answers, then writes the chosen answers into a
 * Profile. onCreateView inflates the layout. Pages numbered below 19 (counting from 1) get a "you"
 * column, an optional "them" column, an optional deal-breaker footer and an AnswerAdapter over
 * page.mQuestion and page.mQuestionSeeking. Later pages show only the photo-upload text.
 * saveToProfile reads each row's holder: the checked radio button gives the user's own answer, and
 * the checked boxes give the acceptable answers for a match. The question ids on the first holder
 * found decide which Profile fields are written. The footer checkbox is shared by the click
 * listener and saveToProfile.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.StringUtil;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;

public class RadioCheckBoxFragment extends ProfileWizardFragment {

    private static final String TAG = RadioCheckBoxFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Package-private so DealBreakerClickListener can reach it; stays null unless the page shows
     * the deal-breaker footer.
     */
    CheckBox dealBreakerCheckBox = null;
    private TextView dealBreakerText = null;
    /**
     * Assigned only on pages numbered below 19, the same pages on which saveToProfile has rows to
     * read.
     */
    private AnswerAdapter adapter;

    /**
     * ****************************************************************************
     *
     * INITIALIZATION AND TEARDOWN
     *
     ****************************************************************************
     */
    public RadioCheckBoxFragment() {
    }

    /**
     * ****************************************************************************
     *
     *
     * ACTIVITY LIFECYCLE
     *
     *
     ****************************************************************************
     */

    /**
     * For this layout, there is a list view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        loadArguments();
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_layout, container, false);

        // One-based page number: mPageNumber 0 gives pageIndex 1, the only page that shows the top
        // note.
        int pageIndex = page.mPageNumber + 1;

        if (pageIndex == 1) {
            (rootView.findViewById(R.id.why_profile_top_note)).setVisibility(View.VISIBLE);
        } else {
            (rootView.findViewById(R.id.why_profile_top_note)).setVisibility(View.GONE);
        }

        RelativeLayout layout = (RelativeLayout) rootView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Answer pages are pageIndex 1 to 18 (mPageNumber 0 to 17); from 19 on, the else branch
        // shows the photo-upload text and leaves listView and adapter null.
        if (pageIndex < 19) {
            ((TextView) rootView.findViewById(R.id.you_title)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.self_pick_title)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.self_pick_title)).setText(getString(R.string.pick_1));

            // With no seeking question, only the user's own column is used; INVISIBLE keeps the
            // "them" titles' space in the layout, whereas GONE would let the other views shift
            // into it.
            if (page.mQuestionSeeking == null) {
                ((TextView) rootView.findViewById(R.id.them_title)).setVisibility(View.INVISIBLE);
                ((TextView) rootView.findViewById(R.id.them_pick_title)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) rootView.findViewById(R.id.them_title)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.them_title)).setText(page.mGenderSeeking.toString(getActivity()));
                ((TextView) rootView.findViewById(R.id.them_pick_title)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.them_pick_title)).setText(R.string.pick_any);
            }

            this.listView = (ListView) rootView.findViewById(R.id.list);
            this.listView.setScrollingCacheEnabled(true);
            this.listView.setCacheColorHint(0xFFFFFFFF);

            if (ProfileWizardProvider.isShowDealBreaker(page.mPageNumber)) {
                // The footer is added before setAdapter is called below, the order that older
                // ListView releases require for footers.
                View footer = inflater.inflate(R.layout.deal_breaker_list_footer, null, false);
                this.listView.addFooterView(footer);
                dealBreakerCheckBox = (CheckBox) footer.findViewById(R.id.checkBoxDealbreaker);
                dealBreakerText = (TextView) footer.findViewById(R.id.dealBreakerText);

                if (page.mDealBreakerQuestionText != null) {
                    this.dealBreakerText.setText("" + page.mDealBreakerQuestionText);
                }

                // The checkbox starts from the deal-breaker flag stored on the seeking question,
                // so a page revisited shows the earlier choice.
                if (page != null && page.mQuestionSeeking != null) {
                    this.dealBreakerCheckBox.setChecked(page.mQuestionSeeking.mDealBreaker);
                }
                // Only the label gets a listener; tapping it toggles the checkbox through the
                // fragment reference.
                dealBreakerText.setOnClickListener(new DealBreakerClickListener(this));
            }

            // The adapter receives the own question, the seeking question (which may be null) and
            // savedProfileData, from which the rows are built.
            this.adapter = new AnswerAdapter(this.getActivity(), 0, 0,
                    page.mQuestion, page.mQuestionSeeking, savedProfileData);
            this.listView.setAdapter(adapter);

            TextView questionText = (TextView) rootView.findViewById(R.id.text_qs);
            questionText.setText(this.questionText);
        } else {
            TextView questionText = (TextView) rootView.findViewById(R.id.text_qs);
            (rootView.findViewById(R.id.you_title)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.them_title)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.self_pick_title)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.them_pick_title)).setVisibility(View.GONE);
            questionText.setText(getString(R.string.Photo_Upload_Page));

        }
        return rootView;
    }

	/**
	 * Both pause and resume reset the list to the top. On pages from 19 on, listView is null and
	 * the reset is skipped.
	 */
	@Override
	public void onPause() {
		if (this.listView != null) {
			this.listView.setSelection(0);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (this.listView != null) {
			this.listView.setSelection(0);
		}
		super.onResume();
	}

    /**
     * Reads the answer rows and copies them into p by question id, changing p in place and
     * returning the same object.
     */
    @Override
    public Profile saveToProfile(Profile p) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        // Starts at 0, so if no radio button is checked the own-answer field receives 0 (or "0"
        // for the string fields).
        Integer selectedId = 0;
        AnswerHolder holder = null;
        AnswerHolder monsterHolder = null;
        // The deal-breaker preference is stored per page before the rows are read; this needs
        // dealBreakerCheckBox, which onCreateView sets under this same condition.
        if (ProfileWizardProvider.isShowDealBreaker(page.mPageNumber)) {
            ProfileWizardProvider.setDealBreakerUserPreference(this.getActivity().getApplicationContext(), page.mPageNumber,
                    dealBreakerCheckBox.isChecked());
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            try {
                holder = (AnswerHolder) adapter.getHolder(i);
                // monsterHolder keeps the first non-null holder, and only its questionId and
                // seekingQuestionId are read below to pick the target fields.
                monsterHolder = monsterHolder == null && holder != null ? holder : monsterHolder;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(holder!=null) {
                // Every checked box adds its item id to the seeking list, while for the radio
                // button the last checked row wins; a row whose holder is null adds nothing.
                if (holder.checkBox.isChecked()) {
                    values.add((int) adapter.getItemId(i));
                }
                if (holder.radioButton.isChecked()) {
                    selectedId = (int) adapter.getItemId(i);
                }
            }
        }

        // If no row had a holder, p is returned unchanged.
        if (monsterHolder != null) {
            for (Integer value : values
                    ) {
                MatchLog.v(TAG, "radio: values: " + value);
            }

            if (monsterHolder.questionId == 370) {
                p.mMarital = selectedId;
            }
            // Each seeking question with a weight follows the same rule: MustHave when the deal
            // breaker is ticked, otherwise NoPreference if no box is checked and NiceToHave if any
            // is. For example, two boxes checked and the deal breaker clear give NiceToHave.
            if (monsterHolder.seekingQuestionId == 438) {
                p.mSeekMarital = StringUtil.format(values);

                // This reads the footer checkbox, so it depends on the footer having been created
                // for this page.
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekMaritalWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekMaritalWeight = "NoPreference";
                    } else {
                        p.mSeekMaritalWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 359) {
                p.mEthnic = selectedId.toString();
            }
            if (monsterHolder.seekingQuestionId == 427) {
                p.mSeekEthnic = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekEthnicWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekEthnicWeight = "NoPreference";
                    } else {
                        p.mSeekEthnicWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 378) {
                p.mReligion = selectedId;
            }
            if (monsterHolder.seekingQuestionId == 446) {
                p.mSeekReligion = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekFaithWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekFaithWeight = "NoPreference";
                    } else {
                        p.mSeekFaithWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 358) {
                p.mEducation = selectedId;
            }
            if (monsterHolder.seekingQuestionId == 426) {
                p.mSeekEducation = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekEducationWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekEducationWeight = "NoPreference";
                    } else {
                        p.mSeekEducationWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 379) {
                p.mSmoke = selectedId;
            }
            if (monsterHolder.seekingQuestionId == 447) {
                p.mSeekSmoke = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekSmokeWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekSmokeWeight = "NoPreference";
                    } else {
                        p.mSeekSmokeWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 357) {
                p.mDrink = selectedId;
            }
            if (monsterHolder.seekingQuestionId == 425) {
                p.mSeekDrink = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekDrinkWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekDrinkWeight = "NoPreference";
                    } else {
                        p.mSeekDrinkWeight = "NiceToHave";
                    }
                }
            }
            // Exercise has only an own answer here, stored as a string, with no seeking field.
            if (monsterHolder.questionId == 360) {
                p.mExerciseHabits = selectedId.toString();
            }
            if (monsterHolder.questionId == 367) {
                p.mJob = (int) selectedId;
            }
            // Job and income seeking lists are stored without any weight field.
            if (monsterHolder.seekingQuestionId == 435) {
                p.mSeekJob = StringUtil.format(values);
            }

            if (monsterHolder.questionId == 366) {
                p.mIncome = (int) selectedId;
            }
            if (monsterHolder.seekingQuestionId == 434) {
                p.mSeekIncome = StringUtil.format(values);
            }
            if (monsterHolder.questionId == 376) {
                p.mWantKids = (int) selectedId;
            }
            if (monsterHolder.seekingQuestionId == 444) {
                p.mSeekWantKids = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekWantChildrenWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekWantChildrenWeight = "NoPreference";
                    } else {
                        p.mSeekWantChildrenWeight = "NiceToHave";
                    }
                }
            }
            if (monsterHolder.questionId == 353) {
                p.mBodyType = (int) selectedId;
            }
            if (monsterHolder.seekingQuestionId == 421) {
                p.mSeekBodyType = StringUtil.format(values);
                if (dealBreakerCheckBox.isChecked()) {
                    p.mSeekBodyTypeWeight = "MustHave";
                } else {
                    if (values.size() == 0) {
                        p.mSeekBodyTypeWeight = "NoPreference";
                    } else {
                        p.mSeekBodyTypeWeight = "NiceToHave";
                    }
                }
            }
        }

        return p;
    }


    /**
     * A tap on the deal-breaker text ticks or clears the deal-breaker box.
     */
    static class DealBreakerClickListener implements View.OnClickListener {
        /**
         * An explicit reference to the fragment, since a static nested class has no implicit outer
         * instance.
         */
        private final RadioCheckBoxFragment fragment;

        DealBreakerClickListener(RadioCheckBoxFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Guards against a tap arriving when the page never created the footer checkbox.
            if (fragment.dealBreakerCheckBox != null) {
                fragment.dealBreakerCheckBox.toggle();
            }
        }
    }
}
