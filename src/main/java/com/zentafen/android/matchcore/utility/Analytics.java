/*
 * Holds the analytics event identifiers and the page code string reported for each one. Each int
 * constant is an index into PAGE_REQUESTS, so looking up PAGE_REQUESTS[HOME] gives "Home". Adding
 * an event means adding a constant with the next value and appending its code at the same position
 * in the array, because a gap or a reordering shifts every later lookup.
 */
package com.zentafen.android.matchcore.utility;

public class Analytics {

	/**
	 * Tracker account code, kept as a plain string separate from the indexed event constants.
	 */
	public static final String GOOGLE_UA_CODE = "UA-00000000-0";
	
	/**
	 * Values run without gaps from 0 to 82, and PAGE_REQUESTS has exactly 83 entries, so every
	 * constant is a valid index. LOGIN_SUCCESS selects "LoginSuccess".
	 */
	public static final int LOGIN_SUCCESS = 0; 
	public static final int DEFAULT_REGISTRATION_SUCCESS = 1;
	public static final int HOME = 2; 
	public static final int SEARCH_PAGE_VIEW = 3; 
	public static final int REFINE_SEARCH_PAGE_VIEW = 4;
	public static final int WINKS_PAGE_VIEW = 5;
	public static final int SEND_WINK_EVENT = 6; 
	
	/**
	 * Inbox and sent-items events occupy indexes 7 to 10. For example, SENT_ITEMS_TAB_PAGE_VIEW 10
	 * reports "SentItemsTabPV".
	 */
	public static final int INBOX_TAB_PAGE_VIEW = 7;
	public static final int INBOX_EMAIL_PAGE_VIEW = 8;
	public static final int SENT_EMAIL_PAGE_VIEW = 9; 
	public static final int SENT_ITEMS_TAB_PAGE_VIEW = 10; 
	
	/**
	 * PROFILE_PAGE_VIEW 16 and PHOTOS_PAGE_VIEW 17 index codes that begin with a slash,
	 * "/ProfilePV" and "/PhotosPV". The slash is part of the reported string.
	 */
	public static final int WHO_VIEWED_ME_PAGE_VIEW = 11;
	public static final int NEWS_FEED_PAGE_VIEW = 12;
	public static final int CONNECTIONS_PAGE_VIEW = 13;
	public static final int FAVORITES_PAGE_VIEW = 14; 
	public static final int ADD_TO_FAVORITES_EVENT = 15;
	public static final int PROFILE_PAGE_VIEW = 16;
	public static final int PHOTOS_PAGE_VIEW = 17;
	public static final int UPLOAD_PHOTO_SUCCESS = 18;
	
	/**
	 * SETTINGS 20 reports "Settings", and APPLICATION_OPEN 28 reports "AppOpen". The code string
	 * does not always spell out the constant name.
	 */
	public static final int MY_PROFILE_PAGE_VIEW = 19;
	public static final int SETTINGS = 20;
	public static final int SUBSCRIBER_LANDING_PAGE_VIEW = 21;
	public static final int FREE_TRIAL_TERMS = 22;
	public static final int RATE_CARD = 23;
	public static final int RATE_CARD_LEARN_MORE = 24;
	public static final int BILLING_INFO = 25;
	public static final int SUBCRIBE_CONFIRMATION_PAGE_VIEW = 26;	
	public static final int MOBILE_ADDON = 27;
	public static final int APPLICATION_OPEN = 28;
	public static final int AUTO_LOGIN_SUCCESS = 29;
	public static final int DEFAULT_REGISTRATION_PAGE_VIEW = 30;
	public static final int DEFAULT_REGISTRATION_FAILED = 31;
	public static final int APPLICATION_CLOSED = 32;
	public static final int SUB_PAGE_CALL_US_ACTION = 33;
	public static final int SUB_PAGE_ACTIVATE_ONLINE_ACTION = 34;
	public static final int LOGIN_FAILED = 35;
	public static final int AUTO_LOGIN_FAILED = 36;
	public static final int SEE_ALL_PHOTOS_PAGE_VIEW = 37;
	public static final int PHOTO_UPLOAD_PAGE_VIEW = 38;
	public static final int LOGIN_PAGE_VIEW = 39;
	public static final int LOG_OFF = 40;
	/*Edit Profile*/
	public static final int MYPROFILE_EDIT_BASICS_PAGE_VIEW = 41;
	/**
	 * Edit-screen views fill indexes 41 to 47 in section order. MYPROFILE_EDIT_VALUES_PAGE_VIEW 45
	 * reports "MyProfile:EditBackgroundPV".
	 */
	public static final int MYPROFILE_EDIT_APPEARANCE_PAGE_VIEW = 42;
	public static final int MYPROFILE_EDIT_INTERESTS_PAGE_VIEW = 43;
	public static final int MYPROFILE_EDIT_LIFESTYLE_PAGE_VIEW = 44;
	public static final int MYPROFILE_EDIT_VALUES_PAGE_VIEW = 45;
	public static final int MYPROFILE_EDIT_ABOUT_MY_DATE_PAGE_VIEW = 46;
	public static final int MYPROFILE_EDIT_INTRO_PAGE_VIEW = 47;
	
	/**
	 * Save events 48 to 54 follow the same section order as the edit views, so each save sits
	 * seven places after its edit view. For example, basics is 41 and 48.
	 */
	public static final int MYPROFILE_SAVE_BASICS = 48;
	public static final int MYPROFILE_SAVE_APPEARANCE = 49;
	public static final int MYPROFILE_SAVE_INTERESTS = 50;
	public static final int MYPROFILE_SAVE_LIFESTYLE = 51;
	public static final int MYPROFILE_SAVE_VALUES = 52;
	public static final int MYPROFILE_SAVE_ABOUT_MY_DATE = 53;
	public static final int MYPROFILE_SAVE_INTRO = 54;
	
	/**
	 * ACCOUNT_SAVE_NOTIFICATIONS 62 reports "Account:NotosSave".
	 */
	public static final int MYPROFILE_PHOTO_UPLOAD_ACTION = 55;
	public static final int MYPROFILE_VIEW_PHOTOS = 56;
	public static final int MYPROFILE_DASHBOARD_PAGE_VIEW = 57;
	public static final int ACCOUNT_AUTO_LOGIN_SAVE = 58;
	public static final int ACCOUNT_TEXT_ALERTS_SAVE = 59;
	public static final int ACCOUNT_SUBSCRIBE_ACTION = 60;
	public static final int ACCOUNT_WIDGET_ACTION = 61;	
	public static final int ACCOUNT_SAVE_NOTIFICATIONS = 62;
	/*spotlight tracking*/
	public static final int SPOTLIGHT_PAGE_VIEW = 63;
	/**
	 * Spotlight registration events come in start-now and profile pairs. View, success and fail
	 * pairs run from 66 to 71, and the plain pair is 75 and 76.
	 */
	public static final int SPOTLIGHT_PROFILE_PAGE_VIEW = 64;
	public static final int MYPROFILE_SECTIONS_PAGE_VIEW = 65;
	public static final int REG_PAGE_VIEW_FROM_SPOTLIGHT_START_NOW = 66;
	public static final int REG_PAGE_VIEW_FROM_SPOTLIGHT_PROFILE = 67;
	public static final int REG_SUCCESS_FROM_SPOTLIGHT_START_NOW = 68;
	public static final int REG_SUCCESS_FROM_SPOTLIGHT_PROFILE = 69;
	public static final int REG_FAIL_FROM_SPOTLIGHT_START_NOW = 70;
	public static final int REG_FAIL_FROM_SPOTLIGHT_PROFILE = 71;
	public static final int TAPPING_AN_AD_EVENT = 72;
	public static final int ACCOUNT_DASHBOARD_PAGE_VIEW = 73;
	public static final int PHOTO_UPLOAD_EXTERNAL_PAGE_VIEW = 74;
	public static final int REG_FROM_SPOTLIGHT_START_NOW= 75;
	public static final int REG_FROM_SPOTLIGHT_PROFILE= 76;
	
	


	/**
	 * Stream events 77 to 79 index codes that start with a slash, such as "/StreamPV".
	 */
	public static final int STREAM_PAGE_VIEW = 77;
	public static final int STREAM_LIKE_SEND = 78;
	public static final int STREAM_EMAIL_SEND = 79;
	
	
	/**
	 * REGISTER_EMAIL_ERROR 82 is the last index and selects "/RegEmailEntryError". The trailing
	 * comma after it adds no array element.
	 */
	public static final int FORGOT_EMAIL = 80;
	public static final int SIGN_IN_WRONG_PAGE = 81;
	public static final int REGISTER_EMAIL_ERROR = 82;
	
	
	
	// Page codes, indexed by the event constants above
	public static final String PAGE_REQUESTS[] = { "LoginSuccess",
		"RegSuccess", 
		"Home", 
		"SearchPV", 
		"RefineSearchPV", 
		"WinksPV", 
		"SendWink", 
		"InboxTabPV",
		"InboxEmailPV", 
		"SentEmailPV", 
		"SentItemsTabPV", 
		"WVMPV", 		
		"NewsPV", 
		"ConnectionsPV",
		"FavoritesPV",  
		"AddToFavorites",
		"/ProfilePV",
		"/PhotosPV",
		"PhotoUploadSuccess",
		"MyProfile",
		"Settings",
		"SubscriberLandingPV",
		"FreeTrialTerms",
		"RateCard",
		"RateCardLearnMore",
		"BillingInfo",
		"SubConfirmationPV",
		"MobileAddOn",
		"AppOpen", 
		"AutoLoginSuccess", 
		"RegPV", 
		"RegFail", 
		"ApplicationClosed", 
		"SubPage:CallUs",
		"SubPage:ActivateOnline", 
		"LoginFail", 
		"AutoLoginFail", 
		"SeeallPhotosPV", 
		"PhotoUploadPV", 
		"LoginScreenPV", 
		"LogOff",
		"MyProfile:EditBasicsPV", 
		"MyProfile:EditAppearancePV", 
		"MyProfile:EditInterestsPV", 
		"MyProfile:EditLifestylePV", 
		"MyProfile:EditBackgroundPV", 
		"MyProfile:EditAboutMyDatePV", 
		"MyProfile:EditIntroPV", 
		"MyProfile:SaveBasics", 
		"MyProfile:SaveAppearance", 
		"MyProfile:SaveInterests", 
		"MyProfile:SaveLifestyle", 
		"MyProfile:SaveBackground", 
		"MyProfile:SaveAboutMyDate", 
		"MyProfile:SaveIntro", 
		"PhotoUpload", 
		"MyProfile:ViewPhotos",
		"MyProfile:DashboardPV",
		"Account:AutoLoginSave", 
		"Account:TextAlertsSave", 
		"Account:SubscribeAction", 
		"Account:WidgetAction",
		"Account:NotosSave",
		"SpotlightPV", 		
		"SpotlightProfilePV",
		"MyProfile:SectionsPV",
		"RegPVfromSpotlightStartNow",
		"RegPVfromSpotlightProfile",
		"RegSuccessfromSpotlightStartNow",
		"RegSuccessfromSpotlightProfile",
		"RegFailfromSpotlightStartNow",
		"RegFailfromSpotlightProfile",
		"SelectanAd",
		"Account:DasboardPV",
		"PhotoUploadExternalPV",
		"fromSpotlightStartNow",
		"fromSpotlightProfile",
		
		"/StreamPV",
		"/StreamLike",
		"/StreamEmailSend",
		"/ForgotEmail",
		"/SignInWrongPage",
		"/RegEmailEntryError",

};

	
}
