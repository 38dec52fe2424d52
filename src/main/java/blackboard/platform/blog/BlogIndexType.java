/*
 * Buckets a blog date into a week or month period identified by a year and a unit number, and
 * turns such a pair back into a display label. Each constant implements both directions, so
 * getIndexId and getLocaleName must agree on what the unit means: the week of the year for WEEK,
 * or the zero-based Calendar month for MONTH.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.user.UserManagerUtil;
import blackboard.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Blog Index Type.
 */
@EnumValueMapping(values={"W","M"})
public enum BlogIndexType
{
  WEEK
  {
    public BlogIndexId getIndexId(Id blogId, Calendar date) {
      // Works on a clone so the caller's calendar is not moved.
      Calendar firstDay = (Calendar)date.clone();
      // forces the calendar fields to be computed before moving to the first day of the week
      firstDay.get(Calendar.DAY_OF_WEEK);
      // Moves to the locale's first day of the same week, so every date in that week yields the
      // same week number and year.
      firstDay.set(Calendar.DAY_OF_WEEK, firstDay.getFirstDayOfWeek());

      int weekOfYear = firstDay.get(Calendar.WEEK_OF_YEAR);
      int year = firstDay.get(Calendar.YEAR);
      int month = firstDay.get(Calendar.MONTH);

      // A week that starts in late December can count as week 1 of the next year. For example,
      // with a Sunday start, the week beginning Dec 29 2024 is week 1, so the year becomes 2025.
      if (month == Calendar.DECEMBER && weekOfYear == 1) year++;
      // The reverse case: a week that starts in early January but counts as week 53 belongs to the
      // previous year.
      if (month == Calendar.JANUARY && weekOfYear == 53) year--;

      return new BlogIndexId(BlogIndexType.WEEK, blogId, year, weekOfYear);
    }

    public String getLocaleName(int year, int units) {

      Calendar firstDayOfWeek = Calendar.getInstance();
      // Clears every field so that only the year, week and day-of-week set below decide the date,
      // not the current time.
      firstDayOfWeek.clear();
      firstDayOfWeek.set(Calendar.YEAR, year);
      firstDayOfWeek.set(Calendar.WEEK_OF_YEAR, units);
      firstDayOfWeek.set(Calendar.DAY_OF_WEEK, firstDayOfWeek.getFirstDayOfWeek());

      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      String firstDay = locale.formatDate(firstDayOfWeek.getTime(), BbLocale.Date.MEDIUM);

      // Moves six days ahead to the week's last day, giving a "first - last" range label.
      firstDayOfWeek.add(Calendar.DAY_OF_YEAR, 6);
      return firstDay+" - "+ locale.formatDate(firstDayOfWeek.getTime(), BbLocale.Date.MEDIUM);
    }
    public String toString()
    {
      return "week";
    }
  },
  MONTH
  {
    public BlogIndexId getIndexId(Id blogId, Calendar date) {
      // Uses the raw Calendar.MONTH, so January is 0; getLocaleName expects the same zero-based
      // value.
      return new BlogIndexId(BlogIndexType.MONTH, blogId, date.get(Calendar.YEAR), date.get(Calendar.MONTH));
    }

    public String getLocaleName(int year, int units) {

      Calendar calendar = Calendar.getInstance();
      calendar.set(year, units, 1, 0, 0);
      Locale locale = LocaleManagerFactory.getInstance().getLocale().getLocaleObject();
      BbResourceBundle localeBundle = BundleManagerFactory.getInstance().getBundle("LocaleSettings");
      String monthDateFormat = localeBundle.getString("LOCALE_SETTINGS.CALENDAR_TITLE_FORMAT_MONTH.03259");

      SimpleDateFormat sdf = new SimpleDateFormat(monthDateFormat, locale);

      // Users whose primary calendar is Hijri get the same pattern applied through the
      // Islamic-date formatter.
      if (UserManagerUtil.getCurrentUserCalenderType().isHijriPrimary())
      {
          return CalendarUtil.formatToIslamicDate(calendar.getTime(), sdf);
      }

      return sdf.format(calendar.getTime());
     }

    public String toString()
    {
      return "month";
    }
  };

  // The units argument must come from the same constant's getIndexId.
  public abstract String getLocaleName(int year, int units);
  public abstract BlogIndexId getIndexId(Id blogId, Calendar date);
}
