/*
 * Pins down the rules behind the video list without launching any activity: per-folder sorting,
 * folder checking and totals, header counting, the text format of sizes, durations and dates, and
 * comparator tie-breaks. Items come from header() (type 1) and video() (type 0) in one flat list,
 * where each header starts a folder section. Each test that reads adapter state first reloads the
 * shared VideoListAdapter.INSTANCE with setItems.
 */
package com.selmevan.unseenvideofinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.ui.videolist.VideoListAdapter;
import app.util.TextFormat;
import app.video.model.CollatedNameComparator;
import app.video.model.CollatedNameDescComparator;
import app.video.model.DateDescComparator;
import app.video.model.NameAscComparator;
import app.video.model.SizeAscComparator;
import app.video.model.SizeDescComparator;
import app.video.model.VideoItem;

/**
 * The rules that the list's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private static VideoItem header()
	{
		return new VideoItem(1, "/folder", null, 0L, 0L, 0, 0, 0L);
	}

	private static VideoItem video(String name, long size, long modified)
	{
		return new VideoItem(0, "/folder", name, modified, size, 0, 0, 0L);
	}

	private static String names(ArrayList<VideoItem> items)
	{
		StringBuilder names = new StringBuilder();
		for (VideoItem item : items)
		{
			// Prints a header as "|", so "|abc|de|" means two sorted folders followed by an empty
			// one.
			names.append(item.type == 1 ? "|" : item.name);
		}
		return names.toString();
	}

	@Test
	public void sortSectionSortsRowsWithinEachFolder()
	{
		ArrayList<VideoItem> items = new ArrayList<>(Arrays.asList(
				header(), video("c", 1, 0), video("a", 1, 0), video("b", 1, 0), header(), video("e", 1, 0), video("d", 1, 0), header()));
		VideoListAdapter adapter = VideoListAdapter.INSTANCE;

		assertEquals("|abc|de|", names(adapter.sortSection(items, new NameAscComparator())));
		// A null comparator returns the same list instance.
		assertSame(items, adapter.sortSection(items, null));
	}

	@Test
	public void sectionChecksAndTotals()
	{
		VideoItem first = header();
		VideoItem second = header();
		ArrayList<VideoItem> items = new ArrayList<>(Arrays.asList(
				first, video("a", 100, 0), video("b", 200, 0), video("c", 0, 0), second));
		VideoListAdapter adapter = VideoListAdapter.INSTANCE.setItems(items);

		// committing from a row checks its whole folder and stops at the next header
		adapter.setSectionChecked(2, true, true).computeTotals();
		assertTrue(first.isChecked);
		assertEquals(3, first.selectedCount);
		assertEquals(3, first.totalCount);
		assertEquals(3, adapter.totalCount);
		// Sizes 100 + 200 + 0 give 300, and the zero-byte video still counts as checked.
		assertEquals(300L, adapter.totalSize);

		// a recount follows single flips, and a partly checked folder is not checked
		items.get(1).isChecked = false;
		// Called on the header with false, false after one row was unchecked by hand, it recounts:
		// 2 of 3 checked, so the header is unchecked and 200 bytes remain.
		adapter.setSectionChecked(0, false, false).computeTotals();
		assertFalse(first.isChecked);
		assertEquals(2, first.selectedCount);
		assertEquals(200L, adapter.totalSize);

		// an empty folder stays unchecked
		adapter.setSectionChecked(4, true, true);
		assertFalse(second.isChecked);
		assertEquals(0, second.totalCount);
	}

	@Test
	public void headersCountUpToIndex()
	{
		VideoListAdapter adapter = VideoListAdapter.INSTANCE.setItems(new ArrayList<>(Arrays.asList(
				header(), video("a", 1, 0), header(), video("b", 1, 0))));

		// The count includes a header at the index itself: index 1 sees one header and index 2
		// sees two. Indexes outside the list, -1 or 4, give 0.
		assertEquals(1, adapter.countHeadersUpTo(1));
		assertEquals(2, adapter.countHeadersUpTo(2));
		assertEquals(0, adapter.countHeadersUpTo(-1));
		assertEquals(0, adapter.countHeadersUpTo(4));
	}

	@Test
	public void sizesUseBinaryUnits()
	{
		assertEquals("1023 B", TextFormat.formatSize(1023L).toString());
		// Units step by 1024: 1572864 is 1.5 × 1048576 and 2147483648 is 2 × 1024³, printed with
		// two decimals.
		assertEquals("1.00 KB", TextFormat.formatSize(1024L).toString());
		assertEquals("1.50 MB", TextFormat.formatSize(1572864L).toString());
		assertEquals("2.00 GB", TextFormat.formatSize(2147483648L).toString());
	}

	@Test
	public void durationsPrintHoursMinutesSeconds()
	{
		assertEquals("00:00:00", TextFormat.formatDuration(0L));
		// Input is seconds: 3725 = 3600 + 120 + 5. Hours may exceed two digits, but 3600000
		// seconds (1000 hours) caps at 999:59:59.
		assertEquals("01:02:05", TextFormat.formatDuration(3725L));
		assertEquals("100:00:00", TextFormat.formatDuration(360000L));
		assertEquals("999:59:59", TextFormat.formatDuration(3600000L));
	}

	@Test
	public void datesPrintInLocalTime()
	{
		long time = 1700000000000L;
		String expected = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(time));

		assertEquals(expected, TextFormat.formatDateTime(time).toString());
		// A negative time such as -1 prints as an empty string.
		assertEquals("", TextFormat.formatDateTime(-1L).toString());
	}

	private static int sign(Comparator comparator, VideoItem first, VideoItem second)
	{
		return Integer.signum(comparator.compare(first, second));
	}

	@Test
	public void comparatorsBreakTiesByAscendingName()
	{
		VideoItem a = video("a", 5, 7);
		VideoItem b = video("b", 5, 7);

		// a and b tie on size 5 and date 7, so ascending name decides, even in the descending
		// comparators. With sizes 1 and 2, SizeDesc puts the larger, y, first.
		assertEquals(-1, sign(new SizeAscComparator(), a, b));
		assertEquals(-1, sign(new SizeDescComparator(), a, b));
		assertEquals(-1, sign(new DateDescComparator(), a, b));
		assertEquals(1, sign(new SizeDescComparator(), video("z", 1, 0), video("y", 2, 0)));

		// names that differ only in case or accents share a sort key, then plain order decides
		VideoItem upper = video("\u00C9te", 0, 0);
		VideoItem lower = video("ete", 0, 0);
		// U+00C9 follows 'e' in plain char order, so the accented name comes after in both
		// directions. In the last case 'a' precedes 'É' by collation, so descending puts it after.
		assertEquals(1, sign(new CollatedNameComparator(), upper, lower));
		assertEquals(1, sign(new CollatedNameDescComparator(), upper, lower));
		assertEquals(1, sign(new CollatedNameDescComparator(), video("a", 0, 0), video("\u00C9", 0, 0)));
	}
}
