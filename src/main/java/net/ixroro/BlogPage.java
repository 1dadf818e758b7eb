/*
 * A pager page that shows one daily blog entry. The constructor inflates the layout and hides the
 * previous or next arrow on the first or last entry. Content loads only when isOK is called. That
 * call runs fetchIfNotCached, which first tries the JSON saved in preferences and otherwise
 * downloads it with OkHttp, then parses it on the UI thread. parseBlog fills the day title, video
 * link, image web view, author link, title and text, then clears pending. A freshly downloaded
 * entry is also cached and indexed through BranchUtil. Load failures set pending again and show an
 * error dialog, so a later isOK retries.
 */
package net.ixroro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class BlogPage extends LinearLayout {
    protected String[] allowedPatterns = {".*"};
    protected String lang = "en";
    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected View rootView = null;
    protected TextView dayTitleView = null;
    /**
     * Zero-based index of this entry. It is sent as bnum in the request and forms part of the
     * preference key.
     */
    protected int blogNumber = 0;
    /**
     * Index of the final entry. When blogNumber equals it, the next-day arrow is hidden.
     */
    protected int lastDay = 0;
    /**
     * True while the entry still needs loading. It starts true so that the first isOK call starts
     * a load, and showLoadError sets it again so a later call retries.
     */
    protected boolean pending = true;
    /**
     * Set by loadFromCache while it parses stored JSON, so that parseBlog skips caching and
     * indexing for an entry that came from the cache.
     */
    protected boolean loaded = false;
    protected LinearLayout quizContainer = null;
    protected int titleColor = 0;
    /**
     * The latest <h> chunk replaces title, while setContent appends each other chunk to text and
     * never resets it.
     */
    protected String title = "";
    protected String text = "";

    public BlogPage(Context context, String lang, int num, int lastDay, int titleColor) {
        super(context);

        try {
            this.context = context;
            this.lang = lang;
            this.blogNumber = num;
            this.lastDay = lastDay;
            this.titleColor = titleColor;

            // Any failure here, for example a context that is not an Activity, is swallowed and
            // leaves the page empty.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            buildView();
        } catch (Exception e) {
        }
    }

    /**
     * True only for null or "". Whitespace such as " " counts as not blank.
     */
    protected static boolean isBlank(String str) {
        boolean is = true;
        try {
            if (str != null && !str.isEmpty()) is = false;
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * Resource ids are looked up by name through LadyUtil, which needs the context to be an
     * Activity. A failed lookup or cast skips addView, so the page stays empty.
     */
    protected void buildView() {
        try {
            int id;
            Activity thisActivity = (Activity) context;
            id = LadyUtil.getResourceId(thisActivity, "layout", "blogpage");
            final View view = inflater.inflate(id, null);
            rootView = view;

            id = LadyUtil.getResourceId(thisActivity, "id", "quizcontainer");
            quizContainer = (LinearLayout) view.findViewById(id);

            id = LadyUtil.getResourceId(thisActivity, "id", "blogdaytitle");
            dayTitleView = (TextView) view.findViewById(id);

            // With a single entry, lastDay and blogNumber are both 0, so both arrows are hidden.
            if (blogNumber == lastDay) {
                id = LadyUtil.getResourceId(thisActivity, "id", "blognextday");
                ImageButton b = (ImageButton) view.findViewById(id);
                b.setVisibility(View.INVISIBLE);
            }
            if (blogNumber == 0) {
                id = LadyUtil.getResourceId(thisActivity, "id", "blogprevday");
                ImageButton b = (ImageButton) view.findViewById(id);
                b.setVisibility(View.INVISIBLE);
            }

            addView(view);
        } catch (Exception e) {
        }
    }

    /**
     * type 1 selects the err_internet string and type 2 selects err_data. The dialog shows that
     * text over a translucent, untitled window.
     */
    protected void showErrorDialog(int id, String msg) {
        try {
            final int type = id;
            Activity thisActivity = (Activity) context;
            final Dialog dialog = new Dialog(thisActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int colorId = LadyUtil.getResourceId(thisActivity, "color", "color_dark_translucent");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(thisActivity.getResources().getColor(colorId)));

            int resId = LadyUtil.getResourceId(thisActivity, "layout", "quizalert");
            dialog.setContentView(resId);

            int textId = LadyUtil.getResourceId(thisActivity, "id", "quizalerttext");
            TextView alertText = (TextView) dialog.findViewById(textId);
            String message = "";

            switch (type) {
                case 1:
                    message = "err_internet";
                    break;
                case 2:
                    message = "err_data";
                    break;
                default:
                    break;
            }

            int messageId = LadyUtil.getResourceId(thisActivity, "string", message);
            message = getResources().getString(messageId);
            alertText.setText(message);

            int okId = LadyUtil.getResourceId(thisActivity, "id", "quizalertok");
            Button okBtn = (Button) dialog.findViewById(okId);

            // The OK button only dismisses the dialog, whatever the type.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        switch (type) {
                            case 1:
                                break;
                            case 2:
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The span covers the whole string, and setText replaces whatever the view showed before.
     */
    protected void applyUnderline(TextView view, String str) {
        try {
            SpannableString content = new SpannableString(str);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            view.setText(content);
        } catch (Exception e) {
        }
    }

    protected void openUrl(String str) {
        try {
            Activity thisActivity = (Activity) context;
            LadyUtil.openUrl(thisActivity, str);
        } catch (Exception e) {
        }
    }

    /**
     * Zoom controls plus a wide viewport with overview mode scale the page to fit.
     * BlogWebViewClient keeps link loads inside this view.
     */
    protected void loadInWebView(String url, WebView wv) {
        try {
            wv.setVisibility(View.VISIBLE);

            wv.setWebViewClient(new BlogWebViewClient());

            final WebSettings wvSettings = wv.getSettings();
            wvSettings.setBuiltInZoomControls(true);

            wvSettings.setUseWideViewPort(true);
            wvSettings.setLoadWithOverviewMode(true);

            wv.loadUrl(url);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the body first and then the response, and ignores any error from either.
     */
    protected void closeResponse(Response response) {
        try {
            response.body().close();
            response.close();
        } catch (Exception e) {
        }
    }

    /**
     * A cache hit parses synchronously on the calling thread. Otherwise the request for this
     * language and number is queued asynchronously.
     */
    protected void fetchIfNotCached() {
        try {
            boolean cached = loadFromCache();
            if (!cached) {
                String addr = "https://blogsite.example/blog/blog.php?&lang=" + lang + "&bnum=" + blogNumber;
                download(addr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the raw JSON under blog_<lang>_<number>, for example blog_en_5, which is the same key
     * loadFromCache reads. An empty string is not stored.
     */
    protected void cacheBlog(String json) {
        try {
            if (json.length() != 0) {
                Activity thisActivity = (Activity) context;
                String tag = "blog_" + lang + "_" + String.valueOf(blogNumber);
                LadyUtil.savePref(thisActivity, tag, json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects an outer array whose first element is [number, day, videoUrl, imageUrl, authorUrl,
     * authorText, content]. Any missing piece, or a number other than blogNumber, stops parsing
     * and leaves pending unchanged; a malformed body shows the load error, which sets pending for
     * a retry.
     */
    protected void parseBlog(String json) {
        try {
            if (json == null) return;
            if (json.length() == 0) return;

            // A malformed body makes the JSONArray constructor throw, which goes to showLoadError.
            JSONArray jdata = new JSONArray(json);
            if (jdata == null) return;
            if (jdata.length() == 0) return;

            JSONArray blog = jdata.getJSONArray(0);
            String field;
            Activity activity;

            field = blog.getString(0);

            if (isBlank(field)) return;
            // A non-numeric number throws and shows the load error. A different number, such as 4
            // when blogNumber is 5, returns silently with no visible change.
            if (Integer.parseInt(field) != blogNumber) return;
            field = blog.getString(1);
            if (isBlank(field)) return;

            // setDay turns the day count into a formatted date for dayTitleView.
            setDay(field);

            activity = (Activity) context;

            final String videoUrl = blog.getString(2);
            boolean empty = isBlank(videoUrl);
            int id = LadyUtil.getResourceId(activity, "id", "blogvideo");
            TextView videoView = (TextView) rootView.findViewById(id);

            if (empty) {
                videoView.setVisibility(View.GONE);
            } else {
                int strId = LadyUtil.getResourceId(activity, "string", "PLAY_VIDEO");
                String videoText = getResources().getString(strId);

                videoView.setVisibility(View.VISIBLE);
                videoView.setText(videoText);

                applyUnderline(videoView, videoText);

                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(videoUrl);
                    }
                });
            }

            final String imageUrl = blog.getString(3);
            empty = isBlank(imageUrl);
            id = LadyUtil.getResourceId(activity, "id", "blogimage");
            WebView imageView = (WebView) rootView.findViewById(id);

            if (empty) {
                imageView.setVisibility(View.GONE);
            } else {
                // The random query parameter makes each load a distinct URL, for example
                // img.jpg?<id>.
                loadInWebView(imageUrl + "?" + LadyUtil.generateRandomId(), imageView);
            }

            final String authorUrl = blog.getString(4);
            empty = isBlank(authorUrl);
            id = LadyUtil.getResourceId(activity, "id", "blogauthor");
            TextView authorView = (TextView) rootView.findViewById(id);

            if (empty) {
                authorView.setVisibility(View.GONE);
            } else {
                // The author link appears only when both the URL and the text are non-blank. A
                // blank text leaves the view with whatever visibility the layout gives it.
                final String authorText = blog.getString(5);
                if (!isBlank(authorText)) {
                    authorView.setVisibility(View.VISIBLE);
                    authorView.setText(authorText);
                    applyUnderline(authorView, authorText);

                    authorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(authorUrl);
                        }
                    });
                }
            }

            final String blogContent = blog.getString(6);
            setContent(blogContent);

            // Reached only when every index from 0 to 6 was read. getString throws for a missing
            // index, which shows the load error.
            pending = false;

            // Entries parsed from the cache are neither saved again nor indexed again.
            if (!loaded) {
                cacheBlog(json);

                //Branch indexing
                indexingBranch();

            }

        } catch (Exception e) {
            showLoadError();
        }
    }

    /**
     * loaded is set before parsing so that parseBlog can tell where the JSON came from. It returns
     * true for any stored JSON, even JSON that then fails to parse; in that case showLoadError has
     * already set pending.
     */
    protected boolean loadFromCache() {
        loaded = false;
        try {
            Activity thisActivity = (Activity) context;
            String tag = "blog_" + lang + "_" + String.valueOf(blogNumber);
            String json = LadyUtil.getPref(thisActivity, tag);

            boolean hasJson = json != null && json.length() != 0;
            if (hasJson) {
                loaded = true;
                parseBlog(json);
            }
        } catch (Exception e) {
        }
        return loaded;
    }

    protected void showLoadError() {
        try {
            Activity thisActivity = (Activity) context;
            // pending is set before the dialog is posted, so the very next isOK call starts a new
            // load.
            pending = true;

            // This method is also called from OkHttp's callback thread, so the dialog is posted to
            // the UI thread.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(1, null);
                }
            });
        } catch (Exception e) {
        }
    }

    // Chunks are separated by '|'; <h> marks the title, <n> a line break.
    protected void setContent(String content) {
        // Example: "<h>Day one|First<n>line|<b>note" gives title LadyUtil.toUpperCase("Day one").
        // text gets "First\nline" followed by LadyUtil.toUpperCase("note"), because <n> becomes a
        // newline and <b> chunks are uppercased.
        try {
            final Activity activity = (Activity) context;
            String chunks[] = content.split("\\|");

            for (String str : chunks) {
                String line = str.replace("<n>", "\n");
                if (line.contains("<h>")) {
                    title = LadyUtil.toUpperCase(line.replace("<h>", ""));
                } else if (line.contains("<b>")) {
                    text += LadyUtil.toUpperCase(line.replace("<b>", ""));
                } else {
                    text += line;
                }
            }

            boolean noTitle = isBlank(title);
            boolean noText = isBlank(text);

            int id = LadyUtil.getResourceId(activity, "id", "blogtitle");
            TextView titleView = (TextView) rootView.findViewById(id);

            id = LadyUtil.getResourceId(activity, "id", "blogtext");
            TextView textView = (TextView) rootView.findViewById(id);

            // Both views stay hidden unless both the title and the text are non-empty.
            if (noTitle || noText) {
                titleView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                titleView.setTextColor(titleColor);
                titleView.setText(title);
                textView.setText(text);

                titleView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Each call builds a new OkHttpClient. A failure or a non-2xx response calls showLoadError on
     * the network thread. A successful body is read on the network thread and handed to the UI
     * thread for parseBlog.
     */
    protected void download(String url) {
        try {
            final Activity activity = (Activity) context;

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showLoadError();
                    e.printStackTrace();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String json = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseBlog(json);
                            }
                        });
                    } else {
                        showLoadError();
                    }
                    // Runs after string() has read the body, so closing here does not cut the
                    // content short.
                    closeResponse(response);
                }
            });
        } catch (Exception e) {
        }
    }

    //Branch.io indexing
    protected int getBlogNumber() {
        return blogNumber;
    }

    // Returns at most the first 30 words of the text.
    protected String getBlogText() {
        String blogDescription = "";
        try {
            String words[] = text.split(" ");
            int wordCount = words.length;
            int desiredCount = wordCount > 30 ? 30 : wordCount;

            for (int i = 0; i < desiredCount; i++) {
                // Splitting is on spaces only, so "a\nb" counts as one of the 30 words and its
                // newline becomes a space. Empty pieces from double spaces still use up slots. The
                // result starts with a space, for example " Hello world".
                String word = words[i].trim().replace("\n", " ");
                if (word.length() > 0) {
                    blogDescription += " " + word;
                }
            }
        } catch (Exception e) {
            blogDescription = "";
        }
        return blogDescription;
    }

    protected String getTitle() {
        return title;
    }

    /**
     * Indexes the entry with the metadata pair "blog" to lang_number, for example en_5, using the
     * title and the first 30 words gathered by setContent. No share sheet is shown.
     */
    public void indexingBranch() {
        try {
            Activity thisActivity = (Activity) context;

            final String BLOG = "blog";
            String BLOG_TITLE = getTitle();
            String BLOG_DESCRIPTION = getBlogText();
            String CANONICAL_ID = lang + "_" + getBlogNumber();
            String CANONICAL_URL = "http://blogsite.example/blog/";
            boolean SHOW_BRANCH_SHARE = false;

            BranchUtil.createDeepLink(thisActivity, BLOG, CANONICAL_ID, BLOG_TITLE, BLOG_DESCRIPTION, CANONICAL_URL, SHOW_BRANCH_SHARE);
        } catch (Exception e) {
            String error = "" + e;
            Log.d("Ixroro BlogPage", " indexingBranch ex=" + error);
        }
    }

    /**
     * pending is cleared before the fetch. So this returns true after a successful cache parse or
     * once a download is queued, and returns false only when a synchronous failure set pending
     * again. An asynchronous failure shows up on a later call.
     */
    public boolean isOK() {
        boolean ok = false;

        if (pending) {
            pending = false;
            fetchIfNotCached();
        }
        ok = !pending;

        return ok;
    }

    /**
     * Multiplies the day count by 86400 to get seconds, so 2 becomes 172800.
     * LadyUtil.formatTimestamp then formats that value. A null result leaves the title unchanged.
     */
    protected void setDay(String day) {
        try {
            int ts1d = 24 * 3600;
            long ts = Integer.parseInt(day) * ts1d;
            String date = LadyUtil.formatTimestamp(context, ts);
            if (date != null) dayTitleView.setText(LadyUtil.toUpperCase(date));
        } catch (Exception e) {
        }
    }

    /**
     * Returning false lets the WebView load every URL it navigates to inside itself.
     */
    private class BlogWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
