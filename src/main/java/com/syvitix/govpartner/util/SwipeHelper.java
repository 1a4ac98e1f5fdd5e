/*
 * onChildDraw builds each row's buttons once through instantiateUnderlayButton, caches them by
 * adapter position and paints them in the gap, recording where each was drawn. onSwiped marks the
 * row as open in swipedPos; the touch listener then hit-tests taps against the recorded regions
 * and fires the button's listener on release. Closing a row resets swipedPos, empties the cache
 * and asks the adapter to rebind that row.
 */
package com.syvitix.govpartner.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe a row to the left to show the buttons given by instantiateUnderlayButton under it; a tap
 * on a button calls its listener with the row's adapter position. A touch anywhere else puts the
 * row back. The constructor attaches everything to the RecyclerView.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerView recyclerView;
    private final int buttonWidth;
    /**
     * Buttons per adapter position, made on the first draw of a swipe and cleared whenever the
     * open row closes.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    /**
     * Adapter position of the open row, or -1 when none is open.
     */
    private int swipedPos = -1;
    /**
     * Button under the last ACTION_DOWN, kept until that finger lifts or the gesture is cancelled.
     */
    private UnderlayButton pressedButton;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        // Each button is 80 dp wide, e.g. 210 px at density 2.625.
        buttonWidth = (int) (80 * context.getResources().getDisplayMetrics().density);

        // Added before the ItemTouchHelper so a tap on a button is seen before the helper grabs the row.
        // RecyclerView drops a listener that took ACTION_DOWN (its own onTouchEvent clears it), so the
        // end of the tap comes back here through onInterceptTouchEvent too.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getActionMasked();
                // Ending a pressed tap: the touch is consumed whether or not it counts as a click.
                if (pressedButton != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    UnderlayButton button = pressedButton;
                    pressedButton = null;
                    // Only a lift over the same button clicks; the position is saved first because
                    // recoverSwipedItem resets swipedPos, so the listener runs after the row has
                    // closed.
                    if (action == MotionEvent.ACTION_UP && button == findButton(e)) {
                        int pos = swipedPos;
                        recoverSwipedItem();
                        button.clickListener.onClick(pos);
                    }
                    return true;
                }
                // Only a new touch while a row is open is examined; everything else goes on to the
                // ItemTouchHelper and the rows.
                if (action != MotionEvent.ACTION_DOWN || swipedPos < 0) {
                    return false;
                }
                pressedButton = findButton(e);
                if (pressedButton != null) {
                    // Intercepting keeps the helper and the row from seeing a touch that started
                    // on a button.
                    return true;
                }
                // A touch outside the buttons closes the open row; returning false lets that same
                // touch go on normally.
                recoverSwipedItem();
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a different row closes the previous one, which empties the whole cache, so the
        // new row's buttons are saved and put back.
        if (swipedPos != pos) {
            List<UnderlayButton> buttons = buttonsBuffer.get(pos);
            recoverSwipedItem();
            if (buttons != null) {
                buttonsBuffer.put(pos, buttons);
            }
        }
        swipedPos = pos;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During removal the position can be -1, and then the row is drawn with the raw dX and no
        // buttons.
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = buttonsBuffer.get(pos);
            if (buttons == null) {
                buttons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, buttons);
                buttonsBuffer.put(pos, buttons);
            }
            // A full swipe uncovers exactly the buttons' width.
            View itemView = viewHolder.itemView;
            // E.g. two 210 px buttons on a 1080 px row: dX -1080 gives -1080 × 2 × 210 / 1080 =
            // -420, so the row moves 420 px as the finger moves 1080.
            translationX = dX * buttons.size() * buttonWidth / itemView.getWidth();
            // Splits the current gap evenly, so buttons grow as the row slides open.
            float width = -translationX / buttons.size();
            float right = itemView.getRight();
            // The first button in the list is drawn at the right edge, each next one to its left.
            for (UnderlayButton button : buttons) {
                button.onDraw(c, new RectF(right - width, itemView.getTop(), right, itemView.getBottom()), recyclerView.getContext());
                right -= width;
            }
        }
        // Passing the scaled translation makes the row move less than the finger.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Hit-tests against the regions recorded at the last draw, in RecyclerView coordinates; null
     * when no row is open or the cache has been cleared.
     */
    private UnderlayButton findButton(MotionEvent e) {
        List<UnderlayButton> buttons = buttonsBuffer.get(swipedPos);
        if (buttons != null) {
            for (UnderlayButton button : buttons) {
                if (button.clickRegion != null && button.clickRegion.contains(e.getX(), e.getY())) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Redraws the swiped row so it slides back over its buttons. */
    private void recoverSwipedItem() {
        int pos = swipedPos;
        // Reset before notifying, so a redraw during rebinding sees no open row.
        swipedPos = -1;
        buttonsBuffer.clear();
        // Guards against a position left stale after items were removed.
        if (pos >= 0 && recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * One button under a swiped row; clickRegion is null until it is first drawn, so findButton
     * skips it until then.
     */
    public static class UnderlayButton {
        private String text;
        private int imageResId;
        private int color;
        private UnderlayButtonClickListener clickListener;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        private void onDraw(Canvas c, RectF rect, Context context) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);
            // A non-zero image resource draws the icon instead of the text.
            if (imageResId != 0) {
                Drawable d = ContextCompat.getDrawable(context, imageResId);
                // A square icon half the rect's shorter side, centred; e.g. a 210 × 150 rect gives
                // a 75 px icon.
                int size = (int) Math.min(rect.width(), rect.height()) / 2;
                int left = (int) (rect.centerX() - size / 2), top = (int) (rect.centerY() - size / 2);
                d.setBounds(left, top, left + size, top + size);
                d.draw(c);
            } else {
                p.setColor(Color.WHITE);
                p.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(text, rect.centerX(), rect.centerY() - (p.descent() + p.ascent()) / 2, p);
            }
            // Remembers the rect just painted so a later tap can be matched to this button.
            clickRegion = rect;
        }
    }
}
