// Stand-in for MagicIndicator: a line under the selected title, in the colour given for its index.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<Integer> colors = new ArrayList<>();
    private List<Rect> titleBounds = new ArrayList<>();
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    /** Colours by page index, repeating. */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The line jumps to the new title at once. MagicIndicator's LinePagerIndicator leaves
        // onPageSelected empty and slides and blends the line in onPageScrolled instead.
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected < 0 || selected >= titleBounds.size()) return;
        Rect r = titleBounds.get(selected);
        paint.setColor(colors.isEmpty() ? Color.BLACK : colors.get(selected % colors.size()));
        canvas.drawRect(r.left, getHeight() - lineHeight, r.right, getHeight(), paint);
    }
}
