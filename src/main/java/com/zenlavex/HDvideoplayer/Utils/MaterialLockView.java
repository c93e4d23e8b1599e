/*
 * Turns touch input into an ordered list of grid cells and draws them. Touch down clears the old
 * pattern, resets the mode and tells the listener. Down and move events add each free dot they
 * pass within reach, and release hands the listener a copy of the list with its digit string. The
 * pattern list and display mode are shared between touch handling and onDraw, which colours the
 * path and joined dots by the mode. Screens call setDisplayMode and clearPattern to show a result
 * and to reset.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; a touch drag joins the dots it passes over. The listener hears the start on
 * touch down and the joined cells on release, with the cells encoded in order as a String of their
 * numbers (1 to 9, row by row), which the screens save and compare.
 */
public class MaterialLockView extends View {

    /**
     * Wrong draws the path and joined dots in red, and Correct in the normal colour. Each new
     * touch down resets the mode to Correct.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Row and column run from 0 to 2, and hitCell creates every cell.
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Both lock screens extend this and call the empty super methods.
     */
    public static abstract class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    /**
     * Holds the joined cells in drawing order. No cell appears twice, because hitCell skips cells
     * already joined.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is in pixels, and the round caps smooth the joins between segments.
        pathPaint.setStrokeWidth(12);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Invalidates so that the next draw uses the new colour.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    /**
     * Puts the centre in the middle of its third of the width. With a width of 300, column 1 gives
     * 300 * 3 / 6 = 150.
     */
    private float centerX(int column) {
        return getWidth() * (2 * column + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (2 * row + 1) / 6f;
    }

    /**
     * The cell whose dot lies within a third of a cell of the touch, not yet joined; else null.
     */
    private Cell hitCell(float x, float y) {
        // The reach is a ninth of the shorter side, so a 270-pixel square gives 30. Centres are at
        // least a third of the shorter side apart, so reach circles never overlap and at most one
        // dot is in reach.
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius && !isJoined(row, column)) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private boolean isJoined(int row, int column) {
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // fall through: the first dot may lie under the finger
            case MotionEvent.ACTION_MOVE:
                // Runs once per batched historical point and once more for the current point, when
                // i equals the history size. A fast drag therefore still joins every dot it
                // crossed. On touch down the history is empty, so only the current point is
                // checked.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
                    float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
                    Cell cell = hitCell(x, y);
                    if (cell != null) {
                        pattern.add(cell);
                        invalidate();
                    }
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no joined dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : pattern) {
                        // row * 3 + column + 1 numbers the dots 1 to 9, so row 1, column 2 gives
                        // 6. Each number is one digit, so the string length equals the cell count.
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    }
                    // Passes a copy, so the listener's list stays intact when the next touch
                    // clears this one.
                    listener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                }
                return true;
        }
        // Other actions, such as cancel, go to the default handling of View.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0, 150, 136);
        pathPaint.setColor(color);
        // Each segment joins two consecutive cells, so a single cell draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        // At a 24th of the shorter side, the dot radius is smaller than the touch reach.
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(isJoined(row, column) ? color : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }
}
