package com.evrato.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrato.gifmaker.sticker.bean.ImageStickerBean;
import com.evrato.gifmaker.sticker.bean.StickerBean;
import com.evrato.gifmaker.sticker.item.BubbleStickerItem;
import com.evrato.gifmaker.sticker.item.EditorItem;
import com.evrato.gifmaker.sticker.item.ImageStickerItem;
import com.evrato.gifmaker.sticker.item.TextStickerItem;
import com.evrato.gifmaker.sticker.utils.RectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sticker canvas: holds image, text and bubble stickers, draws them, and lets the user select,
 * move, rotate/scale (right-bottom or left-top handle) and delete (right-top handle) them.
 */
public class StickerView extends View {
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_MOVE = 1;
    private static final int STATUS_DELETE = 2;
    private static final int STATUS_ROTATE = 3;
    /**
     * A release within this many pixels of the touch-down, on both axes, is a tap.
     */
    private static final int CLICK_SLOP = 10;

    private int currentStatus = STATUS_IDLE;
    /**
     * Drawn in list order, so the last item is on top and is hit-tested first.
     */
    private List<EditorItem> bank = new ArrayList<>();
    private EditorItem currentItem;
    private OnItemClick mOnItemClick;
    private EditorItemObserver mEditorItemObserver;
    private float oldx;
    private float oldy;
    private float downx;
    private float downy;
    private Point mPoint = new Point(0, 0);
    /**
     * True when touch-down lands on the item that is already selected; a tap then fires onClick.
     */
    private boolean isEnableClick = false;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            isEnableClick = false;
            if (mOnItemClick != null && currentItem != null) {
                mOnItemClick.onTimeClick(currentItem);
            }
        }
    };

    public interface OnItemClick {
        /**
         * A tap on the selected item (or on its edit handle).
         */
        void onClick(EditorItem item);

        /**
         * A long press on an item.
         */
        void onTimeClick(EditorItem item);

        void onItemDelete();
    }

    /**
     * Told whether a selected item is shown (true) or none is (false).
     */
    public interface EditorItemObserver {
        void onChange(boolean show);
    }

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    public void setEditorItemObserver(EditorItemObserver observer) {
        mEditorItemObserver = observer;
    }

    public List<EditorItem> getBank() {
        return bank;
    }

    public EditorItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Adds a sticker centred in the view (which must be laid out) and selects it. Type 0 is an
     * image, 1 a text and 2 a bubble sticker; other types are ignored.
     */
    public void addSticker(StickerBean stickerBean) {
        EditorItem item;
        switch (stickerBean.getType()) {
            case StickerBean.TYPE_IMAGE:
                // e.g. an empty doodle: nothing to show
                if (((ImageStickerBean) stickerBean).getBitmap() == null) return;
                item = new ImageStickerItem(getContext(), this);
                break;
            case StickerBean.TYPE_TEXT:
                item = new TextStickerItem(getContext(), this);
                break;
            case StickerBean.TYPE_Bubble:
                item = new BubbleStickerItem(getContext(), this);
                break;
            default:
                return;
        }
        item.setData(stickerBean);
        if (currentItem != null) {
            currentItem.setDrawHelpTool(false);
        }
        item.setDrawHelpTool(true);
        bank.add(item);
        currentItem = item;
        notifyObserver(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        for (EditorItem item : bank) {
            item.draw(canvas);
        }
    }

    /**
     * A view-sized bitmap of all stickers, without the selection frame and handles. The caller
     * owns (and recycles) it.
     */
    public Bitmap getMixStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        boolean shown = currentItem != null && currentItem.isDrawHelpTool();
        if (shown) {
            currentItem.setDrawHelpTool(false);
        }
        for (EditorItem item : bank) {
            item.draw(c);
        }
        if (shown) {
            currentItem.setDrawHelpTool(true);
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downx = x;
                downy = y;
                isEnableClick = false;
                int index = -1;
                // 从最上层开始查找被点中的Item. Handles count only on the item showing them.
                for (int i = bank.size() - 1; i >= 0; i--) {
                    EditorItem item = bank.get(i);
                    boolean tools = item.isDrawHelpTool();
                    if (tools && item.getRightTopRect().contains(x, y)) {
                        currentStatus = STATUS_DELETE;
                        index = i;
                        result = true;
                        break;
                    } else if (tools && (item.getRightBottomRect().contains(x, y) || item.getLeftTopRect().contains(x, y))) {
                        currentStatus = STATUS_ROTATE;
                        oldx = x;
                        oldy = y;
                        result = true;
                        break;
                    } else if (tools && !(item instanceof ImageStickerItem) && item.getLeftBottomRect().contains(x, y)) {
                        // The edit handle: a tap on it is a click on the item.
                        currentStatus = STATUS_IDLE;
                        isEnableClick = true;
                        result = true;
                        break;
                    } else if (detectInItemContent(item, x, y)) {
                        isEnableClick = tools;
                        select(item);
                        oldx = x;
                        oldy = y;
                        currentStatus = STATUS_MOVE;
                        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                        result = true;
                        break;
                    }
                }
                // Nothing hit: the selection is hidden.
                if (!result && currentItem != null && currentItem.isDrawHelpTool()) {
                    currentItem.setDrawHelpTool(false);
                    notifyObserver(false);
                }
                if (index >= 0 && currentStatus == STATUS_DELETE) {
                    EditorItem removed = bank.remove(index);
                    removed.destroy();
                    currentStatus = STATUS_IDLE;
                    currentItem = null;
                    notifyObserver(false);
                    if (mOnItemClick != null) {
                        mOnItemClick.onItemDelete();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downx) >= CLICK_SLOP || Math.abs(y - downy) >= CLICK_SLOP) {
                    removeCallbacks(longPress);
                }
                if (currentItem == null || currentItem.isLock() || currentStatus == STATUS_IDLE) {
                    break;
                }
                // The item being changed is drawn on top.
                if (bank.size() > 1) {
                    Collections.swap(bank, bank.indexOf(currentItem), bank.size() - 1);
                }
                if (currentStatus == STATUS_MOVE) {
                    currentItem.updatePos(x - oldx, y - oldy);
                } else if (currentStatus == STATUS_ROTATE) {
                    currentItem.updateRotateAndScale(oldx, oldy, x, y);
                }
                oldx = x;
                oldy = y;
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                currentStatus = STATUS_IDLE;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnableClick
                        && Math.abs(x - downx) < CLICK_SLOP && Math.abs(y - downy) < CLICK_SLOP
                        && currentItem != null && mOnItemClick != null) {
                    mOnItemClick.onClick(currentItem);
                }
                isEnableClick = false;
                break;
        }
        invalidate();
        return result;
    }

    private void select(EditorItem item) {
        if (currentItem != null && currentItem != item) {
            currentItem.setDrawHelpTool(false);
        }
        boolean wasShown = item == currentItem && item.isDrawHelpTool();
        currentItem = item;
        item.setDrawHelpTool(true);
        if (!wasShown) {
            notifyObserver(true);
        }
    }

    /**
     * Turns the touch point back by the item's angle around its box centre, so the axis-aligned
     * box can test a rotated item.
     */
    private boolean detectInItemContent(EditorItem item, float x, float y) {
        mPoint.set((int) x, (int) y);
        RectUtil.rotatePoint(mPoint, item.getHelperBox().centerX(), item.getHelperBox().centerY(), -item.getRotate());
        return item.getHelperBox().contains(mPoint.x, mPoint.y);
    }

    private void notifyObserver(boolean show) {
        if (mEditorItemObserver != null) {
            mEditorItemObserver.onChange(show);
        }
    }

    /**
     * Removes and frees every sticker.
     */
    public void clear() {
        for (EditorItem item : bank) {
            item.destroy();
        }
        bank.clear();
        currentItem = null;
        notifyObserver(false);
        invalidate();
    }
}
