// Stand-in for MagicIndicator: lays out the adapter's title views in a row (spread evenly in adjust
// mode, else scrolling) with the adapter's indicator over them, and marks the selected page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private boolean adjustMode;
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scroller;
    private LinearLayout titles;
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Only stored: titles are built in onAttachToMagicIndicator, so an adapter set later shows
        // nothing until the navigator is attached again, while the library rebuilds at once and
        // again whenever the adapter's data changes.
        this.adapter = adapter;
    }

    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        scroller = new HorizontalScrollView(getContext());
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setFillViewport(adjustMode);
        FrameLayout content = new FrameLayout(getContext());
        titles = new LinearLayout(getContext());
        titles.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titles, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator = null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View title = (View) adapter.getTitleView(getContext(), i);
                titles.addView(title, new LinearLayout.LayoutParams(adjustMode ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, adjustMode ? 1 : 0));
            }
            indicator = adapter.getIndicator(getContext());
            if (indicator instanceof View) {
                content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        scroller.addView(content, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(selected);
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection is passed on in this stub; the library also feeds titles and indicator
        // the scroll offsets of a swipe (onEnter, onLeave, onPageScrolled) so they move with it.
        selected = position;
        if (titles == null) return;
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) title.onSelected(i, count); else title.onDeselected(i, count);
        }
        if (indicator != null) indicator.onPageSelected(position);
        if (!adjustMode && position >= 0 && position < count) {
            View title = titles.getChildAt(position);
            scroller.smoothScrollTo(title.getLeft() - (scroller.getWidth() - title.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titles == null || indicator == null) return;
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i++) {
            View t = titles.getChildAt(i);
            bounds.add(new Rect(t.getLeft(), t.getTop(), t.getRight(), t.getBottom()));
        }
        indicator.onPositionDataProvide(bounds);
    }
}
