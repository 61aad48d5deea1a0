/*
 * Sorts video items by modified value, newest first, breaking ties by ascending name; null items
 * or names compare equal.
 */
package app.video.model;

import java.util.Comparator;

public final class DateDescComparator implements Comparator {

	@Override
	public int compare(final Object object1, final Object object2) {
		VideoItem item1 = (VideoItem) object1;
		VideoItem item2 = (VideoItem) object2;

		if (item1 != null && item2 != null) {
			// Comparing explicitly avoids casting a long difference to int.
			if (item1.modified > item2.modified) {
				return -1;
			} else if (item1.modified < item2.modified) {
				return 1;
			} else if (item1.name != null && item2.name != null) {
				return item1.name.compareTo(item2.name);
			}
		}
		return 0;
	}
}
