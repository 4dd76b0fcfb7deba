/*
 * Edits the user's pet answers: for each of seven kinds of pet, the user chooses have, like or
 * neither. The screen receives the user's answer-ID list and a position through the intent.
 * restoreSelections sets the radios from that list and takes the matching IDs out of it.
 * saveSelections puts the chosen IDs back and returns them, along with the position, as result 36.
 * restoreSelections must run first so that an ID is not added to the list twice on save.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

import java.util.ArrayList;

public class EditProfilePetsPage extends MatchActivity implements View.OnClickListener {
	
	TextView titleView;
	RadioButton catsHaveRadio;
	RadioButton catsLikeRadio;
	RadioButton catsNoRadio;
	RadioButton dogsHaveRadio;
	RadioButton dogsLikeRadio;
	RadioButton dogsNoRadio;
	RadioButton fishHaveRadio;
	RadioButton fishLikeRadio;
	RadioButton fishNoRadio;
	RadioButton birdsHaveRadio;
	RadioButton birdsLikeRadio;
	RadioButton birdsNoRadio;
	RadioButton exoticHaveRadio;
	RadioButton exoticLikeRadio;
	RadioButton exoticNoRadio;
	RadioButton horsesHaveRadio;
	RadioButton horsesLikeRadio;
	RadioButton horsesNoRadio;
	RadioButton otherHaveRadio;
	RadioButton otherLikeRadio;
	RadioButton otherNoRadio;
	
	/**
	 * Read from the intent (-1 if absent) and returned unchanged so the caller knows which answer
	 * slot was edited.
	 */
	private int answerPosition;
	/**
	 * Only the IDs chosen in this save, sent back separately from the full list.
	 */
	private ArrayList<Integer> changedAnswers;
    /**
     * Must be present in the intent, since restoreSelections dereferences it. Between restore and
     * save it holds only the answers that are not pet answers.
     */
    private ArrayList<Integer> selfAnswers;
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_profile_pets_page);
		super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar)findViewById(R.id.match_toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        }
        setTitle(getResources().getString(R.string.title_my_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Shared with the caller's list only through the intent; edits here reach the caller only
        // through the result.
        selfAnswers = getIntent().getIntegerArrayListExtra("com.zentafen.profile.self.answers");
        answerPosition = getIntent().getIntExtra("com.zentafen.parameter.position", -1);

        titleView = (TextView)findViewById(R.id.textPetsTitle);
        titleView.setText(getIntent().getStringExtra("com.zentafen.question.title"));
        
        birdsHaveRadio = (RadioButton)findViewById(R.id.haveBirds);
        birdsLikeRadio = (RadioButton)findViewById(R.id.likeBirds);
        birdsNoRadio = (RadioButton)findViewById(R.id.noBirds);
        
        catsHaveRadio = (RadioButton)findViewById(R.id.haveCats);
        catsLikeRadio = (RadioButton)findViewById(R.id.likeCats);
        catsNoRadio = (RadioButton)findViewById(R.id.noCats);
        
        dogsHaveRadio = (RadioButton)findViewById(R.id.haveDogs);
        dogsLikeRadio = (RadioButton)findViewById(R.id.likeDogs);
        dogsNoRadio = (RadioButton)findViewById(R.id.noDogs);
        
        exoticHaveRadio = (RadioButton)findViewById(R.id.haveExotic);
        exoticLikeRadio = (RadioButton)findViewById(R.id.likeExotic);
        exoticNoRadio = (RadioButton)findViewById(R.id.noExotic);
        
        fishHaveRadio = (RadioButton)findViewById(R.id.haveFish);
        fishLikeRadio = (RadioButton)findViewById(R.id.likeFish);
        fishNoRadio = (RadioButton)findViewById(R.id.noFish);
        
        horsesHaveRadio = (RadioButton)findViewById(R.id.haveHorses);
        horsesLikeRadio = (RadioButton)findViewById(R.id.likeHorses);
        horsesNoRadio = (RadioButton)findViewById(R.id.noHorses);
        
        otherHaveRadio = (RadioButton)findViewById(R.id.haveOther);
        otherLikeRadio = (RadioButton)findViewById(R.id.likeOther);
        otherNoRadio = (RadioButton)findViewById(R.id.noOther);
                
        restoreSelections();        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Item ID 0, order 1. The title given to add is replaced by the SAVE string, and the item
        // always shows in the action bar.
        menu.add(0, 0, 1, getResources().getString(R.string.title_edit_profile)).setTitle(getString(R.string.SAVE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
        switch (item.getItemId()) {

            case 0:
                // Saving sets the result and finishes. The call to super below still runs for this
                // item, as it does for every other item.
                saveSelections();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
	
	@Override
	protected String getPageName() {
		return "EditProfilePetsPage";
	}
 
    @Override
    public void onHeaderClick(View v) {
        // Leaves without setting a result, so the caller receives RESULT_CANCELED and keeps its
        // old answers.
        onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSave) {
			saveSelections();
		}
	}
	
	
	/**
	 * Each pet has a have ID and a like ID, tested in that order. Only the first ID found is
	 * checked and removed from the list; if neither is present, the No radio is checked. If both
	 * are present, for example 452 and 453, 452 wins and 453 stays in the list.
	 */
	public void restoreSelections(){
		if(selfAnswers.contains(452)){
			catsHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(452));
		}else if(selfAnswers.contains(453)){
			catsLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(453));
		}else{
			catsNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(454)){
			dogsHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(454));
		}else if(selfAnswers.contains(455)){
			dogsLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(455));
		}else{
			dogsNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(456)){
			fishHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(456));
		}else if(selfAnswers.contains(457)){
			fishLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(457));
		}else{
			fishNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(460)){
			birdsHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(460));
		}else if(selfAnswers.contains(461)){
			birdsLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(461));
		}else{
			birdsNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(462)){
			exoticHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(462));
		}else if(selfAnswers.contains(463)){
			exoticLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(463));
		}else{
			exoticNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(468)){
			horsesHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(468));
		}else if(selfAnswers.contains(469)){
			horsesLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(469));
		}else{
			horsesNoRadio.setChecked(true);
		}
		
		if(selfAnswers.contains(470)){
			otherHaveRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(470));
		}else if(selfAnswers.contains(471)){
			otherLikeRadio.setChecked(true);
			selfAnswers.remove(Integer.valueOf(471));
		}else{
			otherNoRadio.setChecked(true);
		}	
	}
	
	/**
	 * A No choice adds nothing, so each pet adds at most one ID. Example: cats Have, dogs Like,
	 * all others No appends 452 and 455 to selfAnswers, and changedAnswers is [452, 455].
	 */
	public void saveSelections(){
		changedAnswers = new ArrayList<Integer>();
		if(catsHaveRadio.isChecked()){
			selfAnswers.add(452);
			changedAnswers.add(452);					
		}else if(catsLikeRadio.isChecked()){
			selfAnswers.add(453);
			changedAnswers.add(453);
		}
		
		if(dogsHaveRadio.isChecked()){
			selfAnswers.add(454);
			changedAnswers.add(454);			
		}else if(dogsLikeRadio.isChecked()){
			selfAnswers.add(455);
			changedAnswers.add(455);
		}
		
		if(fishHaveRadio.isChecked()){
			selfAnswers.add(456);
			changedAnswers.add(456);
		}else if(fishLikeRadio.isChecked()){
			selfAnswers.add(457);
			changedAnswers.add(457);
		}
		
		if(birdsHaveRadio.isChecked()){
			selfAnswers.add(460);
			changedAnswers.add(460);
		}else if(birdsLikeRadio.isChecked()){
			selfAnswers.add(461);
			changedAnswers.add(461);
		}
		
		if(exoticHaveRadio.isChecked()){
			selfAnswers.add(462);
			changedAnswers.add(462);
		}else if(exoticLikeRadio.isChecked()){
			selfAnswers.add(463);
			changedAnswers.add(463);
		}
		
		if(horsesHaveRadio.isChecked()){
			selfAnswers.add(468);
			changedAnswers.add(468);
		}else if(horsesLikeRadio.isChecked()){
			selfAnswers.add(469);
			changedAnswers.add(469);
		}
		
		if(otherHaveRadio.isChecked()){
			selfAnswers.add(470);
			changedAnswers.add(470);
		}else if(otherLikeRadio.isChecked()){
			selfAnswers.add(471);
			changedAnswers.add(471);
		}

		Intent intent = new Intent();
		intent.putExtra("com.zentafen.parameter.position", answerPosition);
		intent.putExtra("com.zentafen.profile.self.answers", selfAnswers);
		// When every pet is set to No, the choices list carries a single 0 instead of being empty.
		if(changedAnswers.size() == 0)
			changedAnswers.add(0);
		intent.putExtra("com.zentafen.parameter.choices", changedAnswers);

		// Result code 36, with the position, the rebuilt full list and the choices.
		setResult(36, intent);
		finish();
	}
}
