/*
 * Shows a FAQ screen as a full-screen activity. onCreate builds it in a fixed order: window flags,
 * a layout looked up by name, language and theme taken from the intent extras, coloured bars, the
 * title, the search button, then the list adapter. A search asks the adapter for a matching row,
 * scrolls to it and then selects it. The share button builds an upper-case title and passes it to
 * BranchUtil. Nearly every step catches and ignores its own exceptions, so a failing step leaves
 * that part of the screen as the layout defined it.
 */
package net.ixroro;

import android.content.Loader;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

/*
=========================
Faq
=========================
 */

public class Faq extends Activity {

       /**
        * The palette for the bars, chosen by themeIndex. An index outside 0..7 throws inside
        * applyTheme, where it is caught, so the bars keep their layout colours.
        */
       protected static String[] themeColors = {"#ea1d4c","#f15e43","#38a3b3","#f77273","#bf44d2","#2e83da","#98291b","#588428"};

	   protected final boolean debugMode=false;
       /**
        * When true, onCreate skips preloading the AsyncTask class.
        */
       protected final boolean forceLegacy=false; // set to false to enable AsyncTask
       protected final boolean scrollEnabled=true;

       protected boolean checkAsyncTask=true;

       // global rescources
       protected Loader loader=null;

       protected ListView listView=null;
       /**
        * Created in setupAdapter. If that fails, this stays null and performSearch throws, which
        * its own catch swallows.
        */
       protected FaqAdapter faqAdapter=null;

       protected View headerView=null;

       /**
        * Set from the "theme" extra, which is parsed as a decimal string; for example, "3" selects
        * "#f77273".
        */
       protected int themeIndex=0; // first theme is the default
       /**
        * Written only when applyTheme gets a nonzero colour, so it stays 0 when theming did not
        * apply.
        */
       protected int themeColor=0; // stores the rgb value of user choosen theme color

       /**
        * Replaced only when the intent carries extras.
        */
       protected String language="en";

    /*

    findFaqList
    
    */
       protected void findFaqList() {
         try {
           // The view id is resolved by name at run time. If no such view exists, listView is null
           // and setAdapter throws inside setupAdapter.
           listView=(ListView)findViewById(LadyUtil.getResourceId(this,"id","faqlist"));
           setupAdapter();
         } catch (Exception e) { }  
       }

     /*

     setFullscreen
     
     */
     protected void setFullscreen(Activity activity) {
        try {
          Window window=activity.getWindow();
          // requestFeature throws if content was already set, which is why onCreate calls this
          // before setContentView.
          window.requestFeature(Window.FEATURE_NO_TITLE);
          window.setFlags(
              WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable ex) { }
      }
    /*

    openDeepLink
    
    */
    public void openDeepLink(String shareTitle,  String shareText, boolean isChannel) {
        try {
         BranchUtil.createDeepLink(
            this,
            "faq", 
            "faq",
            shareTitle,
            shareText,
            "http://app.example",
            isChannel);
        } catch (Exception ex) {
          // A failure is only logged; the user gets no feedback.
          Log.d("Lanretia:"+"faq"," deeplinkBranch ex="+ex);
        }
    } // openDeepLink

    /*

    setupAdapter
    
    */
    protected void setupAdapter() {
         try {
           faqAdapter=new FaqAdapter(this);
           faqAdapter.notifyDataSetChanged();
           listView.setAdapter(faqAdapter);
         } catch (Exception e) { }  
    }

    /*

    applyTitle
    
    */
    protected void applyTitle() {
         try {
           TextView titleView=(TextView)findViewById(LadyUtil.getResourceId(this,"id","faqtitle"));
           int titleID=LadyUtil.getResourceId(this,"string","FAQ");
           String title=getResources().getString(titleID).toUpperCase();
           // A missing string resource throws before this point, leaving the layout's own title
           // text.
           if (title!=null) {
             titleView.setText(title);
           }
         } catch (Exception e) { }  
    } // applyTitle

    /*

    bindSearchButton
    
    */
    protected void bindSearchButton() {
         try {
           ImageButton searchButton=
            (ImageButton)findViewById(LadyUtil.getResourceId(this,"id","faqsearchbutton"));
           searchButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
               // Each tap runs a new search using the current text in the field.
               performSearch();
              } // onClick
           }); // onClickListener
         } catch (Exception e) { }  
    } // bindSearchButton

    /*

    performSearch
    
    */
    protected void performSearch() {
         try {
          String searchText="";
          EditText searchView=(EditText)findViewById(LadyUtil.getResourceId(this,"id","faqsearch"));
          if (searchView!=null) {
          // If the field is missing, the empty string is searched instead.
          searchText=searchView.getText().toString(); }
          int position=faqAdapter.findQuestion(searchText);
          // A negative position means no match, so the list is left where it is.
          if (position>=0) {
           // The smooth scroll animates toward the row; 1300 ms later the posted runnable calls
           // setSelection to snap the list onto it.
           listView.smoothScrollToPosition(position);
           final ListView list=listView;
           Runnable runnable=new Runnable() {
             @Override
             public void run() {
               list.setSelection(position);
             }
           }; // final runnable
	       // The Handler is created on the UI thread, so the runnable runs there too.
	       new Handler().postDelayed(runnable,1300);        
          } // if
        } catch (Exception ex) { }  
    } // performSearch

    /*

    applyTheme
    
    */
    protected void applyTheme() {
       try {
           View toolbar=
             findViewById(LadyUtil.getResourceId(this,"id","faqbuttonbar"));
           View searchbar=
            findViewById(LadyUtil.getResourceId(this,"id","faqsearchbar"));
           int rgb=LadyUtil.parseColorSafe(themeColors[themeIndex]);
           // A result of 0 counts as no colour: both bars keep their background and themeColor is
           // not changed.
           if (rgb!=0) { 
             toolbar.setBackgroundColor(rgb);
             searchbar.setBackgroundColor(rgb);
             themeColor=rgb;
           }
       } catch (Exception e) { }
   } // applyTheme

    /*

    onFinish
    
    */
    @Override
    public void finish() {
         super.finish();
    }  // finish

    /*

    readIntentExtras
    
    */
    protected void readIntentExtras() {
      try {
        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        if (extras!=null) {
          String lang=extras.getString("lang");
          // With extras present but no "lang", the language comes from LadyUtil.getLanguageCode().
          // Without any extras, setLocale is never called.
          if (lang!=null) { language=lang; }
          else { language=LadyUtil.getLanguageCode(); }
          LadyUtil.setLocale(this,language);
          String theme=extras.getString("theme");
          if (theme!=null) {
          // A non-numeric value throws NumberFormatException here. By then the language and locale
          // have already been applied.
          themeIndex=Integer.parseInt(theme); }
        }
      } catch (Exception ex) { }  
    } // readIntentExtras

    /*

    onCreate
    
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {      
      super.onCreate(savedInstanceState);
      if ((checkAsyncTask) && (!forceLegacy))  { // preload the AsyncTask class
             // Class.forName loads and initialises AsyncTask on the thread running onCreate; any
             // failure is ignored.
             try { Class.forName("android.os.AsyncTask");
              } catch (Throwable ex) { }
      } 
      try {
            int layoutId=
            LadyUtil.getResourceId(this,"layout","faq");
            // The order matters here. Window features must come before setContentView.
            // readIntentExtras must come before applyTheme and applyTitle, so that themeIndex and
            // the locale are set when they run.
            setFullscreen(this); 
            setContentView(layoutId);
            readIntentExtras();
            applyTheme();
            applyTitle();
            bindSearchButton();
            // Each helper catches its own errors, so this outer catch mainly covers the layout
            // lookup and setContentView.
            findFaqList();
      } catch (Exception ex) { }              
         
     }  // onCreate
   	
     /*

     onDestroy
  	 
  	 */
     @Override
     public void onDestroy() {
        super.onDestroy();
     }
	
    /*

    onPause
    
    */
     @Override
     public void onPause() {
          super.onPause();
     }
	
    /*

    onResume
    
    */
     @Override
     public void onResume() {
          super.onResume();
     }

    /*

    tapBack
    
    */
     public void tapBack(View view) {
         try {
          finish();
         } catch (Exception ex) {
         }
     }
     
     public void tapShare(View view) {
          // This fallback title is used if either resource lookup fails.
          String shareTitle="LANRETIA";
          try {
               int appId=LadyUtil.getResourceId(this,"string","app_name");
               String appName=
                      getResources().getString(appId);                      
                 int idString=
                    LadyUtil.getResourceId(this,"string","FAQ");
                 String localString=
                    getResources().getString(idString);               
                    // For example, app name "Foo" and FAQ string "Faq" give "FOO FAQ".
                    shareTitle=appName+" "+localString;               
                    shareTitle=shareTitle.toUpperCase();
          } catch (Exception ex) { }
         // The share text is empty and the channel flag is always true.
         openDeepLink(shareTitle,"",true); 
     }


} // Faq
