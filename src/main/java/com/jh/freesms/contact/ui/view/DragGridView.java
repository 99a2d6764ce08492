/*
 * Lets the user reorder grid cells by long-press and drag. Each ACTION_DOWN passes through
 * onInterceptTouchEvent, which installs a long-click listener holding that down event's
 * coordinates. On a long press the listener highlights the cell, floats a bitmap snapshot of it in
 * a WindowManager window, and takes the cell's entries out of the adapter's image, text and view
 * lists. onTouchEvent then moves the snapshot on ACTION_MOVE; on ACTION_UP it removes the snapshot
 * and puts the stored entries back, either at the cell under the finger or at their old index. The
 * three adapter lists are edited together by index, so they must keep the same length and order.
 */
package com.jh.freesms.contact.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragGridView extends GridView {

	/**
	 * Adapter index of the long-pressed cell; the removed entries go back here when the drop lands
	 * on the same cell.
	 */
	private int dragPosition;

	private ImageView dragImageView;

	/**
	 * Gap between raw screen coordinates and this view's coordinates, taken from the down event;
	 * it is added to view coordinates to place the floating window.
	 */
	private int dragOffsetX;

	private int dragOffsetY;

	private WindowManager windowManager;
	
	private WindowManager.LayoutParams windowParams;

	/**
	 * Touch point inside the pressed cell, subtracted so the finger stays where it grabbed the
	 * snapshot. Example: cell left 100 and touch x 130 give 30; with a raw x of 150 the offset is
	 * 20, so the window x is 130 - 30 + 20 = 120.
	 */
	private int dragPointX;

	private int dragPointY;
	
	private int width, itemHeight;

	private Context context;

	/**
	 * Set true at the long press and false on ACTION_UP; being static, it is shared by every
	 * instance.
	 */
	public static boolean isLongTouch = false;

	/**
	 * Index recorded at each drop and read through getCurPageIndex.
	 */
	private int curPageIndex = 0;

	private int dropPosition;// drop的位置

	private View tempListViewItem; // 储存拖动的元素

	private Integer tempListImageItem;// 储存拖动的元素
	
	private String tempListTextViewItem;// 储存拖动的元素
	
	/**
	 * Column count assumed by onDrag's first-row and last-row test; it is not read from the
	 * layout.
	 */
	private final int numColumns = 3;
	
	/**
	 * Cell highlighted by the last long press; its background is reset when another cell is
	 * long-pressed.
	 */
	private View perView;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Replaces the long-click listener on every call, so the handler always uses the coordinates
	 * of the most recent down event.
	 */
	public void setOnItemLongClickListener(final MotionEvent ev, final int x,
			final int y) {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (perView != null) {
					((ImageView) perView.findViewById(R.id.image))
							.setBackgroundResource(R.drawable.common_select_contact_item_normal);
				}
				perView = view;

				((ImageView) view.findViewById(R.id.image))
				.setBackgroundResource(R.drawable.common_select_contact_item_click);

				// dropPosition starts equal to dragPosition, so a drop that finds no target cell
				// puts the item back.
				dragPosition = dropPosition = position;

				if (dragPosition == AdapterView.INVALID_POSITION) {
				}
				dragPointX = 0;
				dragOffsetY = 0;
				dragPointX = x - view.getLeft();
				dragPointY = y - view.getTop();
				width = view.getWidth();
				dragOffsetX = (int) (ev.getRawX() - x);
				dragOffsetY = (int) (ev.getRawY() - y);
				itemHeight = view.getHeight();

				// Rebuilds the cell's drawing cache and copies it into the bitmap shown while
				// dragging.
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
				startDrag(bm, x, y);

				isLongTouch = true;

				// The entries are removed only after the snapshot has been built from the cell's
				// view.
				removeData();
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			setOnItemLongClickListener(ev, x, y);
		}

		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, int x, int y) {
		// Removes any snapshot left from an earlier drag, so only one floating window exists at a
		// time.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT ;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT ;
		// The window takes neither focus nor touches, so move and up events keep reaching this
		// grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while a snapshot is shown; other touches go straight to
		// GridView.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			
			case MotionEvent.ACTION_MOVE:

				onDrag(x, y);
				break;

			case MotionEvent.ACTION_UP:
				// Removes the snapshot, re-inserts the entries, then re-enables the grid that
				// onDrag may have disabled.
				stopDrag();
				onDrop(x, y);

				setEnabled(true);
				isLongTouch = false;

				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Removes the entry at dragPosition from each of the three adapter lists and keeps it in the
	 * temp fields for addData or resetData.
	 */
	private void removeData() {// 拖动的首先删除
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		//1、
		List<Integer> mTempList_img = adapter.getList_img();
		ArrayList<Integer> mOldList_img = new ArrayList<Integer>();
		mOldList_img.addAll(mTempList_img);
		tempListImageItem = mOldList_img.get(dragPosition);
		mTempList_img.remove(dragPosition);
		//2、
		List<String> mTempList_tv = adapter.getList_tv();
		ArrayList<String> mOldList_tv = new ArrayList<String>();
		mOldList_tv.addAll(mTempList_tv);
		tempListTextViewItem = mOldList_tv.get(dragPosition);
		mTempList_tv.remove(dragPosition);
		//3、
		List<View> tempViewLists = adapter.getViewLists();
		ArrayList<View> mTempViewList = new ArrayList<View>();
		mTempViewList.addAll(tempViewLists);
		tempListViewItem = mTempViewList.get(dragPosition);
		tempViewLists.remove(dragPosition);
		adapter.notifyDataSetChanged1();
	}

	private void addData() {// 拖动的添加
		// Inserts the stored entries at dropPosition, an index into the lists after removal.
		// Results are copied back with clear and addAll so the adapter keeps its own list objects.
		// A dropPosition equal to the list size appends.
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		//1、
		List<Integer> mTempList_img = adapter.getList_img();
		ArrayList<Integer> mOldList_img = new ArrayList<Integer>();
		mOldList_img.addAll(mTempList_img);
		mOldList_img.add(dropPosition, tempListImageItem);
		mTempList_img.clear();
		mTempList_img.addAll(mOldList_img);
		mOldList_img.clear();
		//2、
		List<String> mTempList_tv = adapter.getList_tv();
		ArrayList<String> mOldList_tv = new ArrayList<String>();
		mOldList_tv.addAll(mTempList_tv);
		mOldList_tv.add(dropPosition, tempListTextViewItem);
		mTempList_tv.clear();
		mTempList_tv.addAll(mOldList_tv);
		mOldList_tv.clear();
		//3、
		List<View> tempViewLists = adapter.getViewLists();
		ArrayList<View> mTempViewList = new ArrayList<View>();
		mTempViewList.addAll(tempViewLists);
		mTempViewList.add(dropPosition, tempListViewItem);
		tempViewLists.clear();
		tempViewLists.addAll(mTempViewList);
		mTempViewList.clear();
		
		adapter.notifyDataSetChanged2();
	}

	private void resetData() {// 拖动的回退
		// Same steps as addData but at dragPosition, restoring the original order.
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		//1、
		List<Integer> mTempList_img = adapter.getList_img();
		ArrayList<Integer> mOldList_img = new ArrayList<Integer>();
		mOldList_img.addAll(mTempList_img);
		mOldList_img.add(dragPosition, tempListImageItem);
		mTempList_img.clear();
		mTempList_img.addAll(mOldList_img);
		mOldList_img.clear();
		//2、
		List<String> mTempList_tv = adapter.getList_tv();
		ArrayList<String> mOldList_tv = new ArrayList<String>();
		mOldList_tv.addAll(mTempList_tv);
		mOldList_tv.add(dragPosition, tempListTextViewItem);
		mTempList_tv.clear();
		mTempList_tv.addAll(mOldList_tv);
		mOldList_tv.clear();
		
		//3、
		List<View> tempViewLists = adapter.getViewLists();
		ArrayList<View> mTempViewList = new ArrayList<View>();
		mTempViewList.addAll(tempViewLists);
		mTempViewList.add(dragPosition, tempListViewItem);
		tempViewLists.clear();
		tempViewLists.addAll(mTempViewList);
		mTempViewList.clear();
		adapter.notifyDataSetChanged2();
	}

	private void onDrag(int x, int y) {// 拖动进行过程
		if (dragImageView != null) {
			// Moves the snapshot with the finger at 60 percent opacity.
			windowParams.alpha = 0.6f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		int tempScrollX = x - dragPointX + dragOffsetX;
		int tempScrollY = y - dragPointY + dragOffsetY;

		// Edge zone one cell high: a snapshot top within one cell height of the grid's top or
		// bottom counts as near that edge.
		final int rangeY = itemHeight;

		final int maxHeight = this.getHeight() - rangeY;
		
		int position = pointToPosition(x , y );
		int gridViewCount = getCount();
		int allContainCount = gridViewCount;
		// Rounds the count up to full rows of three to find where the last row starts. Example: 7
		// cells give 9 slots, so the last row starts at 6, and positions 6 and above or below 3
		// count as first or last row.
		int leftCount = gridViewCount % numColumns;
		if(leftCount != 0){
			allContainCount += (numColumns - leftCount);
		}
		int upMaxPosition = allContainCount - numColumns;
		// pointToPosition returns INVALID_POSITION (-1) off every cell; that is also below
		// numColumns, so it disables the grid too.
		if(position >= upMaxPosition || position < numColumns){// 第一行或最后一行
			setEnabled(false);
			
		}else{
			if (tempScrollY < rangeY) {//上
				setEnabled(true);
				getFirstVisiblePosition();
			} else if (tempScrollY > maxHeight) {//下
				setEnabled(true);
				getLastVisiblePosition();
			}
			
		}
	}

	private void onDrop(int x, int y) {

		// The cell under the finger chooses the insert index.
		int tempPosition = pointToPosition(x, y);//最终所处的位置
		
		// Finger on a cell: insert there, or restore when it is the cell the item came from.
		if (tempPosition != INVALID_POSITION) {
			dropPosition = tempPosition;
			
			if(dropPosition != dragPosition){
				curPageIndex = dropPosition ;
				addData();
			}else{
				curPageIndex = dragPosition ;
				resetData();
			}
			
		} else {

			ImageAdapter adapter = (ImageAdapter) getAdapter();
			// Off every cell, probe one cell width to the left; if that hits the last position,
			// the finger is just right of the final cell and the item goes one past it. Example:
			// six cells remain (0 to 5), the probe hits 5, so dropPosition is 6 and the item is
			// appended.
			tempPosition = pointToPosition(x - width, y);

			if (tempPosition == adapter.getCount() - 1) {
				dropPosition = tempPosition + 1;
				
				if(dropPosition != dragPosition){
					// curPageIndex records the last existing cell here rather than the new index.
					curPageIndex = dropPosition - 1;
					addData();
				}else{
					curPageIndex = dragPosition - 1;
					resetData();
				}
			} else {

				
				
				// dropPosition still holds the value set at the long press, equal to dragPosition,
				// so this puts the item back where it was.
				if(dropPosition != dragPosition){
					
					curPageIndex = dropPosition ;
					addData();
				}else{
					curPageIndex = dragPosition ;
					resetData();
				}
				
				
			}
		}
	}

	private void stopDrag() {
		// Does nothing when no snapshot is shown; clearing the field makes onTouchEvent stop its
		// drag handling.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	

	public int getCurPageIndex() {
		return curPageIndex;
	}

	public void setCurPageIndex(int curPageIndex) {
		this.curPageIndex = curPageIndex;
	}

}
