package com.lanretia.ladychat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The post activity
 */
public class PostActivity extends Activity {

    // attach image button
    protected ImageButton attachButton = null;

    // layout inflater
    protected LayoutInflater layoutInflater = null;

    // photos
    protected ArrayList photos = null;

    // attachments layout
    protected LinearLayout attachmentsLayout = null;

    // photo count to upload
    protected int photoCount = 0;

    // uploaded count
    protected int uploadCount = 0;

    // last time of submitting
    protected long lastSubmitTime = 0;

    /**
     * Create image pick intent
     * @param dialogIntent The input intent
     * @return The created intent
     */
    protected Intent createImagePickIntent(Intent dialogIntent) {

        // the intent
        Intent intent = null;

        // for all
        try {

            // get a content selection intent
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                // Below KitKat there is no document picker, so a plain content selection is used
                // and no persistable grant is taken.
                intent = new Intent(Intent.ACTION_GET_CONTENT);

            // use open document instead
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                try {
                    // This flag is what later allows takePersistableUriPermission in
                    // onActivityResult for the picked document.
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                } catch (Exception ex) {
                    // If the flag cannot be added, the bare open-document intent is returned
                    // without the read flag or the image type.
                    return intent;
                }
            }

            // add read uri permission
            try {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Limit the picker to image MIME types.
                intent.setType("image/*");
            } catch (Exception ex) {
            }

        // for all exceptions
        } catch (Exception ex) {
            // On any failure the caller's empty intent is used, so the chooser still opens.
            return dialogIntent;
        }

        // return the intent
        return intent;
    }

    /**
     * Build photo id list
     * @param photoCount Count of photos to build
     * @return The built string
     */
    protected String buildPhotoIdList(int photoCount) {

        // the string
        String str = "";

        // for all
        try {

            // for all photos
            for (int i = 0; i < photoCount - 1; i++) {

                // concate
                str += AppUtils.generateShortId() + ",";
            }

            // concate
            str += AppUtils.generateShortId();

        // for all exceptions
        } catch (Exception ex) {
        }

        // return the string
        return str;
    }

    /**
     * Save bitmap picture to file
     * @param photoBitmap Bitmap to save
     * @return The file path
     */
    protected String saveBitmapToFile(Bitmap photoBitmap) {

        // the file path
        String finalPath = null;

        // for all
        try {

            // wrap the context
            ContextWrapper cw = new ContextWrapper(getApplicationContext());

            // get directory
            File directory = cw.getDir("images", Context.MODE_PRIVATE);

            // the photo file
            File finalFile = new File(directory, "photo.jpg");

            // writer
            FileOutputStream out = new FileOutputStream(finalFile);

            // compress the bitmap and save in jpg format
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Closing flushes the JPEG to disk before its path is returned and handed to the
            // upload. Every call writes to the same images/photo.jpg, overwriting the previous
            // file.
            out.close();

            // get the final path
            finalPath = finalFile.getAbsolutePath();

        // for all exceptions
        } catch (Exception ex) {
        }

        // return the file name
        return finalPath;
    }

    /**
     * Show photos count limit error message
     */
    protected void showPhotoLimitError () {

        int limitId = AppUtils.getResourceId("string", "limit");
        String message = getResources().getString(limitId);

        int photoId = AppUtils.getResourceId("string", "photos");
        // The literal 1 matches the limit enforced in tapAddPhoto, where a second photo is refused
        // once one is attached.
        message = message + " 1 " + getResources().getString(photoId);
        AppUtils.showToast(message, false);
    }

    /**
     * Add photo thumbnail
     * @param photoData The photo data
     */
    protected void addPhotoThumbnail (Uri photoData) {

        // for all
        try {

            // get bitmap
            Bitmap photoBitmap = AppUtils.loadBitmapFromFileOrUri(photoData, true);

            // A photo that can't be decoded can't be uploaded either, so it is not attached.
            if (photoBitmap == null) {
                showPhotoError();
                return;
            }

            // get image layout
            int imageRowId = AppUtils.getResourceId("layout", "imagerow");
            // Inflate without a parent. The row is attached to attachmentsLayout only after its
            // views are set up.
            LinearLayout imageRow = (LinearLayout)layoutInflater.inflate(imageRowId, null);

            // set the photo
            int photoId = AppUtils.getResourceId("id", "imagerowphoto");
            ImageView photoIcon = (ImageView)imageRow.findViewById(photoId);

            // set image
            if (photoBitmap == null) {
                // When no bitmap could be decoded, let the ImageView load the image from the URI
                // itself.
                photoIcon.setImageURI(photoData);
            } else {
                photoIcon.setImageBitmap(photoBitmap);
            }

            // set delete functionality
            int deleteId = AppUtils.getResourceId("id", "imagerowdelete");
            ImageView deleteIcon = (ImageView)imageRow.findViewById(deleteId);
            // The remove listener gets both the row view and the same bitmap instance that is
            // stored in photos.
            deleteIcon.setOnClickListener(new ImageRemoveListener (this, imageRow, photoBitmap));

            // add the view and the photo
            attachmentsLayout.addView(imageRow);
            photos.add(photoBitmap);

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Upload photos to the server
     * @param photoIds The request string
     */
    protected void uploadPhotos(String photoIds) {

        // for all
        try {

            // split the ids
            String[] idsArray = photoIds.split(",");

            // for all photos
            for (int i = 0; i < photoCount; i++) {

                // get bitmap
                Bitmap photoBitmap = (Bitmap)photos.get(i);

                // the url
                String url = "https://app.example/chat/?ac=17&photos=" + idsArray[i] + AppUtils.getLangParams();

                // upload the photo
                uploadPhoto (url, photoBitmap);
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Upload a photo to the server
     * @param url The request url
     * @param photoBitmap The bitmap to upload
     */
    protected void uploadPhoto (String url, Bitmap photoBitmap) {

        // for all
        try {

            // save the photo to a temporary file
            String tempFilePath = saveBitmapToFile(photoBitmap);

            // create the temporary file
            File tempFile = new File(tempFilePath);

            // create build
            RequestBody postBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("photo", "photo.jpg", RequestBody.create(AppUtils.imageJpgType, tempFile))
                    .build();
            // A multipart POST with a single part named "photo", whose body is the saved JPEG.
            Request request = new Request.Builder().url(url).post(postBody).build();

            // send the http call
            App.httpClient.newCall(request).enqueue(new PostSendCallback(this));

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Show photo attach error message
     */
    protected void showPhotoError () {

        // The error message is built as "<error> <photos>" from string resources looked up by
        // name.
        int errorId = AppUtils.getResourceId("string", "error");
        String message = getResources().getString(errorId);

        int photoId = AppUtils.getResourceId("string", "photos");
        message = message + " " + getResources().getString(photoId);
        AppUtils.showToast(message, false);
    }

    /**
     * Send a request to the server
     * @param url The url to send
     */
    protected void sendRequest (String url) {

        // for all
        try {

            // create build
            Request request = new Request.Builder().url(url).build();

            // send the http call
            App.httpClient.newCall(request).enqueue(new PostFinishCallback(this));

        // for all exceptions
        } catch (Exception ex) {
        }

    }

    /**
     * Submit the post
     */
    protected void submitPost () {

        // for all
        try {

            // get the elements
            EditText editText = (EditText)findViewById(AppUtils.getResourceId("id", "postingentry"));

            // new text
            String newText = editText.getText().toString().trim();

            // get nick
            String nick = AppUtils.getPref("nick");

            // show nick dialog
            if (nick == null) {

                // show dialog and exit
                AppUtils.showNickDialog(this, false);
                // Without a nick nothing is sent. The user must submit again after the dialog, and
                // the one-second tap throttle still applies.
                return;
            }

            // get photo
            String photo = AppUtils.getPref("photo");

            // photo string
            String photoStr = "";
            // The pho=1 flag is sent only when a profile photo preference is stored.
            if (photo != null) photoStr = "&pho=1";

            // encode nick and text
            nick = Uri.encode(nick);
            // Encoding escapes '&', '=' and spaces, so the text and nick cannot break or add query
            // parameters in the URL built below.
            newText = Uri.encode(newText);

            // get the photos
            photoCount = photos.size();

            // photo ids string
            String photosStr = "";
            // The same id list goes into the post request and into uploadPhotos, so every uploaded
            // photo carries an id the post already refers to. Id i in the list pairs with
            // photos.get(i). Two photos give "a,b", and one photo gives a single id with no comma.
            String photoIds = "";

            // create ids
            if (photoCount > 0) {

                // build photos
                photoIds = buildPhotoIdList (photoCount);

                // set ids string
                photosStr = "&photos=" + photoIds;
            }

            // create the request
            String url = "https://app.example/chat/?ac=16" + AppUtils.getLangParams() + "&pos=" + newText + photoStr + photosStr + "&nic=" + nick;

            // send the request
            sendRequest (url);

            // send the photos
            if (photoCount > 0) {

                // upload the photos
                uploadPhotos(photoIds);
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Show no connection error
     */
    protected void showNoConnectionError () {

        // for all
        try {

            // get error text
            int errorId = AppUtils.getResourceId("string", "no_connection");

            // add runnable
            runOnUiThread(new PostIndexRunnable(this, errorId));

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Load the write icon
     */
    protected void loadWriteIcon () {

        // for all
        try {

            // get photo uri
            String uriStr = AppUtils.getPref("photo");

            // exit if not present
            if (uriStr == null) return;

            // parse the uri
            Uri photoData = Uri.parse(uriStr);

            // get if we have permission
            boolean hasOtherPermission = hasStoragePermissions();

            // set icon
            if (hasOtherPermission) {

                // load the bitmap
                Bitmap photoBitmap = AppUtils.loadBitmapFromFileOrUri(photoData, true);

                // exit if error
                if (photoBitmap == null) return;

                // set the photo
                int writeIconId = AppUtils.getResourceId("id", "postingwriteicon");
                // The write icon shows the stored profile photo. It is loaded only with storage
                // permission; otherwise the permission request starts at screen open.
                ImageView writeIcon = (ImageView)findViewById(writeIconId);
                writeIcon.setImageBitmap(photoBitmap);
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Has all necessary photo reading permissions
     */
    protected boolean hasStoragePermissions () {

        // for all
        try {

            // get permissions
            boolean hasWritePermission = AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
            // Both storage permissions are required before photos are read.
            boolean hasReadPermission = AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);

            // return if present
            if (hasReadPermission && hasWritePermission) {
                // True only when both read and write are granted. Otherwise the system dialog is
                // requested with code 100 and false is returned, so the caller does nothing this
                // time and the user must act again after granting.
                return true;
            }

            // request required permissions
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

        // for all exceptions
        } catch (Exception ex) {
        }

        // return if not present
        return false;
    }

    /**
     * On post finish
     */
    @Override
    public void finish() {

        // main
        super.finish();

        // for all
        try {

            // set animation
            if (App.zoomTransitions) {
                // This runs right after super.finish(), so the closing transition matches the
                // opening one chosen in onCreate.
                AppUtils.overrideZoomOutFast(this);
            } else {
                AppUtils.overrideSlideBackTransition(this, App.slideLeft);
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * On permission callback
     * @param requestCode The calling request
     * @param permissions The requested permissions
     * @param grantResults The grant results
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        // for all
        try {

            // for all permissions
            for (int i = 0; i < permissions.length; i++) {

                // get permission
                String permission = permissions[i];
            }

            // check the permissions
            AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
            AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Callback on photo pick result
     * @param requestCode The current request code
     * @param resultCode The result code
     * @param data The result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// for all
        try {

            // if result is ok
            if (resultCode == RESULT_OK) {

                // get image data
                if (requestCode == 1) {

                    // get data
                    Uri photoData = data.getData();

                    // exit if null
                    if (photoData == null) {

                        // select file error
                        showPhotoError();

                    // photo was selected, so remember it
                    } else {

                        // try for all kitkat, for newer versions
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

                            // keep only the read permission flag
                            int takeFlags = data.getFlags();
                            // Keep only the read grant from the returned flags. The persisted
                            // permission lets the chosen image URI stay readable after this
                            // activity or process is gone.
                            takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION;

                            // takePersistableUriPermission throws if the URI was not granted as
                            // persistable. The outer catch then also skips adding the thumbnail.
                            ContentResolver cr = getContentResolver();

                            // take persistable permission
                            cr.takePersistableUriPermission(photoData, takeFlags);
                        }

                        // add the photo bitmap
                        addPhotoThumbnail(photoData);
                    }
                }
            }

        // for all exceptions
        } catch (Exception ex) {
    	}
    }

    /**
     * On post creation
     * @param savedInstanceState Saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // main
        super.onCreate(savedInstanceState);

        // for all
        try {

            // initiate
            AppUtils.initResources();

            // get layout
            int layoutId = AppUtils.getResourceId("layout", "posting");

            // set fullscreen
            AppUtils.setFullscreen(this);

            // set animation
            if (App.zoomTransitions) {
                // The transition is chosen before setContentView, mirroring the choice made in
                // finish().
                AppUtils.overrideZoomInFast(this);
            } else {
                AppUtils.overrideSlideTransition(this, App.slideLeft);
            }

            // apply theme
            AppUtils.applyTheme(App.theme, this);

            // set layout
            setContentView(layoutId);

            // get layout inflater
            layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // allocate image data
            photos = new ArrayList(1);

            // get attachments container
            int attachmentsLayoutId = AppUtils.getResourceId("id", "postingattachments");
            // Picked photo thumbnails are appended to this container.
            attachmentsLayout = (LinearLayout)findViewById(attachmentsLayoutId);

            // load write icon
            loadWriteIcon();

            // set attach count
            photoCount = 0;

            // set attach count
            uploadCount = 0;

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * On post destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pause post activity
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resume activity
     */
    @Override
    public void onResume() {

        // main
        super.onResume();
    }

    /**
     * Tap back button
     * @param view The current view
     */
    public void tapBack(View view) {

        // for all
        try {

            // close posting panel
            finish();

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Tap on posting page to submit post
     * @param view
     */
    public void tapSubmitPost(View view) {

        // for all
        try {

            // if last time more than one second
            long currentTime = System.currentTimeMillis ();
            // Taps less than 1000 ms after the last accepted submit are ignored, so a double tap
            // posts once. With lastSubmitTime starting at 0, the first tap always passes. Example:
            // after a submit at 5000 ms, a tap at 5800 is dropped and a tap at 6000 is accepted.
            if (currentTime - lastSubmitTime >= 1000) {

                // remember last time
                lastSubmitTime = currentTime;

                // submit post
                submitPost ();
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }

    /**
     * Tap to attach photo
     * @param view
     */
    public void tapAddPhoto(View view) {

        // for all
        try {

            // if has permission
            if (hasStoragePermissions()) {

                // get photos count
                int photosCount = photos.size();

                // add photo
                if (photosCount >= 1) {

                    // show error
                    showPhotoLimitError ();

                // if no photo is present
                } else {

                    // get dialog title
                    int photoStringId = AppUtils.getResourceId("string", "pickphoto");
                    // The chooser title comes from resources. Request code 1 must match the check
                    // in onActivityResult, or the picked photo is ignored.
                    String photoString = getResources().getString(photoStringId);

                    // the dialog intent
                    Intent dialogIntent = new Intent();

                    // create the intent
                    Intent intent = createImagePickIntent (dialogIntent);

                    // show the dialog
                    startActivityForResult(Intent.createChooser(intent, photoString), 1);
                }
            }

        // for all exceptions
        } catch (Exception ex) {
        }
    }
}
