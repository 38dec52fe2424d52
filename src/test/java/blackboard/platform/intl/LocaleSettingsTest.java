package blackboard.platform.intl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.user.User;
import blackboard.platform.blog.BlogIndexType;
import blackboard.platform.user.UserManagerUtil;
import blackboard.util.StringUtil;
import blackboard.test.TestPlatform;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * The LocaleSettings bundle of en_US: name formats, the name columns, the first day of the week
 * and the month title format of the blog index; the duration and ellipsis patterns of the common
 * bundle.
 */
class LocaleSettingsTest
{
  @Test
  void localeSettingsFormatNamesAndDates() throws Exception
  {
    TestPlatform.start();
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    User u = new User();
    u.setTitle("Dr.");
    u.setGivenName("Ada");
    u.setMiddleName("King");
    u.setFamilyName("Lovelace");
    assertEquals("Dr. Ada King Lovelace", locale.formatName(u, BbLocale.Name.LONG));
    assertEquals("Dr. Ada King Lovelace", locale.formatName(u, BbLocale.Name.DEFAULT));
    assertEquals("Ada Lovelace", locale.formatName(u, BbLocale.Name.SHORT));
    assertEquals("Lovelace, Ada", locale.formatName(u, BbLocale.Name.SHORT_SURNAME));
    assertEquals("Ada", locale.formatName(u, BbLocale.Name.GREETING));
    assertEquals("Ada Lovelace",
                 locale.formatName("Ada", "", "Lovelace", "", "", "Jr.", BbLocale.Name.SHORT));
    assertEquals("Lovelace", locale.formatNameForNameColumn("Lovelace", "Ada", BbLocale.NameColumnOrder.COLUMN1));
    assertEquals("Ada", locale.formatNameForNameColumn("Lovelace", "Ada", BbLocale.NameColumnOrder.COLUMN2));

    // the default first day of the week is a field name of User.WeekDay, as a user's own setting is
    assertEquals(User.WeekDay.SUNDAY.getFieldName(), UserManagerUtil.getCurrentUserWeekFirstDay());
    // the month title of the blog index is formatted with the bundle's SimpleDateFormat pattern
    assertEquals("March 2024", BlogIndexType.MONTH.getLocaleName(2024, Calendar.MARCH));
  }

  @Test
  void commonBundlePatternsFormatDurationsAndTruncation() throws Exception
  {
    TestPlatform.start();
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // days, hours, seconds joined by the list separator pattern; minutes are zero and left out
    assertEquals("1 day, 2 hours, 1.5 seconds", locale.formatDuration(86400000L + 7200000L + 1500L));
    assertEquals("0 seconds", locale.formatDuration(0));
    // the ellipsis pattern takes three characters of the allowed length
    assertEquals("abcdefg...", StringUtil.truncate("abcdefghijkl", 10, true));
  }
}
