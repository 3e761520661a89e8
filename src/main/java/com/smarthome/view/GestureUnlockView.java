/*
 * Draws a 3x3 grid of circles under an optional prompt line and records which circles a finger
 * passes through. onSizeChanged computes the centres and the radius. onTouchEvent collects hits
 * through hitPoint and selectPoint into lockedPointIndex and the selected flags, and onDraw
 * renders them in the colour given by state. On finger up, finishDrawing hands a copy of the path
 * to the listener, shows the result colour and posts clearRunnable to reset after a delay.
 */
package com.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3x3 手势密码视图。点按行序编号 0..8，手指抬起时把经过的点按顺序交给 OnUnlockListener。
 * 视图上方可显示一行提示文字（setCurTextAndColor）。
 */
public class GestureUnlockView extends View {

	/**
	 * onUnlockFinished 收到本次画出的点序号，返回 true 时调用 onSuccess，否则 onFail。
	 */
	public interface OnUnlockListener {
		boolean onUnlockFinished(ArrayList<Integer> lockedPointIndex);

		void onSuccess();

		void onFail();
	}

	/**
	 * state chooses the colour of lines and selected circles through stateColor; only
	 * finishDrawing leaves STATE_DRAWING, and reset returns to it.
	 */
	private static final int STATE_DRAWING = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_FAIL = 2;
	/** 结果颜色保留的时间，之后自动清除 */
	private static final long RESULT_SHOW_MS = 800;

	private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");
	private static final int COLOR_SELECTED = Color.parseColor("#3F9CF0");
	private static final int COLOR_SUCCESS = Color.parseColor("#33B96B");
	private static final int COLOR_FAIL = Color.parseColor("#F04B3F");
	private static final int COLOR_TEXT = Color.parseColor("#666666");

	/**
	 * Centres of the nine points, indexed row by row. onSizeChanged fills them, so they are all
	 * zero until the view has a size.
	 */
	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;
	private float textAreaHeight;

	/**
	 * Order in which points were joined, with no repeats; selected mirrors it as a per-point flag
	 * so membership checks take constant time.
	 */
	private final ArrayList<Integer> lockedPointIndex = new ArrayList<Integer>();
	private final boolean[] selected = new boolean[9];
	private float touchX, touchY;
	private boolean touching = false;
	private int state = STATE_DRAWING;

	private String curText;
	/**
	 * Only 1 selects the success colour for the prompt; any other value uses the normal text
	 * colour.
	 */
	private int curTextType;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnUnlockListener onUnlockListener;

	/**
	 * Posted by finishDrawing and removed in reset and onDetachedFromWindow, so a pending clear
	 * cannot erase a pattern started within the delay or run after detach.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public GestureUnlockView(Context context) {
		this(context, null);
	}

	public GestureUnlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		circlePaint.setStrokeWidth(2 * density);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		this.onUnlockListener = listener;
	}

	/**
	 * 设置提示文字。type 0 为普通提示色，1 为成功色。resId 为字符串资源 id，0 表示不显示。
	 */
	public void setCurTextAndColor(int type, int resId) {
		curTextType = type;
		curText = resId != 0 ? getResources().getString(resId) : null;
		invalidate();
	}

	/**
	 * 清除已画的路径，回到可重新绘制的状态。
	 */
	public void reset() {
		removeCallbacks(clearRunnable);
		lockedPointIndex.clear();
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		touching = false;
		state = STATE_DRAWING;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Unless the height is fixed, ask for a square grid plus three text heights of prompt
		// space. For example, width 900 with 48 px text gives 1044, capped by any AT_MOST limit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			h = (int) (w + textPaint.getTextSize() * 3);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The prompt strip at the top is three text heights tall; the grid takes the largest
		// square left below it, centred both ways.
		textAreaHeight = textPaint.getTextSize() * 3;
		float areaW = w - getPaddingLeft() - getPaddingRight();
		float areaH = h - getPaddingTop() - getPaddingBottom() - textAreaHeight;
		float side = Math.max(0, Math.min(areaW, areaH));
		float cell = side / 3f;
		// The radius is 22% of a cell. With side 900, each cell is 300 px and the radius is 66 px.
		radius = cell * 0.22f;
		float left = getPaddingLeft() + (areaW - side) / 2f;
		float top = getPaddingTop() + textAreaHeight + (areaH - side) / 2f;
		for (int i = 0; i < 9; i++) {
			// i % 3 gives the column and i / 3 the row, so index 5 is row 1, column 2.
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
	}

	private int stateColor() {
		if (state == STATE_SUCCESS) {
			return COLOR_SUCCESS;
		} else if (state == STATE_FAIL) {
			return COLOR_FAIL;
		}
		return COLOR_SELECTED;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curText != null) {
			textPaint.setColor(curTextType == 1 ? COLOR_SUCCESS : COLOR_TEXT);
			// The text baseline sits at the middle of the prompt strip and is centred horizontally
			// by the CENTER alignment set in the constructor.
			canvas.drawText(curText, getWidth() / 2f, getPaddingTop() + textAreaHeight / 2f, textPaint);
		}
		int color = stateColor();
		// 连线
		if (!lockedPointIndex.isEmpty()) {
			Path path = new Path();
			int first = lockedPointIndex.get(0);
			path.moveTo(pointX[first], pointY[first]);
			for (int i = 1; i < lockedPointIndex.size(); i++) {
				int p = lockedPointIndex.get(i);
				path.lineTo(pointX[p], pointY[p]);
			}
			// While the finger is down, a trailing segment follows it from the last joined point.
			if (touching) {
				path.lineTo(touchX, touchY);
			}
			linePaint.setColor(color);
			canvas.drawPath(path, linePaint);
		}
		// 圆点
		for (int i = 0; i < 9; i++) {
			if (selected[i]) {
				circlePaint.setStyle(Paint.Style.FILL);
				circlePaint.setColor(color);
				// A selected point gets a filled inner dot at 45% of the radius plus the outline
				// ring, both in the state colour.
				canvas.drawCircle(pointX[i], pointY[i], radius * 0.45f, circlePaint);
				circlePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			} else {
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setColor(COLOR_NORMAL);
				canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			}
		}
	}

	/** 返回 (x, y) 命中的点序号，未命中返回 -1 */
	private int hitPoint(float x, float y) {
		// The hit area is 1.3 times the drawn radius, which is 0.286 of a cell, so the hit areas
		// of neighbouring points never overlap.
		float r = radius * 1.3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	private void selectPoint(int index) {
		// Misses (-1) and points already joined are ignored, so each point appears at most once.
		if (index < 0 || selected[index]) {
			return;
		}
		// 跨过中间未选点时（如 0 到 2），把中间点一起选上
		if (!lockedPointIndex.isEmpty()) {
			int last = lockedPointIndex.get(lockedPointIndex.size() - 1);
			int lr = last / 3, lc = last % 3, r = index / 3, c = index % 3;
			// A midpoint exists only when both the row sum and the column sum are even. From 0 to
			// 8 the sums are 2 and 2, so mid is 1*3+1 = 4. From 0 to 5 the row sum is 1, which is
			// odd, so nothing is added.
			if ((lr + r) % 2 == 0 && (lc + c) % 2 == 0) {
				int mid = ((lr + r) / 2) * 3 + (lc + c) / 2;
				if (!selected[mid]) {
					selected[mid] = true;
					lockedPointIndex.add(mid);
				}
			}
		}
		selected[index] = true;
		lockedPointIndex.add(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new press always starts from a clean grid and drops any result still shown.
				reset();
				touching = true;
				selectPoint(hitPoint(touchX, touchY));
				// Stops the parent from intercepting, so an enclosing scroller cannot take the
				// gesture once drawing starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (touching) {
					selectPoint(hitPoint(touchX, touchY));
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (touching) {
					touching = false;
					// Finishes even when no point was hit, so the listener can receive an empty
					// list.
					finishDrawing();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is dropped without calling the listener.
				reset();
				return true;
			default:
				return true;
		}
	}

	private void finishDrawing() {
		// The listener gets a copy, so changing that list does not touch the view's own path.
		ArrayList<Integer> pattern = new ArrayList<Integer>(lockedPointIndex);
		boolean ok = false;
		if (onUnlockListener != null) {
			ok = onUnlockListener.onUnlockFinished(pattern);
		}
		// 监听器可能已在 onUnlockFinished 里调用了 reset()，路径为空时无需再显示结果色
		if (!lockedPointIndex.isEmpty()) {
			state = ok ? STATE_SUCCESS : STATE_FAIL;
			invalidate();
			postDelayed(clearRunnable, RESULT_SHOW_MS);
		}
		// These callbacks fire after the result colour is set, so a reset inside onSuccess or
		// onFail clears the grid at once and cancels the pending clear.
		if (onUnlockListener != null) {
			if (ok) {
				onUnlockListener.onSuccess();
			} else {
				onUnlockListener.onFail();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}
}
