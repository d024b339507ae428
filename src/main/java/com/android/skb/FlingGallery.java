/*
 * Shows one adapter page at a time and turns horizontal flings into page changes, wrapping past
 * either end when circular is set. Touch events reach the GestureDetector from
 * onInterceptTouchEvent and, once a horizontal drag has been taken over, from onTouchEvent.
 * onFling calls moveBy, which updates position, has showPage slide the new page view in over the
 * old one, and then reports the index through moveto. A missing or empty adapter makes flings do
 * nothing.
 */
package com.android.skb;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * @ClassName: FlingGallery
 * @Description: 每次显示适配器的一页，横向滑动(fling)切换到前后一页，可循环；换页后回调moveto
 */
public class FlingGallery extends FrameLayout {

	public interface GalleryCallback {
		public void moveto(int position);
	}

	private GalleryCallback callback;
	private GestureDetector detector;
	private Adapter adapter;
	private int position;		// 当前页
	private int paddingWidth;	// 两页之间的间距
	private int duration;		// 换页动画的时间
	private boolean circular;
	private int touchSlop;
	private float downX, downY;

	public FlingGallery(Context context, GalleryCallback callback) {
		super(context);
		this.callback = callback;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// 向左滑看下一页，向右滑看上一页
				moveBy(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
	}

	public void setPaddingWidth(int width) {
		paddingWidth = width;
	}

	public void setAnimationDuration(int duration) {
		this.duration = duration;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		position = 0;
		removeAllViews();
		// With no child left after removeAllViews, showPage adds page 0 without any animation.
		showPage(0);
	}

	public void setIsGalleryCircular(boolean circular) {
		this.circular = circular;
	}

	private void moveBy(int step) {
		// Example with 4 pages and circular on: from page 3, step 1 gives 4, which wraps to 0;
		// from page 0, step -1 gives -1, which wraps to 3. With circular off, the same values fall
		// outside 0..count-1 and the method returns. A single circular page wraps back to itself
		// and also returns.
		int count = adapter == null ? 0 : adapter.getCount();
		int next = position + step;
		if (circular && count > 0) {
			next = (next + count) % count;
		}
		if (next < 0 || next >= count || next == position) {
			return;
		}
		position = next;
		showPage(step);
		callback.moveto(position);
	}

	/** 显示当前页；step不为0时旧页滑出、新页从另一侧滑入 */
	private void showPage(int step) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		View old = getChildAt(0);
		View page = adapter.getView(position, null, this);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (old != null) {
			// With width 480, padding 20 and step 1, shift is 500: the new page moves from 500 to
			// 0, entering from the right, while the old page moves from 0 to -500. Step -1 mirrors
			// this.
			int shift = (getWidth() + paddingWidth) * step;
			slide(page, shift, 0);
			slide(old, 0, -shift);
			removeView(old);	// 带动画移除的页在动画结束前仍会画出
		}
	}

	private void slide(View view, int fromX, int toX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			// 横向拖动时由本控件接管触摸，交给手势识别
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return true;
	}
}
