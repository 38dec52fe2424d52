/*
 * Models one syllabus lesson: its position key, title, description, title colour, date and time
 * range. The date is held only as a string in the locale's long format: setLessonDate formats a
 * Calendar into it, and getLessonDateCal parses it back. Start and end Calendars are saved as
 * "hh:mm:aa" strings. setPersistentStartEndTimes parses those strings and passes them to
 * setStartEndTimes, which rebuilds the displayed lessonTime. An empty lessonDate or lessonTime
 * means the lesson has no date or no time.
 */
package blackboard.data.syllabus;

import blackboard.base.FormattedText;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SyllabusLesson {
	private String position = "";
	private String title = "";
	private FormattedText description = new FormattedText();
	private String lessonDate = "";
	private String lessonTime = "";
	private Calendar startTime;
	private Calendar endTime;
	/**
	 * Defaults to black as a hex colour string.
	 */
	private String lessonTitleColor = "#000000";

	/**
	 * Both formats use a 12-hour clock with an am/pm marker; the persisted form puts a colon
	 * before the marker, while the displayed form uses a space.
	 */
	private final SimpleDateFormat PERSISTENCE_TIME_FORMAT = new SimpleDateFormat("hh:mm:aa");
	private final SimpleDateFormat PRESENTATION_TIME_FORMAT = new SimpleDateFormat("hh:mm aa");
	
	public String getLessonTime() {
		return lessonTime;
	}

	public String getLessonDate() {
		return lessonDate;
	}

	/**
	 * Throws ParseException when the stored string does not match this locale's long date format,
	 * for example when it was formatted under another locale.
	 */
	public Calendar getLessonDateCal(BbLocale locale) throws ParseException {
		// Check for a date
		if (getHasNoDate()) {
			return null;
		}

		Calendar calDate = Calendar.getInstance();
		DateFormat format = DateFormat.getDateInstance(BbLocale.Date.LONG.getDateStyle(), locale.getLocaleObject());
		java.util.Date d = format.parse(lessonDate);
		calDate.setTime(d);

		return calDate;
	}

	public void setPersistentLessonDate(String dateString) {
		lessonDate = dateString;
	}

	public void setLessonDate(Calendar lessonDate, BbLocale locale) {
		if (null == lessonDate) {
			// A null calendar clears the date instead of formatting it.
			setHasNoDate();
			return;
		}

		Date date = lessonDate.getTime();
		setPersistentLessonDate(locale.formatDate(date, BbLocale.Date.LONG));
	}

	public String getLessonDateAndTime() {
		// Joined with two spaces, so a lesson with neither date nor time gives "  ".
		return getLessonDate() + "  " + getLessonTime();
	}

	public FormattedText getDescription() {
		return description;
	}

	public void setDescription(FormattedText description) {
		this.description = description;
	}

	public String getPersistentEndTime() {
		// Requires endTime to be set; a null endTime throws NullPointerException.
		// getPersistentStartTime has the same need.
		return PERSISTENCE_TIME_FORMAT.format(endTime.getTime());
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPersistentStartTime() {
		return PERSISTENCE_TIME_FORMAT.format(startTime.getTime());
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setPersistentStartEndTimes(String startTime, String endTime) {
		try {
			// Parse the start time
			Calendar calStart = null;

			// An empty or null string leaves that side null instead of parsing it.
			if (StringUtil.notEmpty(startTime)) {
				calStart = Calendar.getInstance();
				calStart.setTime(PERSISTENCE_TIME_FORMAT.parse(startTime));
			}

			Calendar calEnd = null;

			// Parse the end time
			if (StringUtil.notEmpty(endTime)) {
				calEnd = Calendar.getInstance();
				calEnd.setTime(PERSISTENCE_TIME_FORMAT.parse(endTime));
			}

			setStartEndTimes(calStart, calEnd);
		} catch (ParseException e) {
			// On a parse failure the error is only logged; setStartEndTimes is not reached, so the
			// earlier times and lessonTime stay as they were.
			LogServiceFactory.getInstance().logError("Failed to parse " + startTime + " and " + endTime, e);
		}
	}

	public void setStartEndTimes(Calendar startTime, Calendar endTime) {
		this.startTime = startTime;
		this.endTime = endTime;

		String strStart = "";
		if (null != startTime) {
			// A null start still yields a range, for example " - 10:30 AM" when only the end is
			// set.
			strStart = PRESENTATION_TIME_FORMAT.format(startTime.getTime());
		}

		String strEnd = "";
		if (null != endTime) {
			strEnd = PRESENTATION_TIME_FORMAT.format(endTime.getTime());
		}

		// Both sides null gives an empty time, so getHasNoTime() reports true.
		lessonTime = (null == startTime && null == endTime) ? "" : strStart + " - " + strEnd;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public String getLessonTitleColor() {
		return lessonTitleColor;
	}

	public void setLessonTitleColor(String lessonTitleColor) {
		this.lessonTitleColor = lessonTitleColor;
	}
	
	public boolean getHasNoDate() {
		return StringUtil.isEmpty(lessonDate);
	}
	
	public void setHasNoDate() {
		lessonDate = "";
	}
	
	public boolean getHasNoTime() {
		return StringUtil.isEmpty(lessonTime);
	}

	public void setHasNoTime() {
		lessonTime = "";
	}
}
