/*
 * Lets the signed-in user edit a profile: nick, status, location, age, about text, a profile
 * picture and up to 20 extra photos. onCreate builds the screen and initFields fills the fields
 * from preferences. initFields keeps the loaded values as a baseline, then loads the picture and
 * schedules restorePhotos for the stored extra photos. Leaving through tapBack or the back key
 * runs saveAndExit, which closes at once when nothing changed and otherwise calls saveProfile.
 * saveProfile stores preferences, sends the fields with an asynchronous request, then uploads new
 * photos or stores the photo list. The shared flags profileSaved and photosSaved must both be true
 * before finishIfDone closes the screen.
 */
package com.lanretia.ladychat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProfileActivity extends Activity {
		
	protected ImageView header = null;
	/**
	 * Set by setupProfileImageClick; loadProfilePicture and uploadProfilePhoto draw into it, so it
	 * is null until that lookup has run.
	 */
	protected CircleImageView profileImage = null; 
	protected LayoutInflater inflater = null;
	protected ArrayList extraList = null;
	/**
	 * PhotoEntry items in the same order as the rows in photoRow; tapAddPhoto refuses new picks
	 * once it holds 20.
	 */
	protected ArrayList photos = null;
	protected LinearLayout photoRow = null;
	/**
	 * Number of entries whose caption was generated, counted only by buildNewPhotoParam;
	 * saveProfile uploads pending photos only when it is above zero.
	 */
	protected int photoCount = 0;
	protected int uploadCount = 0;
	/**
	 * Suffix for the photoN.jpg files written by uploadPhotoFile, incremented on each upload so
	 * queued uploads never share a file name.
	 */
	protected int counter = 0;
	/**
	 * Values loaded by initFields; saveAndExit compares the edited fields against these to decide
	 * whether anything must be sent.
	 */
	protected String savedNick = null;
	protected String savedStatus = null;
	protected String savedLocation = null;
	protected String savedAge = null;
	protected String savedAbout = null;
	protected EditText nickField = null;
	protected EditText statusField = null;
	protected EditText locationField = null;
	protected EditText ageField = null;
	protected EditText aboutField = null;
	/**
	 * Set by addPhotoRow when a row without id is added. It makes saveAndExit save even with
	 * unchanged text, and makes saveProfile send the captions from buildNewPhotoParam.
	 */
	protected boolean photosChanged = false;
	/**
	 * While set, tapBack only shows the uploading toast, so a save cannot be started twice;
	 * showAlert clears it so the user can try again.
	 */
	protected boolean backPressed = false;
	/**
	 * finishIfDone closes the screen only once both of these are true.
	 */
	protected boolean profileSaved = false;
	protected boolean photosSaved = false;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = 0;
		
		// An exception anywhere below skips the rest of setup silently, leaving later fields such
		// as photoRow or the EditTexts null.
		try {
					
			// Common activity setup
			AppUtils.initResources();

			// Retrieve layout ID and set up the activity
			layoutID = AppUtils.getResourceId("layout", "profile");
			AppUtils.setFullscreen(this);
						
			// The entry transition chosen here is paired in finish with the matching zoom-out or
			// slide-back transition.
			if(App.zoomTransitions)
				AppUtils.overrideZoomInFast(this);
			else 
				AppUtils.overrideSlideTransition(this, App.slideLeft);
			AppUtils.applyTheme(App.theme, this);
									
			// Show layout
			setContentView(layoutID);		

			// Retrieve the inflater and prepare containers
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The capacity of 20 matches the photo limit enforced in tapAddPhoto and shown by
			// showPhotoLimit.
			photos = new ArrayList(20); 							
 			photoRow = (LinearLayout)findViewById(AppUtils.getResourceId("id", "profileimages"));
			
			// State is reset on every creation so a recreated activity starts with no pending
			// uploads or save flags.
			photoCount = 0;
			counter = 0;
			photosChanged = false;
			backPressed = false;
			profileSaved = false;
			photosSaved = false;

			// Retrieve user info from settings file
			setProfileTitle();
			// initFields also loads the pictures, so inflater, photos and photoRow must already be
			// set at this point.
			initFields();

			
		}
		catch(Exception e) { }
		

	}
	
	/**
	 * Shows the upper-cased "profile" string as the title; when it is null the layout's own text
	 * stays.
	 */
	protected void setProfileTitle() {
		
		TextView tv = null;
		String title = null;
		
		try {
			
			tv = (TextView)findViewById(AppUtils.getResourceId("id", "profiletitle"));
			title = AppUtils.getStringResUpper("profile");
						
			if(title != null)
				tv.setText(title);								
			
		}
		catch(Exception e) { }
				
	}
	

	/**
	 * Fills profileImage from the uri saved under "photo". When that uri yields no bitmap, it
	 * falls back to profile.jpg in the folder saved under "photocopy".
	 */
	protected void loadProfilePicture() {
		
		String proURI = null;
		String phcopy = null;
		Uri puri = null;
		Bitmap bm = null;

		try {
			
			// Must run first because it assigns profileImage, which is used below and later by
			// uploadProfilePhoto.
			setupProfileImageClick();
			
			// Try the saved photo uri first
			proURI = AppUtils.getPref("photo");
			// With no saved uri nothing is drawn, even if a local copy exists.
			if(proURI != null) {
				puri = Uri.parse(proURI); 
				bm = AppUtils.loadBitmapFromFileOrUri(puri, true);
				if(bm == null) {
					// If no image could be loaded from the uri load the saved copy			
					phcopy = AppUtils.getPref("photocopy");
					bm = loadCachedPhoto(phcopy);									
				}
				
				if(bm != null) {
					
					// Show picture	
					profileImage.setImageBitmap(bm);
					
				}
				
				
			}						
	
						
		}
		catch(Exception e) { 
			// On error we just won't load any image
		} 

	}
	
	protected void setupProfileImageClick() {
		
		int id = 0;
		PhotoClickListener listener = null;
		
		try {
			
			id = AppUtils.getResourceId("id", "profilepicture");			
			listener = new PhotoClickListener(this);
			
			// Keep the CircleImageView so it isn't looked up again
			profileImage = (CircleImageView)findViewById(id);
			profileImage.setOnClickListener(listener);			
		}
		catch (Exception e) { }
		
		
	}
	
	/**
	 * Decodes profile.jpg from the folder written by uploadProfilePhoto; returns null when the
	 * file can't be opened or BitmapFactory can't decode it.
	 */
	protected Bitmap loadCachedPhoto(String phcopy) {
		Bitmap bm = null;
		File file = null;
		FileInputStream fis = null;
		
		try {
			file = new File(phcopy, "profile.jpg");
			fis = new FileInputStream(file);
			bm = BitmapFactory.decodeStream(fis);		
			fis.close();
		}
		catch(Exception e) { }
		
		return bm;				
	}
	
	/**
	 * The Handler is bound to the calling thread's looper, so ProfileLoadRunnable runs 100 ms
	 * after onCreate has returned.
	 */
	protected void loadPhotosDelayed(String val) {
		
		ProfileLoadRunnable load = null;
		Handler handler = null;
		
		load = new ProfileLoadRunnable(this, val);		
		handler = new Handler();
		handler.postDelayed(load, 100);
		
	}
	

	
	/**
	 * Parses the stored list, for example "a___u1,b___u2", into rows (a, u1) and (b, u2). Each row
	 * keeps its id, so restored photos do not set photosChanged. An entry without "___" fails on
	 * pieces[1] and is skipped by the inner catch while the loop goes on.
	 */
	protected void restorePhotos(String val) {
	
		String[] multi = null;
		String[] pieces = null;
		Uri uri = null;
		String id = null;
		
		try {
					
			multi = val.split(",");
			for(int c = 0; c < multi.length; c++) {
				try {
					pieces = multi[c].split("___"); 
					
					// Grab id
					id = pieces[0];
					// Grab and parse the uri
					uri = Uri.parse(pieces[1]);
					addPhotoRow(uri, id);
				}				
				catch (Exception e) { }				
			}
		}
		catch(Exception e) { }
		
	}

	
	/**
	 * Stores the edited fields and sends them to the server, then either uploads the photos still
	 * pending or just stores the photo list.
	 */
	protected void saveProfile(String nick, String status, String location, String age, String about) {
		
		String message = null;
		int resId = 0;
		String nickParam = null;
		String statusParam = null;
		String locationParam = null;
		String ageParam = null;
		String aboutParam = null;
		String photosParam = null;
		String url = null;
		
		try {

			// Verification of minimum nick 
			if(nick.length() < 5) { 

				AppUtils.clearButtonLabels();

				// Show error alert
				resId = AppUtils.getResourceId("string", "nick");				
				message = getResources().getString(resId);

				resId = AppUtils.getResourceId("string", "min_nick");
				message += (" " + getResources().getString(resId));
				
				showAlert(2, message);
								
			} 
			else {

				// Save new nick
				AppUtils.savePref("nick", nick);				
							
				// Update settings info, extra fields could be null
				if(status == null)
					status = "";
				if(location == null)
					location = "";
				if(age == null)
					age = "";
				if(about == null)
					about = "";
				AppUtils.savePref("status", status);
				AppUtils.savePref("location", location);
				AppUtils.savePref("age", age);
				AppUtils.savePref("about", about); 
					
				// Prepare parameters for connection
				nickParam = Uri.encode(nick);
				statusParam = Uri.encode(status);
				locationParam = Uri.encode(location);
				ageParam = Uri.encode(age);
				aboutParam = Uri.encode(about);

				// The ids already saved are used unless the photos were changed,
				// in which case the new list of captions is sent
				photosParam = getStoredPhotoIds();
				// buildNewPhotoParam also recounts photoCount; without changed photos, photoCount
				// keeps its previous value, which is 0 after onCreate.
				if(photosChanged)
					photosParam = buildNewPhotoParam();									

				// Put concatenated list
				photosParam = "&photos=" + photosParam;
				
				// With no session, checkLoggedIn shows its own alert; the preferences above are
				// already written, but no request goes out.
				if(checkLoggedIn()) {								
				    url = "https://chat.example/ladychat/?ac=7" + AppUtils.getLangParams()  +  "&nic=" + nickParam + "&sta=" + statusParam + "&loc=" + locationParam + "&age=" + ageParam + "&about=" + aboutParam + photosParam;
					
					// Let the user know we are now uploading
					showUploadingToast();

				    // The request is asynchronous and handled by ProfileCallback, so the photo
				    // uploads or list save below start without waiting for its answer.
				    fetchProfile(url);
				    								
					// Upload the pending photos, or just save the list when there are none
					if(photoCount > 0) 
						uploadPendingPhotos();
					else
						savePhotoList();
				} 

			}
		}
		catch (Exception e) { }

	}	
	
	/**
	 * Shows the picked picture, saves its uri, and writes a JPEG copy to the private images
	 * folder. It then uploads that copy as profile.jpg. The folder kept in "photocopy" is where
	 * loadProfilePicture looks when the uri no longer loads.
	 */
	protected void uploadProfilePhoto(Uri uri) {

		String absp = null;
		Bitmap bm = null;
		String url = null;
		File f = null;
		
		try {
							
			// Load the picked photo
			bm = AppUtils.loadBitmapFromFileOrUri(uri, false);

			// Prepare upload url
			url = "https://chat.example/ladychat/?ac=1" + AppUtils.getSessionParams();

			// Place current photo
			profileImage.setImageBitmap(bm);
			
			// Save uri string 
			AppUtils.savePref("photo", uri.toString());
			
			// Save a local copy of the photo
			absp = saveBitmap(bm, "profile.jpg", false); 			
			
			// Remember the folder of the copy
			AppUtils.savePref("photocopy", absp);			
			
			// Upload image file
	    	absp = absp + File.separator + "profile.jpg";
	    	// saveBitmap was called with full set to false and returned the folder, so the file
	    	// name is appended before opening the file.
	    	f = new File(absp);
	    	// The profile picture goes through AppUtils.uploadPhoto, while the extra photos use
	    	// uploadPhotoFile.
	    	AppUtils.uploadPhoto(url, f, "profile.jpg");
	    	
		}
		catch(Exception e) { }
		
	}

	
	/**
	 * Handles picker results: request code 1 is the profile picture from tapPhoto and 2 an extra
	 * photo from tapAddPhoto. Other codes and cancelled picks are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
					
		Uri uri = null;
		boolean logged = false;
			
		try {
						
			if(resultCode == RESULT_OK) {

				// From KITKAT on, taking the persistable permission keeps the returned uri
				// readable after a restart, so the uris saved in preferences can be loaded again
				// later.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {				
					int flags = intent.getFlags();
					// Only the read bit of the returned flags is kept, since that is the access
					// asked for.
					int takeFlags = flags & Intent.FLAG_GRANT_READ_URI_PERMISSION;
					getContentResolver().takePersistableUriPermission(intent.getData(), takeFlags);
				}
				
				// Check we are logged in
				logged = checkLoggedIn();
			
				// Obtain URI and add row as necessary
				uri = intent.getData();
				
				if(requestCode == 1) {

					// Profile photo
					if(uri == null)
						showPhotoError();
					else {
						if(logged)
							uploadProfilePhoto(uri);										
					}

				}
				else if(requestCode == 2) {

					// Extra photo
					if(uri == null)
						showPhotoError();
					else
						addPhotoRow(uri, null);
											
				}
				
			}

		}
		catch(Exception e) { }
		
	}
	

	
	/**
	 * Toasts the "limit" string, a literal " 20 " and the "photos" string, matching the fixed
	 * limit in tapAddPhoto.
	 */
	protected void showPhotoLimit() {
		
		int resId = 0;
		String msg = null; 
		String photosStr = null;
		
		try {

			resId = AppUtils.getResourceId("string", "limit");	
			msg = getResources().getString(resId);							
			photosStr = " 20 "; 
			resId = AppUtils.getResourceId("string", "photos");
			photosStr += getResources().getString(resId);
			msg += photosStr;
			
			AppUtils.showToast(msg, false);				
		}
		catch(Exception e) { }
		
	}
	
	

	/**
	 * Layout click handler for adding an extra photo. When storage permissions are missing,
	 * checkStoragePermissions requests them and nothing is picked, so the user must tap again
	 * after granting.
	 */
	public void tapAddPhoto(View v) {
		
		Intent intent = null;
		Intent ci = null;
		int resId = 0;
				
		try {
			
			if(photos.size() >= 20)
				showPhotoLimit();
			else {

				intent = new Intent();
				intent = createPickIntent(intent);
				
				// Check or request storage permissions
				if(checkStoragePermissions()) {
					resId = AppUtils.getResourceId("string", "pickphoto");
					ci = Intent.createChooser(intent, getResources().getString(resId));
					// The picked uri comes back in onActivityResult under request code 2.
					startActivityForResult(ci, 2);
				}
				
			}								
				
		}
		catch(Exception e) { }
		
	}

	/**
	 * Works like tapAddPhoto for the profile picture, but with no photo limit.
	 */
	public void tapPhoto(View v) {
		
		Intent intent = null;
		Intent ci = null;
		int resId = 0;
		
		try {

			intent = new Intent();						
			intent = createPickIntent(intent);
			
			// Check or request storage permissions
			if(checkStoragePermissions()) {
				resId = AppUtils.getResourceId("string", "pickphoto");
				ci = Intent.createChooser(intent, getResources().getString(resId));
				
				// The code for photo is 1
				startActivityForResult(ci, 1);
				
			}
			
		}
		catch(Exception e) { }
		

	}

	
	/**
	 * Before KITKAT the picker uses ACTION_GET_CONTENT. From KITKAT on it uses
	 * ACTION_OPEN_DOCUMENT with a persistable grant, which onActivityResult needs in order to take
	 * the permission. The argument is returned only if building fails before any intent exists.
	 */
	protected Intent createPickIntent(Intent intent) {
		
		Intent pickIntent = null;
		
		try {

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
				pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			else {
				pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			}

			pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			pickIntent.setType("image/*");
		}
		catch(Exception e) { 
			// Fall back to the given intent only if none could be created
			if(pickIntent == null)
				pickIntent = intent;
		}		
		
		return pickIntent;
		
	}

	
	/**
	 * Appends a row (thumbnail plus delete button) to photoRow and a matching PhotoEntry to
	 * photos. Returns false with nothing added when permissions are missing, the uri is null or no
	 * bitmap loads. The uri is loaded twice: the bitmap loaded with true is shown, and the one
	 * loaded with false is kept for uploading.
	 */
	protected boolean addPhotoRow(Uri uri, String id) {
		
		LinearLayout layout = null;
		ImageView image = null;
		ImageView delete = null;		
		boolean added = false;
		Bitmap bm = null;
		Bitmap uploadBitmap = null;
		int layoutID = 0;
		PhotoEntry ph = null;
		
		try {
						
			// When permissions are missing, this call also sends the permission request.
			if(!checkStoragePermissions())
				added = false;
			else {
						
				if(uri == null)
					added = false;
				else {

					// Retrieve bitmap for the row
					bm = AppUtils.loadBitmapFromFileOrUri(uri, true);
					
					if(bm == null)
						added = false;
					else {
							
						// A photo without id is a new one
						if(id == null)
							photosChanged = true;

						// Retrieve layout ID 
						layoutID = AppUtils.getResourceId("layout", "imagerow");
						// Inflated without a parent, so the row is attached only by the addView
						// call below.
						layout = (LinearLayout)inflater.inflate(layoutID, null);
						image = (ImageView)layout.findViewById(AppUtils.getResourceId("id", "imagerowphoto"));
						image.setImageBitmap(bm);
						delete = (ImageView)layout.findViewById(AppUtils.getResourceId("id", "imagerowdelete"));
						photoRow.addView(layout);
						
						// Retrieve the bitmap kept for uploading
						uploadBitmap = AppUtils.loadBitmapFromFileOrUri(uri, false);
						
						// Create photo object
						ph = new PhotoEntry(this, uploadBitmap, uri, id);
						// RemoveEntryListener receives both the row view and its PhotoEntry, tying
						// the on-screen row to the list item.
						photos.add(ph);

						// Add listener to delete
						delete.setOnClickListener(new RemoveEntryListener(this, layout, ph));
																					
						added = true;
						
					}
				}
			}
		}
		catch(Exception e) { }
		
		return added;
		
	}
			

	
	/**
	 * Returns false when the session id is null or empty, after showing alert type 1 with the
	 * "loginerror" text. It also returns false, without an alert, when anything throws.
	 */
	protected boolean checkLoggedIn() {
		
		String s = null;
		boolean logged = true;
		
		try {
										
			if((s = AppUtils.getSessionId()) == null || (s.length() == 0)) {			
				s = getResources().getString(AppUtils.getResourceId("string", "loginerror"));
				showAlert(1, s);
				logged = false;
			}

			
		}
		catch(Exception e) { 
			logged = false;
		}
		
		return logged;
		
	}
	
	/**
	 * Returns true only when both read and write external storage are held. Otherwise it requests
	 * both with request code 100 and returns false right away, because the user's answer arrives
	 * later through onRequestPermissionsResult.
	 */
	protected boolean checkStoragePermissions() {
		
		boolean granted = false;
		
		try {
						
			granted = AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			granted = (AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this) && granted);
				
			if(!granted) {
				String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				int requestCode = 100;
				requestPermissions(perms, requestCode);
			}
		}
		catch(Exception e) { 
			granted = false;
		}
		
		return granted;
		
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		try {
			
			for(int c = 0; c < permissions.length; c++) {				
			}
			
			AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);

		}
		catch(Exception e) { }
	}

	
	
	
	
	
	/*===============================================
	* Network stuff 
	*================================================*/
	
	protected String buildNewPhotoParam() {
				
		// Joins every entry's caption with commas and counts the entries with generated captions
		// into photoCount. For example, captions a, b and c where only c is generated give "a,b,c"
		// and a photoCount of 1.
		String param = "";
		String caption = null;
		PhotoEntry ph = null;
		int pending = 0;
		
		try {

			for(int i = 0, size = photos.size(); i < size; i++) {				
				ph = (PhotoEntry)photos.get(i);
				if(ph.captionGenerated)
					pending++;
				caption = ph.caption; 
				param += (caption + ",");			
			}

			// Remove last comma 			
			param = AppUtils.dropLastChar(param);
			// saveProfile reads photoCount right after this call to decide whether to upload.
			photoCount = pending;
		}
		catch(Exception e) { }
		
		return param;
		
	}
	
	/**
	 * For example, a stored "a___u1,b___u2" gives "a,b". When getPref returns null, split throws
	 * and the caught exception leaves "" as the result.
	 */
	protected String getStoredPhotoIds() {
	
		String stored = "";
		String joined = "";
		String caption = "";
		String[] multi = null;
		String[] pieces = null;
		
		try {

			multi = AppUtils.getPref("photos").split(",");
			
			for(int c = 0; c < multi.length; c++) {
				pieces = multi[c].split("___");
				caption = pieces[0];
				joined += (caption + ",");
			}
			
			stored = AppUtils.dropLastChar(joined);
		}
		catch(Exception e) { }
		
		return stored;
		
	}
	
	

	/**
	 * Asynchronous request; the response is handled by ProfileCallback.
	 */
	protected void fetchProfile(String url) {
				
		Request request = null;
		
		// enqueue runs the call on OkHttp's own threads, so ProfileCallback must not touch views
		// directly; onProfileSaved posts back to the UI thread.
		try {			
					
			// Build request			
			request = new Request.Builder().url(url).build();
			
			// Fire off the request								
			App.httpClient.newCall(request).enqueue(new ProfileCallback(this, this));
			
		}		
		catch(Exception e) { }
		
	}	


	/**
	 * Writes the list as comma-joined "caption___uri" entries, the format that restorePhotos and
	 * getStoredPhotoIds parse. An empty list stores "". It then marks photosSaved and tries to
	 * close.
	 */
	protected void savePhotoList() {
		
		String info = null;
		String modded = null;
		PhotoEntry ph = null;
				
		try {
			// Save photoList
			info = "";
			
			for(int i = 0, count = photos.size(); i < count; i++) {
								
				ph = (PhotoEntry)photos.get(i); 				
				// The caption sits in the first piece, so after a restore it becomes the id passed
				// to addPhotoRow.
				modded = ph.caption + "___" + ph.uriString + ",";
				info += modded;				
			}
			
			// Remove last comma
			if(photos.size() > 0)
				info = AppUtils.dropLastChar(info);
			
			// Save list
			AppUtils.savePref("photos", info);									

			// Flag
			photosSaved = true;
			
			// If we finished uploading and saving profile go close activity 
			finishIfDone();
			
		}
		catch(Exception e) { }
		
		
	}
	
	
	
	/**
	 * Starts one asynchronous upload for each entry whose caption was generated. Each upload sends
	 * the caption in the query and the bitmap kept by addPhotoRow as the file.
	 */
	protected void uploadPendingPhotos() {
		
		int size = 0;
		PhotoEntry ph = null;
		Bitmap bm = null;
		String param = null;
		String url = null;

		try {
			
			// Upload PENDING photos
			size = photos.size();

			for(int c = 0; c < size; c++) {

				ph = (PhotoEntry)photos.get(c);
				if(ph.captionGenerated) {
					// Here our photo is the one to upload
					bm = ph.bitmap; 
					param = ph.caption;			 			
					url = "https://chat.example/ladychat/?ac=17&photos=" + param + AppUtils.getSessionParams();
					uploadPhotoFile(url, bm);
				}

			}			
		}
		catch(Exception e) { }
		
		
	}


	/**
	 * Nick, status and location are trimmed before comparison, but age and about are compared as
	 * typed. So " 30" counts as a change from "30".
	 */
	protected void saveAndExit() {
		
		String nick = null;
		String status = null;
		String location = null;
		String age = null;
		String about = null;
		boolean changed = false;
		
		try {

			// Check if we have changed any settings before deciding to close activity
			nick = nickField.getText().toString().trim();
			status = statusField.getText().toString().trim();
			location = locationField.getText().toString().trim();
			age = ageField.getText().toString();
			about = aboutField.getText().toString();

			changed = !(nick.equals(savedNick) && status.equals(savedStatus) && location.equals(savedLocation) && age.equals(savedAge) && about.equals(savedAbout));
			
			// When nothing changed and no new photos exist, the screen closes without any request.
			if(!changed && !photosChanged) 
				finish();
			else								
				saveProfile(nick, status, location, age, about);

		}
		catch (Exception e) { }
	
	}
	

	
	/*=======================================================
	* Alerts
	-----------------------------------------------------------------*/

	protected void showAlert(int type, String msg) {
						
		// A null msg shows the "no_connection" text. Types 1 and 2 hide the cancel button and
		// relabel the other button "done". Every type hands the dialog and type to
		// DialogOptionListener. Clearing backPressed at the end lets the next back press try to
		// save again.
		Dialog dialog = null;
		Button cancel = null;
		Button again = null;
		TextView txt = null;
		int resId = 0;
		int colorId = 0;
		
		try {
												
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
			colorId = AppUtils.getResourceId("color", "color_dark_translucent");
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
			dialog.setContentView(AppUtils.getResourceId("layout", "alert"));
			txt = (TextView)dialog.findViewById(AppUtils.getResourceId("id", "alerttext"));
			if(msg == null) {
				// Show no connection message
				resId = AppUtils.getResourceId("string", "no_connection");
				msg = getResources().getString(resId);
			}
			// Show message 
			txt.setText(msg);
			cancel = (Button)dialog.findViewById(AppUtils.getResourceId("id", "alertcancel"));
			if(type == 1 || type == 2)
				AppUtils.hideView(cancel);				
			cancel.setOnClickListener(new DismissFinishListener(this, dialog));
			again = (Button)dialog.findViewById(AppUtils.getResourceId("id", "alertagain"));			
			if(type == 1 || type == 2) {
				resId = AppUtils.getResourceId("string", "done");
				msg = getResources().getString(resId);
				again.setText(msg);
			}									
			again.setOnClickListener(new DialogOptionListener(this, dialog, type));

			// Show alert
			dialog.show();	
			
			// Reset flag
			backPressed = false;			 
		}
		catch(Exception e) { }
		
	}	

		
	
	/*=======================================================
	* Cache methods
	*=======================================================*/
	protected String saveBitmap(Bitmap bm, String fileName, boolean full) {

		// Writes bm as a JPEG at quality 100 into the app's private "images" directory, replacing
		// any file with the same name; getDir creates the directory when missing. Returns the
		// folder path when full is false, the file path when it is true, and null when writing
		// fails.
		ContextWrapper cw = null;		
		String absp = null;
		File directory = null;
		File file = null;
		FileOutputStream fos = null;
		String imgPath = null;
		
		try {
				
			cw = new ContextWrapper(getApplicationContext());
			directory = cw.getDir("images", Context.MODE_PRIVATE);
			file = new File(directory, fileName);
			fos = new FileOutputStream(file);			
			// Save the bitmap to the app's private storage
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			imgPath = directory.getAbsolutePath();
			absp = file.getAbsolutePath();
			
			// Return the folder instead of the file unless the full path is wanted
			if(!full)
				absp = imgPath;
		}
		catch(Exception e) {
			// A failed write still closes the file it opened.
			try { if(fos != null) fos.close(); } catch(Exception e2) { }
		}
		
		return absp;
	}
	
	
	/*=============================================
	* Listeners
	*=============================================*/
	
	public void tapBack(View v) {

		// The first press starts saveAndExit; later presses only show the uploading toast until
		// showAlert resets the flag.
		try {

			if(backPressed) 
				showUploadingToast();
			else {
				backPressed = true;
				saveAndExit();								
			}
				
		}		
		catch(Exception e) { }
		
	}
	

	@Override
	public void onResume() {			
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}


	/**
	 * Routed through tapBack so the hardware key saves changes like the on-screen back button
	 * instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		tapBack(null);
	}

	
	/**
	 * Every upload writes its own "photoN.jpg" (N from counter) in the images folder, so a queued
	 * upload is not overwritten by the next, and sends it as multipart field "photo".
	 */
	protected void uploadPhotoFile(String url, Bitmap bitmap) {
					
		String absp = null;
		File f = null;
		MultipartBody rbody = null;
	 	Request request = null;
	 	
		try {

			// Write file to upload
			absp = saveBitmap(bitmap, "photo" + (counter++) + ".jpg", true);			 
			// Here saveBitmap was called with full set to true, so absp is already the file path.
			f = new File(absp);
			
			// Build multipart body
			rbody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("photo", "photo.jpg", RequestBody.create(AppUtils.imageJpgType, f))
				.build();			

			// Build request
			request = new Request.Builder().url(url).post(rbody).build();
			// PhotoUploadCallback receives each response on OkHttp's thread, one callback per
			// photo.
			App.httpClient.newCall(request).enqueue(new PhotoUploadCallback(this));			
			
						
		}
		catch(Exception e) { }
		
	}


	protected void showUploadingToast() {

		int resId = 0;
		
		resId = AppUtils.getResourceId("string", "uploading");
		AppUtils.showShortToastRes(resId);
		
	}

	
	/*====================================================
	* Loading edit texts 
	* =====================================================*/
	
	protected void initFields() {
		
		// The baseline values use "" for missing or empty preferences, matching the empty text of
		// an untouched field, so an unedited screen compares as unchanged.
		EditText nick = null;
		EditText status = null;
		EditText location = null;
		EditText age = null;
		EditText about = null;
		String val = null;
		String nickVal = null;
		String statusVal = null;
		String locationVal = null;
		String ageVal = null;
		String aboutVal = null;
		boolean phLoaded = false;
		
		try {

			// Obtain input fields
			nick = (EditText)findViewById(AppUtils.getResourceId("id", "nick"));
			status = (EditText)findViewById(AppUtils.getResourceId("id", "status"));
			location = (EditText)findViewById(AppUtils.getResourceId("id", "location"));
			age = (EditText)findViewById(AppUtils.getResourceId("id", "age"));
			about = (EditText)findViewById(AppUtils.getResourceId("id", "aboutentry"));			
			nickField = nick;
			statusField = status;
			locationField = location;
			ageField = age;
			aboutField = about;

			// Turn off suggestions on nick, status and location  
			nick.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);			
			status.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);								
			location.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			
			val = AppUtils.getPref("nick");
			if(val != null)
				nick.setText(val);
			else
				val = ""; 
			nickVal = val;
			
			val = AppUtils.getPref("status");			
			if(val != null && val.length() > 0)
				status.setText(val);
			else
				val = "";
			statusVal = val;
			
			val = AppUtils.getPref("location");
			if(val != null && val.length() > 0)
				location.setText(val);
			else
				val = "";				
			locationVal = val;
			
			val = AppUtils.getPref("age");
			if(val != null && val.length() > 0)
				age.setText(val);
			else
				val = "";
			ageVal = val;
			
			val = AppUtils.getPref("about");
			if(val != null && val.length() > 0)
				about.setText(val);
			else
				val = "";
			aboutVal = val;
														
			// Obtain photo list value before loading it
			val = AppUtils.getPref("photos");
			// An empty or missing list skips restoring, so photos stays empty.
			phLoaded = !(val == null || (val.length() == 0));
			if(!phLoaded)
				val = "";
						 
			// Save current settings values for future checks
			savedNick = nickVal;
			savedStatus = statusVal;
			savedLocation = locationVal;
			savedAge = ageVal;
			savedAbout = aboutVal;
						
			// Load profile photo
			loadProfilePicture();
										
			// Restore extras if available
			if(phLoaded) 
				loadPhotosDelayed(val);
			
		}
		catch(Exception e) { }
		
		
	}
	

	/*====================================================
	* Finishing
	=====================================================*/
	
	protected void onProfileSaved() {
		
		// Posts ProfileUploaded to the UI thread, so it can be called from a network callback
		// thread.
		try {						
			runOnUiThread(new ProfileUploaded(this));						
		}
		catch (Exception e) { }
	}

	
	protected void finishIfDone() {
		
		// Whichever of the profile request and the photo list finishes last closes the screen.
		try {
			if(profileSaved && photosSaved)
				finish();
		}
		catch(Exception e) { }
	}
	

	protected void showNoConnectionError() {
		// Posts the alert to the UI thread so network callbacks can call it.
		runOnUiThread(new NoConnectionAlertRunnable(this));
	}

	/**
	 * Toasts the "error" string followed by the "photos" string; onActivityResult shows it when a
	 * picker returns no uri.
	 */
	protected void showPhotoError() {
		
		int resId = 0;
		String msg = null;
		
		try {			
			resId = AppUtils.getResourceId("string", "error");	
			msg = getResources().getString(resId);			
			resId = AppUtils.getResourceId("string", "photos");
			msg += (" " + getResources().getString(resId));
			AppUtils.showToast(msg, false);			
		}
		catch(Exception e) { }
		
	}

	
	@Override
	public void finish() {
		
		// The exit transition must be set after super.finish, which is why it comes second.
		super.finish();
		
		try {
			
			if(App.zoomTransitions)
				AppUtils.overrideZoomOutFast(this);
			else
				AppUtils.overrideSlideBackTransition(this, App.slideLeft);

		}
		catch(Exception e) { }
		
	}
		
	
}
