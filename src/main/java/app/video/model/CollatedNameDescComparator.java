/*
 * Sorts video items by the MediaUtils.toSortKey key in reverse order, but keeps ties in ascending
 * name order. Null items or names compare equal.
 */
package app.video.model;

import app.base.media.support.common.util.MediaUtils;

import java.util.Comparator;

public final class CollatedNameDescComparator implements Comparator {

	@Override
	public int compare(final Object object1, final Object object2) {
		FileItem item1 = (VideoItem) object1;
		FileItem item2 = (VideoItem) object2;
		int value = 0;

		if (item1 == null || item2 == null) {
			return value;
		}
		if (item1.name == null || item2.name == null) {
			return value;
		}

		String s1 = MediaUtils.toSortKey(item1.name, false);
		String s2 = MediaUtils.toSortKey(item2.name, false);

		// A null key becomes empty, so it sorts after any non-empty key.
		if (s2 == null) {
			s2 = "";
		}
		if (s1 == null) {
			s1 = "";
		}

		value = s2.compareTo(s1);
		if (value == 0) { // same sort key
			value = item1.name.compareTo(item2.name);
		}
		return value;
	}
}
