/*
 * Sorts video items by name in reverse String.compareTo order; null items or names compare equal.
 */
package app.video.model;

import java.util.Comparator;

public final class NameDescComparator implements Comparator {

	@Override
	public int compare(final Object object1, final Object object2) {
		VideoItem item1 = (VideoItem) object1;
		VideoItem item2 = (VideoItem) object2;

		if (item1 != null && item2 != null) {
			if (item1.name != null && item2.name != null) {
				return item2.name.compareTo(item1.name);
			}
		}
		return 0;
	}
}
