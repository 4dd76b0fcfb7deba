/*
 * Previews a photo chosen from a share, a file path or the gallery, lets the member add a caption,
 * and uploads it as a new profile photo. The page is started through launch with an action that
 * selects the photo source. onCreate decodes that source into photoBitmap at reduced size and
 * turns it by its EXIF orientation. On submit, the bitmap is written to a JPEG file and handed to
 * PhotoService. PostReceiver's broadcast then ends the page with a result chosen by the flow that
 * opened it. The profile and user fields, read in updateSubmitState, are shared state that the
 * upload, the placeholder image and the result code depend on.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.PhotoService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.FileSizeHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;
import com.zentafen.android.reachmobile.utility.FileUtils;
import com.zentafen.android.reachmobile.utility.ToastHelper;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Also the submit button's click listener: onClick acts only on the submit button's id, and other
 * views reach the page through the public methods that take a View.
 */
public class PhotoPreviewUploadPage extends MatchActivity implements View.OnClickListener {

    /*------------------------------------
				    Constants
    --------------------------------------*/
	final String logTag = PhotoPreviewUploadPage.class.getSimpleName();
    /**
     * Extra key read as a boolean. When true, the caption field is hidden and a successful upload
     * ends the page with result 9 instead of opening the gallery.
     */
    private static final String FROM_PROFILE_CAPTURE = "FromProfileCapture";
    /**
     * Key under which launch stores the request code, so that onCreate can branch on it; a missing
     * value reads as 0.
     */
    private static final String REQUEST_CODE_KEY = "requestCode";
    /** Default caption text */
    private  String captionHint = "";
    //scale down by a factor of 4^2 = 16;
    private final int smallSampleSize = 4;
    //sample size used when decoding with the small sample size runs out of memory
    private final int largeSampleSize = 8;

    /*------------------------------------
              Variable Declarations
    --------------------------------------*/
	private int rotation;
	private ImageView photoView;
	EditText captionField;
	Button submitButton;
	Button profileButton;
	private WrappingSlidingDrawer drawer;
	/**
	 * Photo list delivered by GalleryReceiver, with approved photos last. When it is non-null, a
	 * successful upload prepends a pending entry and opens the gallery with the list.
	 */
	ArrayList <Photo> photos;
	/**
	 * Set by updateSubmitState and by ProfileCountTask. uploadPhoto and finishUploadAndReturn
	 * dereference it, and showPlaceholder does nothing while it is null.
	 */
	Profile profile;
	/**
	 * Its auth token gates both the upload and the photo-count request; updateSubmitState
	 * refreshes it.
	 */
	User user;
	/**
	 * JPEG written by onClick for upload; onStop deletes it if it exists.
	 */
	private File tempFile;
	/**
	 * Holds the URI source, or the temp JPEG once onClick has run. When non-null, uploadPhoto
	 * takes the URI branch; otherwise it uses uriString.
	 */
	private Uri photoUri;
	/**
	 * The one decoded bitmap the page owns. It is recycled before every new decode and in
	 * onDestroy.
	 */
	private Bitmap photoBitmap;
	long timestamp = 0;
	private boolean fromProfileCapture = false;
    /**
     * Set by the mere presence of the "fromGallery" extra, whatever its value; a successful upload
     * then ends the page with result 6416.
     */
    boolean fromGallery = false;


    /**
     * Written both by ProfileCountTask (approved plus pending count) and by UploadHandler (message
     * arg1), so whichever finishes last wins.
     */
    int photoTotal;
    /**
     * Number of photoBundles entries that countApprovedPhotos reads.
     */
    int photoCount;
    private int approvedCount;
    Bundle[] photoBundles;
    /**
     * File path given by the path action; used by uploadPhoto only when photoUri is null.
     */
    private String uriString;
    /**
     * Request code passed through launch. The value 9099 picks the alternative layout, hides the
     * drawer, blocks the options menu and changes the header and upload-success paths.
     */
    int requestCode;

    /*------------------------------------
               Activity Overrides
    --------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from a child page, the same code signOut sets, is passed up and this page
        // closes too, so a sign-out further down unwinds through here.
        if (resultCode == 1)
        {
            setResult(1);
            finish();
        } else if(resultCode == R.id.launcher_search || resultCode == 9)
        {
            // A search result or result 9 from a child page ends this page with result 8.
            finishWithEightResult();
        }
        
    }

    private void finishWithEightResult()
    {
        setResult(8);
        finish();
    }

    //START CONTROL FLOW
    public static void launch(Activity activity, Bundle bundle, int requestCode, String action){
        // The bundle's extras are copied into the intent. The action is set only when non-empty;
        // with no action, onCreate matches no source and loads no preview.
        Intent intent = new Intent(activity, PhotoPreviewUploadPage.class);
        intent.putExtras(bundle);
        if(!TextUtils.isEmpty(action)){
            intent.setAction(action);
        }
        // The request code goes in twice: as an extra that onCreate reads, and to
        // startActivityForResult so that the caller's onActivityResult receives it.
        intent.putExtra(REQUEST_CODE_KEY,requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        //Set default text for caption hint
        captionHint = getString(R.string.tap_add_caption);

        //Get Intent and Extras
        final Intent intent = getIntent();
        // Read before any layout is set, because it decides which layout is used.
        requestCode= intent.getIntExtra(REQUEST_CODE_KEY,0);
        AbTest whatsNextAbTest = AbTestProvider.getAbTestWhatsNext(this);

        //Set which layout and header to show
        if ((requestCode == 9099) && whatsNextAbTest!=null && whatsNextAbTest.mIsInTest){
            // Request code 9099 with the member in the AbTest uses pw_photo_upload_preview and
            // sets no title. Every other case uses the captions layout with the upload title.
            setContentView(R.layout.pw_photo_upload_preview);
            setupToolbar();

        }else{
            setContentView(R.layout.photo_preview_upload_w_captions);
            setupToolbar();
            setTitle(R.string.title_photo_upload);
        }

        //call super
        super.onCreate(savedInstanceState);

        //misc. variable assignments
        final Bundle extras = intent.getExtras();
        // Selects both the analytics event and which of the three photo sources is loaded below.
        final String action = intent.getAction();
        
        //Send analytics for entering this page
        sendEntryAnalytics(action);
        
        //set fromgallery
        if((extras != null) && extras.containsKey("fromGallery"))
        {
            // Only the key's presence matters; its value is never read.
            fromGallery = true;
        }
        
        //instantiate views
        drawer = (WrappingSlidingDrawer)findViewById(R.id.drawer);
        profileButton = (Button)findViewById(R.id.launcher_profile);
        
        //attach drawer open listener
         drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
                
        //check extras
        rotation = extras.getInt("rotation");
        
        //instantiate views
        photoView = (ImageView)findViewById(R.id.ppu_photo_to_upload);
        captionField = (EditText)findViewById(R.id.ppu_photo_caption);
        submitButton = (Button)findViewById(R.id.ppu_button_submit);
        
        //make sure the submit button starts enabled
        if(!submitButton.isEnabled())
        {
    	    submitButton.setEnabled(true);
        }
        
        //attach listener to submit button
        submitButton.setOnClickListener(this);
        
        //update submit state (enabled/disabled)
    	if(!updateSubmitState(submitButton, captionField))
        {
		    // updateSubmitState also loads profile and user here, before any preview is decoded,
		    // so a failed decode can still pick the gendered placeholder. A false return means the
		    // gallery is full, and this toast says so.
		    final Toast fullGalleryToast = Toast.makeText(getApplicationContext(), this.getString(R.string.full_gallery_dialog), Toast.LENGTH_LONG);
        	ToastHelper.show(fullGalleryToast, true);
        }
        //if sent here from profile capture
        if(extras.getBoolean(FROM_PROFILE_CAPTURE))
        {
            //set view according to new UI
            captionField.setVisibility(View.GONE);
            // In profile-capture mode the caption field is hidden, but the upload still reads its
            // text, which stays empty unless set elsewhere.
            submitButton.setText(R.string.SUBMIT_PHOTO);
            
            //set local variable
        	fromProfileCapture = true;
        }
        else
        {
            fromProfileCapture = false;
        }
        
        // CaptionWatcher shows captionHint again whenever the field is emptied.
        captionField.addTextChangedListener(new CaptionWatcher(this));
        if("com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL".equalsIgnoreCase(action))
        {
                // A share delivers the image as EXTRA_STREAM. FileUtils.getPath turns it into a
                // file path so that ExifInterface can read the orientation tag.
                final Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                final String uripath = FileUtils.getPath(PhotoPreviewUploadPage.this, uri);
                // For shares, the rotation extra is replaced. It becomes 0 when there is no path
                // or reading fails; otherwise it is the raw EXIF orientation value (for example
                // 6), which rotateToOrientation later maps to degrees. A missing tag yields
                // ORIENTATION_NORMAL, which leaves the image unturned.
                rotation = 0;
                try {
                    if (uripath != null) {
                        ExifInterface ei = new ExifInterface(uripath);
                        rotation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(uri != null){
                    MatchLog.Verbose(logTag, "URI - " + uri);
                    loadPreviewFromUri(uri);
                }
                else{
                    Log.v(logTag, "Uri is null");
                }
        }
        else if(TextUtils.equals(action, "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD"))
        {
            //Retrieve the URI string here, not the URI
            uriString = intent.getStringExtra("uri");
            // The path action passes a plain string extra, not a Uri. Clearing photoUri leaves
            // uriString as the only source until onClick writes the temp JPEG.
            photoUri = null;
            if(uriString != null)
            {
                loadPreviewFromPath(uriString);
            }
        }
        else if(TextUtils.equals(action, "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY"))
        {            
        	// The gallery action carries the Uri as a parcelable extra named "uri". The rotation
        	// extra read earlier is kept as-is.
        	final Uri uri = extras.getParcelable("uri");
        	if(uri != null)
        	{
        		MatchLog.Verbose(logTag, "URI - " + uri);
        		loadPreviewFromUri(uri);
        	}
        	else
        	{
        		Log.v(logTag, "Uri is null");
        	}
            
        }
        if (requestCode == 9099)
        {
            // In the 9099 flow, the launcher drawer is hidden and a page session is logged.
            drawer.setVisibility(View.GONE);
            SessionLoggingService.sendPageSession(this.getApplicationContext(), ("/profile/capture/mePhotoPreviewBoth"));
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
        setSupportActionBar(toolbar);
    }

    private void sendEntryAnalytics(String action) {
        // Sends one page-view event per source action. The path and gallery actions share the same
        // page name, and any other action sends nothing.
        if(TextUtils.equals(action, "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL"))
        {
            AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.PHOTO_UPLOAD_EXTERNAL_PAGE_VIEW]));
        } else if(TextUtils.equals(action, "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_GALLERY")){
            AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.PHOTO_UPLOAD_PAGE_VIEW]));
        } else if(TextUtils.equals(action, "com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD")){
            AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.PHOTO_UPLOAD_PAGE_VIEW]));
        }
    }

    protected void onDestroy(){
        // Recycling frees the bitmap's pixel memory. Nulling the field keeps later calls from
        // touching a recycled bitmap.
        if(photoBitmap != null)
        {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so results from NetworkConnection.getPhotos update the count
     * fields on the UI thread.
     */
    public final Handler handler = new UploadHandler(this);
    @Override
    protected void onPause()
    {
        // Both receivers are released here, matching their registration in onResume.
        super.onPause();
        unregisterReceiver(postReceiver);
        unregisterReceiver(galleryReceiver);
    }

    /**
     * When run, it requests the photo count again through fetchPhotoCount.
     */
    final Runnable refreshTask = new RefreshTask(this);

    @Override
    protected void onResume()
    {
        super.onResume();
        // Receivers are registered only between onResume and onPause, so upload answers that
        // arrive while the page is paused are not received.
        registerReceiver(postReceiver, buildPostFilter());
        try{
            // An IllegalArgumentException from this registration is swallowed. The page then runs
            // without gallery updates, and photos may stay null.
            registerReceiver(galleryReceiver, PhotoGallery.createPhotosFilter());
        } catch(IllegalArgumentException e){

        }

        // The gallery-full check repeats on every resume, since the counts may have changed while
        // the page was in the background.
        if(!updateSubmitState(submitButton, captionField))
        {
        	final Toast fullGalleryToast = Toast.makeText(getApplicationContext(), this.getString(R.string.full_gallery_dialog), Toast.LENGTH_LONG);
        	ToastHelper.show(fullGalleryToast, true);
        }
        // Reads the stored profile off the main thread to refresh profile, photoTotal and
        // approvedCount.
        new ProfileCountTask(this).execute();
    }

    //START MENU BEHAVIOR CODE
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item reports the event as handled; the other items act but return false.
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.action_search:
        	finishForSearch();
            break;
        case android.R.id.home:
            onHeaderClick();
            break;
        case R.id.sign_out_menu_item:
            signOut();
            break;
        case R.id.refresh_menu_item:
			// Needs user, which updateSubmitState sets in onCreate and onResume.
			ProfileService.getProfileByUserId(this, user.mUserId, 0);
            showProgress();
			break;

        case R.id.help_menu_item:
            HelpView.start(this);
            AnalyticsService.sendAnalytics(getApplicationContext(),
                    new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_DASHBOARD_PAGE_VIEW] + "Help"));
            handled = true;
            break;
        }
        return handled;
    }

    public void onMenuButtonClick(View view){
        // In the 9099 flow the menu button does nothing.
        if(this.requestCode!=9099){
            openOptionsMenu();
        }
    }
    
    public void fetchPhotoCount()
    {
    	// Without a user or token, no request is made and the count fields keep their previous
    	// values.
    	if (user != null && !TextUtils.isEmpty(user.mAuthToken))
        {
    		// The long user id is narrowed to int for this call. Results arrive in UploadHandler.
    		NetworkConnection.getPhotos(handler, user.mAuthToken, ((int)user.mUserId));
        }
        else
        {
            MatchLog.Debug(logTag, "mUser is null can not get photo count.");
        }
    }

    private void loadPreviewFromUri(Uri uri) {
        // Stored before decoding, so it stays set even if decoding fails.
        photoUri = uri;
        if(photoBitmap != null)
            photoBitmap.recycle();
        try{
            // The first try decodes at a quarter of the width and height: a 4000x3000 image
            // becomes 1000x750, about 1/16 of the pixels.
            decodeUri(uri, smallSampleSize);
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(OutOfMemoryError error){
            // After an OutOfMemoryError, the decode is retried at one eighth (500x375 for the same
            // image). A second OutOfMemoryError ends the page.
            try {
                MatchLog.Verbose(logTag, "Retrying with sample size - " + largeSampleSize);
                decodeUri(uri, largeSampleSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                finish();
            }
            error.printStackTrace();
            // If the retry produced nothing, the gendered placeholder fills the view.
            if (photoBitmap == null) showPlaceholder();

        }
    }

    private void loadPreviewFromPath(String uriString) {
        if(photoBitmap != null)
            photoBitmap.recycle();
        try{
            // Same two-step decode as loadPreviewFromUri, but reading a file path; photoUri is
            // left untouched.
            decodeFile(uriString, smallSampleSize);
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(OutOfMemoryError error){
            try {
                MatchLog.Verbose(logTag, "Retrying with sample size - " + largeSampleSize);
                decodeFile(uriString, largeSampleSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                finish();
            }
            error.printStackTrace();
            if (photoBitmap == null) showPlaceholder();

        }
    }
    //END CONTROL FLOW
    //START BITMAP/FILE MANIPULATION CODE
    private void decodeUri(Uri thisUri, int sampleSize) throws FileNotFoundException, OutOfMemoryError
    {
        // Opening through the ContentResolver serves both content and file URIs. A missing target
        // throws FileNotFoundException to the caller, so nothing is shown.
        InputStream bufferedInputStream = getContentResolver().openInputStream(thisUri);
		File file = new File(thisUri.getPath());
        MatchLog.Verbose(logTag, "uri - " + thisUri.toString());

        // The old bitmap is recycled and cleared first, so a failed decode leaves photoBitmap null
        // rather than pointing at a recycled bitmap.
        if(photoBitmap != null)
            photoBitmap.recycle();
        photoBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inSampleSize n, the decoder keeps about one pixel in n along each dimension.
        options.inSampleSize = sampleSize;
        try {
            photoBitmap = BitmapFactoryInstrumentation.decodeStream(bufferedInputStream, null, options);
        } finally {
            if (bufferedInputStream != null) {
                try { bufferedInputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        
        // The bitmap is shown only when both the view and the bitmap exist; a null decode shows
        // the placeholder instead.
        if (photoView != null && photoBitmap != null)
        {
            // Rotation is applied after decoding, and the rotated copy replaces photoBitmap.
            photoBitmap = rotateToOrientation(photoBitmap);
            photoView.setImageBitmap(photoBitmap);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else{
        	showPlaceholder();
        }
    }

    private void decodeFile(String uri, int sampleSize) throws FileNotFoundException, OutOfMemoryError
    {
		File file = new File(uri);
        
        if(photoBitmap != null)
            photoBitmap.recycle();
        photoBitmap = null;
        // A missing file leaves photoBitmap null and the view unchanged, with no placeholder.
        if (file.exists())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            photoBitmap = BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(),options);
            if (photoBitmap != null)
            {
                photoBitmap = rotateToOrientation(photoBitmap);
            }
        
            // When decoding returned null, this clears the image view.
            photoView.setImageBitmap(photoBitmap);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /*
     * Rotates the bitmap according to the stored EXIF orientation value.
     */
    private Bitmap rotateToOrientation(final Bitmap image) {
    	// Maps the stored EXIF orientation value to clockwise degrees: 6 gives 90, 3 gives 180 and
    	// 8 gives 270. Any other value, including 0 and 1, returns the same image object.
    	int rotationAngle = 0;
    	if (rotation == 6) rotationAngle = 90;
    	else if (rotation == 3) rotationAngle = 180;
    	else if (rotation == 8) rotationAngle = 270;
    	return (rotationAngle != 0) ? rotate(image, rotationAngle) : image;
    }   

    /**
     * Helper method to rotate the bitmap by the number of degrees specified
     * @param degrees the number of degrees to rotate the bitmap
     * @return a new rotated bitmap
     */
    public Bitmap rotate(Bitmap b, float degrees) {
        // postRotate turns the matrix, and createBitmap sizes the output to the rotated bounds. A
        // 1000x750 bitmap turned 90 degrees becomes 750x1000, and the filter flag smooths the
        // resampling.
        Matrix m = new Matrix();
        m.postRotate(degrees);

        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private void showPlaceholder() {
        // Does nothing while profile is null. Any gender other than the exact string "Female" gets
        // the man image.
        if (profile != null){
            if ("Female".equals(profile.mGender)) {
                photoView.setImageResource(R.drawable.default_woman_medium);
            } else {
                photoView.setImageResource(R.drawable.default_man_medium);
            }
        }
    }



    //END BITMAP/FILE MANIPULATION CODE

    //START VIEW BEHAVIOR CODE
    @Override
    public void onBackPressed(){
        // Result 6 means the page was left without uploading; ExitConfirmListener also ends here.
        setResult(6);
        finish();
    }

    final void onUploadComplete()
    {
        finishUploadAndReturn();
    }

    private void finishUploadAndReturn()
    {
        // The extras are read for the FROM_PROFILE_CAPTURE check below.
        final Bundle extras = getIntent().getExtras();
        AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.UPLOAD_PHOTO_SUCCESS]));
        
        	// The steps below never return early. The request-code block and the source block
        	// after it both run, so one path can call setResult and finish more than once.
        	fetchPhotoCount();
            hideProgress();
            // In the 9099 flow, an AbTest member gets the pw_maximize result without finishing
            // here; anyone else gets 9 and the page finishes.
            if (this.requestCode == 9099){
                AbTest whatsNextAbTest = AbTestProvider.getAbTestWhatsNext(this);
                if(whatsNextAbTest!=null && whatsNextAbTest.mIsInTest){
                    setResult(R.id.pw_maximize);
                }else{
                    setResult(9);
                    finish();
                }
            }else {
                // Outside the 9099 flow, the result defaults to the profile launcher id before the
                // source block below.
                setResult(R.id.launcher_profile);
            }

            // A page launched from the gallery ends with 6416, and profile capture ends with 9.
            // Otherwise the gallery is opened on the member's private photos.
            if(fromGallery) 
            {
            	setResult(6416);
            	finish();
            }
            else if(extras.getBoolean(FROM_PROFILE_CAPTURE))
            {    	
            	setResult(9);
            	finish();
            }
            else 
            {
            	if(photos != null)
            	{                    
                    // Placeholder for the photo just uploaded, put first so the gallery shows it
                    // at once. Its ids are -1, it is unapproved, its caption is pending, its
                    // timestamp is now and its URL is the local URI when known.
                    Photo tempPhoto = new Photo();
                    tempPhoto.mIsApproved = false;
                    tempPhoto.mId = -1;
                    if(captionField != null) tempPhoto.mPhotoCaption = "" + captionField.getText();
                    tempPhoto.mCaptionStatus = "Pending";
                    tempPhoto.mIsCaptionsApproved = false;                    
                    tempPhoto.mCreateTimestamp = new Date().getTime();
                    tempPhoto.mPhotoId = -1;
                    // profile must be non-null here; updateSubmitState sets it.
                    tempPhoto.mUserId = profile.mUserId;
                    if(photoUri != null)
                    {
                        tempPhoto.mPhotoUrl = photoUri.toString();
                    }
                    
                    photos.add(0, tempPhoto);    
					PhotoGallery.viewPhotos(this, profile, true, PhotoGallery.Mode.SELF_PRIVATE, photos);
            		Toast.makeText(getApplicationContext(), getString(R.string.YOUR_PHOTO_HAS_BEEN_UPLOADED), Toast.LENGTH_LONG).show();
            	}
            	else
            	{
					// With no photo list yet, the gallery opens in the same mode and fetches its
					// own list.
					PhotoGallery.startWithMode(this, profile, true, PhotoGallery.Mode.SELF_PRIVATE);
                    Toast.makeText(getApplicationContext(), getString(R.string.YOUR_PHOTO_HAS_BEEN_UPLOADED), Toast.LENGTH_LONG).show();
            	}
            	finish();
            }
    }

    public void countApprovedPhotos()
    {
    	// Reset before counting, so with no photoBundles the count stays 0.
    	approvedCount = 0;
    	if (photoBundles != null)
    	{
    		// Reads photoCount entries, so photoCount must not exceed photoBundles.length.
    		// UploadHandler sets both from one message.
    		for (int i = 0; i < (photoCount); i++)
        	{
          		String s = photoBundles[i].getString("IsApproved");
       			// An entry counts when its IsApproved string equals either listed value. For
       			// example, bundles holding a matching value, the other matching value and null
       			// count as 2.
       			if (("truetrue".equals(s)) || ("truefalse".equals(s))) approvedCount += 1;
        	}
    	}
    }

    //END VIEW BEHAVIOR CODE

    //START BUTTON CLICK BEHAVIOR CODE
    public void onClick(View v) {
    	
        switch (v.getId()) {
            case R.id.ppu_button_submit:
                try {
                    // Logs a PhotoUpload event through the application before any file work.
                    MatchApplication app = (MatchApplication) getApplicationContext();
                    app.logFacebookEvent("PhotoUpload");
                    // The button is disabled at once to stop a double submit. It is re-enabled
                    // when the file is too large or cannot be written or read.
                    submitButton.setEnabled(false);
                    String photoCaption = ((TextView) findViewById(R.id.ppu_photo_caption)).getText().toString();

                    String fileName = "match_";

                    // The file is named match_ followed by the millisecond clock and .jpg, so
                    // repeated submits do not overwrite each other.
                    fileName += System.currentTimeMillis() + ".jpg";
                    // Written under a .match directory on external storage. If mkdirs fails,
                    // FileOutputStream throws FileNotFoundException, which the catch below handles
                    // by re-enabling the button.
                    File root = Environment.getExternalStorageDirectory();
                    File storageDir = new File(root, ".match");
                    if (!storageDir.exists()) {
                        if (storageDir.mkdirs()) {
                        }
                    }
                    tempFile = new File(storageDir, fileName);
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    // With no decoded bitmap, nothing is written and the file stays empty.
                    if (photoBitmap != null)
                    {
		    	        // Quality-100 JPEG re-encodes the sampled and rotated preview, so the
		    	        // upload carries the reduced image rather than the original file.
		    	        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    // From here on, photoUri names this temp file, so uploadPhoto takes its URI
                    // branch.
                    photoUri = Uri.fromFile(tempFile);
                    try
                    {
                        fos.flush();
                        fos.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // The gallery-full check runs again and re-enables the button in both
                    // outcomes; uploadPhoto disables it again before sending.
                    if(updateSubmitState(submitButton, captionField))
                    {
                        uploadPhoto();

                    } else {
                        // A full gallery gets a toast and the member's private gallery instead of
                        // an upload.
                        Toast.makeText(getApplicationContext(), getString(R.string.navigate_back_toast), Toast.LENGTH_LONG).show();
						PhotoGallery.startWithMode(PhotoPreviewUploadPage.this, profile, true, PhotoGallery.Mode.SELF_PRIVATE);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Reached when the temp file or upload source cannot be opened; the button
                    // works again and the exception's message is shown.
                    submitButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // Removes the temp JPEG whenever the page stops.
        if (tempFile != null && tempFile.exists()) {
            FileUtils.deleteFile(tempFile);
        }
    }

    public void handleMenu(View v){
        showNavigateBackDialog(v);
    }
    
    public void onSearchButtonClick(View v) {
    	showSearchDialog(v);
    }

    final void finishForSearch()
    {
        // The launcher_search id is the result; onActivityResult turns the same code from a child
        // into result 8.
        setResult(R.id.launcher_search);
        finish();
    }
    
    /*------------------------------------
			 Abstract Method Overrides
	--------------------------------------*/
	@Override
	protected String getPageName() {
		return "PhotoPreviewUploadPage";
	}
	
	/*------------------------------------
			      Helper Methods
	--------------------------------------*/

    //START HTTP CONNECTION/ POST BEHAVIOR CODE
	private void uploadPhoto() throws FileNotFoundException {
		// profile must be non-null; its user id is used for both ids of the photo request.
		final long profileUpdateId = profile.mUserId;

		// Requests the member's photo list from PhotoService before the upload starts.
		PhotoService.getPhotosWithLikeFlag(getApplicationContext(), profileUpdateId, profile.mUserId, 0, false);

		// Without a user token, an error dialog is shown, and dismissing it signs out through
		// SignOutErrorListener.
		if (user != null && !TextUtils.isEmpty(user.mAuthToken))
        {
		    submitButton.setEnabled(false);

            if (photoUri != null) {
                // FileSizeHelper decides whether the file is small enough; a larger one shows a
                // toast and re-enables the button.
                if (FileSizeHelper.isFileLessThan5MBuri(this, photoUri)) {
                    MatchLog.Verbose(logTag, "Upload photo" + photoUri.toString());

                    // The stream is opened and closed only around available(); PhotoService is
                    // given the URI, not the stream.
                    FileInputStream stream = (FileInputStream) getContentResolver().openInputStream(photoUri);
                    
            			try
						{
							int available = stream.available();
						} catch (IOException e)
						{
							e.printStackTrace();
						} finally
						{
							try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
						}
        				// The upload runs in PhotoService. Progress stays shown until PostReceiver
        				// hides it on the answer.
        				PhotoService.uploadPhotoFromURIWithCaptions(
        								    getApplicationContext(), user.mUserId,
        								    captionField.getText().toString(), photoUri);
        				showProgress();
                } else {
                    Toast.makeText(this, getString(R.string.photo_size_too_large), Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                }

			} else
            {
                // When uriString is also null, nothing is sent and the button stays disabled from
                // above.
                if(uriString != null)
                {
                    if(FileSizeHelper.isFileLessThan5MB(this, uriString))
                    {
                        // Opening the stream throws FileNotFoundException to onClick if the path
                        // is gone.
                        FileInputStream stream = new FileInputStream(uriString);
                            try
                            {
                                int available = stream.available();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            // The path upload hides progress right after starting, unlike the URI
                            // branch.
                            PhotoService.uploadPhotoFromFileWithCaptions(
                                    getApplicationContext(), user.mUserId,
                                    captionField.getText().toString(), uriString);
                            hideProgress();
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.yikes_thats_huge), Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                        hideProgress();
                    }


                }
            }
        }
		else
        {
            ErrorHandler.showErrorDialog(this, getString(R.string.txt_error_on_sign_out),null, new SignOutErrorListener(this));
		}
	}

    /* Asks the user to confirm leaving the photo upload page.
     */
    private void showNavigateBackDialog(final View v)
    {
    	// All four leave-page dialogs share one prompt and differ only in what confirming does:
    	// the view's id as result, search, result 4, or onBackPressed.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.PHOTO_UPLOAD_NAVIGATION_PROMPT));
    	builder.setPositiveButton(getString(android.R.string.ok), new NavigateBackConfirmListener(this, v));
    	builder.setNegativeButton(getString(android.R.string.cancel), new NavigateBackCancelListener(this));
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
    
    private void showSearchDialog(final View v)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.PHOTO_UPLOAD_NAVIGATION_PROMPT));
    	builder.setPositiveButton(getString(android.R.string.ok), new SearchConfirmListener(this));
    	builder.setNegativeButton(getString(android.R.string.cancel), new SearchCancelListener(this));
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }

    private void showHeaderBackDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PHOTO_UPLOAD_NAVIGATION_PROMPT));
        // Confirming here ends the page with result 4.
        builder.setPositiveButton(getString(android.R.string.ok), new HeaderConfirmListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel), new HeaderCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PHOTO_UPLOAD_NAVIGATION_PROMPT));
        // Confirming here goes through onBackPressed, giving result 6.
        builder.setPositiveButton(getString(android.R.string.ok), new ExitConfirmListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel), new ExitCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onHeaderClick()
    {
        // The header shows the result-4 dialog, except in the 9099 flow, which shows the exit
        // dialog.
        if (requestCode != 9099)
        {
            showHeaderBackDialog();
        }
        else
        {
            showExitDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // The back key is consumed here so that the exit dialog decides; returning true keeps the
        // default key handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();
            handled = true;
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    final void onPhotosLoaded()
    {

        // In the profile-capture flow, a successful post ends the page with result 9 and a toast.
        // Every other flow goes through finishUploadAndReturn.
        if(fromProfileCapture)
        {
            setResult(9);
            Toast.makeText(getApplicationContext(), getString(R.string.YOUR_PHOTO_HAS_BEEN_UPLOAD), Toast.LENGTH_LONG).show();
            
            MatchLog.e(logTag, "Photos returned from service but they are null... finishing");
        	finish();
        }
        else
        {
            onUploadComplete();
        }
    }

    /**
     * Stable partition of the list in place: [A approved, B, C approved, D] becomes [B, D, A, C].
     * A null list is left alone.
     */
    private void moveApprovedToEnd(ArrayList<Photo> photos){
        ArrayList<Photo> approved = new ArrayList<Photo>();
        if(photos!=null){
            // Removing through the iterator avoids a ConcurrentModificationException while
            // scanning.
            Iterator<Photo> photoIterator = photos.iterator();
             while(photoIterator.hasNext()){
                 Photo photo = photoIterator.next();
                 if(photo.mIsApproved){
                     approved.add(photo);
                     photoIterator.remove();
                 }
             }
            photos.addAll(approved);
        }

    }

    //Broadcast Receivers
    public BroadcastReceiver postReceiver = new PostReceiver(this);

    /**
     * Receives the photo list broadcast; registered with PhotoGallery's filter in onResume.
     */
    public BroadcastReceiver galleryReceiver = new GalleryReceiver(this);

    private IntentFilter buildPostFilter()
    {
    	// A broadcast must match both this action and this category to reach PostReceiver.
    	IntentFilter result = new IntentFilter("com.zentafen.intent.action.POST");
    	result.addCategory("com.zentafen.intent.category.PHOTOS");
    	return result;
    }
    
    public boolean updateSubmitState(Button button, EditText captionField)
    {
		// Every call overwrites profile and user from the providers; the dialogs and the upload
		// use these fields.
		profile = ProfileProvider.getCurrentUserProfile(this);
		user = UserProvider.getUser(this);
		ProfileProvider.getProfileById(this, user.mUserId);

		// Photos plus pending photos above 25 count as full: 20 + 6 = 26 is full, while 20 + 5 =
		// 25 still allows an upload.
		if(profile.mPhotoCount + profile.mPendingPhotoCount > 25)
		{
			// When full, the button turns into an orange delete-photos button and the caption
			// field is disabled; onClick then opens the gallery instead of uploading.
			button.setText(R.string.delete_photos);
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.button_orange);
			captionField.setEnabled(false);
			return false;
		}
		else
		{
			button.setText(R.string.ppu_submit_button);
			button.setBackgroundResource(R.drawable.button_blue);
			button.setEnabled(true);
			captionField.setEnabled(true);
			return true;
		}	
    }

    private void signOut() {
        // Result 1 is also what onActivityResult passes up, so the sign-out unwinds through the
        // calling pages.
        AnalyticsService.sendAnalytics(getApplicationContext(),
                new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.LOG_OFF]));
        setResult(1);
        finish();
    }

    /**
     * Marks this page's launcher item in the sliding drawer when the drawer opens.
     */
    static class DrawerOpenListener implements android.widget.SlidingDrawer.OnDrawerOpenListener {
        private final PhotoPreviewUploadPage page;

        DrawerOpenListener(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onDrawerOpened() {
            // Marks the profile launcher item as selected once the drawer has opened.
            if (page.profileButton != null) {
                page.profileButton.setSelected(true);
            }
        }
    }

    /**
     * Shows the "tap to add a caption" hint again whenever the caption is emptied.
     */
    static class CaptionWatcher implements android.text.TextWatcher {
        private final PhotoPreviewUploadPage page;

        CaptionWatcher(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // The hint shows only while the field is empty; any text clears it.
            page.captionField.setHint(s.length() == 0 ? page.captionHint : null);
        }
    }

    /**
     * Takes the member's photo list of NetworkConnection.getPhotos and counts the approved ones.
     */
    static class UploadHandler extends Handler {
        private final PhotoPreviewUploadPage page;

        UploadHandler(PhotoPreviewUploadPage page) {
            // Main looper, so handleMessage can touch the page's fields without extra
            // synchronization.
            super(android.os.Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == com.zentafen.android.matchcore.Constants.PHOTO_FINISH) {
                // msg.obj carries the photo bundles and arg1 their number; both counts take arg1
                // before approved photos are recounted.
                page.photoBundles = (Bundle[]) msg.obj;
                page.photoCount = msg.arg1;
                page.photoTotal = msg.arg1;
                page.countApprovedPhotos();
            } else if (msg.what == com.zentafen.android.matchcore.Constants.PHOTO_FAILED) {
                MatchLog.Debug(page.logTag, "The photo count could not be read.");
            }
        }
    }

    /**
     * Reads the member's photo count again.
     */
    static class RefreshTask implements Runnable {
        private final PhotoPreviewUploadPage page;

        RefreshTask(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.fetchPhotoCount();
        }
    }

    /**
     * Reads the stored profile off the main thread and takes its photo counts; a gallery already
     * full keeps the submit button a delete-photos button.
     */
    static class ProfileCountTask extends android.os.AsyncTask<Void, Void, Profile> {
        private final PhotoPreviewUploadPage page;

        ProfileCountTask(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        protected Profile doInBackground(Void... params) {
            // Runs on a background thread, so nothing here touches views.
            return ProfileProvider.getCurrentUserProfile(page.getApplicationContext());
        }

        @Override
        protected void onPostExecute(Profile result) {
            // A null profile or a finishing page leaves the fields unchanged.
            if (result == null || page.isFinishing()) {
                return;
            }
            page.profile = result;
            // Example: 10 approved and 3 pending photos give photoTotal 13 and approvedCount 10.
            page.photoTotal = result.mPhotoCount + result.mPendingPhotoCount;
            page.approvedCount = result.mPhotoCount;
        }
    }

    /**
     * Closing the sign-out error signs the member out.
     */
    static class SignOutErrorListener implements android.content.DialogInterface.OnDismissListener {
        private final PhotoPreviewUploadPage page;

        SignOutErrorListener(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            // Any dismissal of the error dialog, not only its button, signs out.
            page.signOut();
        }
    }

    /**
     * Leaving for a launcher item: the item's id is the result for the caller.
     */
    static class NavigateBackConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PhotoPreviewUploadPage page;
        private final View view;

        NavigateBackConfirmListener(PhotoPreviewUploadPage page, View view) {
            this.page = page;
            this.view = view;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // The id of the view that opened the dialog becomes the result code.
            page.setResult(view.getId());
            page.finish();
        }
    }

    static class NavigateBackCancelListener implements android.content.DialogInterface.OnClickListener {
        NavigateBackCancelListener(PhotoPreviewUploadPage page) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Cancelling only closes the dialog; the page stays as it was.
            dialog.dismiss();
        }
    }

    /**
     * Leaving for search.
     */
    static class SearchConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PhotoPreviewUploadPage page;

        SearchConfirmListener(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Gives the same result as the search menu item.
            page.finishForSearch();
        }
    }

    static class SearchCancelListener extends NavigateBackCancelListener {
        SearchCancelListener(PhotoPreviewUploadPage page) {
            super(page);
        }
    }

    /**
     * Leaving through the header: back to home, as the header does on every page.
     */
    static class HeaderConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PhotoPreviewUploadPage page;

        HeaderConfirmListener(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Result 4 is what the header returns after the member confirms.
            page.setResult(4);
            page.finish();
        }
    }

    static class HeaderCancelListener extends NavigateBackCancelListener {
        HeaderCancelListener(PhotoPreviewUploadPage page) {
            super(page);
        }
    }

    /**
     * Leaving without uploading.
     */
    static class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PhotoPreviewUploadPage page;

        ExitConfirmListener(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Goes through onBackPressed, so the result is 6.
            page.onBackPressed();
        }
    }

    static class ExitCancelListener extends NavigateBackCancelListener {
        ExitCancelListener(PhotoPreviewUploadPage page) {
            super(page);
        }
    }

    /**
     * The answer to the upload (POST on PHOTOS): a failure is reported and the button works
     * again, a success ends the page as the flow it came from wants.
     */
    static class PostReceiver extends BroadcastReceiver {
        private final PhotoPreviewUploadPage page;

        PostReceiver(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Progress is hidden for both outcomes.
            page.hideProgress();
            // An error extra re-enables the submit button and hands the MatchError to
            // ErrorHandler. Without one, the upload is treated as a success.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                page.submitButton.setEnabled(true);
                com.zentafen.android.matchcore.exceptions.MatchError error =
                        intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(page, error, null);
            } else {
                page.onPhotosLoaded();
            }
        }
    }

    /**
     * The member's photos as the server lists them (GET on PHOTOS), approved ones last.
     */
    static class GalleryReceiver extends BroadcastReceiver {
        private final PhotoPreviewUploadPage page;

        GalleryReceiver(PhotoPreviewUploadPage page) {
            this.page = page;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // A broadcast without the "photos" extra leaves the current list untouched.
            ArrayList<Photo> received = intent.getParcelableArrayListExtra("photos");
            if (received != null) {
                page.moveApprovedToEnd(received);
                page.photos = received;
            }
        }
    }
}
