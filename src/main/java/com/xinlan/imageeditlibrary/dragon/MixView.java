/*
 * Custom view that keeps an ordered list of image and text stickers and draws them from bottom to
 * top. It turns touches into selecting, moving, rotating or scaling, and deleting stickers.
 * ACTION_DOWN hit-tests from the top item down and sets a status, and ACTION_MOVE uses that status
 * to send finger deltas to updatePos or updateRotateAndScale. currentItem is the item whose helper
 * frame is shown, and OnItemClick reports selections and deletions. getMixStickerBitmap renders
 * the same list into a bitmap the size of the view.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可混合贴纸显示Item
 */
public class MixView extends View {
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE = 3;
    private Context mContext;
    private int currentStatus;
    /**
     * Draw order: index 0 is drawn first at the bottom, and the last element is on top and is
     * hit-tested first.
     */
    private List<EditorItem> bank = new ArrayList<>();
    private int imageIndex;
    /**
     * Last touch position, updated on every move so that each update sees only the change since
     * the previous event.
     */
    private float oldx;
    private float oldy;
    private EditorItem currentItem;
    private OnItemClick mOnItemClick;
    /**
     * Position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a drag.
     */
    private float downx;
    private float downy;
    private Point mPoint = new Point(0, 0);

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    public interface OnItemClick {
        public void onClick(EditorItem item);

        public void onItemDelete();
    }

    public List<EditorItem> getBank() {
        return bank;
    }

    public MixView(Context context) {
        super(context);
        init(context);
    }

    public MixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Adds an image sticker on top of the list, hides the previous item's frame, makes the new
     * sticker current and reports it through onClick.
     */
    public void addBitImage(Bitmap addBit) {
        StickerItem item = new StickerItem(getContext());
        item.init(addBit, this);
        if (currentItem != null) {
            currentItem.setDrawHelpTool(false);
        }
        bank.add(item);
        currentItem = item;
        invalidate();
        if (mOnItemClick != null && currentItem != null) {
            mOnItemClick.onClick(currentItem);
        }
    }

    /**
     * Set on ACTION_DOWN only when the touched item already showed its frame, so a second tap on a
     * selected item is reported again on ACTION_UP.
     */
    boolean isEnableClick = false;

    public void addTextBean(TextStickerOptionBean textStickerOptionBean) {
        TextStickerItem item = new TextStickerItem(mContext);
        item.setTextStickerOptionBean(textStickerOptionBean);
        // getWidth and getHeight are 0 before the view is laid out, and resetParams would then
        // receive those zeros.
        item.resetParams(getWidth(), getHeight());
        bank.add(item);
        if (currentItem != null) {
            currentItem.setDrawHelpTool(false);
        }
        currentItem = item;
        invalidate();
        if (mOnItemClick != null && currentItem != null) {
            mOnItemClick.onClick(currentItem);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Only the two known type values are drawn; an item reporting any other type is skipped.
        for (EditorItem item : bank) {
            if (item.getType() == EditorItem.TYPE_IMAGE) {
                StickerItem si = (StickerItem) item;
                si.draw(canvas);
            } else if (item.getType() == EditorItem.TYPE_TEXT) {
                TextStickerItem si = (TextStickerItem) item;
                si.draw(canvas);
            }
        }
    }

    /**
     * 保存混合贴图效果
     */
    public Bitmap getMixStickerBitmap() {
        // The bitmap matches the view size; if the width or height is 0, createBitmap throws.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(
                bitmap);
        c.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Hides the selected item's frame so the handles do not appear in the output; the frame
        // stays hidden afterwards.
        if (currentItem != null) {
            currentItem.setDrawHelpTool(false);
        }
        for (EditorItem item : bank) {
            if (item.getType() == EditorItem.TYPE_IMAGE) {
                StickerItem si = (StickerItem) item;
                si.draw(c);
            } else if (item.getType() == EditorItem.TYPE_TEXT) {
                TextStickerItem si = (TextStickerItem) item;
                si.draw(c);
            }
        }
        c.save();
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If ACTION_DOWN hits nothing, result keeps the View default, and when that is false the
        // rest of the gesture is not delivered here.
        boolean result = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downx = x;
                downy = y;
                if (currentItem == null) {
                    isEnableClick = false;
                }
                // index records a delete hit; the removal runs after the loop so the list is not
                // changed while it is being iterated.
                int index = -1;
                // 从最上层开始查找被点中的Item
                for (int i = bank.size() - 1; i >= 0; i--) {
                    EditorItem item = bank.get(i);
                    // Each item is checked completely (delete icon, then rotate icon, then body)
                    // before the item below it, so a top item's body shadows the icons of lower
                    // items.
                    if (item.getDeleteRect().contains(x,
                            y)) {
                        currentStatus = MixView.STATUS_DELETE;
                        index = i;
                        result = true;
                        break;
                    } else if (item.getRotateRect().contains(x, y)) {
                        Log.e("MixView", "rotate000000");
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }
                        currentItem = item;
                        currentItem.setDrawHelpTool(true);
                        currentStatus = MixView.STATUS_ROTATE;
                        this.oldx = x;
                        this.oldy = y;

                        if (mOnItemClick != null && currentItem != null) {
                            mOnItemClick.onClick(currentItem);
                        }

                        result = true;
                        break;
                    } else if (detectInItemContent(item, x, y)) {
                        // A click is armed only when a current item exists and the touched item
                        // already shows its frame, that is, the touch lands on an item that is
                        // already selected.
                        if (currentItem != null && currentItem.isDrawHelpTool() && item.isDrawHelpTool()) {
                            isEnableClick = true;
                        } else {
                            isEnableClick = false;
                        }
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }

                        currentItem = item;
                        item.setDrawHelpTool(true);
                        this.oldx = x;
                        this.oldy = y;
                        currentStatus = MixView.STATUS_MOVE;
                        if (mOnItemClick != null && currentItem != null) {
                            mOnItemClick.onClick(currentItem);
                        }
                        result = true;
                        break;
                    }
                }
                // On a miss the frame is hidden but the item stays currentItem; with the status
                // IDLE, later moves leave it alone.
                if (!result && currentItem != null && currentStatus == STATUS_IDLE) {
                    currentItem.setDrawHelpTool(false);
                    currentStatus = MixView.STATUS_IDLE;
                }
                // The selection is cleared even when the deleted item was not currentItem.
                if (index >= 0 && currentStatus == STATUS_DELETE) {
                    bank.remove(index);
                    currentStatus = STATUS_IDLE;
                    currentItem = null;
                    if (mOnItemClick != null) {
                        mOnItemClick.onItemDelete();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A locked current item ignores every move, including the reordering below.
                if (currentItem != null && currentItem.isLock()) {
                    Log.d("MixView", "lock");
                    break;
                }
                // Dragging brings the current item to the top by swapping it with the last
                // element, so the old top item takes the dragged item's slot instead of shifting
                // down. For example, dragging A in [A,B,C] gives [C,B,A].
                if (bank != null && bank.size() > 1) {
                    if (currentItem != null) {
                        Collections.swap(bank, bank.indexOf(currentItem), bank.size() - 1);
                    }
                }
                // Passes the item the change since the previous event; for example, old (100,50)
                // and new (104,47) give dx=4 and dy=-3.
                if (currentStatus == STATUS_MOVE) {
                    float dx = x - this.oldx;
                    float dy = y - this.oldy;
                    if (currentItem != null) {
                        currentItem.updatePos(dx, dy);
                    }
                    this.oldx = x;
                    this.oldy = y;
                } else if (currentStatus == STATUS_ROTATE) {
                    // Passes both the previous and the current points so the item works out the
                    // rotation and scale change itself.
                    float ox = oldx;
                    float oy = oldy;
                    if (currentItem != null) {
                        currentItem.updateRotateAndScale(ox, oy, x, y);
                    }
                    this.oldx = x;
                    this.oldy = y;
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                currentStatus = STATUS_IDLE;
                // A tap is an up or cancel within 10 pixels of the down point on both axes; only
                // armed taps are reported, because ACTION_DOWN already reported the first
                // selection.
                if (Math.abs(x - downx) < 10 && Math.abs(y - downy) < 10) {
                    if (isEnableClick) {
                        if (currentItem != null && mOnItemClick != null) {
                            mOnItemClick.onClick(currentItem);
                        }
                    }
                }
                break;
        }
        invalidate();
        return result;
    }

    private boolean detectInItemContent(EditorItem item, float x, float y) {
        // Truncates the touch to ints, then rotates it back by the item's angle around the helper
        // box centre, so an axis-aligned contains test matches the rotated box.
        mPoint.set((int) x, (int) y);
        RectUtil.rotatePoint(mPoint, item.getHelperBox().centerX(),
                item.getHelperBox().centerY(), -item.getRotate());
        return item.getHelperBox().contains(mPoint.x, mPoint.y);
    }


    /**
     * Empties the list but leaves currentItem set until the next touch selects something else.
     */
    public void clear() {
        bank.clear();
        invalidate();
    }

}
