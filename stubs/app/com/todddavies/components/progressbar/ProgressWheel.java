package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressWheel view library, which no registry serves: a ring that fills with
 * the progress, with a text and a label in its middle. Dashboard drives it from a worker thread,
 * so the setters only store the value and ask for a redraw with postInvalidate.
 */
public class ProgressWheel extends View {

	/** Steps in a full ring: Dashboard moves one step for each third of a percent. */
	private static final int FULL = 300;

	private volatile int progress;
	private volatile String text = "";
	private volatile String barLabel = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarLabel(String barLabel) {
		this.barLabel = barLabel;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void incrementProgress() {
		progress++;
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(0, 150, 136));
		canvas.drawArc(ring, -90, progress * 360f / FULL, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 6);
		canvas.drawText(text, size / 2, size / 2, paint);
		paint.setTextSize(size / 10);
		canvas.drawText(barLabel, size / 2, size / 2 + size / 6, paint);
	}
}
