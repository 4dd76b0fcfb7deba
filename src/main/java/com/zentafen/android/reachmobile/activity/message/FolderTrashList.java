/*
 * Lists the conversations of folder "3", the trash, in either mode: the Rff flag comes from the
 * fragment's arguments, not from a constant. Each start sets the trash title and logs the trash
 * page path, and each row tap logs the trash conversation path before the base class handles it.
 * Rows are bound from ConversationUser objects as in the other folder lists, except that the date
 * prefix has a third case for saved messages. A photo tap reaches openUserProfile through
 * TrashItemClickListener.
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

public class FolderTrashList extends EmailFolderListFragment {

	private boolean isRffExtra;

	@Override
	protected String getFolderId() {
		// The trash folder id; the same id serves both modes, with isRffFolder telling them apart.
		return "3";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // getArguments must be non-null here; a missing key reads as false. The flag is set only
	    // when the view is created, so isRffFolder reports false before that.
	    isRffExtra = getArguments().getBoolean("com.zentafen.intent.extra.FOLDER_RFF");
		// Uses its own trash layout, not attached to container because the fragment framework adds
		// it.
		return inflater.inflate(R.layout.trash_list_fragment, container, false);
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	getActivity().setTitle(getString(R.string.trash));
		// Sent on every start, so each return to the trash counts as a new page view.
		AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
				new AnalyticsData("/email/threaded/TrashList"));
		SessionLoggingService.sendPageSession(getActivity().getApplicationContext(),
				"/email/threaded/TrashList");
    }
    
	@Override
	boolean isRffFolder() {
		// Follows the argument read in onCreateView instead of a fixed value.
		return isRffExtra;
	}
    
    
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
    	AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
    			new AnalyticsData("/email/threaded/TrashConvo"));
		SessionLoggingService.sendPageSession(getActivity().getApplicationContext(),
				"/email/threaded/TrashConvo");
    	
    	super.onListItemClick(listView, view, position, id);

    }
    
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent, final ArrayList<ConversationUser> conversationUsers, Context context) {
		MatchLog.v(logTag, "conversationUserAdapter.getView(" + position + ")");
		// A new row is inflated only when ListView offers none to reuse; all fields below are
		// rewritten so a recycled row shows no stale data.
		if (convertView == null) {					
			convertView = LayoutInflater.from(context).inflate(R.layout.cu_folder_list_flat, parent, false);

		}

		ConversationUser conversationUser = conversationUsers.get(position);

		//Setting photo
		BezelImageView2 photo = (BezelImageView2)convertView.findViewById(R.id.profile_image);

		String photoURL = conversationUser.getPhotoUrl();

		// A null photo URL skips getImageUrlWithType and reaches loadImage as null.
		if(photoURL != null)
			photoURL = ServerData.getImageUrlWithType(photoURL, 2);

		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.loadImage(photoURL, ((MatchApplication)getActivity().getApplication()).getImageLoader());
		photo.setErrorImageResId(R.drawable.no_img);
		// The Long tag is what TrashItemClickListener casts back to open the profile.
		photo.setTag(Long.valueOf(conversationUser.getUserId()));
		photo.setOnClickListener(new TrashItemClickListener(this));
		
		TextView messageCount =(TextView)convertView.findViewById(R.id.message_count);
		messageCount.setVisibility(View.VISIBLE);
		// A total of 1 takes the singular string; every other value, 0 included, takes the plural,
		// e.g. "2 " plus messages.
		messageCount.setText(conversationUser.getTotalCount() + " " + ((conversationUser.getTotalCount() == 1) ? (getString(R.string.message)) : (getString(R.string.messages))));
		TextView newCount = (TextView)convertView.findViewById(R.id.new_count);
		// GONE is set explicitly when the count is 0 or less, since a recycled row may still show
		// the label.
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
		// This default is replaced below by one of three prefixes: a sender row of email type 4
		// gets last_saved, any other sender row last_sent, and a non-sender row last_received.
		String prefix = getString(R.string.last_message);		
		
		// email type 4 is a saved draft
		prefix = 
			(conversationUser.getIsSender() && (conversationUser.getEmailType() == 4)) ?
					getString(R.string.last_saved) : (conversationUser.getIsSender() ? getString(R.string.last_sent) : getString(R.string.last_received));

		location.setText(DateFormatUtil.formatDate(getActivity(), emailDate, new Date(), 
				prefix));

		// The whole ConversationUser goes in the row tag; the photo keeps the separate id tag.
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
	static class TrashItemClickListener implements View.OnClickListener {
		private final FolderTrashList list;

		TrashItemClickListener(FolderTrashList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// Depends on getItemView having stored a Long in the photo's tag.
			list.openUserProfile((Long) v.getTag());
		}
	}
}
