package com.lanretia.ladychat;

import android.app.Application;

import okhttp3.OkHttpClient;

public final class App extends Application {
    protected static int theme = 2;
    protected static boolean zoomTransitions = true, slideLeft = true;
    protected static ChatActivity currentChat = null; // Current open chat activity
    protected static String chatLanguage = null, cacheSuffix = ""; // Chat language code and image cache suffix
    protected static boolean postingAllowed = true, dataLoaded = false; // Posting allowed and data loaded flags
    /**
     * One client is shared by all requests in the app.
     */
    public static OkHttpClient httpClient = new OkHttpClient(); // HTTP client
    protected static String sessionKey = null; // Session key for requests
    protected static String getChatLanguage() { // Get chat language code
        return chatLanguage;
    }
    protected static void setChatLanguage(String lang) { // Set chat language code
        chatLanguage = lang;
    }
    protected static void setPostingAllowed(boolean val) { // Set whether posting is allowed
        postingAllowed = val;
    }
    protected static void setSessionKey(String key) { // Set session key
        sessionKey = key;
    }
    protected static void setDataLoaded(boolean loaded) { // Set data loaded status
        dataLoaded = loaded;
    }
    protected static boolean isPostingAllowed() { // Check if posting is allowed
        return postingAllowed;
    }
    protected static String getSessionKey() { // Get session key
        return sessionKey;
    }
    protected static boolean isDataLoaded() { // Check if data loaded
        return dataLoaded;
    }

    // Gets user nick or generates random one
    protected static String getUserNick() {
        String nick;
        try {
            nick = AppUtils.getPref("nick");
            if (nick == null) {
                nick = AppUtils.getPref("autonick");
                if (nick == null) {
                    // Keeps the number six digits: values below 100000 get 100000 added, e.g. 4321
                    // becomes 104321.
                    int i = (int) (Math.random() * 1000000);
                    i = i < 100000 ? i + 100000 : i;
                    // The generated nick is not stored here, so each call without stored nicks can
                    // return a different one.
                    nick = "Lady" + i;
                }
            }
        } catch (Exception e) {
            // Fixed fallback when reading preferences throws.
            nick = "Lady100000";
        }
        return nick;
    }
}
