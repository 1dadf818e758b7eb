/*
 * Shows one day's quiz as a scrollable page. The constructor inflates the layout, and isOK starts
 * fetchIfNeeded, which gets a JSON array of rows either from the preferences cache or over HTTP
 * with OkHttp; parseQuiz then turns each row into a question item with four answer buttons. Taps
 * go through selectAnswer into selectedAnswers, and the end panel's answer button calls
 * finishQuiz, which checks that every question is answered, switches to review mode, parses the
 * cached body again to reveal explanations, and shows a delayed score dialog with a sound. The
 * methods share state through fields such as reviewing, needsLoad, the answer arrays and the flat
 * answerButtons list, and most of them catch and discard their own exceptions.
 */
package net.ixroro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;

public class QuizPage extends LinearLayout {

    /**
     * Flat list holding four buttons per question, in question order; buttonIndex maps a question
     * and an answer to a position here, so question 2, answer 3 sits at 11.
     */
    protected ArrayList<ImageButton> answerButtons = null;

    protected boolean          loaded       = false;
    /**
     * Set once by finishQuiz; after that selectAnswer ignores taps, and parseQuiz and addQuestion
     * switch to showing answers, explanations and highlights.
     */
    protected boolean          reviewing    = false;
    protected String           language     = "en";

    protected Context          context      = null;
    protected LayoutInflater   inflater     = null;
    protected TextView         dayTitle     = null;
    /**
     * True while the page still has to fetch its quiz; isOK reads and clears it, parseQuiz clears
     * it after a full load, and showLoadError sets it again so a later isOK retries.
     */
    protected boolean          needsLoad    = true;
    protected boolean          scoring      = false;
    protected boolean          loadedFromCache  = false;

    protected LinearLayout   questionContainer = null;
    protected ScrollView     scroller          = null;
    protected int[]          selectedAnswers   = null;
    protected int[]          correctAnswers    = null;
    /**
     * Page position from 0 to 4, where 4 is today; buildPage uses it to hide the next or previous
     * day button at either end.
     */
    protected int            dayIndex          = 0;
    /**
     * Days back from today, derived as 4 - day; it is used in the cache key, the request's day
     * parameter and the title date.
     */
    protected int            dayOffset         = 0;
    /**
     * Set by parseQuiz to the JSON row count minus one, because row 0 holds the sequence number
     * and title.
     */
    protected int            questionCount     = 0; // not counting the info row
    protected int            answerColor       = Color.BLACK;
    protected String         trueText          = "true";
    protected String         falseText         = "false";

    protected String         quizTitle         = null;
    protected String         moreText          = null;
    protected AudioPlayer    player            = null;
    /**
     * Text of question 0 with its "1) " prefix, set by addQuestion and sent by shareQuiz as the
     * link title.
     */
    protected String         firstQuestion     = "";

    public QuizPage(Context ctx, String lang, int day) {
        super(ctx);
        try {
            context   = ctx;
            language  = lang;
            dayIndex  = day;
            // Maps the page position to an offset, so day 4 gives 0 and day 1 gives 3.
            dayOffset = 4 - day; // 4=today, 0=four days ago
            inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Any exception here or in buildPage is swallowed, so a failed inflate leaves an empty
            // page instead of throwing from the constructor.
            buildPage();
        }
        catch (Exception ex) {}
    }

    /**
     * Returns true for null or "", and false for any other string, including whitespace only.
     */
    protected static boolean isNullOrEmpty(String str) {
        boolean blank = true;
        try {
            if (str != null && !str.isEmpty()) {
                blank = false;
            }
        }
        catch (Exception ex) {}
        return blank;
    }

    protected void buildPage() {
        try {
            Activity activity = (Activity)context;
            int ids = 0;
            // Layout and view ids are looked up by name at run time through LadyUtil.getResourceId
            // instead of through generated constants.
            int id = LadyUtil.getResourceId(activity, "layout", "quizpage");
            View mainView = inflater.inflate(id, null);
            // find views
            ids = LadyUtil.getResourceId(activity, "id", "quizcontainer");
            questionContainer = (LinearLayout)mainView.findViewById(ids);
            ids = LadyUtil.getResourceId(activity, "id", "quizscroller");
            scroller = (ScrollView)mainView.findViewById(ids);
            ids = LadyUtil.getResourceId(activity, "id", "quizdaytitle");
            dayTitle = (TextView)mainView.findViewById(ids);
            // hide next day on today's page
            if (dayIndex == 4) {
                ids = LadyUtil.getResourceId(activity, "id", "nextday");
                ImageButton btn = (ImageButton)mainView.findViewById(ids);
                btn.setVisibility(View.INVISIBLE);
            }
            // hide prev day button on the oldest page
            else if (dayIndex == 0) {
                ids = LadyUtil.getResourceId(activity, "id", "prevday");
                ImageButton btn = (ImageButton)mainView.findViewById(ids);
                btn.setVisibility(View.INVISIBLE);
            }
            // add the view
            addView(mainView);
            // get true/false words
            id = LadyUtil.getResourceId(activity, "string", "answer_true");
            // The localized true/false labels replace answer texts 0 and 1 on true/false questions
            // in addQuestion.
            trueText = getResources().getString(id);
            id = LadyUtil.getResourceId(activity, "string", "answer_false");
            falseText = getResources().getString(id);
            // audio
            player = new AudioPlayer(activity);
        }
        catch (Exception ex) {}
    }

    /**
     * Shows the result for one question: the picked button turns red only when it differs from the
     * correct one, and then the correct button turns green. It relies on selectedAnswers[qi] being
     * 0 to 3, which finishQuiz guarantees before review mode starts, because getAnswerButton(qi,
     * -1) would return the previous question's last button.
     */
    protected void highlightAnswers(final int qi) {
        try {
            int coloredButtonId = 0;
            int answer = selectedAnswers[qi];
            int correct = correctAnswers[qi];
            Activity activity = (Activity)context;
            if (answer != correct) {
                // picked wrong, highlight red
                coloredButtonId = LadyUtil.getResourceId(activity, "drawable", "on30r");
                ImageButton btn = getAnswerButton(qi, answer);
                // getAnswerButton returns null when the index is outside the list, so a short list
                // leaves that button unchanged.
                if (btn != null) {
                    btn.setImageResource(coloredButtonId);
                }
            }
            // highlight the right one green
            coloredButtonId = LadyUtil.getResourceId(activity, "drawable", "on30g");
            ImageButton btn = getAnswerButton(qi, correct);
            if (btn != null) {
                btn.setImageResource(coloredButtonId);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Radio-style selection: all four buttons are reset to the off image, then the tapped one is
     * switched on and recorded in selectedAnswers. An answer outside 0 to 3 clears every button
     * but keeps the earlier selection.
     */
    protected void selectAnswer(final int qi, int answer) {
        try {
            // don't change after scored
            if (reviewing) return;
            // colored button
            Activity activity = (Activity)context;
            int coloredButtonId = LadyUtil.getResourceId(activity, "drawable", "on30");
            int plainButtonId = LadyUtil.getResourceId(activity, "drawable", "off30");
            // look up the buttons
            ImageButton btn0 = getAnswerButton(qi, 0);
            ImageButton btn1 = getAnswerButton(qi, 1);
            ImageButton btn2 = getAnswerButton(qi, 2);
            ImageButton btn3 = getAnswerButton(qi, 3);
            // first clear them
            if (btn0 != null) btn0.setImageResource(plainButtonId);
            if (btn1 != null) btn1.setImageResource(plainButtonId);
            if (btn2 != null) btn2.setImageResource(plainButtonId);
            if (btn3 != null) btn3.setImageResource(plainButtonId);
            // switch on and select
            switch (answer) {
                case 0:
                    if (btn0 != null) btn0.setImageResource(coloredButtonId);
                    selectedAnswers[qi] = 0;
                    break;
                case 1:
                    if (btn1 != null) btn1.setImageResource(coloredButtonId);
                    selectedAnswers[qi] = 1;
                    break;
                case 2:
                    if (btn2 != null) btn2.setImageResource(coloredButtonId);
                    selectedAnswers[qi] = 2;
                    break;
                case 3:
                    if (btn3 != null) btn3.setImageResource(coloredButtonId);
                    selectedAnswers[qi] = 3;
                    break;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Shows a modal, untitled dialog whose message is chosen by type: 0 score, 1 internet error, 2
     * data error, 3 missing answer. msgOverride is used only for type 0, where it is appended
     * after the localized score prefix.
     */
    protected void showAlert(final int type, String msgOverride) {
        try {
            Activity activity = (Activity)context;
            // dialog
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int colorId = LadyUtil.getResourceId(activity, "color", "color_dark_translucent");
            // Makes the dialog window's background the translucent dark color resource instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(colorId)));
            int id = LadyUtil.getResourceId(activity, "layout", "quizalert");
            dialog.setContentView(id);
            TextView txtMessage = (TextView)dialog.findViewById(LadyUtil.getResourceId(activity, "id", "quizalerttext"));
            String resName = "";
            switch (type) {
                case 0: resName = "score";        break;
                case 1: resName = "err_internet"; break;// internet error
                case 2: resName = "err_data";     break;// responses error
                case 3: resName = "err_miss";     break;// missing answer
            }
            id = LadyUtil.getResourceId(activity, "string", resName);
            String msg = getResources().getString(id);
            // score message add result
            if (type == 0) {
                msg += " " + msgOverride;
            }
            // set text
            txtMessage.setText(msg);
            Button btnOk = (Button) dialog.findViewById(LadyUtil.getResourceId(activity, "id", "quizalertok"));
            // ok click
            btnOk.setOnClickListener(new View.OnClickListener() {
                // Every type only dismisses the dialog; the switch cases have no further action.
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        switch (type) {
                            case 0: // score
                                break;
                            case 1: // internet error
                                break;
                        }
                    }
                    catch (Exception ex2) {}
                }
            });
            dialog.show();
        }
        catch (Exception ex) {}
    }

    /**
     * Builds one question item from a JSON row, where index 2 is the type, 3 the correct answer
     * number, 4 the question, 5 to 8 the answer texts, 9 the explanation and 10 the reference. The
     * item is added to the container before its fields are filled, so an exception partway leaves
     * a partly filled item on screen.
     */
    protected void addQuestion(final int qNum, JSONArray info) {
        try {
            Activity activity = (Activity)context;
            TextView txtView = null;
            String txt = null;
            int id = LadyUtil.getResourceId(activity, "layout", "quizitem");
            RelativeLayout item = (RelativeLayout)inflater.inflate(id, null);
            questionContainer.addView(item);
            // question text
            txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizquestion"));
            txt = info.getString(4);
            // Numbers questions from 1, so qNum 0 shows as "1) ...".
            txt = String.valueOf(qNum+1) + ") " + txt;
            if (txt != null) txtView.setText(txt);
            if (qNum == 0) firstQuestion = txt;
            // true/false
            int type = Integer.parseInt(info.getString(2));
            // Type 2 marks a true/false question: answers 0 and 1 get the localized true/false
            // words, and answer rows 2 and 3 are hidden further down.
            boolean truefalse = (type == 2);
            // answer 0
            int buttId = LadyUtil.getResourceId(activity, "id", "quizselectanswer0");
            final int b0 = buttonIndex(qNum, 0);
            ImageButton btn0 = (ImageButton)item.findViewById(buttId);
            // ArrayList.add(index, element) needs index not greater than the size; this holds
            // because questions are added in order, so each button's index equals the current
            // size.
            answerButtons.add(b0, btn0);
            btn0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // qNum and the answer number are captured as constants, so every button
                    // reports its own question and choice.
                    selectAnswer(qNum, 0);
                }
            });
            txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext0"));
            txt = info.getString(5);
            if (truefalse) txt = trueText;
            if (txt != null) txtView.setText(txt);
            // answer 1
            buttId = LadyUtil.getResourceId(activity, "id", "quizselectanswer1");
            final int b1 = buttonIndex(qNum, 1);
            ImageButton btn1 = (ImageButton)item.findViewById(buttId);
            answerButtons.add(b1, btn1);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAnswer(qNum, 1);
                }
            });
            txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext1"));
            txt = info.getString(6);
            if (truefalse) txt = falseText;
            if (txt != null) txtView.setText(txt);
            // answer 2
            buttId = LadyUtil.getResourceId(activity, "id", "quizselectanswer2");
            final int b2 = buttonIndex(qNum, 2);
            ImageButton btn2 = (ImageButton)item.findViewById(buttId);
            answerButtons.add(b2, btn2);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAnswer(qNum, 2);
                }
            });
            txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext2"));
            txt = info.getString(7);
            if (txt != null) txtView.setText(txt);
            // answer 3
            buttId = LadyUtil.getResourceId(activity, "id", "quizselectanswer3");
            final int b3 = buttonIndex(qNum, 3);
            ImageButton btn3 = (ImageButton)item.findViewById(buttId);
            answerButtons.add(b3, btn3);
            btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAnswer(qNum, 3);
                }
            });
            txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext3"));
            txt = info.getString(8);
            if (txt != null) txtView.setText(txt);
            // answer number
            int answer = Integer.parseInt(info.getString(3));
            // Stored for scoring and highlighting; a non-numeric value throws
            // NumberFormatException, which aborts the rest of this item.
            correctAnswers[qNum] = answer;
            // remove/hide tf
            if (truefalse) {
                View answer2 = item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswer2"));
                View answer3 = item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswer3"));
                answer2.setVisibility(View.GONE);
                answer3.setVisibility(View.GONE);
            }
            // reviewing
            if (reviewing) {
                // handle answer section
                View answerSection = item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswersection"));
                answerSection.setVisibility(View.VISIBLE);
                // explanation
                txtView = (TextView) item.findViewById(LadyUtil.getResourceId(activity, "id", "quizexplain"));
                txt = info.getString(9);
                if (txt != null) txtView.setText(txt);
                // reference
                txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizref"));
                final String ref = info.getString(10);
                // hide if no link
                if (isNullOrEmpty(ref)) {
                    // hide View ref
                    txtView.setVisibility(View.GONE);
                }
                else {
                    // show refererence
                    txtView.setVisibility(View.VISIBLE);
                    txtView.setText(moreText);
                    underlineText(txtView, moreText);
                    txtView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openUrl(ref);
                        }
                    });
                }
                // answer number
                String strAnswer = info.getString(3);
                answer = Integer.parseInt(strAnswer);
                // highlight the right answer button (number)
                id = LadyUtil.getResourceId(activity, "id", "quizanswernum" + strAnswer);
                TextView txtNum = (TextView)item.findViewById(id);
                txtNum.setTextColor(answerColor);
                // highlight the right answer (text)
                switch (answer) {
                    case 0: txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext0"));
                        txtView.setTextColor(answerColor); break;
                    case 1: txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext1"));
                        txtView.setTextColor(answerColor); break;
                    case 2: txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext2"));
                        txtView.setTextColor(answerColor); break;
                    case 3: txtView = (TextView)item.findViewById(LadyUtil.getResourceId(activity, "id", "quizanswertext3"));
                        txtView.setTextColor(answerColor); break;
                }
                // highlight the answer button
                highlightAnswers(qNum);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Replaces the view's text with an underlined copy of str, with the span covering the whole
     * string.
     */
    protected void underlineText(TextView txtView, String str) {
        try {
            SpannableString content = new SpannableString(str);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtView.setText(content);
        }
        catch (Exception ex) {}
    }

    protected void openUrl(String url) {
        try {
            Activity activity = (Activity)context;
            LadyUtil.openUrl(activity, url);
        }
        catch (Exception ex) {}
    }

    /**
     * Closes the Response internal resources.
     */
    protected void closeResponse(Response response) {
        try {
            response.body().close();
            response.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Four slots per question, for example question 2, answer 1 gives 2*4+1 = 9.
     */
    protected int buttonIndex(int qNum, int aNum) {
        return (qNum * 4 + aNum);
    }

    /**
     * Sets the header date from the saved today sequence. When the derived index is 0 or less, for
     * example when no sequence has been saved yet, the header uses a days-ago text; otherwise the
     * index is multiplied by 86400 seconds and formatted. Example: sequence 120 and offset 2 give
     * 118*86400 = 10195200.
     */
    protected void showDayTitle() {
        try {
            int seq = getTodayQuizSequence();
            int questionIndex = seq - dayOffset;
            String date = "";
            if (questionIndex <= 0) {
                date = LadyUtil.formatDaysAgo(context, dayOffset);
            }
            else {
                int timestamp = questionIndex*(24*60*60);
                date = LadyUtil.formatTimestamp(context, timestamp);
            }
            dayTitle.setText(LadyUtil.toUpperCase(date));
        }
        catch (Exception ex) {}
    }

    /**
     * Init the question state.
     */
    protected void initAnswerArrays(int length) {
        try {
            answerButtons = new ArrayList<ImageButton>(length*4);
            selectedAnswers = new int[length];
            correctAnswers = new int[length];
            for (int i = 0; i < length; i++) {
                selectedAnswers[i] = -1; // not set
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Stores a successfully parsed body under the language and the quiz sequence number, for
     * example "en" and sequence 120 at offset 3 give key "en117". It does nothing for empty data
     * or when no today sequence is stored, because getTodayQuizSequence then returns 0.
     */
    protected void cacheQuiz(String data) {
        try {
            if (data.length() == 0) return;
            // use the number
            int seq = getTodayQuizSequence();
            if (seq <= 0) return;
            // make the key
            String key = language + String.valueOf(seq - dayOffset);
            LadyUtil.savePref(context, key, data);
        }
        catch (Exception ex) {}
    }

    protected ImageButton getAnswerButton(int qi, int a) {
        ImageButton btn = null;
        try {
            int index = buttonIndex(qi, a);
            // Missing or out-of-range entries make get throw, and the catch turns that into a null
            // return.
            btn = answerButtons.get(index);
        }
        catch (Exception ex2) {}
        return btn;
    }

    /**
     * Loads the review colors and the "more..." link label before review mode rebuilds the items
     * that use them.
     */
    protected void loadColors() {
        try {
            Activity activity = (Activity)context;
            int ids = LadyUtil.getResourceId(activity, "color", "color_answer");
            answerColor = activity.getResources().getColor(ids);
            // text
            ids = LadyUtil.getResourceId(activity, "string", "more");
            moreText = activity.getResources().getString(ids) + "...";
        }
        catch (Exception ex) {}
    }

    /**
     * Picks a raw sound named "fan" plus the level, for example level 2 plays fan2; a lookup that
     * yields 0 or less plays nothing.
     */
    protected void playFan(int level) {
        try {
            Activity activity = (Activity)context;
            String name = "fan" + String.valueOf(level);
            int id = LadyUtil.getResourceId(activity, "raw", name);
            if (id > 0) {
                player.playRaw(id);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Stores the sequence number of today's quiz per language; cacheQuiz, loadFromCache and
     * showDayTitle all build on this value.
     */
    protected void saveTodaySequence(String seq) {
        try {
            String key = "today_sequence_" + language;
            LadyUtil.savePref(context, key, seq);
            // clear 10 days old cache
            clearOldCache(seq);
        }
        catch (Exception ex) {}
    }

    /**
     * Appends the end panel after the last question; its answer button runs finishQuiz and its
     * share button runs shareQuiz.
     */
    protected void addEndPanel() {
        try {
            Activity activity = (Activity)context;
            int id = LadyUtil.getResourceId(activity, "layout", "quizend");
            RelativeLayout endPanel = (RelativeLayout)inflater.inflate(id, null);
            questionContainer.addView(endPanel);
            // buttons
            Button btnAnswer = (Button)endPanel.findViewById(LadyUtil.getResourceId(activity, "id", "buttonanswer"));
            Button btnShare  = (Button)endPanel.findViewById(LadyUtil.getResourceId(activity, "id", "buttonshare"));
            // listeners
            btnAnswer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishQuiz();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareQuiz();
                }
            });
        }
        catch (Exception ex) {}
    }

    /**
     * Removes cached quizzes that are 10 to 29 sequences older than seq, so 120 removes keys en110
     * down to en91. A non-numeric seq throws before any removal, and the catch ignores it.
     */
    protected void clearOldCache(String seq) {
        try {
            int intSequence = Integer.parseInt(seq);
            int oldSequence = 0;
            String key = null;
            // clear sequence - 10 ... sequence - 29
            for (int i = 10; i < 30; i++) {
                oldSequence = intSequence - i;
                key = language+String.valueOf(oldSequence);
                LadyUtil.removePref(context, key);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Creates a Branch deep link for this quiz.
     */
    public void deeplinkBranch(String ident, String title, boolean uiConfig) {
        // The exception is logged here rather than ignored, unlike most other methods in this
        // class.
        try {
            // The object id depends only on the language.
            final String objectId = language +"_qid";
            final String canonicalUrl = "http://quizserver.example/quiz/";
            BranchUtil.createDeepLink((Activity)context, "quiz", objectId, ident, title, canonicalUrl, uiConfig);
        }
        catch (Exception ex) {
            Log.d("Lanretia QuizPage", " deeplinkBranch ex="+ex);
        }
    }

    /**
     * Today's page, offset 0 or less, always goes to the network, while older pages read the cache
     * first and fetch only when it holds nothing. Both fetches send the language and day offset,
     * and the result arrives later through parseQuiz.
     */
    protected void fetchIfNeeded() {
        try {
            // today is always loaded from the network
            if (dayOffset <= 0) {
                // load from network
                fetchUrl("https://quizserver.example/quiz/quiz.php?&lang=" + language + "&day=" + dayOffset);
            }
            else {
                // try the cache first
                if (!loadFromCache()) {
                    // load from network
                    fetchUrl("https://quizserver.example/quiz/quiz.php?&lang=" + language + "&day=" + dayOffset);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Parses a JSON array whose row 0 is the info row, with the sequence at index 0 and the title
     * at index 1, followed by one row per question. An empty body, an array with only the info
     * row, or a missing sequence or title returns without building anything and without an error.
     */
    protected void parseQuiz(String body) {
        try {
            if (body == null || body.length() == 0) return;
            // number of chars
            int len = body.length();
            // parse the rows
            JSONArray array = new JSONArray(body);
            if (array == null || array.length() == 0) {
                return;
            }
            len = array.length();
            // One row for the info and at least one question are required, so an array of length 1
            // gives 0 and returns.
            questionCount = len - 1;
            if (questionCount <= 0) {
                return;
            }
            // get quiz info
            JSONArray info = array.getJSONArray(0);
            String seq = info.getString(0);
            if (isNullOrEmpty(seq)) {
                return;
            }
            // only for today dayOffset==0
            if (dayOffset == 0)
                saveTodaySequence(seq);
            String quizTxt = info.getString(1);
            if (isNullOrEmpty(quizTxt)) {
                return;
            }
            quizTitle = quizTxt;
            // this prevents a second init
            if (!reviewing) {
                // arrays
                initAnswerArrays(questionCount);
                // date header
                showDayTitle();
            }
            // add the questions
            for (int i = 1; i < len; i++) {
                addQuestion(i - 1, array.getJSONArray(i));
            }
            // add end panel to allow answering
            if (!reviewing) {
                addEndPanel();
                // cache only successful page load
                cacheQuiz(body);
                // done
                needsLoad = false;
            }
        }
        // A body that is not a valid quiz shows the load error, which also marks the page for
        // another fetch.
        catch (Exception ex) {
            showLoadError();
        }
    }

    /**
     * Load the URL
     */
    protected void fetchUrl(String url) {
        try {
            Activity activity = (Activity)context;
            okhttp3.Request req = new okhttp3.Request.Builder().url(url).build();
            // enqueue returns at once; the callbacks run on an OkHttp worker thread, not on the UI
            // thread.
            new okhttp3.OkHttpClient().newCall(req).enqueue(new okhttp3.Callback() {

                /** Onfailure. */
                @Override
                public void onFailure(okhttp3.Call call, IOException ex) {
                    // fail alert
                    showLoadError();
                    ex.printStackTrace();
                }

                /** Onresponse runs on a different thread. */
                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // load the page async
                    if (response.isSuccessful()) {
                        // The body is read to a string on the worker thread, and only parsing and
                        // view work is moved to the UI thread.
                        final String body = response.body().string();
                        // ui
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                parseQuiz(body);
                            }
                        });
                    }
                    // fail alert
                    else {
                        showLoadError();
                    }
                    // close response
                    closeResponse(response);
                }
            });
        }
        catch (Exception ex) {}
    }

    /**
     * Loads the quiz from the cache. Return true if it was loaded... obviously.
     */
    protected boolean loadFromCache() {
        // Reset first so a missing sequence or cache entry returns false.
        loadedFromCache = false;
        try {
            // get the quiz number
            int seq = getTodayQuizSequence();
            if (seq <= 0) return false;
            // make the key
            String key = language+String.valueOf(seq-dayOffset);
            // body
            String body = LadyUtil.getPref(context, key);
            if (body != null && body.length() != 0) {
                // parse the result
                loadedFromCache = true;
                parseQuiz(body);
            }
        }
        catch (Exception ex) {}
        return loadedFromCache;
    }

    protected void showLoadError() {
        try {
            Activity activity = (Activity)context;
            // Set before the alert so the next isOK call tries to fetch again.
            needsLoad = true;
            // alert
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    showAlert(RESULT_INTERNET, null); // "check internet"
                }
            });
        }
        catch (Exception ex) {}
    }

    /**
     * Reads the stored today sequence for the current language; a missing or non-numeric value
     * makes parseInt throw, and the method returns 0.
     */
    protected int getTodayQuizSequence() {
        int seq = 0;
        try {
            String key = "today_sequence_" + language;
            String todaySequence = LadyUtil.getPref(context, key);
            // integer
            seq = Integer.parseInt(todaySequence);
        }
        catch (Exception ex) {}
        return seq;
    }

    //------------------------------------------------------------------------

    protected static final int RESULT_INTERNET = 1;
    protected static final int RESULT_ALERT    = 3;
    protected static final int RESULT_SCORE    = 0;

    /**
     * Scores only when every question has a selection of 0 or more; otherwise it shows the
     * missing-answer alert and returns. The first time, it sets reviewing, loads colors and
     * reparses the cached body so the items show explanations, then scrolls down and shows the
     * score after 300 ms.
     */
    protected void finishQuiz() {
        try {
            boolean ok = true;
            int i = 0;
            // check for all answers
            for (i = 0; i < questionCount; i++) {
                if (selectedAnswers[i] < 0) ok = false;
            }
            if (ok) {
                scoring = true;
            }
            else {
                showAlert(RESULT_ALERT, null); // "answer all questions"
                return;
            }
            // switch to review mode once
            if (!reviewing) {
                reviewing = true;
                // get colors
                loadColors();
                // update the html ref views
                loadFromCache();
                // auto scroll
                scrollToResults();
            }
            // show the result a little later
            Runnable rr = new Runnable() {
                public void run() {
                    showResult();
                }
            };
            // The Handler is created on the calling thread, which is the UI thread for a button
            // tap, so showResult runs there.
            new Handler().postDelayed(rr, 300);
        }
        catch (Exception ex) {}
    }

    /**
     * Scrolls down by the screen height minus 200 dp from the current position, for example 1920
     * px at density 3 gives 1920 - 600 = 1320 px. The scroll is posted 100 ms later so that it
     * runs after the pending layout work.
     */
    protected void scrollToResults() {
        try {
            final ScrollView scrollView = scroller;
            Activity activity = (Activity)context;
            float displayScale = LadyUtil.getDensity(activity);
            int scrollDp = 200;
            int offset = (int)(activity.getWindowManager().getDefaultDisplay().getHeight() - (scrollDp * displayScale));
            int scrollY = (scroller.getScrollY() + offset);
            scroller.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollY);
                }
            }, 100);
        }
        catch (Exception ex) {}
    }

    //------------------------------------------------------------------------
    // Result

    /**
     * Fetches if needed
     */
    public boolean isOK() {
        // Clearing needsLoad before fetching means a repeated call does not start a second fetch.
        // The result is true once a fetch or cache load has started without a synchronous error,
        // and false when showLoadError has already set needsLoad again.
        boolean ok = false;
        if (needsLoad) {
            needsLoad = false;
            fetchIfNeeded();
        }
        ok = (!needsLoad);
        return ok;
    }

    protected void showResult() {
        try {
            Activity activity = (Activity)context;
            // counts
            int counter = 0, result = 0, id = 0;
            // perfection selects the sound in playFan, from 0 for below 50% up to 3 for 99% or
            // more.
            int perfection = 0; // 0 - below 50%, 1 - not bad, 2 - fantastic/excellent, 3 - perfect/impressive
            // counter
            for (int i = 0; i < questionCount; i++) {
                if (selectedAnswers[i] == correctAnswers[i]) {
                    counter++;
                }
            }
            // Rounds up, so 7 correct out of 9 gives 700/9 = 77.8, shown as 78%. A result of 99 or
            // more needs every answer right unless there are over 100 questions.
            result = (int) Math.ceil((counter * 100f) / questionCount);
            String score = String.valueOf(counter) + "/" + String.valueOf(questionCount) + " : " + String.valueOf(result) + " %";
            // random messages
            String key = "";
            // r is 0 or 1 with equal chance and picks one of two praise strings in the two top
            // bands.
            int r = (int)(Math.random()*2);
            // perfection messages
            if (result >= 99) {
                perfection = 3; // 3-perfect score
                key = (r==0 ? "perfect" : "impressive"); // perfect score
            }
            else if (result >= 80) {
                perfection = 2;// 2-fantastic
                key = (r==0 ? "fantastic" : "excellent"); // fantastic score
            }
            // anything above 50
            else if (result >= 50) {
                perfection = 1;// 1-not bad
                key = "notbad";
            }
            else {
                perfection = 0;
            }
            // show more than 50%
            if (result >= 50) {
                // key
                id = LadyUtil.getResourceId(activity, "string", key);
                key = getResources().getString(id);
                // combo
                score += "\n"+key;
            }
            // upper case
            score = LadyUtil.toUpperCase(score);
            showAlert(RESULT_SCORE, score);
            // play fan
            playFan(perfection);
            // scoring is set by finishQuiz and cleared here once the dialog and sound have been
            // started.
            scoring = false;
        }
        catch (Exception ex) {}
    }

    //------------------------------------------------------------------------

    protected void shareQuiz() {
        // Shares through deeplinkBranch, using the localized invitation text as the ident and the
        // first question as the title, with the last argument set to true.
        try {
            Activity activity = (Activity)context;
            int id = LadyUtil.getResourceId(activity, "string", "takequiz");
            String ident = getResources().getString(id);
            // share the first question
            deeplinkBranch(ident, firstQuestion, true);
        }
        catch (Exception ex) {}
    }
}
