/*
 * Checks the DateTimeUtils duration formatters against fixed inputs, and that the uneven variant
 * puts a relative-size span on its text.
 */
package com.daltezo.spytools;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.daltezo.spytools.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

	@Test
	public void formatsDurations() {
		// Zero milliseconds is expected to show a tenths digit of 1, not 0.
		assertEquals("00:00:00.1", DateTimeUtils.parseTimeFromMilisec(0));
		assertEquals("00:02:05.2", DateTimeUtils.parseTimeFromMilisec(125200));
		assertEquals("01:01:01.0", DateTimeUtils.parseTimeFromMilisec(3661000));
		// 300 is expected to give "00:01", so this call rounds up rather than down.
		assertEquals("00:01", DateTimeUtils.parseTimeAndRoundFromSecond_(300));
		assertEquals("00:00", DateTimeUtils.parseTimeAndRoundFromSecond_(0));
		// 125000 gives "02:05": the input is read as milliseconds, 125 s being 2 min 5 s.
		assertEquals("02:05", DateTimeUtils.parseTimeFromSecond_(125000));
		assertEquals("01:01:01", DateTimeUtils.parseTimeFromSecond2(3661));
		SpannableString uneven = DateTimeUtils.parseTimeFromSecondUneven(65300);
		assertEquals("01:05.3", uneven.toString());
		RelativeSizeSpan span = uneven.getSpans(0, uneven.length(), RelativeSizeSpan.class)[0];
		// The span ends at index 6, so it covers "01:05." and leaves out the tenths digit 3.
		assertEquals(6, uneven.getSpanEnd(span));
	}
}
