// Stands in for MagicIndicator's indicator type: a view that follows the pager over the row of titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

public interface IPagerIndicator {

    /** The pager shows page position, moved positionOffset (0..1) towards the next one. */
    void onPageScrolled(ViewGroup titles, int position, float positionOffset);
}
