/*
 * A wizard page for the kids question: the member's own answer, the answers they accept in others
 * and, while the own pick isn't 57, how many kids. onCreateView loads the arguments and, while
 * pageIndex+1 is below 19, fills a list through KidsAdapter with an optional deal-breaker footer
 * and column titles; otherwise it shows only the photo upload text. KidsAdapter adds the how-many
 * radio group to the root view and shows or hides it as the own pick changes. saveToProfile stores
 * the deal-breaker preference, walks the adapter rows for own and seek picks, writes them for
 * question ids 354 and 422 and reads the radio group into mNumKids.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.StringUtil;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;
import java.util.List;

public class KidsFragment 
    extends ProfileWizardFragment
{
    private static final String LOG_TAG = KidsFragment.class.getSimpleName();

    private int pageIndex;
    private ListView listView;
    
    /**
     * Null unless the deal-breaker footer is inflated; saveToProfile reads it only under the same
     * isShowDealBreaker check used when creating it.
     */
    CheckBox dealBreakerCheckBox = null;
    private TextView dealBreakerText = null;
    
    private KidsAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState)
    {
        /*
         *  Pages before the last user question show the kids answer list;
         *  any later page only shows the photo upload text.
         */
        super.loadArguments();

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.kids_fragment_layout, 
                container, false);

        if(pageIndex+1 < 19)
        {
            ((TextView)view.findViewById(R.id.you_title)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.self_pick_title)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.self_pick_title)).setText(getString(R.string.pick_1));
            
            // Without a seeking question the them titles are INVISIBLE, keeping their space,
            // whereas the photo branch below uses GONE.
            if(page.mQuestionSeeking == null)
            {
                ((TextView)view.findViewById(R.id.them_title)).setVisibility(View.INVISIBLE);
                ((TextView)view.findViewById(R.id.them_pick_title)).setVisibility(View.INVISIBLE);
            }
            else
            {
                ((TextView)view.findViewById(R.id.them_title)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.them_title)).setText(page.mGenderSeeking.toString(getActivity())); 
                ((TextView)view.findViewById(R.id.them_pick_title)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.them_pick_title)).setText(getString(R.string.pick_any));
            }
            
            listView = (ListView)view.findViewById(R.id.list_kids);
            
            listView.setScrollingCacheEnabled(true);
            listView.setCacheColorHint(Color.WHITE);
            
            if (ProfileWizardProvider.isShowDealBreaker(page.mPageNumber))
            {
                // Inflated with no parent and added as a list footer, so the checkbox and its text
                // scroll below the answer rows.
                View checkbox = inflater.inflate(R.layout.deal_breaker_list_footer, null, false);
                listView.addFooterView(checkbox);
                dealBreakerCheckBox = (CheckBox) checkbox.findViewById(R.id.checkBoxDealbreaker);
                dealBreakerText = (TextView)checkbox.findViewById(R.id.dealBreakerText);
                
                if (page.mDealBreakerQuestionText != null)
                {
                    // This local builder shadows the dealBreakerText field, which is why the next
                    // line needs this. to reach the TextView.
                    StringBuilder dealBreakerText = new StringBuilder(); 
                    dealBreakerText.append(page.mDealBreakerQuestionText);
                    
                    this.dealBreakerText.setText(dealBreakerText.toString());
                }
                
                if( page != null && page.mQuestionSeeking != null )
                {
                    Boolean bool = page.mQuestionSeeking.mDealBreaker;
                    dealBreakerCheckBox.setChecked(bool);
                }
                // The builder's scope has ended, so dealBreakerText is the footer TextView again;
                // tapping the text goes to DealBreakerListener.
                dealBreakerText.setOnClickListener(new DealBreakerListener(this));
            }
            // The adapter also appends the how-many group to view and restores the count from
            // savedProfileData, so view must be the inflated root that holds the radio buttons
            // saveToProfile looks up.
            adapter = new KidsAdapter(getActivity() , view, 0  ,0 , 
                    page.mQuestion, page.mQuestionSeeking, savedProfileData);
       
                    
            listView.setAdapter(adapter);
            ((TextView)view.findViewById(R.id.text_qs)).setText(questionText);
        }
        else 
        {
            // Hide the column titles and show only the photo upload text.
            TextView textView = (TextView)view.findViewById(R.id.text_qs);;
            ((TextView)view.findViewById(R.id.you_title)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.them_title)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.self_pick_title)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.them_pick_title)).setVisibility(View.GONE);
            
            textView.setText(getString(R.string.Photo_Upload_Page));
        }
        return view;
    }


    @Override
    public void onPause()
    {
        Log.v("PAUSE", "onPause() called");
        super.onPause();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
    }
    
    @Override
    public Profile saveToProfile(Profile outputData)
    {
        /*
         * Save all of the selected items into the Profile.
         */
        List<Integer> answerIDs = new ArrayList<Integer>();
        // Stays 0 when no row's own checkbox is checked, which later skips the kids count block.
        Integer activeKidsID = new Integer(0); // Set the answerID to a default value.
        // Declared outside the loop because afterwards item holds the last row's holder, whose
        // question ids decide which profile fields are written.
        AnswerHolder item = null;
    
        if(ProfileWizardProvider.isShowDealBreaker(page.mPageNumber))
        {
            ProfileWizardProvider.setDealBreakerUserPreference(this.getActivity().getApplicationContext(),
                    page.mPageNumber,dealBreakerCheckBox.isChecked());
        }
        
        /*
         * Iterate through each item, collecting the checked answer IDs.
         */
        for (int index = 0; index < adapter.getCount(); index++)
        {
            // If getHolder throws, the trace is printed and item keeps the previous row's holder
            // for this index.
            try   
            {
            	item = adapter.getHolder(index);
            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
            // checkBox is the seek column; each checked row adds its id, so the seek answer may
            // hold several ids.
            if (item != null && item.checkBox.isChecked())
            {
                answerIDs.add((int)adapter.getItemId(index));
            }
            
            // If this is the Active Kids item, then set it's answerID
            activeKidsID = (item != null && item.selectedCheckBox.isChecked()) ? 
                    (int) adapter.getItemId(index) : activeKidsID;
        }
    
        if ((item != null))
        {
            for (int place : answerIDs)
            {
                Log.v("values", "  ," + place);
            }
            
            // The own answer is written only for questionId 354 and the seek list only for
            // seekQuestionId 422; with other ids those fields keep their old values.
            if (item.questionId == 354)
            {
                outputData.mHaveKids = activeKidsID;
                MatchLog.v(LOG_TAG, "kids: hasKids: " + activeKidsID);
            }
            if (item.seekQuestionId == 422)
            {
                outputData.mSeekHasKids = StringUtil.format(answerIDs);
            }
            
            // The count is read only when the own answer is neither 57, the same value as
            // KidsAdapter.NO_KIDS, nor 0 for no pick; otherwise mNumKids is left unchanged.
            if(outputData.mHaveKids != 57 && outputData.mHaveKids != 0) 
            {
                // Find the 1-based position of the checked radio button, if any.
                boolean isOneChecked = false;
                // Position counts from 1 and stops at the first checked button; with the third
                // checked, position is 3 and kidsCountForIndex returns 3.
                int position = 1;
                for(int radioButtonId : KidsAdapter.radioIds)
                {
                    // The buttons are found through the fragment's root view because KidsAdapter
                    // added the count group there, not inside the list rows.
                    RadioButton rb = (RadioButton)getView().findViewById(radioButtonId);
                    if(rb.isChecked())
                    {
                        isOneChecked = true;
                        break;
                    }
                    position++;
                }
                if( isOneChecked )
                {
                    outputData.mNumKids = KidsAdapter.kidsCountForIndex(position);
                }
                else
                {
                    // No button checked saves 0 kids even though the own answer is one that shows
                    // the count group.
                    outputData.mNumKids = 0;
                }
                MatchLog.v(LOG_TAG, "kids: Final value saved in profile=" + outputData.mNumKids);
            }
        }
        
        return outputData;
    }

    /**
     * The "have kids" answers, and below the list how many kids, shown while the member's pick
     * says there are kids (answer 57 says there are none).
     */
    static class KidsAdapter extends AnswerAdapter {
        /** The how-many choices, 1, 2, 3 and 4 or more, in that order. */
        static final int[] radioIds = { R.id.kids_count_1, R.id.kids_count_2, R.id.kids_count_3,
                R.id.kids_count_4 };
        /**
         * Must stay equal to the 57 tested in saveToProfile, or the group's visibility and the
         * saved count follow different rules.
         */
        private static final int NO_KIDS = 57;

        private final View countGroup;

        KidsAdapter(android.support.v4.app.FragmentActivity activity, ViewGroup view, int rowLayout,
                    int textViewId, com.zentafen.android.matchcore.dto.Question question,
                    com.zentafen.android.matchcore.dto.Question questionSeeking, Profile profile) {
            super(activity, rowLayout, textViewId, question, questionSeeking, profile);
            // Inflated without attaching, then appended as the last child of the fragment's root
            // view.
            countGroup = LayoutInflater.from(activity).inflate(R.layout.kids_count_group, view, false);
            view.addView(countGroup);
            // Restores the pick with the count clamped to the four buttons: mNumKids 2 checks the
            // second, 6 checks the fourth, and 0 or less checks none.
            if (profile != null && profile.mNumKids > 0) {
                int index = Math.min(profile.mNumKids, radioIds.length) - 1;
                ((RadioButton) countGroup.findViewById(radioIds[index])).setChecked(true);
            }
            // One listener shared by every own checkbox, re-evaluating visibility after each tap.
            View.OnClickListener pickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCountGroup();
                }
            };
            // Calls getHolder for every row here, before the adapter is attached to the ListView.
            for (int i = 0; i < getCount(); i++) {
                getHolder(i).selectedCheckBox.setOnClickListener(pickListener);
            }
            // Sets the initial visibility from the restored own pick.
            updateCountGroup();
        }

        /** @return the number of kids for the 1-based position of the picked choice */
        static int kidsCountForIndex(int position) {
            // Clamps to 1..4: position 3 gives 3, 5 gives 4 and 0 gives 1.
            return Math.max(1, Math.min(position, radioIds.length));
        }

        private void updateCountGroup() {
            boolean hasKids = false;
            // Only the last checked own row in list order counts; with none checked hasKids stays
            // false and the group is hidden.
            for (int i = 0; i < getCount(); i++) {
                if (getHolder(i).selectedCheckBox.isChecked()) {
                    hasKids = getItemId(i) != NO_KIDS;
                }
            }
            countGroup.setVisibility(hasKids ? View.VISIBLE : View.GONE);
        }
    }
}
