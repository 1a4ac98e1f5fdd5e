/*
 * ItemTouchHelper calls onChildDraw while a row is swiped, which records that row; onDraw, called
 * by an ItemDecoration, paints a red Delete area in the gap the row leaves on the right. A
 * completed swipe clears the record and passes the row's adapter position to
 * SwipeControllerActions.onRightClicked; clearView also clears it when that row settles back.
 */
package com.syvitix.govpartner.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Swipe-to-delete callback: a row swiped to the left uncovers a red "Delete" area, drawn by
 * onDraw from an ItemDecoration, and a full swipe passes the row's position to onRightClicked.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions buttonsActions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The row being swiped, shared between the touch callbacks and onDraw; null means nothing to
     * paint.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left swipes only; no drag flags, so rows cannot be reordered.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Cleared before the callback so onDraw stops painting under a row that may be removed.
        currentItemViewHolder = null;
        if (buttonsActions != null) {
            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            currentItemViewHolder = viewHolder;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder == currentItemViewHolder) {
            currentItemViewHolder = null;
        }
    }

    public void onDraw(Canvas c) {
        if (currentItemViewHolder == null) {
            return;
        }
        View itemView = currentItemViewHolder.itemView;
        // translationX is negative while the row moves left, e.g. right 1080 and translationX -200
        // give left 880, so the red area spans x 880 to 1080.
        float left = itemView.getRight() + itemView.getTranslationX();
        // A row at rest or moved right leaves no gap, so nothing is drawn.
        if (left >= itemView.getRight()) {
            return;
        }
        paint.setColor(Color.parseColor("#FF3C30"));
        c.drawRect(left, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
        paint.setColor(Color.WHITE);
        // 14 sp text size, scaled by the user's font setting.
        paint.setTextSize(itemView.getResources().getDisplayMetrics().scaledDensity * 14);
        paint.setTextAlign(Paint.Align.RIGHT);
        float padding = itemView.getResources().getDisplayMetrics().density * 16;
        // Drawn 16 dp in from the right edge; subtracting half of descent plus ascent moves the
        // baseline so the text is centred vertically in the row.
        c.drawText("Delete", itemView.getRight() - padding, itemView.getTop() + itemView.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
