// Stand-in for MagicIndicator: gives a CommonNavigator its titles and its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Has only the three abstract methods. MagicIndicator's adapter also offers getTitleWeight and
 * data-set observers with notifyDataSetChanged.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** Must return a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** Must return a View, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
