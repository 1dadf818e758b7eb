/*
 * Robolectric tests of the screens the app opens through its bridge. Each test takes a Lanretia
 * activity from Page.start and calls one app.bridge method. It then opens the activity that call
 * started with Page.open and asserts on its views, dialogs and outgoing intents. Screens filled
 * from the network are polled with Page.waitFor until their text arrives. Timed steps run by
 * advancing the main looper's clock. The three static helpers read a TextView, the newest dialog's
 * message and a shared intent.
 */
package net.ixroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The cast means id must name a TextView under root. An id that is not found gives null, and
     * the call then fails with a NullPointerException rather than an assertion.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the most recent dialog is still showing, then reads its quizalerttext view. The
     * quiz tests use it for the missing-answers warning, the score and the load error alike.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.quizalerttext)).getText().toString();
    }

    /**
     * Each call takes the next started activity off the shadow's list. It checks that activity is
     * a chooser and returns the intent the chooser wraps, which carries the share subject and
     * text.
     */
    static Intent sharedText(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void cycleViewShowsTitleAndLabelsFromTheData() {
        Lanretia app = Page.start();
        // In the data, day 10 of a 28-day cycle with ovulation on day 14 leads the labels below to
        // expect the period in 19 days and ovulation in 4 days (14 - 10).
        app.bridge.cycleView("0", "en", "0", "10|28|5|14");
        CyclesActivity cycles = Page.open(app, CyclesActivity.class);
        CyclesAnimationView ring = cycles.findViewById(R.id.cycle_canvas);

        assertEquals("CYCLE DAY", text(cycles.getWindow().getDecorView(), R.id.mycycletitle));
        assertEquals(cycles, ring.activity);
        assertFalse(ring.pregnancy);
        assertTrue(ring.labels[1].startsWith("FOLLICULAR PHASE - "));
        assertEquals("Period", ring.labels[2]);
        assertEquals("in 19 days", ring.labels[3]);
        assertEquals("Ovulation", ring.labels[4]);
        assertEquals("in 4 days", ring.labels[5]);
        assertEquals("CHANCE OF PREGNANCY: HIGH", ring.labels[6]);
        cycles.finish();
    }

    @Test
    public void cycleRulesPregnancyLateCycleAndUnknownOvulation() {
        Lanretia app = Page.start();
        // A third argument of "1" gives the pregnancy ring. The due-date label is checked only for
        // its year.
        app.bridge.cycleView("0", "en", "1", "20|1700000000|1724000000");
        CyclesActivity preg = Page.open(app, CyclesActivity.class);
        CyclesAnimationView ring = preg.findViewById(R.id.cycle_canvas);
        assertEquals("PREGNANCY", text(preg.getWindow().getDecorView(), R.id.mycycletitle));
        assertTrue(ring.pregnancy);
        assertTrue(ring.labels[1].startsWith("WEEK 20 - "));
        assertEquals("DUE DATE", ring.labels[6]);
        assertTrue(ring.labels[7].contains("2024"));
        preg.finish();

        // day 30 of a 28-day cycle: the period is 2 days late
        app.bridge.cycleView("0", "en", "0", "30|28|5|14");
        CyclesActivity late = Page.open(app, CyclesActivity.class);
        ring = late.findViewById(R.id.cycle_canvas);
        assertEquals("PERIOD LATE: 2 DAYS", ring.labels[6]);
        // The next ovulation is counted in the following cycle: 14 + 28 - 30 = 12 days.
        assertEquals("in 12 days", ring.labels[5]);
        late.finish();

        // ovulation after the cycle's end: the data is not trusted
        app.bridge.cycleView("0", "en", "0", "3|28|5|40");
        CyclesActivity unknown = Page.open(app, CyclesActivity.class);
        ring = unknown.findViewById(R.id.cycle_canvas);
        assertEquals("unknown", ring.labels[5]);
        assertEquals("CHANCE OF PREGNANCY: UNKNOWN", ring.labels[6]);
        unknown.finish();
    }

    @Test
    public void blogLoadsEachPageFromTheServerAndPrevNextShareWork() throws Exception {
        Lanretia app = Page.start();
        app.bridge.doBlog("0", "en", "2");
        final Blog blog = Page.open(app, Blog.class);
        // The last argument "2" is expected to select pager index 2, so that page is the one
        // loaded first.
        final BlogPage third = (BlogPage) blog.adapter.blogPages.get(2);

        // The page fills in asynchronously, so the test waits until its pending flag clears and a
        // title is present before reading any field.
        Page.waitFor(() -> !third.pending && !text(third, R.id.blogtitle).isEmpty());
        assertEquals(2, blog.pager.getCurrentItem());
        assertEquals("STAYING ACTIVE", text(third, R.id.blogtitle));
        assertEquals("Light exercise such as walking can ease cramps.\nREMEMBER\nDrink enough water.", text(third, R.id.blogtext));
        assertTrue(text(third, R.id.blogdaytitle).contains("2024"));
        assertEquals("Play video", text(third, R.id.blogvideo));
        // The page at index 2 hides its next-day button. Page 1's next button, clicked below,
        // moves the pager forward again.
        assertEquals(View.INVISIBLE, third.findViewById(R.id.blognextday).getVisibility());

        third.findViewById(R.id.blogprevday).performClick();
        final BlogPage second = (BlogPage) blog.adapter.blogPages.get(1);
        Page.waitFor(() -> !text(second, R.id.blogtitle).isEmpty());
        assertEquals(1, blog.pager.getCurrentItem());
        assertEquals("SLEEP AND MOOD", text(second, R.id.blogtitle));

        // Shares whichever page is current, here index 1. The link's blog parameter ends in en_1,
        // pairing the language with that index.
        blog.tapShare(null);
        Intent send = sharedText(blog);
        assertEquals("SLEEP AND MOOD", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://blog-host.example/blog/?blog=en_1"));

        second.findViewById(R.id.blognextday).performClick();
        assertEquals(2, blog.pager.getCurrentItem());
        // After returning to index 2, the per-language preference lastblog_en holds "2".
        assertEquals("2", LadyUtil.getPref(blog, "lastblog_en"));
    }

    @Test
    public void quizLoadsTodayAsksForMissingAnswersThenShowsReviewAndScore() throws Exception {
        Lanretia app = Page.start();
        app.bridge.doQuiz("0", "en");
        Quiz quiz = Page.open(app, Quiz.class);
        // Page 4 of the quiz pager is expected to be the current day, and the pager starts on it.
        final QuizPage today = (QuizPage) quiz.pagerAdapter.pages.get(4);
        assertEquals(4, quiz.viewPager.getCurrentItem());
        assertEquals("DAILY QUIZ", text(quiz.getWindow().getDecorView(), R.id.quiztitle));

        Page.waitFor(() -> !today.needsLoad && today.questionCount > 0);
        assertTrue(today.firstQuestion.startsWith("1) "));
        View answer = today.findViewById(R.id.buttonanswer);
        answer.performClick();
        assertEquals("Please answer all questions.", dialogText());

        for (int q = 0; q < today.questionCount; q++) {
            // Answer buttons are stored four per question, so the correct one for question q sits
            // at q * 4 + correctAnswers[q]. For example, question 2 with correct answer 3 is
            // button 11.
            today.answerButtons.get(q * 4 + today.correctAnswers[q]).performClick();
        }
        answer.performClick();
        // The score dialog is read only after the main looper's clock is advanced 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String score = dialogText();
        assertTrue(score, score.startsWith("Your score: " + today.questionCount + "/" + today.questionCount + " : 100 %\n"));
        // The review is the container child just past the questions. With 5 questions it is child
        // 6.
        View review = today.questionContainer.getChildAt(today.questionCount + 1);
        assertEquals(View.VISIBLE, review.findViewById(R.id.quizanswersection).getVisibility());
        assertFalse(text(review, R.id.quizexplain).isEmpty());

        today.findViewById(R.id.buttonshare).performClick();
        Intent send = sharedText(quiz);
        assertEquals("Take the daily quiz", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text begins with the first question and continues with a quiz server link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(today.firstQuestion + " http://quizserver.example/quiz/?"));

        // a reply that is no quiz shows the load error and is fetched again on the next look
        today.parseQuiz("<html>busy</html>");
        assertEquals(quiz.getString(R.string.err_internet), dialogText());
        assertTrue(today.needsLoad);
    }

    @Test
    public void faqListsAllEntriesAndSearchScrollsToTheMatch() {
        Lanretia app = Page.start();
        app.bridge.doFaq("0", "en");
        Faq faq = Page.open(app, Faq.class);
        ListView list = faq.findViewById(R.id.faqlist);
        assertEquals("FAQ", text(faq.getWindow().getDecorView(), R.id.faqtitle));
        // All 72 entries are listed, unfiltered, before any search.
        assertEquals(72, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Questions are shown upper-cased, while answers keep the string resource as it is.
        assertEquals(faq.getString(R.string.FAQ_Q_0).toUpperCase(), text(first, R.id.faq_q));
        assertEquals(faq.getString(R.string.FAQ_A_0), text(first, R.id.faq_a));

        ((EditText) faq.findViewById(R.id.faqsearch)).setText("temperature");
        faq.findViewById(R.id.faqsearchbutton).performClick();
        // Advancing the clock 1300 ms lets the scroll to the match finish before the first visible
        // row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(29, list.getFirstVisiblePosition());
    }

    @Test
    public void faqSearchRules() {
        Lanretia app = Page.start();
        app.bridge.doFaq("0", "en");
        Faq faq = Page.open(app, Faq.class);
        // first question that also holds the word in its answer, else the last question match,
        // else the first answer match; nothing found gives -1
        assertEquals(29, faq.faqAdapter.findQuestion("TEMPERATURE"));
        assertEquals(11, faq.faqAdapter.findQuestion("ovulation"));
        assertEquals(12, faq.faqAdapter.findQuestion("most likely"));
        assertEquals(-1, faq.faqAdapter.findQuestion("zzz"));
    }

    @Test
    public void childBrowserLoadsTheUrlResumesAfterAPauseAndShowsTheLocalisedErrorText() {
        Lanretia app = Page.start();
        app.bridge.childBrowser("https://blogsite.example/blog/");
        // Pausing and resuming the activity before the checks is what drives the WebView's own
        // onPause and onResume.
        ChildView child = Robolectric.buildActivity(ChildView.class, shadowOf(app).getNextStartedActivity()).setup().pause().resume().get();
        ShadowWebView web = shadowOf(child.webView);
        assertEquals("https://blogsite.example/blog/", web.getLastLoadedUrl());
        assertTrue(web.wasOnPauseCalled());
        assertTrue(web.wasOnResumeCalled()); // leaving and coming back resumes the page

        // The error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
        web.getWebViewClient().onReceivedError(child.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://blogsite.example/blog/");
        LinearLayout container = child.container;
        // The error replaces the container's content with a single TextView showing the localised
        // message.
        assertEquals(1, container.getChildCount());
        assertEquals(child.getString(R.string.no_connection), ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void numberPickerReturnsTheValueToThePageAsPickerEvent() {
        Lanretia app = Page.start();
        app.bridge.showPicker("3", "Temperature", "OK", "Cancel", "36", "60", "#2e83da");
        // Peeking leaves the started intent in place, so Page.open below can still start the
        // picker from it.
        Intent started = shadowOf(app).peekNextStartedActivityForResult().intent;
        assertEquals(3, shadowOf(app).peekNextStartedActivityForResult().requestCode);
        ViposNumberPicker picker = Page.open(app, ViposNumberPicker.class);
        assertEquals("TEMPERATURE", text(picker.getWindow().getDecorView(), R.id.picker11_title));
        // The picker offers 94 to 101 whatever value is passed in.
        assertEquals(94, picker.mainPicker.getMinValue());
        assertEquals(101, picker.mainPicker.getMaxValue());
        assertEquals(98, picker.mainPicker.getValue()); // 36 is outside 94..101
        assertEquals(60, picker.fractionPicker.getValue());

        picker.mainPicker.setValue(99);
        picker.fractionPicker.setValue(5);
        picker.findViewById(R.id.picker11_submit).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent back to the app under the original request, as
        // onActivityResult would receive it.
        shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Page.event("a_picker", "3\\u007c99.05"), Page.lastEvent(app));
        // Receiving the result clears the bridge's pickerShown flag.
        assertFalse(app.bridge.pickerShown);
    }
}
