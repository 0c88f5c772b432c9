// Stand-in for MagicIndicator: the mark under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * Positions arrive as Rects rather than MagicIndicator's PositionData, and the onPageScrolled and
 * onPageScrollStateChanged calls of MagicIndicator's interface are absent here.
 */
public interface IPagerIndicator {
    /** The titles' bounds, in the indicator's coordinates, by index. */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageSelected(int position);
}
