/*
 * Holds one selectable list entry (title, id, thumbnail URL, info text, integer value, enabled
 * flag) and orders entries by title, ignoring case.
 */
package com.jallabex.socialprinter.data;

public class IDSelectData implements Comparable<IDSelectData>{
	public String	item_title	= null;
	public String	item_id		= null;
	public String	thumb_url	= null;
	public String	item_info	= null;
	public int   	item_value	= 0;
	public boolean	enabled		= true;

	public IDSelectData(){}
	
	@Override
	public int compareTo(IDSelectData another) {
		
		// Returns only -1, 0 or 1, e.g. "apple" against "Banana" gives -1; a null argument also
		// gives -1.
		int IsBigger;

		if (another == null) {
			IsBigger = -1;
		} else if (this.item_title.compareToIgnoreCase(another.item_title) > 0) {
			IsBigger = 1;
		} else if (this.item_title.compareToIgnoreCase(another.item_title) >= 0) {
			IsBigger = 0;
		} else
			IsBigger = -1;

		return IsBigger;

	}
}
