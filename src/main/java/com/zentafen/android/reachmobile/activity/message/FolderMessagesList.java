/*
 * Lists the conversations of folder "1" in normal (non-Rff) mode, as a subclass of
 * EmailFolderListFragment that supplies the folder id, the Rff flag, the row views and the refresh
 * step. Each start sets the title and logs a page view, and each row tap logs the conversation
 * path before the base class handles it. A tap on a row's photo goes through
 * MessagesItemClickListener to openUserProfile, using the user id that getItemView stored in the
 * photo's tag.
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

public class FolderMessagesList extends EmailFolderListFragment {

	protected static final String logTag2 = FolderMessagesList.class.getSimpleName();

	@Override
	protected String getFolderId() {
		// FolderRffList returns this same id; the two lists differ through isRffFolder and their
		// views.
		return "1";
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself; attaching it here as well would give the view a parent twice.
		return inflater.inflate(R.layout.cu_folder_list_fragment, container, false);
	}

    @Override
    public void onStart() {
    	super.onStart();
    	// The folder's name is its title; the sort order stays the one the sort buttons chose.
    	getActivity().setTitle(getString(R.string.messages));
		// Runs on every start, so coming back to this fragment counts as a new page view and
		// session.
		AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
				new AnalyticsData("/email/threaded/MessagesList"));
		SessionLoggingService.sendPageSession(getActivity().getApplicationContext(),
				"/email/threaded/MessagesList");
    }
    
	@Override
	boolean isRffFolder() {
		// false marks this as the normal list; FolderRffList returns true for the same folder id.
		return false;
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
		MatchLog.v(logTag2, "conversationUserAdapter.getView(" + position + ")");
		// ListView passes back a scrolled-off row as convertView and a new row is inflated only
		// when none is offered, so every field below must be set on each call, or a row would keep
		// an earlier user's values.
		if (convertView == null) {					
			convertView = LayoutInflater.from(context).inflate(R.layout.cu_folder_list_flat, parent, false);

		}

		ConversationUser conversationUser = conversationUsers.get(position);

		//Setting photo
		BezelImageView2 photo = (BezelImageView2)convertView.findViewById(R.id.profile_image);

		String photoURL = conversationUser.getPhotoUrl();
		// A null URL goes to loadImage unchanged; only a present one is rewritten by
		// getImageUrlWithType.
		if(photoURL != null)
			photoURL = ServerData.getImageUrlWithType(photoURL, 2);

		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.loadImage(photoURL, ((MatchApplication)getActivity().getApplication()).getImageLoader());
		photo.setErrorImageResId(R.drawable.no_img);
		// The user id is stored as a Long because the click listener casts the tag back to Long; a
		// new listener is made on each bind.
		photo.setTag(Long.valueOf(conversationUser.getUserId()));
		photo.setOnClickListener(new MessagesItemClickListener(this));
		
		TextView messageCount =(TextView)convertView.findViewById(R.id.message_count);
		messageCount.setVisibility(View.VISIBLE);
		// A total of 1 gives "1 " plus the singular string; 0, 2 or any other count takes the
		// plural, e.g. 3 gives "3 " plus the messages string.
		messageCount.setText(conversationUser.getTotalCount() + " " + ((conversationUser.getTotalCount() == 1) ? (getString(R.string.message)) : (getString(R.string.messages))));
		TextView newCount = (TextView)convertView.findViewById(R.id.new_count);
		// Visibility is set in both branches because a recycled row may still show the label from
		// its last user; GONE also frees the space.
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
		
		
		// The last_message value read above is always replaced: sender rows get last_sent, all
		// others last_received.
		prefix = 
			conversationUser.getIsSender() ? getString(R.string.last_sent) : getString(R.string.last_received);

		location.setText(DateFormatUtil.formatDate(getActivity(), emailDate, new Date(), 
				prefix));

		// The row's own tag holds the whole ConversationUser, apart from the photo's id tag.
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
	static class MessagesItemClickListener implements View.OnClickListener {
		private final FolderMessagesList list;

		MessagesItemClickListener(FolderMessagesList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// The cast relies on getItemView having set a Long tag on the photo on every bind.
			list.openUserProfile((Long) v.getTag());
		}
	}
}
