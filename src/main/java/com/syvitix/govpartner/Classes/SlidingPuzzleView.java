/*
 * Animates a 3x3 sliding-tile board from one runnable that reposts itself. Each tick grows
 * fraction by STEP. When a slide ends, the tick moves the tile number into the gap, remembers the
 * old gap and picks the next tile. onDraw reads the same fields to place each tile, drawing the
 * moving one part of the way toward the gap.
 */
package com.syvitix.govpartner.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Endless progress animation: a 3x3 board with one empty cell, where a neighbouring tile keeps
 * sliding into the gap. start() begins it; it stops when the view leaves the window.
 */
public class SlidingPuzzleView extends View {

    private static final int SIZE = 3;
    private static final int FRAME_MS = 30;
    /**
     * 0.125 is exact in binary, so eight additions reach exactly 1f: a slide spans eight ticks,
     * about 8 × 30 = 240 ms.
     */
    private static final float STEP = 0.125f;

    // tile number in each cell, 0 for the empty cell
    private final int[] cells = new int[SIZE * SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Random random = new Random();
    private int empty = SIZE * SIZE - 1;
    private int previousEmpty = -1;
    /**
     * -1 means no tile is sliding, so the first tick only picks one. previousEmpty's -1 matches no
     * cell, so that first pick removes nothing from its options.
     */
    private int moving = -1;
    private float fraction;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            fraction += STEP;
            if (moving < 0 || fraction >= 1f) {
                if (moving >= 0) {
                    // Commit the slide: for empty 8 and moving 5, the tile in cell 5 moves to cell
                    // 8, cell 5 becomes the gap and previousEmpty becomes 8.
                    cells[empty] = cells[moving];
                    cells[moving] = 0;
                    previousEmpty = empty;
                    empty = moving;
                }
                moving = pickNeighbour();
                fraction = 0f;
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public SlidingPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < cells.length - 1; i++) {
            cells[i] = i + 1;
        }
    }

    /**
     * The check stops a second post, which would run two ticks per frame and double the speed.
     */
    public void start() {
        if (!running) {
            running = true;
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /** A random cell next to the gap, other than the one the gap just left (that would undo the move). */
    private int pickNeighbour() {
        List<Integer> options = new ArrayList<>();
        int row = empty / SIZE, col = empty % SIZE;
        if (row > 0) options.add(empty - SIZE);
        if (row < SIZE - 1) options.add(empty + SIZE);
        if (col > 0) options.add(empty - 1);
        if (col < SIZE - 1) options.add(empty + 1);
        // Integer.valueOf selects remove(Object), not remove by index. After any swap
        // previousEmpty is a neighbour of empty, so at least one option is always left: corner 8
        // has {5, 7}, and with previousEmpty 5 only 7 remains.
        options.remove(Integer.valueOf(previousEmpty));
        return options.get(random.nextInt(options.size()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        if (side <= 0) {
            return;
        }
        // Centres the board in the spare space: a 300x200 view with no padding gives side 66.7,
        // left (300 − 200) / 2 = 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side * SIZE) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side * SIZE) / 2f;
        float gap = side * 0.08f;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == 0) {
                continue;
            }
            float x = i % SIZE, y = i / SIZE;
            if (i == moving) {
                // Interpolates from the tile's own cell toward the gap: moving 5 at (2,1), empty 8
                // at (2,2) and fraction 0.5 give y = 1.5.
                x += (empty % SIZE - x) * fraction;
                y += (empty / SIZE - y) * fraction;
            }
            // Colour follows the tile number's parity, not the cell, so a tile keeps its colour
            // while it moves.
            paint.setColor(ContextCompat.getColor(getContext(), cells[i] % 2 == 0 ? R.color.colorAccent : R.color.colorPrimary));
            rect.set(left + x * side + gap, top + y * side + gap, left + (x + 1) * side - gap, top + (y + 1) * side - gap);
            canvas.drawRoundRect(rect, gap, gap, paint);
        }
    }
}
