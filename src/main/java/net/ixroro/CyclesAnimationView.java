package net.ixroro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cycle ring of CyclesActivity: one ring of cycleLength days (40 weeks in pregnancy mode)
 * starting at the top, with the period and the fertile days (or the weeks passed) drawn on it, a
 * dot on the current day, and the labels below. The arcs grow in over the first second; the
 * activity's timer redraws the view.
 */
public class CyclesAnimationView extends View {
	protected CyclesActivity activity = null;
	protected String[] labels = {"", "", "", "", "", "", "", ""};
	protected boolean pregnancy = false;
	protected long startTime = 0;
	protected Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected RectF ringRect = new RectF();

	public CyclesAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setRelativeActivity(Activity activity) {
		try
		{
			this.activity = (CyclesActivity) activity;
		}
		catch (Exception x)
		{
		}
	}

	/**
	 * Cycle: date, phase, period caption and when, ovulation caption and when, chance (twice).
	 * Pregnancy: date, week, four empty, due date caption and date.
	 */
	public void setLabels(String l0, String l1, String l2, String l3, String l4, String l5, String l6, String l7, boolean pregnancy) {
		labels = new String[] {l0, l1, l2, l3, l4, l5, l6, l7};
		this.pregnancy = pregnancy;
		invalidate();
	}

	// Arc of days from..to (1-based, inclusive) on a ring of length days, scaled by the grow-in.
	protected void drawDays(Canvas canvas, int from, int to, int length, float grow, int color) {
		if (from < 1) from = 1;
		if (to > length) to = length;
		if (to < from) return;
		ringPaint.setColor(color);
		canvas.drawArc(ringRect, -90 + (from - 1) * 360f / length * grow, (to - from + 1) * 360f / length * grow, false, ringPaint);
	}

	// text size, shrunk so that the line fits maxWidth
	protected void fitText(String line, float size, float maxWidth) {
		textPaint.setTextSize(size);
		float tw = textPaint.measureText(line);
		if (tw > maxWidth) textPaint.setTextSize(size * maxWidth / tw);
	}

	protected String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try
		{
			if (activity == null) return;
			if (startTime == 0) startTime = System.currentTimeMillis();
			float grow = Math.min(1f, (System.currentTimeMillis() - startTime) / 1000f);
			int w = getWidth();
			int h = getHeight();
			int theme = LadyUtil.parseColorSafe(CyclesActivity.themeColors[activity.themeIndex % CyclesActivity.themeColors.length]);
			float radius = Math.min(w, h * 0.55f) * 0.38f;
			float stroke = radius / 6;
			float cx = w / 2f;
			float cy = radius + stroke * 2 + h * 0.04f;
			ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
			ringPaint.setStrokeWidth(stroke);
			ringPaint.setColor(Color.parseColor("#e0e0e0"));
			canvas.drawCircle(cx, cy, radius, ringPaint);

			int length = pregnancy ? 40 : (activity.cycleLength > 0 ? activity.cycleLength : 28);
			int day = pregnancy ? activity.pregnancyCycleDay : activity.cycleDay;
			if (pregnancy)
			{
				// weeks passed
				drawDays(canvas, 1, day, length, grow, theme);
			}
			else
			{
				drawDays(canvas, 1, activity.periodLength, length, grow, theme);
				if (activity.validData)
				{
					// fertile days (high chance), ovulation a darker dot
					drawDays(canvas, activity.ovulationDay - 4, activity.ovulationDay + 1, length, grow, Color.parseColor("#38a3b3"));
					double a = Math.toRadians(-90 + (activity.ovulationDay - 0.5) * 360.0 / length * grow);
					dotPaint.setColor(Color.parseColor("#1b5e68"));
					canvas.drawCircle(cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), stroke / 3, dotPaint);
				}
			}
			// today
			if (day > 0)
			{
				double a = Math.toRadians(-90 + (Math.min(day, length) - 0.5) * 360.0 / length * grow);
				dotPaint.setColor(Color.parseColor("#333333"));
				canvas.drawCircle(cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), stroke * 0.7f, dotPaint);
			}

			// day (or week) number and phase in the ring
			textPaint.setColor(theme);
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(radius * 0.6f);
			LadyUtil.drawCenteredLines(canvas, textPaint, (int) cx, (int) (cy - radius * 0.1f), String.valueOf(day));
			textPaint.setColor(Color.parseColor("#333333"));
			textPaint.setFakeBoldText(false);
			fitText(text(labels[0]), radius / 7, radius * 1.5f);
			LadyUtil.drawCenteredLines(canvas, textPaint, (int) cx, (int) (cy + radius * 0.35f), text(labels[0]));

			// captions and values below the ring
			float size = Math.min(radius / 5, h * 0.03f);
			float y = cy + radius + stroke * 2 + size;
			String[] lines = pregnancy
					? new String[] {labels[1], labels[6], labels[7]}
					: new String[] {labels[1], labels[2], labels[3], labels[4], labels[5], labels[6]};
			for (int i = 0; i < lines.length; i++)
			{
				String line = text(lines[i]);
				if (line.length() == 0) continue;
				fitText(line, size, w * 0.92f);
				// captions (period, ovulation, due date) in the theme colour
				boolean caption = pregnancy ? (i == 1) : (i == 1 || i == 3);
				textPaint.setColor(caption ? theme : Color.parseColor("#333333"));
				textPaint.setFakeBoldText(caption || i == 0);
				LadyUtil.drawCenteredLines(canvas, textPaint, (int) cx, (int) y, line);
				y += size * 1.6f;
			}
		}
		catch (Exception x)
		{
		}
	}
}
