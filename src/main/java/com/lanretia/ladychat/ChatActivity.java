/*
 * Runs the main chat screen. onCreate reads the launch extras, sends the first session request,
 * inflates the chat layout, wires its views and starts a ChatPoller on the current channel's list.
 * Posting starts in showTopicDialog or showTalkDialog, which may first open the rules screen or
 * refuse for the posting limit. submitPost then builds a query string and sends it through
 * requestUrl with a numeric tag for ChatCallback. Fields carry state between methods: the poller,
 * a post held back until a nick exists, the new-message badge count, and the handler driving the
 * theme-3 image loop. After any language change the layout is re-inflated, so refreshChatList and
 * rewireLayout must run again.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

public class ChatActivity extends AppCompatActivity {
    /**
     * Current poller for the list view. refreshChatList replaces it, onPause and onDestroy pause
     * it, and onResume resumes it or builds one if none exists yet.
     */
    protected ChatPoller chatPoller = null;
    /**
     * Set by tapLanguage and dismissed and cleared by pickLanguage. pickLanguage depends on it
     * being set; if it is null, the dismiss call throws and the catch skips the language change.
     */
    protected PopupWindow languagePopup = null;
    protected PopupWindow loggerPopup = null;
    /**
     * Locale code read in onCreate. finish restores the app locale to it when the chat language
     * was changed during the visit.
     */
    protected String savedLanguage = null;
    /**
     * These three hold a post from submitPost when no nick is stored, so its topic, text and reply
     * info are still there after the nick dialog.
     */
    protected String pendingTopic = null;
    protected String pendingText = null;
    protected String[] pendingIds = null;
    protected LayoutInflater inflater = null;
    /**
     * isPro comes from the "pro" extra and, when true, makes fetchChatData skip openLoginFlow.
     */
    protected boolean chatVisible = true;
    protected boolean topicsEnabled = true;
    protected boolean isPro = false;
    /**
     * Cache for the rules pref. Once it is true, showRulesIfNeeded no longer reads the pref on
     * later calls.
     */
    protected boolean rulesAccepted = false;
    protected boolean isFan = false;
    /**
     * Unread count for the badge. It is set from the login response or updateMessageCount, reset
     * to 0 by tapMessages, shown again by rewireLayout after re-inflation, and passed to
     * MoreMenuDialog.
     */
    protected int newMessageCount = 0;
    /**
     * True only between onResume and onPause or onDestroy. scheduleRefresh posts nothing while it
     * is false.
     */
    protected boolean isResumed = false;
    protected ImageView slashView = null;
    /**
     * Non-null only while the image loop runs. animateSlash checks it, so nulling it in onPause
     * stops the loop at its next tick.
     */
    protected Handler handler = null;
    /**
     * Each receiver is registered under its own action name in registerReceivers.
     */
    private BroadcastReceiver topicPostReceiver = new TopicReceiver(this);
    private BroadcastReceiver ruleDeclineReceiver = new BackReceiver(this);
    private BroadcastReceiver nickOkReceiver = new ReloadReceiver(this);
    private BroadcastReceiver channelReceiver = new ChannelChangeReceiver(this);
    private BroadcastReceiver moreReceiver = new MoreMenuReceiver(this);
    /**
     * A single Runnable instance, so removeCallbacks in onPause and onDestroy can cancel the
     * pending tick.
     */
    final Runnable slashTask = new ChatTickTask(this);

    /**
     * Pauses the old poller before building the new one so two pollers never feed the list. The
     * list is looked up in the current layout, so this must run after setContentView. If the
     * lookup or constructor throws, the old, paused poller stays in the field.
     */
    protected void refreshChatList() {
        try {
            int listId = AppUtils.getResourceId("id", "mylist");
            ListView listView = (ListView) findViewById(listId);
            if (chatPoller != null) {
                chatPoller.pause();
            }
            String channel = getChannel();
            chatPoller = new ChatPoller(this, listView, channel);
        } catch (Exception e) {
        }
    }

    /**
     * A count of zero or less leaves the badge as it is; only hideNewMessageBadge hides it.
     */
    protected void showNewMessageCount(int count) {
        try {
            String countText = String.valueOf(count);
            if (count > 0) {
                int buttonId = AppUtils.getResourceId("id", "ibutton_new_messages");
                Button newMsgButton = (Button) findViewById(buttonId);
                newMsgButton.setText(countText);
                AppUtils.showView(newMsgButton);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The link id is built from the chat language and the channel. Only channel 1 gets its own
     * name and id; any other number falls back to channel0's name and id 0. For example, language
     * "de" on channel "1" gives cid "de-1", and channel "3" gives "de-0". A non-numeric channel
     * throws in parseInt, the catch swallows it, and no link is created.
     */
    protected void createChannelLink(Activity activity) {
        try {
            String lang = App.getChatLanguage();
            int channelNum = Integer.parseInt(getChannel());
            int defaultChannelId = 0;
            int channelResId = AppUtils.getResourceId("string", "channel0");
            String defaultChannelName = getResources().getString(channelResId);
            switch (channelNum) {
                case 1:
                    int channelResId2 = AppUtils.getResourceId("string", "channel1");
                    defaultChannelName = getResources().getString(channelResId2);
                    defaultChannelId = 1;
                    break;
            }
            String deepLink = "ladychat";
            String cid = lang + "-" + defaultChannelId;
            int forumResId = AppUtils.getResourceId("string", "channel");
            String forumName = getResources().getString(forumResId);
            BranchUtil.createDeepLink(activity, deepLink, cid, defaultChannelName, "LANRETIA " + forumName, null, false);
        } catch (Exception e) {
        }
    }

    /**
     * The language is read back from App after storing it, so the locale follows whatever App
     * keeps, not the raw argument.
     */
    protected void setLanguage(String langCode) {
        try {
            App.setChatLanguage(langCode);
            AppUtils.setAppLocale(App.getChatLanguage());
        } catch (Exception e) {
        }
    }

    // The tag tells the callback which request the response belongs to
    protected void requestUrl(String url, int tag) {
        try {
            // Each call is asynchronous. The result arrives later in ChatCallback, which gets both
            // the tag and this activity.
            Request request = new Request.Builder().url(url).build();
            App.httpClient.newCall(request).enqueue(new ChatCallback(this, tag, this));
        } catch (Exception e) {
        }
    }

    /**
     * Null text, or text that is only whitespace, ends the method silently. Surrounding spaces are
     * removed, so "  hi " is sent as "hi". A null topic is sent as an empty topic.
     */
    protected void submitPost(String topic, String text, String[] replyInfo) {
        try {
            if (text == null) {
                return;
            }
            text = text.trim();
            if (text.length() == 0) {
                return;
            }
            if (topic == null) {
                topic = "";
            }
            String nick = AppUtils.getPref("nick");
            if (nick == null) {
                // Keep the post until a nick has been chosen
                pendingTopic = topic;
                pendingText = text;
                pendingIds = replyInfo;
                AppUtils.showNickDialog(this, true);
            } else {
                // Any stored photo pref, whatever its value, adds "&pho=1"; without it nothing is
                // added.
                String encodedNick = Uri.encode(nick);
                String hasPhoto = AppUtils.getPref("photo");
                String apiEndpoint = "https://chat.example/api/?ac=3";
                if (hasPhoto == null) {
                    hasPhoto = "";
                } else {
                    hasPhoto = "&pho=1";
                }
                String postData = "&pos=" + Uri.encode(text) + "&top=" + Uri.encode(topic) + hasPhoto + "&chan=" + getChannel() + "&nic=" + encodedNick;
                // A reply array needs at least three entries. Index 0 is the topic shown by the
                // dialog, 1 the parent id and 2 the topic id. A shorter array throws, the catch
                // swallows it, and nothing is sent. A reply also switches the endpoint to ac=4.
                if (replyInfo != null) {
                    String parentId = replyInfo[1];
                    String topicId = replyInfo[2];
                    postData += "&cid=" + Uri.encode(parentId) + "&tid=" + Uri.encode(topicId);
                    apiEndpoint = "https://chat.example/api/?ac=4";
                }
                String langParams = AppUtils.getLangParams();
                // The post data starts with "&", so it extends the query string already opened by
                // the endpoint and language parameters.
                String fullUrl = apiEndpoint + langParams + postData;
                requestUrl(fullUrl, 1);
                // The refresh runs 2000 ms after the request is queued, whether or not the
                // response has arrived by then.
                ActivityRefreshTask refreshTask = new ActivityRefreshTask(this);
                new Handler().postDelayed(refreshTask, 2000);
            }
        } catch (Exception e) {
        }
    }

    protected void showTopicDialog(String[] replyInfo) {
        try {
            // The rules check comes first. If the rules screen opens, no dialog is shown even when
            // posting is allowed.
            if (showRulesIfNeeded()) {
                return;
            }
            // When posting is not allowed, the "new_limit" string is shown as a long toast and no
            // dialog opens.
            if (!App.isPostingAllowed()) {
                int msgId = AppUtils.getResourceId("string", "new_limit");
                AppUtils.showLongToastRes(msgId);
                return;
            }
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int layoutId = AppUtils.getResourceId("layout", "topicdialog");
            dialog.setContentView(layoutId);
            // The dialog is shown before its views are looked up; they are found through the
            // dialog's own content view.
            dialog.show();
            int topicInputId = AppUtils.getResourceId("id", "texttopic");
            EditText topicInput = (EditText) dialog.findViewById(topicInputId);
            int textInputId = AppUtils.getResourceId("id", "texttext");
            EditText textInput = (EditText) dialog.findViewById(textInputId);
            // The reply prefill has its own try block, so a malformed reply array still leaves a
            // working dialog with empty fields. The topic is parsed as HTML, so entities in the
            // stored topic show as text.
            if (replyInfo != null) {
                try {
                    int hintResId = AppUtils.getResourceId("string", "reply");
                    String originalTopic = replyInfo[0];
                    topicInput.setText(Html.fromHtml(originalTopic));
                    textInput.setHint(hintResId);
                } catch (Exception e) {
                }
            }
            int cancelBtnId = AppUtils.getResourceId("id", "topiccancel");
            Button cancelBtn = (Button) dialog.findViewById(cancelBtnId);
            AppUtils.setCancelLabel(cancelBtn);
            cancelBtn.setOnClickListener(new TopicCancelClick(this, dialog, textInput));
            int submitBtnId = AppUtils.getResourceId("id", "topicsubmit");
            Button submitBtn = (Button) dialog.findViewById(submitBtnId);
            AppUtils.setSubmitLabel(submitBtn);
            // The same replyInfo array goes to the submit listener, so the reply target is fixed
            // when the dialog opens.
            submitBtn.setOnClickListener(new SearchClickListener(this, topicInput, textInput, dialog, replyInfo));
            AppUtils.playSoundEffect();
            AppUtils.focusWithDelay(topicInput);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as pickLanguage but with "en" fixed. refreshChatList has to follow setContentView
     * because it looks up the new list view, and rewireLayout restores the wiring the fresh layout
     * lacks.
     */
    public void switchToEnglish() {
        try {
            String englishCode = "en";
            App.setChatLanguage(englishCode);
            AppUtils.setAppLocale(englishCode);
            int layoutId = AppUtils.getResourceId("layout", "activity_chat");
            setContentView(layoutId);
            refreshChatList();
            rewireLayout();
        } catch (Exception e) {
        }
    }

    protected void openSearchResults(String query) {
        try {
            // The search text travels to SearchActivity under the "query" extra.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("query", query);
            startActivity(searchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the post dialogs, search has no rules check and no posting-limit check.
     */
    protected void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            AppUtils.styleDialog(dialog);
            int layoutId = AppUtils.getResourceId("layout", "searchdialog");
            dialog.setContentView(layoutId);
            int inputId = AppUtils.getResourceId("id", "textbox");
            EditText searchInput = (EditText) dialog.findViewById(inputId);
            dialog.show();
            int cancelBtnId = AppUtils.getResourceId("id", "searchcancel");
            Button cancelBtn = (Button) dialog.findViewById(cancelBtnId);
            AppUtils.setCancelLabel(cancelBtn);
            cancelBtn.setOnClickListener(new DismissKeyboardClick(this, dialog, searchInput));
            int submitBtnId = AppUtils.getResourceId("id", "searchsubmit");
            Button submitBtn = (Button) dialog.findViewById(submitBtnId);
            AppUtils.setSubmitLabel(submitBtn);
            submitBtn.setOnClickListener(new SearchSubmitClick(this, searchInput, dialog));
            AppUtils.playSoundEffect();
            AppUtils.focusWithDelay(searchInput);
        } catch (Exception e) {
        }
    }

    /**
     * The response is comma-separated: session id, uid, unread count. For "abc,<20-char uid>,3",
     * the session is set, the uid saved and a badge of 3 shown. An empty session field is not
     * stored, and a uid of any length other than 20 is ignored. split drops trailing empty fields,
     * so "abc,," yields only "abc".
     */
    protected void handleLogin(String response) {
        try {
            String[] parts = response.split(",");
            if (parts == null) {
                Log.i("Ladychat:main", "handleLogin error parts null");
                return;
            }
            if (parts.length > 0) {
                String sessionId = parts[0];
                if (sessionId.length() > 0) {
                    AppUtils.setSessionId(sessionId);
                }
            }
            if (parts.length > 1) {
                String uid = parts[1];
                int uidLength = uid.length();
                if (uidLength == 20) {
                    AppUtils.saveUid(uid);
                }
            }
            if (parts.length > 2) {
                String countStr = parts[2];
                // A non-numeric count leaves the previous newMessageCount in place; if that is
                // positive, the badge still shows it.
                try {
                    newMessageCount = Integer.parseInt(countStr);
                } catch (Exception e) {
                }
                if (newMessageCount > 0) {
                    showNewMessageCount(newMessageCount);
                }
            }
        } catch (Exception e) {
        }
    }

    protected void showTalkDialog() {
        try {
            // Same gate as showTopicDialog: the rules screen first, then the posting limit.
            if (showRulesIfNeeded()) {
                return;
            }
            if (!App.isPostingAllowed()) {
                int msgId = AppUtils.getResourceId("string", "new_limit");
                AppUtils.showLongToastRes(msgId);
                return;
            }
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int layoutId = AppUtils.getResourceId("layout", "talkdialog");
            dialog.setContentView(layoutId);
            dialog.show();
            int inputId = AppUtils.getResourceId("id", "talktext");
            EditText messageInput = (EditText) dialog.findViewById(inputId);
            int cancelBtnId = AppUtils.getResourceId("id", "talkcancel");
            Button cancelBtn = (Button) dialog.findViewById(cancelBtnId);
            AppUtils.setCancelLabel(cancelBtn);
            cancelBtn.setOnClickListener(new TalkCancelClick(this, messageInput, dialog));
            int submitBtnId = AppUtils.getResourceId("id", "talksubmit");
            Button submitBtn = (Button) dialog.findViewById(submitBtnId);
            AppUtils.setSubmitLabel(submitBtn);
            submitBtn.setOnClickListener(new MessageSendListener(this, messageInput, dialog));
            AppUtils.playSoundEffect();
            AppUtils.focusWithDelay(messageInput);
        } catch (Exception e) {
        }
    }

    protected void setChannel(String channelId) {
        try {
            // A null argument keeps the current channel. It goes through getChannel, so an
            // unsupported language writes "0" back into the pref.
            if (channelId == null) {
                channelId = getChannel();
            }
            AppUtils.savePref("channel", channelId);
            int titleViewId = AppUtils.getResourceId("id", "channeltitle");
            TextView channelTitle = (TextView) findViewById(titleViewId);
            // The title comes from the string resource "channel" plus the id, so channel "2" looks
            // up "channel2". If that resource is missing, the old title stays.
            String prefix = "channel" + channelId;
            String channelName = AppUtils.getStringResUpper(prefix);
            if (channelName != null) {
                channelTitle.setText(channelName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listeners attach to views of the current layout, so this must run again after every
     * setContentView.
     */
    protected void setupTouchListeners() {
        try {
            int chatEntryId = AppUtils.getResourceId("id", "chatentry");
            EditText chatEntry = (EditText) findViewById(chatEntryId);
            int topicInputId = AppUtils.getResourceId("id", "chattopic");
            EditText topicInput = (EditText) findViewById(topicInputId);
            chatEntry.setOnTouchListener(new TalkTouchListener(this));
            topicInput.setOnTouchListener(new TopicTouchListener(this));
        } catch (Exception e) {
        }
    }

    /**
     * Non-numeric or non-positive values are ignored, so this can raise the count but never clears
     * it.
     */
    protected void updateMessageCount(String countStr) {
        try {
            int count = Integer.parseInt(countStr);
            if (count > 0) {
                newMessageCount = count;
                showNewMessageCount(newMessageCount);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the "eparam" extra, or null when there are no extras or any step throws. An
     * unparseable "theme" throws here, and the outer catch skips every later extra. A missing
     * "pro" or "allowpost" compares false against "1", so isPro is cleared and posting is
     * disallowed whenever extras exist without them. An empty "lang" is ignored.
     */
    protected String readIntentExtras() {
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return null;
            }
            String soundStr = extras.getString("sound");
            if (soundStr != null) {
                AppUtils.soundEnabled = Boolean.parseBoolean(soundStr);
            }
            String themeStr = extras.getString("theme");
            if (themeStr != null) {
                App.theme = Integer.parseInt(themeStr);
            }
            String appVersionStr = extras.getString("appversion");
            if (appVersionStr != null) {
                AppUtils.appVersion = appVersionStr;
            }
            String langCode = extras.getString("lang");
            if (!AppUtils.isNullOrEmpty(langCode)) {
                setLanguage(langCode);
            }
            isPro = "1".equals(extras.getString("pro"));
            try {
                String fanStr = extras.getString("fan");
                isFan = "1".equals(fanStr);
            } catch (Exception e) {
            }
            try {
                String allowPostStr = extras.getString("allowpost");
                App.setPostingAllowed("1".equals(allowPostStr));
            } catch (Exception e) {
            }
            return extras.getString("eparam");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void finish() {
        // The transition override comes after super.finish so it applies to the closing animation.
        super.finish();
        try {
            String currentId = App.getChatLanguage();
            if (App.zoomTransitions) {
                AppUtils.overrideZoomOutTransition(this);
            } else {
                AppUtils.overrideSlideBackTransition(this, App.slideLeft);
            }
            // The locale is reset only if the chat language differs from the one saved in
            // onCreate.
            if (!currentId.equals(savedLanguage)) {
                AppUtils.setAppLocale(savedLanguage);
            }
        } catch (Exception e) {
        }
    }

    protected void fetchChatData() {
        try {
            // The old session is cleared before the extras are read, so the new session key always
            // comes from this launch's "eparam", which may be null.
            AppUtils.clearSession();
            String eparam = readIntentExtras();
            App.setSessionKey(eparam);
            // Non-pro users get the login flow, which ends in either the checked-app login or a
            // delayed banner.
            if (!isPro) {
                openLoginFlow();
            }
            String lastMsgId = getLastMessageId();
            String lastIdParam = "&mid=" + Uri.encode(lastMsgId);
            String nick = App.getUserNick();
            String nickParam = "&nic=" + Uri.encode(nick);
            String uidParam = AppUtils.getUidParam() + lastIdParam;
            String apiBase = "https://chat.example/api/?ac=5";
            if (eparam != null) {
                uidParam = uidParam + "&em=" + Uri.encode(eparam);
            }
            String deviceParams = AppUtils.getDeviceParams();
            // Query order is the ac=5 base, uid params, "&mid=", an optional "&em=", device
            // params, then "&nic=". It is sent with tag 0.
            String fullRequest = apiBase + uidParam + deviceParams + nickParam;
            requestUrl(fullRequest, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to "0" when the "messagestop" pref is missing or cannot be read.
     */
    protected String getLastMessageId() {
        try {
            String stored = AppUtils.getPref("messagestop");
            if (stored != null) {
                return stored;
            }
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Any language outside isLanguageSupported's list forces "0" regardless of the stored pref,
     * but the pref itself is not changed here. For example, pref "2" with language "zh" returns
     * "0".
     */
    protected String getChannel() {
        String channel = "0";
        try {
            channel = AppUtils.getPref("channel");
            if (channel == null) {
                channel = "0";
            }
            if (!isLanguageSupported()) {
                channel = "0";
            }
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * True for exactly thirteen codes: en, es, de, fr, ru, pt, it, tr, ar, pl, nl, ro and tl. A
     * null language matches none and gives false.
     */
    protected boolean isLanguageSupported() {
        boolean supported = false;
        try {
            String currentId = App.getChatLanguage();
            if ("en".equals(currentId)) {
                supported = true;
            }
            if ("es".equals(currentId)) {
                supported = true;
            }
            if ("de".equals(currentId)) {
                supported = true;
            }
            if ("fr".equals(currentId)) {
                supported = true;
            }
            if ("ru".equals(currentId)) {
                supported = true;
            }
            if ("pt".equals(currentId)) {
                supported = true;
            }
            if ("it".equals(currentId)) {
                supported = true;
            }
            if ("tr".equals(currentId)) {
                supported = true;
            }
            if ("ar".equals(currentId)) {
                supported = true;
            }
            if ("pl".equals(currentId)) {
                supported = true;
            }
            if ("nl".equals(currentId)) {
                supported = true;
            }
            if ("ro".equals(currentId)) {
                supported = true;
            }
            if ("tl".equals(currentId)) {
                supported = true;
            }
        } catch (Exception e) {
        }
        return supported;
    }

    /**
     * This method only hides and never re-shows. Its callers run it right after inflating a new
     * layout, whose views start in their layout state.
     */
    protected void hideUnsupportedRows() {
        try {
            if (!isLanguageSupported()) {
                int channelRowId = AppUtils.getResourceId("id", "trow2");
                LinearLayout channelRow = (LinearLayout) findViewById(channelRowId);
                AppUtils.hideView(channelRow);
                int channelTitleId = AppUtils.getResourceId("id", "channeltitle");
                TextView channelTitle = (TextView) findViewById(channelTitleId);
                AppUtils.hideView(channelTitle);
            }
        } catch (Exception e) {
        }
    }

    protected void hideNewMessageBadge() {
        try {
            int badgeId = AppUtils.getResourceId("id", "ibutton_new_messages");
            Button badgeButton = (Button) findViewById(badgeId);
            AppUtils.hideView(badgeButton);
        } catch (Exception e) {
        }
    }

    /**
     * Each row keeps its layout text when its uppercase string resource is not found.
     */
    protected void setRowTitles() {
        try {
            int row2TitleId = AppUtils.getResourceId("id", "trow2title");
            TextView row2Title = (TextView) findViewById(row2TitleId);
            String row2Label = AppUtils.getStringResUpper("channel");
            if (row2Label != null) {
                row2Title.setText(row2Label);
            }
            int row3TitleId = AppUtils.getResourceId("id", "trow3title");
            TextView row3Title = (TextView) findViewById(row3TitleId);
            String row3Label = AppUtils.getStringResUpper("profile");
            if (row3Label != null) {
                row3Title.setText(row3Label);
            }
            int row4TitleId = AppUtils.getResourceId("id", "trow4title");
            TextView row4Title = (TextView) findViewById(row4TitleId);
            String row4Label = AppUtils.getStringResUpper("friends");
            if (row4Label != null) {
                row4Title.setText(row4Label);
            }
            int row5TitleId = AppUtils.getResourceId("id", "trow5title");
            TextView row5Title = (TextView) findViewById(row5TitleId);
            String row5Label = AppUtils.getStringResUpper("more");
            if (row5Label != null) {
                row5Title.setText(row5Label);
            }
        } catch (Exception e) {
        }
    }

    /**
     * These are local broadcasts, so only senders inside this process reach the receivers.
     * onResume unregisters first, so a receiver registered in onCreate is not added a second time
     * and does not get each intent twice.
     */
    protected void registerReceivers() {
        try {
            IntentFilter topicFilter = new IntentFilter("topicpost");
            LocalBroadcastManager.getInstance(this).registerReceiver(topicPostReceiver, topicFilter);
            IntentFilter nickFilter = new IntentFilter("nickok");
            LocalBroadcastManager.getInstance(this).registerReceiver(nickOkReceiver, nickFilter);
            IntentFilter channelFilter = new IntentFilter("channel");
            LocalBroadcastManager.getInstance(this).registerReceiver(channelReceiver, channelFilter);
            IntentFilter moreFilter = new IntentFilter("more");
            LocalBroadcastManager.getInstance(this).registerReceiver(moreReceiver, moreFilter);
            IntentFilter declineFilter = new IntentFilter("ruledecline");
            LocalBroadcastManager.getInstance(this).registerReceiver(ruleDeclineReceiver, declineFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Every receiver registered in registerReceivers is removed here.
     */
    protected void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(topicPostReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(nickOkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(channelReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(moreReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ruleDeclineReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The activity publishes itself globally before anything else, so code run from the
            // following steps can reach it through App.currentChat.
            App.currentChat = this;
            AppUtils.initResources();
            AppUtils.setFullscreen(this);
            if (App.zoomTransitions) {
                AppUtils.overrideZoomInTransition(this);
            } else {
                AppUtils.overrideSlideTransition(this, App.slideLeft);
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            savedLanguage = AppUtils.getLanguageCode();
            App.setChatLanguage(savedLanguage);
            // The session request is sent before the layout exists; it only needs the extras and
            // prefs.
            App.setDataLoaded(false);
            AppUtils.clearDeviceParams();
            // A new short id is generated for each creation of this screen.
            App.cacheSuffix = AppUtils.generateShortId();
            fetchChatData();
            int layoutId = AppUtils.getResourceId("layout", "activity_chat");
            AppUtils.applyTheme(App.theme, this);
            setContentView(layoutId);
            registerReceivers();
            setupTouchListeners();
            setChannel(null);
            refreshChatList();
            // The shared text is reset to empty on each creation.
            ChatConstants.sharedText = "";
            setRowTitles();
            hideUnsupportedRows();
            scheduleChannelLink();
        } catch (Exception e) {
        }
    }

    /**
     * The language and logger items are always hidden. The English item shows only when the chat
     * language is not "en". The method returns true even if inflation fails, so the menu is still
     * displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            int menuResId = AppUtils.getResourceId("menu", "actionbar");
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(menuResId, menu);
            int langMenuId = AppUtils.getResourceId("id", "menu_lang");
            MenuItem langMenuItem = menu.findItem(langMenuId);
            int englishMenuId = AppUtils.getResourceId("id", "menu_english");
            MenuItem englishMenuItem = menu.findItem(englishMenuId);
            int loggerMenuId = AppUtils.getResourceId("id", "menu_logger");
            MenuItem loggerMenuItem = menu.findItem(loggerMenuId);
            langMenuItem.setVisible(false);
            loggerMenuItem.setVisible(false);
            String currentId = App.getChatLanguage();
            if ("en".equals(currentId)) {
                englishMenuItem.setVisible(false);
            } else {
                englishMenuItem.setVisible(true);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Cleanup runs inside the try, and super.onDestroy comes after it, so it runs even
            // when a cleanup step throws.
            unregisterReceivers();
            if (chatPoller != null) {
                chatPoller.pause();
            }
            ChannelFlags.clearFlags();
            AppUtils.clearButtonLabels();
            isResumed = false;
            if (handler != null) {
                handler.removeCallbacks(slashTask);
            }
            handler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Resource ids are resolved on every call. Unmatched items, such as the home button, are
     * consumed as well, because the method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            int profileId = AppUtils.getResourceId("id", "menu_profile");
            int messagesId = AppUtils.getResourceId("id", "menu_messages");
            int searchId = AppUtils.getResourceId("id", "menu_search");
            int onlineId = AppUtils.getResourceId("id", "menu_online");
            int englishId = AppUtils.getResourceId("id", "menu_english");
            int langId = AppUtils.getResourceId("id", "menu_lang");
            int loggerId = AppUtils.getResourceId("id", "menu_logger");
            if (itemId == profileId) {
                tapProfile(null);
            } else if (itemId == messagesId) {
                tapMessages(null);
            } else if (itemId == searchId) {
                tapSearch(null);
            } else if (itemId == onlineId) {
                tapOnline(null);
            } else if (itemId == englishId) {
                switchToEnglish();
            } else if (itemId == langId) {
                tapLanguage(null);
            } else if (itemId == loggerId) {
                tapLogger(null);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onPause() {
        try {
            if (chatPoller != null) {
                chatPoller.pause();
            }
            if (handler != null) {
                handler.removeCallbacks(slashTask);
            }
            isResumed = false;
            // Nulling the handler makes an already-running slashTask stop rescheduling at its next
            // tick, even if removeCallbacks missed it.
            handler = null;
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            unregisterReceivers();
            registerReceivers();
            // chatPoller is still null here only if refreshChatList never succeeded in onCreate.
            if (chatPoller == null) {
                refreshChatList();
            } else {
                chatPoller.resume();
            }
            isResumed = true;
            scheduleRefresh();
            // The sliding image runs only for theme 3. Each run adds a new ImageView to
            // the chat area.
            if (App.theme == 3) {
                showSlashAnimation();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * isFan comes from the "fan" extra, so readIntentExtras must run first, as fetchChatData
     * ensures.
     */
    protected void openLoginFlow() {
        try {
            boolean hasFacebook = AppUtils.isAppInstalled("com.facebook.katana", this);
            // Facebook login is used only when the Facebook app is installed and the user is a
            // fan. Every other case schedules the ad banner.
            if (hasFacebook) {
                if (isFan) {
                    showFacebookLogin();
                    return;
                }
            }
            scheduleBanner();
        } catch (Exception e) {
        }
    }

    public void pickLanguage(View v) {
        try {
            // Each language button must carry its language code as its view tag.
            String languageCode = (String) v.getTag();
            App.setChatLanguage(languageCode);
            languagePopup.dismiss();
            languagePopup = null;
            AppUtils.setAppLocale(App.getChatLanguage());
            int layoutId = AppUtils.getResourceId("layout", "activity_chat");
            // The same re-inflate, poller and rewire sequence as switchToEnglish.
            setContentView(layoutId);
            refreshChatList();
            rewireLayout();
        } catch (Exception e) {
        }
    }

    // A re-inflated activity_chat needs the same wiring onCreate gives the first one.
    protected void rewireLayout() {
        // setChannel with null keeps the stored channel. The badge count is reshown because the
        // new layout's badge starts with its layout state.
        setupTouchListeners();
        setChannel(null);
        setRowTitles();
        hideUnsupportedRows();
        showNewMessageCount(newMessageCount);
    }

    protected void showFacebookLogin() {
    }

    protected void scheduleBanner() {
        try {
            // A new helper is created for each call.
            net.ixroro.AdHelper helper = new net.ixroro.AdHelper();
            BannerTask bannerTask = new BannerTask(this, helper, this);
            // The banner is attached 2 s after this call.
            new Handler().postDelayed(bannerTask, 2000);
        } catch (Exception e) {
        }
    }

    protected void openRules() {
        try {
            Intent rulesIntent = new Intent(this, RulesActivity.class);
            startActivity(rulesIntent);
        } catch (Exception e) {
        }
    }

    /**
     * True for any code outside these fourteen: en, es, de, fr, ru, pt, zh, it, pl, ar, id, tr, th
     * and uk. This list differs from isLanguageSupported's: zh, id, th and uk appear only here,
     * and nl, ro and tl only there.
     */
    protected boolean isLanguageOutsideRules() {
        boolean outsideRules = true;
        try {
            String currentId = App.getChatLanguage();
            if ("en".equals(currentId)) {
                outsideRules = false;
            }
            if ("es".equals(currentId)) {
                outsideRules = false;
            }
            if ("de".equals(currentId)) {
                outsideRules = false;
            }
            if ("fr".equals(currentId)) {
                outsideRules = false;
            }
            if ("ru".equals(currentId)) {
                outsideRules = false;
            }
            if ("pt".equals(currentId)) {
                outsideRules = false;
            }
            if ("zh".equals(currentId)) {
                outsideRules = false;
            }
            if ("it".equals(currentId)) {
                outsideRules = false;
            }
            if ("pl".equals(currentId)) {
                outsideRules = false;
            }
            if ("ar".equals(currentId)) {
                outsideRules = false;
            }
            if ("id".equals(currentId)) {
                outsideRules = false;
            }
            if ("tr".equals(currentId)) {
                outsideRules = false;
            }
            if ("th".equals(currentId)) {
                outsideRules = false;
            }
            if ("uk".equals(currentId)) {
                outsideRules = false;
            }
            return outsideRules;
        } catch (Exception e) {
        }
        return outsideRules;
    }

    public void tapBack(View v) {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    public void tapChannel(View v) {
        try {
            // A non-numeric stored channel throws in parseInt, and no dialog opens.
            String channelStr = getChannel();
            int channelNum = Integer.parseInt(channelStr);
            // Constructing ChannelDialog is the only step; nothing is kept or shown here.
            new ChannelDialog(this, channelNum);
        } catch (Exception e) {
        }
    }

    public void tapFriends(View v) {
        try {
            Intent friendsIntent = new Intent(this, FriendActivity.class);
            startActivity(friendsIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a full-screen, focusable popup and stores it in the field so pickLanguage can dismiss
     * it.
     */
    public void tapLanguage(View v) {
        try {
            int layoutId = AppUtils.getResourceId("layout", "langpopup");
            View popupView = inflater.inflate(layoutId, null);
            int screenWidth = AppUtils.getScreenWidth();
            int screenHeight = AppUtils.getScreenHeight();
            languagePopup = new PopupWindow(popupView, screenWidth, screenHeight, true);
            AppUtils.setPopupBackground(languagePopup);
            int styleId = AppUtils.getResourceId("style", "animationPopup");
            languagePopup.setAnimationStyle(styleId);
            languagePopup.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same kind of full-screen popup as tapLanguage, then fills its log view if the
     * layout has one.
     */
    public void tapLogger(View v) {
        try {
            int layoutId = AppUtils.getResourceId("layout", "loggerpopup");
            View popupView = inflater.inflate(layoutId, null);
            int screenWidth = AppUtils.getScreenWidth();
            int screenHeight = AppUtils.getScreenHeight();
            loggerPopup = new PopupWindow(popupView, screenWidth, screenHeight, true);
            AppUtils.setPopupBackground(loggerPopup);
            int styleId = AppUtils.getResourceId("style", "animationPopup");
            loggerPopup.setAnimationStyle(styleId);
            loggerPopup.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
            int logTextId = AppUtils.getResourceId("id", "thelogs");
            TextView logTextView = (TextView) popupView.findViewById(logTextId);
            if (logTextView != null) {
                String drainedLogs = AppUtils.drainLogs(false);
                logTextView.setText(drainedLogs);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The count and badge are cleared only after startActivity returns without throwing.
     */
    public void tapMessages(View v) {
        try {
            Intent messageIntent = new Intent(this, MessageActivity.class);
            startActivity(messageIntent);
            newMessageCount = 0;
            hideNewMessageBadge();
        } catch (Exception e) {
        }
    }

    /**
     * The current unread count goes to the dialog.
     */
    public void tapMore(View v) {
        try {
            new MoreMenuDialog(this, newMessageCount);
        } catch (Exception e) {
        }
    }

    public void tapOnline(View v) {
        try {
            Intent onlineIntent = new Intent(this, OnlineActivity.class);
            startActivity(onlineIntent);
        } catch (Exception e) {
        }
    }

    public void tapProfile(View v) {
        try {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
        } catch (Exception e) {
        }
    }

    public void tapSearch(View v) {
        try {
            showSearchDialog();
        } catch (Exception e) {
        }
    }

    // Opens the rules screen when they were not accepted yet; returns true if it was opened
    protected boolean showRulesIfNeeded() {
        // Rules open only if they are not yet accepted, the language is in isLanguageOutsideRules'
        // list, and the post count is exactly 0, 20 or 80. For example, 5 posts returns false and
        // posting continues, while 20 opens the rules. Languages outside the list never see the
        // rules here.
        boolean shown = false;
        try {
            if (!rulesAccepted) {
                rulesAccepted = "yes".equals(AppUtils.getPref("rules"));
                if (!rulesAccepted) {
                    int numPosts = AppUtils.getNumPosts();
                    boolean outsideRules = isLanguageOutsideRules();
                    if (!outsideRules) {
                        if (numPosts != 0) {
                            if (numPosts != 20) {
                                if (numPosts != 80) {
                                    return shown;
                                }
                            }
                        }
                        openRules();
                        shown = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return shown;
    }

    public void uploadLogger(View v) {
        try {
            AppUtils.sendLogs();
            AppUtils.showToast("uploading log", false);
        } catch (Exception e) {
        }
    }

    protected void scheduleRefresh() {
        try {
            // The refresh is posted only while resumed, and runs 180000 ms (3 minutes) later, on the
            // main thread also when a failed check calls this from the network thread.
            if (isResumed) {
                // Only one refresh is posted per call. Calling this again before it fires queues
                // another.
                ChatRefreshTask refreshTask = new ChatRefreshTask(this);
                new Handler(android.os.Looper.getMainLooper()).postDelayed(refreshTask, 180000);
            }
        } catch (Exception e) {
        }
    }

    protected void fetchMessages() {
        try {
            // The uid is sent as "token", with the last message id as "&top=". The request uses
            // tag 2.
            String userId = AppUtils.getOrCreateUid();
            String encodedUid = Uri.encode(userId);
            String lastMsgId = getLastMessageId();
            String positionParam = "&top=" + Uri.encode(lastMsgId);
            String fullUrl = "https://chat.example/api/messageservice.php?token=" + encodedUid + positionParam;
            requestUrl(fullUrl, 2);
        } catch (Exception e) {
        }
    }

    /**
     * Each call adds another ImageView sized 60 by 20 dp; at density 2 that is 120 by 40 pixels.
     * The top margin is 10 raw pixels, not scaled by density. The image starts invisible, and the
     * first tick is posted 2000 ms later on a new handler.
     */
    protected void showSlashAnimation() {
        try {
            int slashResId = AppUtils.getResourceId("drawable", "slash");
            ImageView slashImage = new ImageView(this);
            slashImage.setImageResource(slashResId);
            int containerId = AppUtils.getResourceId("id", "realchatarea");
            RelativeLayout container = (RelativeLayout) findViewById(containerId);
            container.addView(slashImage);
            float density = AppUtils.getDensity();
            ViewGroup.LayoutParams layoutParams = slashImage.getLayoutParams();
            int height = (int) (20.0f * density);
            layoutParams.height = height;
            int width = (int) (60.0f * density);
            layoutParams.width = width;
            // The cast works because a child of a RelativeLayout gets RelativeLayout.LayoutParams,
            // which extends MarginLayoutParams.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) slashImage.getLayoutParams();
            marginParams.topMargin = 10;
            slashImage.setVisibility(View.INVISIBLE);
            slashView = slashImage;
            handler = new Handler();
            handler.postDelayed(slashTask, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Slides the image from -80 dp to 10 pixels past the right edge in 3000 ms. At density 2 and
     * width 1080 that is -160 to 1090. The next run is posted 11000 ms after this one starts,
     * leaving about 8 s off screen. Nothing runs once the handler is null.
     */
    protected void animateSlash() {
        try {
            ImageView view = slashView;
            float density = AppUtils.getDensity();
            int startX = (int) ((-80.0f) * density);
            int screenWidth = AppUtils.getScreenWidth();
            int endX = screenWidth + 10;
            if (handler != null) {
                view.setVisibility(View.VISIBLE);
                int duration = 3000;
                AppUtils.slideView(view, startX, endX, duration);
                handler.postDelayed(slashTask, 11000);
            }
        } catch (Exception e) {
        }
    }

    protected void scheduleChannelLink() {
        try {
            // The activity is passed twice, as the task's two constructor arguments.
            ChannelLinkTask linkTask = new ChannelLinkTask(this, this);
            // The link task runs 4 s after creation.
            new Handler().postDelayed(linkTask, 4000);
        } catch (Exception e) {
        }
    }
}
