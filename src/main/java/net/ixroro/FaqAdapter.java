/*
 * A list adapter over 72 FAQ entries read by name from the FAQ_Q_i and FAQ_A_i string resources,
 * with the questions uppercased. getView inflates and binds each row once, keeps it in itemViews,
 * and returns that cached row afterwards instead of the recycled convertView. findQuestion maps a
 * search term to a row index. Rows are not selectable, because isEnabled returns the constant
 * false in expandable.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    protected final boolean expandable = false;
    protected final boolean expanded = false;
    protected LayoutInflater inflater = null;
    protected ArrayList<String> questions = null;
    protected ArrayList<String> answers = null;
    protected View itemViews[] = null;
    protected Activity activity = null;

    public FaqAdapter(Context context) {
        super(context, LadyUtil.getResourceId((Activity) context, "layout", "faqitem"));

        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = (Activity) context;
            loadItems();
        } catch (Exception e) {
        }
    }

    /**
     * The match ignores case. The first loop keeps the last matching question but stops at the
     * first one whose answer also matches. For example, if questions 3 and 9 match and only answer
     * 9 matches, the result is 9; if answer 3 also matches, the result is 3. Only when no question
     * matches does the first matching answer count. The result is -1 when nothing matches.
     */
    protected int findQuestion(String filter) {
        int index = -1;
        try {
            filter = filter.toLowerCase();
            final int n = 72;

            //rule 1: search term in question
            for (int i = 0; i < n; i++) {
                String q = questions.get(i).toLowerCase();
                if (q.contains(filter)) {
                    index = i;

                    //rule 2: stop at a question whose answer also holds the search term
                    String a = answers.get(i).toLowerCase();
                    if (a.contains(filter)) break;
                }
            }

            //rule 3: any question containing search term in answer
            if (index < 0) {
                for (int i = 0; i < n; i++) {
                    String a = answers.get(i).toLowerCase();
                    if (a.contains(filter)) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return index;
    }

    protected void loadItems() {
        try {
            // A missing resource throws and ends the loop early. getCount then follows the
            // questions loaded so far, and itemViews stays null.
            questions = new ArrayList<String>(72);
            answers = new ArrayList<String>(72);
            final int n = 72;

            int id;

            for (int i = 0; i < n; i++) {
                String valueName = "FAQ_Q_" + i;
                id = LadyUtil.getResourceId(activity, "string", valueName);
                String questionText = activity.getResources().getString(id).toUpperCase();
                questions.add(questionText);

                valueName = "FAQ_A_" + i;
                id = LadyUtil.getResourceId(activity, "string", valueName);
                String answerText = activity.getResources().getString(id);
                answers.add(answerText);
            }

            itemViews = new View[answers.size()];
        } catch (Exception e) {
        }
    }

    protected void onItemBound(int position) {
        try {
            questions.size();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false only for a null question or answer. A lookup or cast failure is swallowed and
     * still returns true.
     */
    protected boolean bindItem(View convertView, int position) {
        boolean bound = true;
        try {
            String questionText = questions.get(position);
            String answerText = answers.get(position);

            if (questionText == null || answerText == null) return false;

            int id = LadyUtil.getResourceId(activity, "id", "faq_q");
            TextView questionView = (TextView) convertView.findViewById(id);

            id = LadyUtil.getResourceId(activity, "id", "faq_a");
            TextView answerView = (TextView) convertView.findViewById(id);

            questionView.setText(questionText);
            answerView.setText(answerText);
        } catch (Exception e) {
        }
        return bound;
    }

    @Override
    public int getCount() {
        int n = 0;
        try {
            if (questions != null) n = questions.size();
        } catch (Exception e) {
        }
        return n;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        try {
            // The array is reallocated only when it is null or too small; for example, position 80
            // gives 90 slots. The new array starts empty, so rows cached earlier are inflated
            // again.
            if (itemViews == null || position >= itemViews.length) itemViews = new View[position + 10];

            itemView = itemViews[position];

            if (itemView == null) {
                int itemLayoutId = LadyUtil.getResourceId(activity, "layout", "faqitem");
                itemView = inflater.inflate(itemLayoutId, parent, false);
                bindItem(itemView, position);
                itemViews[position] = itemView;
            }
        } catch (Exception e) {
            // If inflating or binding fails, the recycled view is returned unchanged.
            return convertView;
        }
        try {
            onItemBound(position);
        } catch (Exception e) {
        }
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        return expandable;
    }

    @Override
    public void onClick(View view) {
        try {
            Integer.parseInt(view.getTag().toString());
        } catch (Exception e) {
        }
    }
}
