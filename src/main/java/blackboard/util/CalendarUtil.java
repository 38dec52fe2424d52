package blackboard.util;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class for Calendar objects 
 */
public class CalendarUtil {

    /**
     * Converts Calendar object to string 
     *
     * @param theCal Calendar object to be converted
     * @param strFormat String of the format for the conversion
     * @return String
     */
    public static final String calendarToString(Calendar theCal, String strFormat) {

	// A new formatter each call because SimpleDateFormat is not thread-safe.
	SimpleDateFormat aDate = new SimpleDateFormat(strFormat);
	Timestamp theDate = CalendarUtil.calendarToTimestamp(theCal);

	String strTemp = "";

	// A null calendar yields an empty string rather than an exception.
	if (theDate != null) {
	    strTemp = aDate.format(theDate);
	}

	return strTemp;
    }

    /**
     * Converts Calendar object to Timestamp
     *
     * @param aDate Calendar to convert
     * @return Timestamp
     */
    private static final Timestamp calendarToTimestamp(Calendar aDate) {

	if (aDate == null) {
	    return null;
	}

	return new Timestamp(aDate.getTime().getTime());
    }

    /**
     * Convert string to Calendar
     *
     * @param szDate String date to be converted
     * @return Calendar object
     */
    public static final Calendar stringToCalendar(String szDate) {

	if (szDate == null)
	    return null;

	Calendar tempCal = new GregorianCalendar();
	Timestamp newDate = null;

	// get the time(s)
	try {
	    // try first as string in format YYYY-M-D HH:MM:SS
	    newDate = Timestamp.valueOf(szDate);
	    // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...]; anything else falls through to
	    // the second format.
	    tempCal.setTime(newDate);

	} catch (Exception exc) {
	    // try in another Java format
	    SimpleDateFormat aFormat = new SimpleDateFormat(
		    "MM/dd/yyyy HH:mm:ss:SSS");
	    // This fallback format is lenient, so out-of-range fields roll over rather than fail; null
	    // means neither format matched.
	    try {
		// format the date into a standard format
		tempCal.setTime(aFormat.parse(szDate));
	    } catch (ParseException pe) {
		// this string cannot be parsed
		tempCal = null;
	    }
	}

	return tempCal;
    }

    /**
     * Converts a string to a calendar based on a specified format string
     *
     * @param szDate String date to convert
     * @param strFormat String format
     * @return Calendar
     */
    public static final Calendar stringToCalendar(String szDate, String strFormat) {

	if (szDate == null)
	    return null;

	Calendar tempCal = new GregorianCalendar();
	SimpleDateFormat aFormat = new SimpleDateFormat(strFormat);
	// Strict parsing rejects values such as month 13 instead of rolling them over.
	aFormat.setLenient(false);

	try {
	    tempCal.setTime(aFormat.parse(szDate));
	} catch (Exception pe) {
	    tempCal = null;  // string cannot be converted
	}

	return tempCal;
    }

    /**
     * Reformats a date string as MM/dd/yyyy
     *
     * @param strDate String date to be converted
     * @return String date
     */
    public static final String formatDateString(String strDate) {

	// Unparseable or null input gives an empty string.
	String strDateFormat = "";
	// try first as string in format YYYY-M-D HH:MM:SS
	Calendar tmpCal = CalendarUtil.stringToCalendar(strDate);

	if (tmpCal != null) {
	    strDateFormat = CalendarUtil.calendarToString(tmpCal, "MM/dd/yyyy");
	}

	return strDateFormat;
    }

    /**
     * Formats the date in the Islamic (Hijri) calendar with the pattern of the given format.
     * @param date the date
     * @param format gives the pattern
     * @return the formatted Hijri date
     */
    public static String formatToIslamicDate(Date date, SimpleDateFormat format) {
        HijrahDate hijrahDate = HijrahDate.from(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        return DateTimeFormatter.ofPattern(format.toPattern())
            .withChronology(HijrahChronology.INSTANCE).format(hijrahDate);
    }
}
