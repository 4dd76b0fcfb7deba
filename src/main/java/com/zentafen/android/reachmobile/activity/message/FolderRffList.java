/*
 * Lists the conversations of folder "1" in Rff mode; isRffFolder returns true, and this is how the
 * list differs from FolderMessagesList, which uses the same folder id. The view is the shared
 * folder list layout with its empty-state title and text replaced by Rff wording, and each start
 * sets a fixed title and logs the same page path as the normal list. Rows are bound from
 * ConversationUser objects by getItemView, and a photo tap reaches openUserProfile through
 * RffItemClickListener with the user id kept in the photo's tag.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.ConversationUser;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.DateFormatUtil;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.ArrayList;
import java.util.Date;

public class FolderRffList extends EmailFolderListFragment {
	
	protected static final String logTag3 = FolderRffList.class.getSimpleName();

	@Override
	protected String getFolderId() {
		// Same id as FolderMessagesList; the Rff flag below is what tells the base class which set
		// to show.
		return "1";
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to container because the fragment framework adds the returned view itself.
		View v = inflater.inflate(R.layout.cu_folder_list_fragment, container, false);
		// The empty-state views are filled once, when the view is created, so they show whenever
		// the list has no rows.
		TextView title = (TextView) v.findViewById(R.id.no_data_title);
		TextView text = (TextView) v.findViewById(R.id.no_data_text);
		title.setText(getResources().getString(R.string.title_rff_no_data));
		text.setText(getResources().getString(R.string.txt_rff_no_data));
		return v;
	}
	

    @Override
    public void onStart() {
    	super.onStart();
    	// Set as a fixed literal rather than a resource string, on every start, after the base
    	// class's onStart.
    	getActivity().setTitle("Reply for Free");
		// Uses the same analytics path as the normal messages list, so the two lists are counted
		// together.
		AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
				new AnalyticsData("/email/threaded/MessagesList"));
		SessionLoggingService.sendPageSession(getActivity().getApplicationContext(),
				"/email/threaded/MessagesList");
    }
    
	@Override
	boolean isRffFolder() {
		// true, unlike FolderMessagesList, which returns false for the same folder id.
		return true;
	}
    
    
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
    	AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
    			new AnalyticsData("/email/threaded/MessagesConvo"));
		SessionLoggingService.sendPageSession(getActivity().getApplicationContext(),
				"/email/threaded/MessagesConvo");
    	
    	super.onListItemClick(listView, view, position, id);
    }
    
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent, final ArrayList<ConversationUser> conversationUsers, Context context) {
		MatchLog.v(logTag3, "conversationUserAdapter.getView(" + position + ")");
		// A recycled row is reused as is, so every field below is set again on each bind.
		if (convertView == null) {					
			convertView = LayoutInflater.from(context).inflate(R.layout.cu_folder_list_flat, parent, false);

		}

		ConversationUser conversationUser = conversationUsers.get(position);

		//Setting photo
		BezelImageView2 photo = (BezelImageView2)convertView.findViewById(R.id.profile_image);

		String photoURL = conversationUser.getPhotoUrl();

		// Only a non-null URL is rewritten; null is passed on to loadImage unchanged.
		if(photoURL != null)
			photoURL = ServerData.getImageUrlWithType(photoURL, 2);

		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.loadImage(photoURL, ((MatchApplication)getActivity().getApplication()).getImageLoader());
		photo.setErrorImageResId(R.drawable.no_img);
		// Stored as a Long so RffItemClickListener can cast the tag straight back.
		photo.setTag(Long.valueOf(conversationUser.getUserId()));
		photo.setOnClickListener(new RffItemClickListener(this));
		
		TextView messageCount =(TextView)convertView.findViewById(R.id.message_count);
		messageCount.setVisibility(View.VISIBLE);
		// Singular string only for a total of exactly 1, e.g. "1 " plus message; any other count,
		// 0 included, takes the plural.
		messageCount.setText(conversationUser.getTotalCount() + " " + ((conversationUser.getTotalCount() == 1) ? (getString(R.string.message)) : (getString(R.string.messages))));
		TextView newCount = (TextView)convertView.findViewById(R.id.new_count);
		// Both branches set visibility so a recycled row cannot keep a new label from a user who
		// had unread messages.
		if(conversationUser.getNewCount() > 0) {
			newCount.setText(getString(R.string.num_NEW, conversationUser.getNewCount()));
			newCount.setVisibility(View.VISIBLE);
		}
		else {
			newCount.setVisibility(View.GONE);
		}

		//Setting display name
		TextView name = (TextView)convertView.findViewById(R.id.handle);
		name.setText(conversationUser.getHandle());

		//Setting last message date
		TextView location = (TextView)convertView.findViewById(R.id.date_or_age_location);
		Date currentDate = new Date();
		Date emailDate = conversationUser.getLastMessageReceivedDate();
		String prefix = getString(R.string.last_message);		
		
		// Replaces the last_message default: last_sent when this user sent the last message,
		// otherwise last_received.
		prefix = 
			conversationUser.getIsSender() ? getString(R.string.last_sent) : getString(R.string.last_received);

		// The date is formatted against a fresh current time, with the chosen prefix.
		location.setText(DateFormatUtil.formatDate(getActivity(), emailDate, new Date(), 
				prefix));

		convertView.setTag(conversationUser);

		return convertView;
	}



    @Override
	protected void refreshList() {
    	refreshUsers();
	}



	/**
	 * Opens the profile of the user whose id the tapped photo carries as its tag.
	 */
	static class RffItemClickListener implements View.OnClickListener {
		private final FolderRffList list;

		RffItemClickListener(FolderRffList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// Casts the photo's tag, which getItemView sets to a Long on every bind.
			list.openUserProfile((Long) v.getTag());
		}
	}
}
