/*
 * Hosts one conversation with one other user: a ConversationList fragment fills the main
 * container, and a ComposeFragment is placed in a second frame when a reply starts. onCreate reads
 * the folder id, the other user id and the optional "Rff" flag from the intent; folderId and
 * isRffMode are static, so the values from the latest onCreate are what every caller sees. The
 * compose callbacks sendMessage, onMessageSaved and onMessageUpdated open or close the compose
 * frame and add messages to the list adapter. Results from child screens, the search key and menu
 * choices are passed to the caller through setResult and finish.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;

import java.util.Date;

public class MessagesHolderList extends MatchFragmentActivity implements ComposeFragment.ComposeListener, ComposeFragment.ComposeDismissListener, ConversationList.OnMessageSendListener {

	private int otherUserId;
	private int handleViewId;
	/**
	 * Static and reset in each onCreate, so it reflects the most recently created instance.
	 */
	public static boolean isRffMode ;
	
	
	/**
	 * Static, read by onBackPressed and onMessageUpdated; each onCreate overwrites it from the
	 * intent.
	 */
	public static int folderId ;
	

	private static final String logTag = MessagesHolderList.class.getSimpleName();
	protected WrappingSlidingDrawer slidingDrawer;
	InputMethodManager inputMethodManager;
	/**
	 * Static, so wasBackPressedRecently sees the last back press in any instance.
	 */
	private static long lastBackPressTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so its views already exist while the base
		// class's onCreate runs.
		setContentView(R.layout.messages_holder_list);

        super.onCreate(savedInstanceState);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));

		}

		// The default is 0 when the caller put no folderId extra.
		folderId = getIntent().getIntExtra("folderId", 0);
		// The long extra is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low
		// 32 bits.
		otherUserId = (int)getIntent().getLongExtra("otherUserId", 0);
		// Reset first because the static value would otherwise remain from an earlier launch; only
		// intents from launchWithRff carry "Rff".
		isRffMode = false;  
		// getExtras is non-null for intents from launch and launchWithRff, since both put extras.
		if (getIntent().getExtras().containsKey("Rff"))
		{
			isRffMode = getIntent().getBooleanExtra("Rff", Boolean.FALSE);
		}
		
		MatchLog.v(logTag, "Value inside the listitem " +isRffMode);
		
		TextView nameTextView = (TextView)findViewById(R.id.textHeader);


		inputMethodManager =(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A new ConversationList for this user replaces whatever the container holds, also when
		// the activity is recreated.
		ft.replace(R.id.conversation_ui_list_fragment, ConversationList.newInstance(otherUserId));

		ft.commit();
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	protected String getPageName() {
		return "/email/threaded/Conversation";
	}

	/**
	 * Fetches the thread again; the provider change reloads the conversation list.
	 */
	private void refresh() {
		EmailThreadService.getEmailThread(this, otherUserId, 0, folderId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when the activity is not finishing, for example when it goes to the background, is
		// the email launch action recorded with LoginActivity.
		if(!isFinishing()) {
			LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_EMAIL");
		}

	}

	public static void launch(Context context, long otherUserId, int targetFolderId) {
		MatchIntent intent = new MatchIntent(context, MessagesHolderList.class);
		intent.putExtra("otherUserId", otherUserId);
		intent.putExtra("folderId", targetFolderId);
		// NEW_TASK lets callers start this activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/* rff = false implies the mode is normal. rff = true implies rff mode */
	public static void launchWithRff(Context context, long otherUserId, int targetFolderId, boolean rff) {
		MatchIntent intent = new MatchIntent(context, MessagesHolderList.class);
		intent.putExtra("otherUserId", otherUserId);
		intent.putExtra("folderId", targetFolderId);
		intent.putExtra("Rff", rff);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void onMenuButtonClick(View v) {
		openOptionsMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// The search key is consumed here and ends this activity with the search result code.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				finishWithSearch();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Either condition is enough: a result code of 10 or a request code of 21. A null data
		// intent does nothing.
		if(resultCode == 10 || requestCode == 21) {
			if(data != null) {
				EmailThreadedMessage email = (EmailThreadedMessage) data.getParcelableExtra("email");
				ConversationList f = (ConversationList) this.getSupportFragmentManager().findFragmentById(R.id.conversation_ui_list_fragment);
				email.mIsCreatedLocally = true;
				EmailNoThanks.NOTHANKS_TYPE nothanksType = (EmailNoThanks.NOTHANKS_TYPE)data.getSerializableExtra("nothanks_type");
				// The message is added to the list only for the CUSTOM type; every path through
				// here then fetches the thread again.
				if (nothanksType == EmailNoThanks.NOTHANKS_TYPE.CUSTOM)
					f.adapter.add(email);
				refresh();
			}
		}
		else {
			// OK and CANCELED are ignored, 4 is passed on to the caller, and any other code is
			// treated as a menu choice and passed on, each time closing this activity.
			if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
				
			} else if (resultCode == 4) {
				setResult(4);
				finish();
			} else { //assume it is a handle menu request
				setResult(resultCode);
				finish();
			}
		}
	}

	public void onSearchButtonClick(View v) {
		finishWithSearch();
	}

	public void handleMenu(View v) {
		// The clicked view's id serves as the result code, except for the handle view, which only
		// closes the drawer.
		if(v.getId() == handleViewId)
			slidingDrawer.animateClose();
		else {
			setResult(v.getId());
			finish();
		}
	}

	/**
	 * Hiding the Software Keyboard
	 */
	public void hideKeyboardAndRefresh() {
		View view = getCurrentFocus();
		if (view != null) {
			// The hide is called twice, first with no flags and then with HIDE_IMPLICIT_ONLY.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		try {
			ConversationList f = (ConversationList) getSupportFragmentManager().findFragmentById(R.id.conversation_ui_list_fragment);
			ComposeFragment c = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_box_fragment);
			// Reply buttons come back only when a compose fragment exists, is not visible and the
			// list is present; any exception from the lookups or casts is ignored.
			if (c != null) if (!c.isVisible()) if ( f != null) f.enableReplyButtons();
		} catch(Exception e) {}
	}

	public boolean isKeyboardShowing() {
		boolean keyboardShowing = false;
		if(inputMethodManager.isAcceptingText()) {
			keyboardShowing = true;
			MatchLog.v(logTag, "Software Keyboard is showing");
		} else {
			MatchLog.v(logTag, "Software Keyboard is not showing");
		}

		return keyboardShowing;
	}


	private void finishWithSearch() {
		// The launcher_search view id is returned as the result code, which is how the caller
		// learns a search was asked for.
		setResult(R.id.launcher_search);
		finish();
	}

	@Override
	public void onHeaderClick() {
		onBackPressed();
	}

	@Override
	@SuppressLint("NewApi")
	public void sendMessage(EmailThreadedMessage existingMessage, int mode) {
		// anything but a draft (type 4) is copied into a new local message
		EmailThreadedMessage message = (existingMessage.getEmailType() != 4) ? new EmailThreadedMessage(existingMessage) : existingMessage;
		// Identity comparison: only a copy is marked as created locally and given id 0, while a
		// draft keeps its own id.
		if (message != existingMessage) 
		{
			message.mIsCreatedLocally = true;
			message.mId = 0;
		}
		// Mode 1 empties the body before the compose box opens.
		if(mode == 1)
			message.setBody("");

		FrameLayout composeLayout = (FrameLayout) findViewById(R.id.compose_box_fragment);
		ComposeFragment composeFragment = null;

		EditText subjectTextView = null;
		// A compose fragment is created only when the frame is hidden; if it is already showing,
		// the current fragment stays and this message and mode are not applied.
		if(composeLayout.getVisibility() != View.VISIBLE) {
			FrameLayout composeBoxFragment = (FrameLayout)findViewById(R.id.compose_box_fragment);
			composeBoxFragment.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			composeFragment = ComposeFragment.newInstance(message);
			composeFragment.setMode(mode);
			ft.replace(R.id.compose_box_fragment, composeFragment);
			ft.commit();
			composeLayout = (FrameLayout) findViewById(R.id.compose_box_fragment);
		}
		
		if(subjectTextView == null)
			subjectTextView = (EditText) composeLayout.findViewById(R.id.subjectField);


		if (subjectTextView != null) {
			subjectTextView.requestFocus();
			// callOnClick needs API level 15, which the NewApi suppression on this method covers.
			subjectTextView.callOnClick();

			MatchLog.v(logTag, "Good, set focus successfully!");
		} else MatchLog.v(logTag, "Sorry, subjectTextView is NULL!");

		if(composeFragment == null) {
			composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_box_fragment);
		}

	}

	@Override
	public void onBackPressed() {
		// Stored before any branch, so wasBackPressedRecently counts every back press, including
		// ones that only close the compose box.
		lastBackPressTime = (new Date()).getTime();
		ComposeFragment comp = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_box_fragment);
		FrameLayout compContain = (FrameLayout)findViewById(R.id.compose_box_fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Without a compose fragment, or when it is hidden, back works as usual. A visible box
		// that is not closable is removed at once. In folder 4 a closable box with a draft saves
		// it and stays; without a draft back works as usual. In other folders the box is removed,
		// after setSaveOnClose(false) when it holds unsaved text.
		if(comp == null) {
			super.onBackPressed();
		} else if(comp.isVisible() && compContain.getVisibility()!= View.GONE) {
			if(!comp.isClosable()) {
				ft.remove(comp);
				compContain.setVisibility(View.GONE);
			} else {
				if(folderId == 4) {
					if(comp.hasDraft()) {
						comp.saveDraft();
					} else {
						super.onBackPressed();
					}
				} else {
					if (comp.hasUnsavedText()) {
						comp.setSaveOnClose(false);
					}
					ft.remove(comp);
					compContain.setVisibility(View.GONE);
				}

			}
		} else {
			super.onBackPressed();
		}
		// Committed on every path, even when nothing was added to the transaction.
		ft.commit();
	}

	@Override
	public void onMessageUpdated(EmailThreadedMessage message) {
		ConversationList f;

		f = (ConversationList) this.getSupportFragmentManager().findFragmentById(R.id.conversation_ui_list_fragment);
		message.mIsCreatedLocally = true;

		// In folder 4 the message is moved through EmailThreadService instead of being added, and
		// the screen closes once the list adapter is empty.
		if(MessagesHolderList.folderId == 4) {
			EmailThreadService.moveMessage(this, message.getId(), message.getFolderId(), 0);
			if(f.getListAdapter().getCount() == 0) {
				finish();
			}
		} else {
			f.adapter.add(message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onNoDataButtonClick(View v) {
		SearchList.startSearch(this);
	}

	public static boolean wasBackPressedRecently() {
		// True within 1000 ms of the last back press: a press at 5000 ms and a check at 5800 ms
		// gives 800 and true; a check at 6000 ms gives false.
		return (new Date()).getTime() - lastBackPressTime < 1000;
	}

	@Override
	public void onMessageSaved(EmailThreadedMessage message) {
		// Marked as type 4 before the compose box is removed and the message is added to the list;
		// comp must be non-null for the remove.
		message.setEmailType(4);
		ConversationList f = (ConversationList) this.getSupportFragmentManager().findFragmentById(R.id.conversation_ui_list_fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ComposeFragment comp = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_box_fragment);
		FrameLayout compContain = (FrameLayout)findViewById(R.id.compose_box_fragment);

		ft.remove(comp);
		compContain.setVisibility(View.GONE);
		ft.commit();
		f.adapter.add(message);
	}
}
