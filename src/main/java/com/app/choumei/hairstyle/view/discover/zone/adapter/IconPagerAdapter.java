package com.app.choumei.hairstyle.view.discover.zone.adapter;

/**
 * Lets a pager indicator ask for one icon per page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
