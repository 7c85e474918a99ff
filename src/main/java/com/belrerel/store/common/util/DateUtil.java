/*
 * Converts between Date objects, epoch values and formatted strings using SimpleDateFormat,
 * Calendar and the pattern fields below. Date arithmetic (addDate, diffDate, diffDateTime) works
 * on millisecond values from getMillis. The Date wrappers go through formatDateByFormat or
 * parseDate, which catch exceptions and return an empty string or null. The String helpers from
 * timeMinute onward share one rule: a value containing none of the listed separator characters is
 * read as epoch seconds and formatted, and anything else is returned unchanged. Every formatter is
 * built per call with the default locale and time zone, so no formatter state is shared between
 * calls.
 */
package com.belrerel.store.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>与日期操作相关的工具类</p>
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * These patterns are public, static and reassignable, and the wrappers read them at call time,
	 * so reassigning one changes the output for every caller.
	 */
	public static String DEFAULT_PATTERN = "yyyy-MM-dd";
	/**
	 * The result ends in a slash, so a file name can be appended directly.
	 */
	public static String DIR_PATTERN = "yyyy/MM/dd/";
	public static String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The embedded newline makes the formatted result span two lines, with the date above the
	 * time.
	 */
	public static String TIMESTAMP_PATTERNR = "yyyy-MM-dd\nHH:mm";
	public static String TIMESTAMP_DAY_HOUR_PATTERNR = "MM-dd HH:mm";

	public static String TIMES_PATTERN = "HH:mm:ss";
	public static String TIMES_HOUR_MIN_PATTERN = "HH:mm";
	public static String NOCHAR_PATTERN = "yyyyMMddHHmmss";
	public static String NOCHAR_PATTERNYMD = "yyyyMMdd";

	/**
	 * Shifts by whole 24-hour blocks of milliseconds, not by calendar days, so across a
	 * daylight-saving change the wall-clock hour can move. The long cast before multiplying keeps
	 * large x from overflowing int: x = 30 gives 2,592,000,000 ms, which is above
	 * Integer.MAX_VALUE. A negative x moves backward.
	 */
	public static Date addDate(Date day, int x) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(getMillis(day) + ((long) x) * 24 * 3600 * 1000);
		return cl.getTime();
	}

    /**
     * Returns the Chinese weekday label for either an epoch-seconds string or a string in the
     * 年月日时分秒 pattern. Null, unparseable or non-numeric input leaves type at 0 and yields an empty
     * string.
     */
    public static String changeweek(String times2) {
        Date date = null;
        int type = 0;
        try {
            if (times2 != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    // Digits-only input is treated as seconds and formatted into the same pattern,
                    // so the single parse below handles both forms. For example, "86400" becomes
                    // 86,400,000 ms.
                    times2 = sdf.format(new Date(Long.valueOf(times2) * 1000));
                }
                date = sdf.parse(times2);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the chain below maps
                // each value to a label.
                type = c.get(Calendar.DAY_OF_WEEK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String d = "";
        if (type == 1) {
            d = "周日";
        } else if (type == 2) {
            d = "周一";
        } else if (type == 3) {
            d = "周二";
        } else if (type == 4) {
            d = "周三";
        } else if (type == 5) {
            d = "周四";
        } else if (type == 6) {
            d = "周五";
        } else if (type == 7) {
            d = "周六";
        }
        return d;
    }

	/**
	 * Integer division truncates toward zero, so dates 36 hours apart give 1, and -36 hours gives
	 * -1. The result is positive when date1 is later.
	 */
	public static int diffDate(Date date1, Date date2) {
		return (int) ((getMillis(date1) - getMillis(date2)) / (24 * 3600 * 1000));
	}

	/**
	 * Returns whole seconds, truncated and boxed as Long; the value is positive when date1 is
	 * later.
	 */
	public static Long diffDateTime(Date date1, Date date2) {
		return ((getMillis(date1) - getMillis(date2)) / 1000);
	}

	/**
	 * Both strings are parsed as plain numbers, and date1 minus date2 is divided by 86,400,000, so
	 * the inputs are treated as epoch milliseconds: date2 "0" and date1 "172800000" give 2. The OR
	 * enters the branch when either string lacks separators, but Long.valueOf on a string that has
	 * them throws. That exception is caught and leaves 0, as do null and other non-numeric input.
	 */
	public static int differentDaysByMillisecond(String date2,String date1)
	 {
	 int days = 0;
	    try {
            if (date2 != null && date1 != null) {
                if ((date2.indexOf("-") == -1 && date2.indexOf(":") == -1
                        && date2.indexOf("/") == -1 && date2.indexOf("年") == -1
                        && date2.indexOf("月") == -1 && date2.indexOf("日") == -1
                        && date2.indexOf("时") == -1 && date2.indexOf("分") == -1
                        && date2.indexOf("秒") == -1)
                        || (date1.indexOf("-") == -1 && date1.indexOf(":") == -1
                        && date1.indexOf("/") == -1 && date1.indexOf("年") == -1
                        && date1.indexOf("月") == -1 && date1.indexOf("日") == -1
                        && date1.indexOf("时") == -1 && date1.indexOf("分") == -1
                        && date1.indexOf("秒") == -1)) {
                    Long diff = Long.valueOf(date1) - Long.valueOf(date2);
                    diff = diff / (1000 * 60 * 60 * 24);
                    days = (int) diff.longValue();
                }
            }
	    } catch (Exception e) {
            e.printStackTrace();
		}
	 return days;
	 }

	/**
	 * Returns an empty string, rather than throwing, for a null date or for a pattern the
	 * SimpleDateFormat constructor rejects.
	 */
	public static String formatDateByFormat(Date date, String format) {
		String result = "";
		try {
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                result = sdf.format(date);
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
		return result;
	}

	public static String formatDefaultDate(Date date) {
		return formatDateByFormat(date, DEFAULT_PATTERN);
	}

	public static String formatDirDate(Date date) {
		return formatDateByFormat(date, DIR_PATTERN);
	}

	public static String formatNoCharDate(Date date) {
		return formatDateByFormat(date, NOCHAR_PATTERN);
	}

	public static String formatTimesDate(Date date) {
		return formatDateByFormat(date, TIMES_PATTERN);
	}

    /**
     * Reads the string as epoch seconds with no guard, so null or non-numeric input throws
     * NumberFormatException to the caller instead of returning an empty string.
     */
    public static String formatTimesDate_hour(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_DAY_HOUR_PATTERNR);
        return sdf.format(new Date(Long.valueOf(date) * 1000));
    }

	public static String formatTimesTampDate(Date date) {
		return formatDateByFormat(date, TIMESTAMP_PATTERN);
	}

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	public static int getDay(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.DATE);
	}

	public static int getHour(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Gives the same value as date.getTime(), by way of a Calendar. addDate, diffDate and
	 * diffDateTime build on it, and a null date throws NullPointerException here.
	 */
	public static long getMillis(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.getTimeInMillis();
	}

	public static int getMinute(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.MINUTE);
	}

	/**
	 * Calendar.MONTH is zero-based, so January (0) is returned as 1.
	 */
	public static int getMonth(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.MONTH) + 1;
	}

	public static int getSecond(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.SECOND);
	}

	public static String getTimesDate() {
		Date date = new Date();
		return formatDateByFormat(date, TIMES_PATTERN);
	}

	/**
	 * Converts Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7. Monday's 2
	 * becomes 1, and Sunday's 1 becomes 0, which is then replaced by 7.
	 */
	public static int getWeek(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		int x = cl.get(Calendar.DAY_OF_WEEK) - 1;
		if (x == 0) {
			return 7;
		}
		return x;
	}

    /**
     * Takes epoch milliseconds, not the seconds the String helpers use, and returns the same
     * labels as changeweek.
     */
    public static String getWeek(long timestamp) {
        int type = 0;
        try {
            Date date = new Date(timestamp);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            type = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String d = "";
        if (type == 1) {
            d = "周日";
        } else if (type == 2) {
            d = "周一";
        } else if (type == 3) {
            d = "周二";
        } else if (type == 4) {
            d = "周三";
        } else if (type == 5) {
            d = "周四";
        } else if (type == 6) {
            d = "周五";
        } else if (type == 7) {
            d = "周六";
        }
        return d;
    }

	public static int getYear(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		return cl.get(Calendar.YEAR);
	}

	/**
	 * Reads a timestamp with a literal T between date and time and returns only the yyyy-MM-dd
	 * part. If parsing fails, the current date is formatted instead.
	 */
	public static String getYearMD(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date date;
		try {
			date = sdf.parse(data);
		} catch (ParseException e) {
			date = new Date();
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Returns null on any failure, including a null string or a bad pattern, so callers of
	 * parseDefaultDate and parseTimesTampDate receive null too. SimpleDateFormat is lenient by
	 * default, so out-of-range fields roll over instead of failing.
	 */
	public static Date parseDate(String date, String format) {
		Date myDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			myDate = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myDate;
	}

	public static Date parseDefaultDate(String date) {
		return parseDate(date, DEFAULT_PATTERN);
	}

	public static Date parseTimesTampDate(String date) {
		return parseDate(date, TIMESTAMP_PATTERN);
	}

    /**
     * Rule shared with the helpers below: input without any of - : / 年 月 日 时 分 秒 is taken as epoch
     * seconds and multiplied by 1000, so "3600" becomes 3,600,000 ms. Other input is returned as
     * is. Null returns "". A string that passes the check but is not a number, including "", makes
     * Long.valueOf throw; the exception is caught and "" is returned.
     */
    public static String timeMinute(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Same rule as timeMinute, with month and day output in Chinese form.
     */
    public static String timeMonth(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Same rule, with month-day output separated by a hyphen.
     */
    public static String timeMonth2(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Same rule, keeping only the year and month, so the day and time are dropped.
     */
    public static String timeYear(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Its numeric output uses the exact pattern changeweek parses, so the result can be passed to
     * changeweek.
     */
    public static String times(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat(
                            "yyyy年MM月dd日HH时mm分ss秒");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Numeric output matches TIMESTAMP_PATTERN, so parseTimesTampDate can read it back, down to
     * whole seconds.
     */
    public static String timesOne(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Reads DEFAULT_PATTERN at call time, so reassigning that field changes this output.
     */
    public static String timesStr(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat(DEFAULT_PATTERN);
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Same rule, with the date separated by dots. Input that already has separators passes
     * through, so the dotted form is produced only for numeric input.
     */
    public static String timesStrTwo(String times2) {
        String times = "";
        try {
            if (times2 != null) {
                if (times2.indexOf("-") == -1 && times2.indexOf(":") == -1
                        && times2.indexOf("/") == -1 && times2.indexOf("年") == -1
                        && times2.indexOf("月") == -1 && times2.indexOf("日") == -1
                        && times2.indexOf("时") == -1 && times2.indexOf("分") == -1
                        && times2.indexOf("秒") == -1) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
                    times = sdf1.format(new Date(Long.valueOf(times2) * 1000));
                } else {
                    times = times2;
                }
            } else {
                times = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }
}
