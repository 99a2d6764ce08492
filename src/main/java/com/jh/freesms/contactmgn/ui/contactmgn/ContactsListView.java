/*
 * Lets the user long-press a contact row and drag a floating image of it onto a group in the
 * activity's left group panel. Dropping there adds the selected contacts to that group, or moves
 * them out of all groups. Every ACTION_DOWN seen in onInterceptTouchEvent registers a new
 * long-click listener that holds that touch's coordinates. The long click records offsets, builds
 * a drag bitmap and shows it as an ImageView window through WindowManager. onTouchEvent moves that
 * window on ACTION_MOVE; on ACTION_UP it hit-tests the window against the group rows and runs a
 * background task, and both ACTION_UP and ACTION_CANCEL remove the window and recycle the bitmap.
 */
package com.jh.freesms.contactmgn.ui.contactmgn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactsListView extends ListView
{

    /**
     * Set to true when a long press starts a drag; it is static, so every instance and any other
     * class read the same value.
     */
    public static boolean isLongTouch = false;

    // ----拖拽部分使用------//
    private WindowManager windowManager;
    /**
     * Layout of the floating drag window, created in startDrag and then changed and pushed again
     * by onDrag on every move.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Adapter position of the pressed row; onTouchEvent only handles drag gestures while this is
     * not INVALID_POSITION.
     */
    private int dragPosition;
    private int dropPosition;
    /**
     * The touch point minus the row's left/top, so x - dragPointX gives back the row's left edge
     * in list coordinates.
     */
    private int dragPointX;// 在当前数据项中的位置
    private int dragPointY;
    /**
     * Raw screen coordinate minus list-local coordinate; adding it turns a list coordinate into a
     * screen one, e.g. raw Y 400 and local Y 250 give 150.
     */
    private int dragOffsetX;// 当前视图与屏幕的距离
    private int dragOffsetY;
    private ImageView dragImageView;// 被拖动的视图
    /**
     * Child view of the pressed row; its left, top, width and height position and size the drag
     * window.
     */
    private ViewGroup itemView;
    private int itemHeight;
    /**
     * Used only by the row-boundary arithmetic in onDrag.
     */
    private final int numColumns = 3;

    public List<ContactShowEntity> contactShowEntities;
    // 拖拽生成的bitmap
    private Bitmap bm;

    private ArrayList<ContactShowEntity> mLinearContactsBeanList;
    /**
     * Source of the selected contacts, the activity and its group panel; the drag and drop code
     * dereferences it, so it must be set before any long press.
     */
    private RightDragableListView dragableListView;
    /**
     * While true, a long press is consumed without starting a drag.
     */
    public boolean isEditStatus = false;

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditStatus() {
        return isEditStatus;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public void initView() {

    }

    // 长按时选中联系人，并开始拖动
    public void setOnItemLongClickListener(final MotionEvent ev, final int xx,
                                           final int yy) {
        // Replaces any listener set by an earlier touch, so the offsets computed on long click
        // come from the press that led to it.
        final int x = xx;
        final int y = yy;
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                if (!isEditStatus) {
                    ContactShowEntity contactsBean = (ContactShowEntity) parent
                            .getItemAtPosition(position);
                    // Marks the pressed contact as selected in the right-hand list, so it is among
                    // the contacts the drop task processes.
                    dragableListView.setContactSelected(contactsBean);
                    dragPosition = dropPosition = position;
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                    }

                    // getChildAt indexes only the visible children, so the first visible position
                    // is subtracted, e.g. adapter position 12 with first visible 9 gives child 3.
                    itemView = (ViewGroup) getChildAt(dragPosition
                            - getFirstVisiblePosition());
                    dragPointX = 0;
                    dragOffsetY = 0;
                    dragPointX = x - itemView.getLeft();
                    dragPointY = y - itemView.getTop();
                    // The event's raw (screen) coordinates minus the local ones give the list's
                    // screen offset, which later moves the drag window into screen space.
                    dragOffsetX = (int) (ev.getRawX() - x);
                    dragOffsetY = (int) (ev.getRawY() - y);
                    itemHeight = itemView.getHeight();
                    // The drag bitmap below does not come from this cache; decodeBitmap builds it
                    // from resources.
                    itemView.destroyDrawingCache();
                    itemView.setDrawingCacheEnabled(true);
                    bm = decodeBitmap(itemView, x, y);
                    // startDrag first removes any drag window still showing, so only one floating
                    // image exists at a time.
                    startDrag(x, y);
                    isLongTouch = true;
                }
                return true;

            }
        });
    }

    /**
     * 拖拽的bitmap
     */
    private Bitmap decodeBitmap(ViewGroup v, int x, int y) {
        // The drag image is a line drawable scaled to half the row width and to
        // drag_bitmap_height, with an icon drawn in its centre by combineBitmap.
        int drag_bitmap_height = (int) getResources().getDimension(
                R.dimen.drag_bitmap_height);
        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.contacts_manager_select_line);
        backBitmap = Bitmap.createScaledBitmap(backBitmap,
                (int) (v.getWidth() / 2), drag_bitmap_height, true);
        Bitmap foreBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sending_progress_load_ind);
        Bitmap finallyBitmap = combineBitmap(backBitmap, foreBitmap);

        return finallyBitmap;
    }

    /**
     * Returns null for a null background; otherwise returns a new ARGB_8888 bitmap the size of the
     * background with the foreground centred on it, e.g. a 300x40 background and 20x20 icon put
     * the icon at (140,10); the background is recycled, so callers must not use it afterwards.
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        // create the new blank bitmap
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight,
                Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newmap);
        // draw bg into
        cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入src
        // draw fg into
        cv.drawBitmap(foreground, bgWidth / 2 - foreground.getWidth() / 2,
                bgHeight / 2 - foreground.getHeight() / 2, null);// 在src的中心画入前景图
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复
        recycleBitMap(background);
        return newmap;
    }

    /**
     * Screen coordinates [x, y] of the view, so the drag image and the group rows are compared in
     * the same coordinate space.
     */
    public int[] location(View view) {
        int[] location = new int[2];
        // 获取到相对于屏幕的距离，x,y
        view.getLocationOnScreen(location);
        return location;
    }

    public void toLocation(View mView, int x, int y) {

        // When the group panel reports that contacts cannot be dropped on it, a toast is shown and
        // nothing is dropped.
        if (dragableListView.getActivity().getLeftGroupView()
                .isCannotDragContactToGroup()) {
            BaseToast.getInstance(dragableListView.getActivity(), "请先展开分组")
                    .show();
            return;
        }

        int drag_compare_width = (int) getResources().getDimension(
                R.dimen.drag_compare_width);
        int drag_compare_height = (int) getResources().getDimension(
                R.dimen.drag_compare_height);
        LinearLayout groupLayout = dragableListView.getActivity()
                .getLeftGroupView().getGroupLayout();
        // A group row is hit when the drag image's left edge is below drag_compare_width and its
        // top lies below the row's top by less than drag_compare_height, e.g. with row top 500 and
        // height 60, 530 hits while 470 and 570 miss.
        for (int i = 0; i < groupLayout.getChildCount(); i++) {
            // Final copy of the index so the anonymous task can resolve the target group from it.
            final int groupLocation = i;
            int[] groupPos = location(groupLayout.getChildAt(i));
            int[] dragPos = location(dragImageView);
            if (dragPos[0] < drag_compare_width
                    && Math.abs(dragPos[1] - groupPos[1]) < drag_compare_height
                    && dragPos[1] > groupPos[1]) {

                BaseActivityTask task = new BaseActivityTask(
                        dragableListView.getActivity(), "添加联系人到组...") {
                    // addSize counts contacts actually added or moved, moveToNoGroup picks the
                    // success branch, and unRun marks a drop onto the group the contacts came
                    // from.
                    private int addSize;
                    private boolean moveToNoGroup;
                    private boolean unRun = false;

                    @Override
                    public void doTask() throws JHException {
                        GroupEntity targetGroupEntity = dragableListView
                                .getActivity().getLeftGroupView()
                                .getGroupEntityForDragContact(groupLocation);
                        boolean isAllContactGroupSelected = dragableListView
                                .getActivity().getLeftGroupView()
                                .isAllContactGroupSelected();

                        // A group index that resolves to no group ends the task with a
                        // JHException.
                        if (targetGroupEntity == null) {
                            throw new JHException();
                        }

                        // Static set shared with RightDragableListView; the long-pressed contact
                        // was added to it above, along with any others already selected.
                        Set<ContactShowEntity> selectedContactList = RightDragableListView.selectedContactList;

                        // A drop on the ungrouped entry moves each selected contact out of its
                        // groups, unless the panel is already showing the ungrouped entry, in
                        // which case nothing is done and unRun is set.
                        if (targetGroupEntity.isUnGroup()) {

                            if (!isAllContactGroupSelected) {
                                GroupEntity srcGroupEntity = dragableListView
                                        .getActivity().getLeftGroupView()
                                        .getSelectedGroup();
                                if (srcGroupEntity.isUnGroup()) {
                                    unRun = true;
                                    return;
                                }
                            }

                            moveToNoGroup = true;

                            for (ContactShowEntity contact : selectedContactList) {
                                boolean result = ContactBook.getInstance()
                                        .moveToNogroup(
                                                dragableListView.getActivity(),
                                                contact);
                                if (result) {
                                    addSize += 1;
                                }
                                // Cancellation is checked after each contact, so the contact in
                                // progress finishes and addSize counts only completed work.
                                if (isCancel()) {
                                    break;
                                }
                            }
                            return;
                        }

                        moveToNoGroup = false;
                        GroupEntity srcGroupEntity = null;

                        // With "all contacts" selected there is no source group, so contacts are
                        // only added; otherwise dropping onto the source group itself sets unRun.
                        if (!isAllContactGroupSelected) {
                            srcGroupEntity = dragableListView.getActivity()
                                    .getLeftGroupView().getSelectedGroup();
                            if (srcGroupEntity.getGroupId().equals(
                                    targetGroupEntity.getGroupId())) {
                                unRun = true;
                                return;
                            }
                        }

                        for (ContactShowEntity contact : selectedContactList) {
                            boolean result = ContactBook.getInstance()
                                    .addGroupItem(
                                            dragableListView.getActivity(),
                                            contact,
                                            targetGroupEntity.getGroupId());

                            // With a source group selected, a successful add is followed by
                            // removal from that group, which turns the copy into a move.
                            if (result && !isAllContactGroupSelected) {
                                ContactBook.getInstance().removeGroupItem(
                                        dragableListView.getActivity(), contact,
                                        srcGroupEntity);
                            }
                            if (result) {
                                addSize += 1;
                            }
                            if (isCancel()) {
                                break;
                            }
                        }
                    }

                    @Override
                    public void prepareTask(Void... params) {
                        super.prepareTask(params);
                        dragableListView.getActivity().getProgressDialog()
                                .setCanceledOnTouchOutside(false);
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                        refresh();
                    }

                    @Override
                    public void success() {
                        super.success();

                        // unRun means nothing was attempted, so the selection is kept and only a
                        // toast is shown.
                        if (unRun) {
                            BaseToast.getInstance(
                                    dragableListView.getActivity(),
                                    R.string.contactmgn_contact_already_exist_in_group)
                                    .show();
                        } else {

                            dragableListView.clearSelected();

                            if (moveToNoGroup) {
                                // addSize of 0 means no contact was added or moved, which is
                                // reported with the same toast as unRun.
                                if (addSize > 0) {
                                    dragableListView.getActivity()
                                            .getLeftGroupView()
                                            .initGroupView();
                                    dragableListView.getActivity()
                                            .getLeftGroupView().refreshNoGroup();

                                } else {
                                    BaseToast.getInstance(
                                            dragableListView.getActivity(),
                                            R.string.contactmgn_contact_already_exist_in_group)
                                            .show();
                                }
                            } else {
                                if (addSize > 0) {
                                    dragableListView.getActivity()
                                            .getLeftGroupView()
                                            .initGroupView();
                                    BaseToast.getInstance(
                                            dragableListView.getActivity(),
                                            R.string.save_sucess).show();
                                    dragableListView.getActivity()
                                            .getLeftGroupView().refreshNoGroup();
                                } else {
                                    BaseToast.getInstance(
                                            dragableListView.getActivity(),
                                            R.string.contactmgn_contact_already_exist_in_group)
                                            .show();
                                }
                            }

                            // Runs on every success path except unRun, after the selection has
                            // been cleared.
                            dragableListView.getActivity().getLeftGroupView()
                                    .updateAllSelectImage();
                        }
                    }

                    @Override
                    public void fail(String errorMessage) {
                        // Shows a failure toast, then refreshes so any contacts changed before the
                        // error are visible.
                        super.fail(errorMessage);
                        BaseToast.getInstance(
                                dragableListView.getActivity(),
                                R.string.save_fail)
                                .show();
                        refresh();
                    }

                    private void refresh() {
                        dragableListView.clearSelected();
                        // Group views are rebuilt only when at least one contact changed; the
                        // selection and select images are reset either way.
                        if (addSize > 0) {
                            dragableListView.getActivity().getLeftGroupView()
                                    .initGroupView();
                            dragableListView.getActivity().getLeftGroupView()
                                    .refreshNoGroup();
                        }
                        dragableListView.getActivity().getLeftGroupView()
                                .updateAllSelectImage();
                    }
                };
                dragableListView.getActivity().excuteTask(task);
            }
        }
    }

    /**
     * 拦截MotionEvent事件，按下时记录位置并设置长按监听
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The listener is registered on every down event, so it always holds the latest touch; the
        // result from super leaves normal interception unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            setOnItemLongClickListener(ev, x, y);
        }
        return super.onInterceptTouchEvent(ev);

    }

    /**
     * 开始拖动，在窗口中显示拖拽的图片
     */
    private void startDrag(int x, int y) {
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 表示靠某角落自动对齐
        // x - dragPointX is the row's left edge; adding dragOffsetX makes it a screen coordinate,
        // and a quarter of the row width shifts it right, e.g. left 0, offset 0 and width 400 give
        // 100.
        windowParams.x = x - dragPointX + dragOffsetX + itemView.getWidth() / 4;// view离选中的ItemView的距离坐标
        if (bm == null || bm.isRecycled()) {
            bm = decodeBitmap(itemView, x, y);
            // Centres the bitmap vertically on the row: row top on screen plus half the row height
            // minus half the bitmap height, e.g. 120 and 40 add 60 - 20 = 40.
            windowParams.y = y - dragPointY + dragOffsetY
                    + (itemView.getHeight() / 2 - bm.getHeight() / 2);// view离选中的ItemView的距离坐标
        } else {
            windowParams.y = y - dragPointY + dragOffsetY
                    + (itemView.getHeight() / 2 - bm.getHeight() / 2);// view离选中的ItemView的距离坐标
        }
        windowParams.height = LayoutParams.WRAP_CONTENT;
        windowParams.width = LayoutParams.WRAP_CONTENT;
        // Because the window is not touchable, touches keep reaching the list;
        // FLAG_LAYOUT_IN_SCREEN lets x and y be treated as screen coordinates.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;// 透明背景。防止周围显示白边
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        if (bm == null || bm.isRecycled()) {
            bm = decodeBitmap(itemView, x, y);
            iv.setImageBitmap(bm);
        } else {
            iv.setImageBitmap(bm);
        }
        // "window" is the system service name for WindowManager.
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    /**
     * 在触摸事件中，移动图片，放下ImageView的视图
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag gestures are handled only while a drag window exists; the event is still passed to
        // super in every case.
        if ((dragImageView != null) && (dragPosition != AdapterView.INVALID_POSITION)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(x, y);
                    break;
                case MotionEvent.ACTION_UP:

                    // Runs before stopDrag because it reads the drag image's current screen
                    // position; with no break, control then falls into the cancel case.
                    toLocation(dragImageView, x, y);

                    // 放下后与取消一样结束拖动
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    recycleBitMap(bm);
                    // Re-enables the list, which onDrag may have disabled during the drag.
                    setEnabled(true);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 在移动事件中，使ImageView视图跟着手指移动
     */
    private void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.alpha = 0.6f;// 半透明
            // Same placement formula as startDrag, applied to the new touch point so the image
            // follows the finger.
            windowParams.x = x - dragPointX + dragOffsetX
                    + itemView.getWidth() / 4;// view离选中的ItemView的距离坐标
            if (bm == null || bm.isRecycled()) {
                bm = decodeBitmap(itemView, x, y);
                windowParams.y = y - dragPointY
                        + dragOffsetY
                        + (itemView.getHeight() / 2 - bm.getHeight() / 2);// view离选中的ItemView的距离坐标
            } else {
                windowParams.y = y - dragPointY
                        + dragOffsetY
                        + (itemView.getHeight() / 2 - bm.getHeight() / 2);// view离选中的ItemView的距离坐标
            }
            windowManager.updateViewLayout(dragImageView, windowParams); // 更新显示位置
        }

        int tempScrollX = x - dragPointX + dragOffsetX;
        int tempScrollY = y - dragPointY + dragOffsetY;
        int rangeY = itemHeight;
        int maxHeight = getHeight() - rangeY;
        final int position = pointToPosition(x, y);

        // Rounds the count up to a multiple of numColumns, e.g. 10 items give leftCount 1,
        // allContainCount 12 and upMaxPosition 9.
        final int gridViewCount = getCount();
        int allContainCount = gridViewCount;
        int leftCount = gridViewCount % numColumns;
        if (leftCount != 0) {
            allContainCount = allContainCount + numColumns - leftCount;
        }
        int upMaxPosition = allContainCount - numColumns;

        // 只有在首行与末行之间移动时才允许滚动，否则禁用列表
        if (position >= upMaxPosition || position < numColumns) {
            setEnabled(false);
        } else {
            // In the middle band, the list is enabled again only when the drag is within one row
            // height of the top or bottom edge.
            if (tempScrollY < rangeY) {
                setEnabled(true);
                final int currentVisibleFristPosition = getFirstVisiblePosition();
            } else if (tempScrollY > maxHeight) {
                setEnabled(true);
                getLastVisiblePosition();
            }
        }
    }

    /**
     * 在放下事件中，记录放下位置
     */
    private void onDrop(int x, int y) {

        // A point that is over no row leaves the previous dropPosition unchanged.
        int tempPosition = pointToPosition(x, y);
        if (tempPosition != INVALID_POSITION) {
            dropPosition = tempPosition;
        }
    }

    /**
     * 停止拖动，去掉windowParams视图
     */
    private void stopDrag() {
        // Does nothing when no drag window is showing, so startDrag can call it unconditionally.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    private void recycleBitMap(Bitmap mBitmap) {
        // Null or already recycled bitmaps are skipped; otherwise the bitmap is recycled and a
        // garbage collection is requested.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
    }

    public void setContactShowEntities(
            List<ContactShowEntity> contactShowEntities) {
        this.contactShowEntities = contactShowEntities;

    }

    public List<ContactShowEntity> getContactShowEntities() {
        return this.contactShowEntities;
    }

    /**
     * Must be called before the first long press, since both the long-click listener and the drop
     * logic dereference this reference.
     */
    public void setDragableListView(RightDragableListView dragableListView) {
        this.dragableListView = dragableListView;
    }

}
