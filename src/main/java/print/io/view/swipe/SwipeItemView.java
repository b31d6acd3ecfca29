package print.io.view.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import print.io.R;
import unnamed.SwipeGroup;

/**
 * A list row whose content (R.id.swipe_content) slides left on a horizontal swipe to reveal the
 * action buttons behind it (R.id.swipe_actions). Rows of one SwipeGroup close each other.
 */
public abstract class SwipeItemView<T, L extends SwipeItemView.Listener<T>> extends FrameLayout {

	public interface Listener<T> {
		/** Gets the group's touch listener, to be set on the list so a touch outside every row closes them. */
		void setController(View.OnTouchListener controller);

		void onEdit(T item);

		void onDelete(T item);
	}

	protected View content;
	protected View actions;
	private SwipeGroup swipeGroup;
	private T item;
	private L itemListener;
	private boolean open;
	private float downX;
	private float startTranslation;
	private boolean dragging;
	/**
	 * Distance in pixels a finger must move before the row counts as dragged.
	 */
	private final int touchSlop;

	public SwipeItemView(Context context, int layoutId) {
		super(context);
		inflate(context, layoutId, this);
		content = findViewById(R.id.swipe_content);
		actions = findViewById(R.id.swipe_actions);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Shows the item's data in the row's views. */
	protected abstract void showItem(T item);

	public void setItem(T item) {
		this.item = item;
		showItem(item);
	}

	public T getItem() {
		return item;
	}

	public void setItemListener(L itemListener) {
		this.itemListener = itemListener;
	}

	public L getItemListener() {
		return itemListener;
	}

	public void setSwipeGroup(SwipeGroup swipeGroup) {
		this.swipeGroup = swipeGroup;
	}

	public void setOpen(boolean open) {
		this.open = open;
		// Open slides the content left by exactly the width of the actions, over 150 ms.
		content.animate().translationX(open ? -actions.getWidth() : 0).setDuration(150).start();
	}

	public void close() {
		setOpen(false);
	}

	/** Closes the row at once, with no animation, as for a recycled row. */
	public void reset(boolean immediately) {
		// Stops any running slide, so it cannot move the content again after the reset.
		content.animate().cancel();
		content.setTranslationX(0);
		open = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop, the row takes the gesture away from its child views.
			if (Math.abs(event.getRawX() - downX) > touchSlop) {
				dragging = true;
				// Keeps the list from taking over the gesture as a scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return dragging;
	}

	private void startDrag(MotionEvent event) {
		downX = event.getRawX();
		startTranslation = content.getTranslationX();
		dragging = false;
		if (swipeGroup != null) {
			// Touching one row closes the other rows of its group.
			swipeGroup.resetOtherItems(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Measured in screen coordinates from the point where the finger went down.
			float dx = event.getRawX() - downX;
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// Clamped between fully open and closed. Example: with 200-pixel actions, a start
				// of -200 plus dx 50 gives -150.
				content.setTranslationX(Math.max(-actions.getWidth(), Math.min(0, startTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// The row opens only when dragged past half the actions' width, e.g. below -100
				// for 200 pixels.
				setOpen(content.getTranslationX() < -actions.getWidth() / 2f);
			} else if (open) {
				close();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// A click fires only on UP, never on CANCEL.
				performClick();
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
