/*
 * Row tag caching the image view so reused rows skip findViewById.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import com.app.choumei.hairstyle.widget.MyImageView;

class HistoryTryViewHolder {
	public MyImageView image;

}
