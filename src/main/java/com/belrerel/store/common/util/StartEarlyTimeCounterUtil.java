/*
 * Drives a countdown display from times in seconds. Before startTime it counts down to the start,
 * and between start and end it counts down to the end. Afterwards it shows the ended text, hides
 * the early view and image, and zeros the clock. setTimeCounter picks the phase and its texts, and
 * setTimeData splits the remaining seconds into days and zero-padded hours, minutes and seconds.
 */
package com.belrerel.store.common.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store1318.R;

public class StartEarlyTimeCounterUtil {
	public static void setTimeCounter(Context context, int type, long startTime, long endTime, TextView statusView, String beginStatusTxt, String doingStatusTxt, String endedStatusTxt, TextView earlyView, String earlyTxt, String earlyEndTxt, String earlyEndedTxt, ImageView earlyImg, TextView dayView, TextView dayTxt, TextView hourView, TextView minuteView, TextView secondView) {
		// Seconds, the unit the startTime and endTime comparisons assume.
		long curTime = System.currentTimeMillis() / 1000;
		if (curTime < startTime) {
			statusView.setText(beginStatusTxt);
			// earlyView and earlyImg may be null, unlike the day and clock views, which are used
			// unchecked.
			if (earlyView != null) {
				earlyView.setVisibility(View.VISIBLE);
			}
			if (earlyImg != null) {
				earlyImg.setVisibility(View.VISIBLE);
			}
			setTimeData(context, type, curTime, startTime, dayView, dayTxt, hourView, minuteView, secondView);
		} else if (curTime >= startTime && curTime < endTime) {
			statusView.setText(doingStatusTxt);
			if (earlyView != null) {
				earlyView.setVisibility(View.VISIBLE);
			}
			if (earlyImg != null) {
				earlyImg.setVisibility(View.VISIBLE);
			}
			setTimeData(context, type, curTime, endTime, dayView, dayTxt, hourView, minuteView, secondView);
		} else {
			statusView.setText(endedStatusTxt);
			if (earlyView != null) {
				earlyView.setVisibility(View.GONE);
			}
			if (earlyImg != null) {
				earlyImg.setVisibility(View.GONE);
			}

			dayView.setVisibility(View.GONE);
			dayTxt.setVisibility(View.GONE);
			hourView.setText("00");
			minuteView.setText("00");
			secondView.setText("00");
		}
	}

	public static void setTimeData(Context context, int type, long curTime, long endTime, TextView dayView, TextView dayTxt, TextView hourView, TextView minuteView, TextView secondView) {
		long interval = (endTime - curTime) * 1000;
		// Whole hours left. For example, 93784 seconds left gives 26 hours, so day 1, hour 2,
		// minute 3 and second 4.
		long timeAll = interval / 1000 / 3600;
		long day = timeAll / 24;
		long hour = timeAll - day * 24;
		long minute = (interval / 1000 - timeAll * 3600) / 60;
		long second = interval / 1000 - timeAll * 3600 - minute * 60;

		if (day > 0) {
			dayView.setVisibility(View.VISIBLE);
			// For types 107 and 1000 the day unit string is appended into dayView itself and
			// dayTxt is hidden. Other types show the bare number next to dayTxt.
			if (type==107 || type==1000) {
				dayView.setText(Long.toString(day) + context.getResources().getString(R.string.day));
				dayTxt.setVisibility(View.GONE);
			}
			else {
				dayView.setText(Long.toString(day));
				dayTxt.setVisibility(View.VISIBLE);
			}
		} else {
			dayView.setVisibility(View.GONE);
			dayTxt.setVisibility(View.GONE);
		}

		if (hour < 10) {
			hourView.setText("0" + Long.toString(hour));
		} else {
			hourView.setText(Long.toString(hour));
		}

		if (minute < 10) {
			minuteView.setText("0" + Long.toString(minute));
		} else {
			minuteView.setText(Long.toString(minute));
		}

		if (second < 10) {
			secondView.setText("0" + Long.toString(second));
		} else {
			secondView.setText(Long.toString(second));
		}
	}
}
