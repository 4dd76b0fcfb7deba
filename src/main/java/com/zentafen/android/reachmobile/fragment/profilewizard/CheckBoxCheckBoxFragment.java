/*
 * Shows a multi-select question page. It has a self column where several answers may be ticked, a
 * second column for the partner when the page has a seeking question, and an optional deal-breaker
 * footer. onCreateView sets the titles, the footer and a CheckBoxAnswerAdapter on the layout's
 * list. saveToProfile stores the deal-breaker preference, gathers the ticked self and seeking ids
 * from each row's holder, and uses the last holder's parameter numbers to choose which Profile
 * fields get the formatted lists.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.graphics.Color;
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
import java.util.List;

/**
 * Fragment class to gather multi-select answers from user.
 * Used by the user profile wizard.
 */
public class CheckBoxCheckBoxFragment extends ProfileWizardFragment {

	private final static String TAG = CheckBoxCheckBoxFragment.class.getSimpleName();
    /**
     * Assigned only when the page shows a deal breaker.
     */
    CheckBox dealBreakerCheckBox = null;
    private TextView dealBreakerText = null;
	private ListView answerList;
	private CheckBoxAnswerAdapter answerAdapter;
	private int selectedIndex;

    public CheckBoxCheckBoxFragment() {

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loadArguments();
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_layout, container, false);
		int currentIndex = selectedIndex + 1;

		RelativeLayout parent = (RelativeLayout) view;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		TextView you = (TextView) view.findViewById(R.id.you_title);
		you.setVisibility(View.VISIBLE);

		TextView pick = (TextView) view.findViewById(R.id.self_pick_title);
		pick.setVisibility(View.VISIBLE);
		pick.setText(getString(R.string.pick_any));

		// INVISIBLE rather than GONE keeps the space of the seeking titles in the layout when the
		// page has no seeking question.
		if (page.mQuestionSeeking == null){
			TextView them = (TextView) view.findViewById(R.id.them_title);
			them.setVisibility(View.INVISIBLE);

			TextView themPick = (TextView) view.findViewById(R.id.them_pick_title);
			themPick.setVisibility(View.INVISIBLE);
		} else {
			TextView them = (TextView) view.findViewById(R.id.them_title);
			them.setVisibility(View.VISIBLE);
			them.setText(page.mGenderSeeking.toString(getActivity()));

			TextView themPick = (TextView) view.findViewById(R.id.them_pick_title);
			themPick.setVisibility(View.VISIBLE);
			themPick.setText(getString(R.string.pick_any));
		}

		answerList = (ListView) view.findViewById(R.id.list);
		answerList.setScrollingCacheEnabled(true);
		answerList.setCacheColorHint(Color.WHITE);

		// The footer is added before setAdapter is called below; on older Android releases
		// addFooterView must come before setAdapter.
		if(ProfileWizardProvider.isShowDealBreaker(page.mPageNumber)) {
			//add deal breaker to the footer
			View footerView = inflater.inflate(R.layout.deal_breaker_list_footer, null, false);
			answerList.addFooterView(footerView);

			dealBreakerCheckBox = (CheckBox) footerView.findViewById(R.id.checkBoxDealbreaker);
			dealBreakerText = (TextView)footerView.findViewById(R.id.dealBreakerText);
			if (page.mDealBreakerQuestionText != null) {
				dealBreakerText.setText("" + page.mDealBreakerQuestionText);
			}
			// The checkbox starts from the seeking question's mDealBreaker flag; without a seeking
			// question it keeps its layout default.
			if (page != null && page.mQuestionSeeking != null) {
				dealBreakerCheckBox.setChecked(page.mQuestionSeeking.mDealBreaker);
			}
			dealBreakerText.setOnClickListener(new DealBreakerListener(this));
		}

		// The seeking question may be null here, matching the hidden seeking titles above.
		answerAdapter = new CheckBoxAnswerAdapter(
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

		MatchLog.v(TAG,"wiz: q="+page.mQuestion+", qs="+page.mQuestionSeeking);
		return view;
	}

	@Override
	public Profile saveToProfile(Profile p) {

		List<Integer> values = new ArrayList<Integer>();
		List<Integer> multiValues = new ArrayList<Integer>();

		// The deal-breaker choice is stored as a user preference for this page number, separately
		// from the Profile.
		if(ProfileWizardProvider.isShowDealBreaker(page.mPageNumber)) {
			ProfileWizardProvider.setDealBreakerUserPreference(getActivity().getApplicationContext(),
					page.mPageNumber, dealBreakerCheckBox.isChecked());
		}

		AnswerHolder holder = null;

        for (int i = 0; i < answerAdapter.getCount(); i++) {
            try {
                // If the cast or lookup throws, the trace is printed and holder keeps the previous
                // row's value; a null holder skips the row. Seeking boxes can be absent, hence
                // their null check.
                holder = (AnswerHolder) answerList.getItemAtPosition(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (holder != null) {
                if (holder.seekCheckBox != null && holder.seekCheckBox.isChecked()) {
                    values.add((int) answerAdapter.getItemId(i));
                }

                if (holder.selfCheckBox.isChecked()) {
                    multiValues.add((int) answerAdapter.getItemId(i));
                }
            }
        }

		// Only the last holder found decides which fields are set; with no holder at all the
		// profile comes back unchanged.
		if (holder != null) {

			for (int i : values)
				MatchLog.v("values", "  ," + i);

			if (holder.selfParam == 359) { // ethnicity
				p.mEthnic = StringUtil.format(multiValues);
			}

			if (holder.seekParam == 427) { // seeking ethnicity
				p.mSeekEthnic = StringUtil.format(values);
				// A ticked deal breaker gives MustHave whatever is chosen. Otherwise no ticked
				// seeking rows gives NoPreference and one or more gives NiceToHave, so ids 2 and 5
				// ticked without the deal breaker give NiceToHave.
				if(dealBreakerCheckBox.isChecked()) {
					p.mSeekEthnicWeight = getString(R.string.MustHave);
				} else {
					if(values.size() == 0) {
						p.mSeekEthnicWeight = getString(R.string.NoPreference);
					} else {
						p.mSeekEthnicWeight = getString(R.string.NiceToHave);
					}
				}
			}

			if (holder.selfParam == 368) { // languages
				p.mLanguages = StringUtil.format(multiValues);
			}
			if (holder.seekParam == 436) { // seeking languages
				p.mSeekLanguages = StringUtil.format(values);
			}

			if (holder.selfParam == 361){ //sportsAndFitness
				p.mSportsAndExercise = StringUtil.format(multiValues);
			}

			if (holder.selfParam == 571){ //interests
				p.mInterests = StringUtil.format(multiValues);
			}

		}

		return p;
	}

	@Override
	public void onPause() {
		// Moving the list to its first row on both pause and resume shows each page from the top.
		answerList.setSelection(0);

		super.onPause();
	}

	@Override
	public void onResume() {
		answerList.setSelection(0);
		super.onResume();
	}

	/**
	 * The answer rows of a page where the member may pick several answers.
	 */
	static class CheckBoxAnswerAdapter extends AnswerAdapter {
		/**
		 * Passes every argument to AnswerAdapter unchanged and adds true as its last argument;
		 * BodyTypeFragment uses the six-argument form instead.
		 */
		CheckBoxAnswerAdapter(android.support.v4.app.FragmentActivity activity, int rowLayout, int textViewId,
							  com.zentafen.android.matchcore.dto.Question question,
							  com.zentafen.android.matchcore.dto.Question questionSeeking, Profile profile) {
			super(activity, rowLayout, textViewId, question, questionSeeking, profile, true);
		}
	}
}
