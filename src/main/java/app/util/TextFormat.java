/*
 * Turns numbers into display text: joined lines, rounded ratios, byte sizes with binary units,
 * clock-style durations and date-time stamps. The size formatter relies on roundedRatio for its
 * two-decimal values. The duration and date formatters write digits into fixed char buffers,
 * taking characters from HEX_DIGITS. formatDateTime reads its fields through the shared CALENDAR,
 * so each call changes that calendar's time.
 */
package app.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TextFormat {

	/**
	 * The formatters here index this table only with values 0 to 9, so only its decimal digits are
	 * used.
	 */
	public static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	/**
	 * Skips null and empty texts and puts a newline after each kept text whose index is not the
	 * last, so ("a", "b") gives "a\nb".
	 */
	public static CharSequence joinLines(final CharSequence... texts) {
		StringBuilder buffer = new StringBuilder();
		int end = texts.length - 1;
		
		for (int i = 0, len = texts.length; i < len; i++) {
			if (texts[i] == null || texts[i].length() < 1) {
				continue;
			}
			buffer.append(texts[i]).append((i < end) ? "\n" : "");
		}
		return buffer;
	}
	
	/**
	 * Uses the default time zone, so formatDateTime reports local fields; each call resets its
	 * time.
	 */
	public static final GregorianCalendar CALENDAR  = new GregorianCalendar();

	/**
	 * Rounds half up to hundredths in integer arithmetic: value 1536 and total 1024 give 1536000 /
	 * 1024 = 1500, then (1500 + 5) / 10 = 150, then 1.5. A total of 0 returns 0.
	 */
	public static float roundedRatio(final long value, final long total) {
		long hundredths = (total != 0L) ? ((value * 1000L / total + 5L) / 10L) : 0L; 
		return (float) hundredths / 100F;
	}

	/**
	 * Builds first index, text and last index, with indexes below 1 shown as 0, so (3, " - ", 7)
	 * gives "3 - 7".
	 */
	public static CharSequence formatRange(final CharSequence format, 
			final int firstIndex, final int lastIndex, final CharSequence text) {
		return new StringBuilder()
				.append((firstIndex < 1 ? 0 : firstIndex))
				.append(text)
				.append((lastIndex < 1 ? 0 : lastIndex));
	}
	
	/**
	 * Picks the largest binary unit the size reaches, so 1536 gives "1.50 KB". Anything from 1024
	 * GB up is shown in TB, and String.format uses the default locale's decimal separator.
	 */
	public static CharSequence formatSize(final long size) {
		final long K = 1024L;
		final long M = K * 1024L;
		final long G = M * 1024L;
		final long T = 1024L * G;
		
		if (size < K) {
			return new StringBuilder().append(size).append(" B");
		} else if (size < M) {
			return String.format("%.2f KB", roundedRatio(size, K));
		} else if (size < G) {
			return String.format("%.2f MB", roundedRatio(size, M));
		} else if (size < T) {
			return String.format("%.2f GB", roundedRatio(size, G));
		}
		return String.format("%.2f TB", roundedRatio(size, T));
	}

	/**
	 * Returns at least two hour digits, clamping zero or negative input to "00:00:00" and anything
	 * over 999 hours 59 minutes 59 seconds to "999:59:59".
	 */
	public static String formatDuration(long duration) { // seconds
		if (duration < 1L) {
			return "00:00:00";
		}
		if (duration > 3599999L) {
			return "999:59:59";
		}
		
		// digits are filled in from the end of the buffer backwards
		final char[] buffer = new char[32];
		final char[] digits = HEX_DIGITS;

		// Seconds and minutes take a base-10 digit then a base-6 digit: 3725 gives 5, 0, then 2,
		// 0, then hours 1 and 0, so the result is "01:02:05".
		buffer[31] = digits[(int) (duration % 10L)];
		duration /= 10L;
		buffer[30] = digits[(int) (duration % 6L)];
		duration /= 6L;
		buffer[29] = ':';
		buffer[28] = digits[(int) (duration % 10L)];
		duration /= 10L;
		buffer[27] = digits[(int) (duration % 6L)];
		duration /= 6L;
		buffer[26] = ':';
		buffer[25] = digits[(int) (duration % 10L)];
		duration /= 10L;
		buffer[24] = digits[(int) (duration % 10L)];
		duration /= 10L;

		// Any hours left above 99 add digits leftwards from index 23. The clamp keeps this to at
		// most one extra digit.
		int start = 23;
		while (duration > 0L) {
			buffer[start] = HEX_DIGITS[(int) (duration % 10L)];
			duration /= 10L;
			start--;
		}
		start++;
		return new String(buffer, start, 32 - start);
	}

	/**
	 * Returns "yyyy-MM-dd HH:mm:ss" from epoch milliseconds, or an empty string for negative input
	 * or any field outside its checked range.
	 */
	public static CharSequence formatDateTime(long value) {
		if (value < 0L) {
			return "";
		}
		char[] format = new char[] {
			'0', '0', '0', '0', '-', '0', '0', '-', '0', '0',
			' ', '0', '0', ':', '0', '0', ':', '0', '0'
		};
		
		CALENDAR.setTimeInMillis(value);
		value = CALENDAR.get(Calendar.YEAR);
		
		if (value < 0) {
			return "";
		}
		char[] digits = HEX_DIGITS;
		
		// Only the last four digits of the year are written, zero-padded.
		format[0] = digits[(int) ((value % 10000) / 1000)];
		format[1] = digits[(int) ((value % 1000) / 100)];
		format[2] = digits[(int) ((value % 100) / 10)];
		format[3] = digits[(int) (value % 10)];
		
		// Calendar.MONTH counts from zero, hence the added 1.
		value = CALENDAR.get(Calendar.MONTH) + 1;
		
		if (value < 1 || value > 12) {
			return "";
		}
		
		format[5] = digits[(int) ((value % 100) / 10)];
		format[6] = digits[(int) (value % 10)];
		value = CALENDAR.get(Calendar.DAY_OF_MONTH);
		
		if (value < 1 || value > 31) {
			return "";
		}
		
		format[8] = digits[(int) ((value % 100) / 10)];
		format[9] = digits[(int) (value % 10)];
		value = CALENDAR.get(Calendar.HOUR_OF_DAY);
		
		if (value < 0 || value > 24) {
			return "";
		}
		
		format[11] = digits[(int) ((value % 100) / 10)];
		format[12] = digits[(int) (value % 10)];
		value = CALENDAR.get(Calendar.MINUTE);
		
		if (value < 0 || value > 60) {
			return "";
		}
		
		format[14] = digits[(int) ((value % 100) / 10)];
		format[15] = digits[(int) (value % 10)];
		value = CALENDAR.get(Calendar.SECOND);
		
		if (value < 0 || value > 60) {
			return "";
		}
		
		format[17] = digits[(int) ((value % 100) / 10)];
		format[18] = digits[(int) (value % 10)];
		return new String(format, 0, 19);
	}
}
