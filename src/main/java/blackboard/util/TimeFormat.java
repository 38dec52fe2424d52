package blackboard.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
* Used for formatting and manipulating dates and times.
*/
@Deprecated
public class TimeFormat
{

   public static final int MMDDYYYY = 1;
   public static final int YYYYMMDD = 2;

   /**
   * Get the current date in the given DateFormat style
   */
   public static final String getCurrentTime(int intFormat)
   {
      // intFormat is passed to DateFormat as a style constant such as DateFormat.SHORT, not as the
      // MMDDYYYY or YYYYMMDD codes of this class.
      DateFormat aDate = DateFormat.getDateInstance(intFormat);
      Timestamp theDate = new Timestamp(System.currentTimeMillis());
      String strTemp = aDate.format(theDate);
      return strTemp;
   }

   /**
   * Get the current date and time in the format specified in the string argument
   */
   public static final String getCurrentTime(String strFormat)
   {
      // Use a DataFormat class to output the data
      SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
      Timestamp theDate = new Timestamp(System.currentTimeMillis());
      String strTemp = dateFormat.format(theDate);
      return strTemp;
   }

   /**
   * Formats a Calendar class into a string with the specified format.
   * param Calendar the calendar class to convert
   * param String the String specifying the output format of the date
   * return String the converted string
   */
   public static final String calendarToString(Calendar theCal, String strFormat)
   {
       SimpleDateFormat aDate = new SimpleDateFormat(strFormat);
       Timestamp theDate = calendarToTimestamp(theCal);

       // A null Calendar gives an empty string rather than an exception.
       if (theDate == null) {
           return "";
       }
       String strTemp = aDate.format(theDate);
       return strTemp;
   }

   /**
   * Formats a Timestamp class into a string with the specified format.
   * param Timestamp the timestamp to convert
   * param String the String specifying the output format of the date
   * return String the converted string
   */
   public static final String timestampToString(Timestamp theDate, String strFormat)
   {
      SimpleDateFormat aDate = new SimpleDateFormat(strFormat);

      // If it's null return a blank string, otherwise return the string
      if (theDate == null) {
         return "";
      }

      String strTemp = aDate.format(theDate);
      return strTemp;
   }

   /**
   * Converts a Calendar object into a string
   */
   public static final String calendarToString(Calendar date)
   {
      // Uses Timestamp.toString, giving yyyy-mm-dd hh:mm:ss.fffffffff; a null date throws
      // NullPointerException.
      return new Timestamp(date.getTime().getTime()).toString();
   }


   /**
   * Converts a String to a Calendar object (instead  of to a Timestamp) by first
   * converting to a Timestamp and then to a Calendar.
   * @param szDate
   * @return java.util.Calendar
   */
   public static final Calendar stringToCalendar(String szDate)
   {

       if (szDate == null) {
           return null;
       }

       Calendar tempCal = new GregorianCalendar();
       try {
           // Timestamp.valueOf accepts only the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...]; any
           // other shape throws IllegalArgumentException, which is caught below and sends the
           // string to the fallback pattern.
           Timestamp newDate = Timestamp.valueOf( szDate );
           tempCal.setTime( newDate );
       }
       catch (Exception exc)
       {
           // not in Timestamp format, so fall back to the MM/dd/yyyy HH:mm:ss:SSS format
           SimpleDateFormat aFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
           try
           {
               tempCal.setTime(aFormat.parse(szDate));
           }
           catch (ParseException pe) {
            // A string matching neither form yields null, so callers such as formatDateString must
            // check for it.
            tempCal = null;
           }
       }

       return (tempCal);
   }

   /**
   * Converts a String date of arbitrary format into a Calendar. Returns null if unsuccessful.
   * @param szDate
   * @param strFormat
   * @return java.util.Calendar
   */
   public static final Calendar stringToCalendar(String szDate, String strFormat)
   {
       if (szDate == null) {
           return null;
       }

       Calendar tempCal = new GregorianCalendar();
       SimpleDateFormat aFormat = new SimpleDateFormat(strFormat);
       // Strict parsing rejects out-of-range fields, so "02/30/2020" fails instead of rolling over
       // to a March date.
       aFormat.setLenient(false);
       try
       {
           tempCal.setTime(aFormat.parse(szDate));
       }
       catch (Exception pe)
       {
           // Any parse failure, including a bad pattern in strFormat, ends as a null result rather
           // than an exception.
           tempCal = null;
       }
       return (tempCal);
   }

   /**
   * Formats a date string into the MM/dd/yyyy format.
   * @param strDate
   * @return String strDateFormat
   */
   public static final String formatDateString(String strDate)
   {
       String strDateFormat = "";
       Calendar tmpCal = stringToCalendar(strDate);

       if (tmpCal != null) {
          // The time of day is dropped; an unparsable or null input gives an empty string.
          strDateFormat = calendarToString(tmpCal, "MM/dd/yyyy");
       }

       return (strDateFormat);
   }

   /**
   * Converts a Timestamp object into a Calendar
   */
   public static final Calendar timestampToCalendar(Timestamp aStamp)
   {
       if (aStamp == null) {
           return null;
       }

       Calendar tempCal = new GregorianCalendar();
       tempCal.setTime(aStamp);
       return tempCal;
   }

   /**
   * Converts a Calendar object into a Timestamp
   */
   public static final Timestamp calendarToTimestamp(Calendar aDate)
   {
       if (aDate == null) {
           return null;
       }

       return new Timestamp(aDate.getTime().getTime());
   }

   /**
   * Converts a string in one of the supported formats into a timestamp object
   * @return Timestamp
   */
   public static final Timestamp stringToTimestamp(String val, int format)
   {
       if (val == null) {
           return null;
       }
       // Use a Calendar to convert it
       Calendar tempCal = new GregorianCalendar();

       SimpleDateFormat aFormat;
       Timestamp tm = null;
       // Only MMDDYYYY is handled here; any other format code returns null without parsing.
       switch (format) {
          case MMDDYYYY:
             aFormat = new SimpleDateFormat("MM/dd/yyyy");
             try {
                tempCal.setTime(aFormat.parse(val));
             }
             catch (ParseException pe) {
                return tm;
             }
             tm = calendarToTimestamp(tempCal);
          break;
       }

       return tm;
   }

   /**
   * Converts a string in one of the supported formats into a Calendar object
   * @return Calendar
   */
   public static final Calendar stringToCalendar(String val, int format)
   {
       if (val == null) {
           return null;
       }
       Calendar cal = null;
       // Only YYYYMMDD is handled here, parsed strictly through the pattern overload; any other
       // code returns null.
       switch (format) {
          case YYYYMMDD:
             cal = stringToCalendar(val, "yyyyMMdd");
          break;
       }
       return cal;
   }

   /**
   * Converts a Date object into a short format string (M/dd/yy h:mm a).
   */
   public static final String getShortDate(Date theDate)
   {
       // Single-digit months and hours are not padded, e.g. "3/05/24 9:07 PM".
       SimpleDateFormat aDate = new SimpleDateFormat("M/dd/yy h:mm a");
       if (theDate == null) {
           return "";
       }
       String strTemp = aDate.format(theDate);
       return strTemp;
   }
}
