package blackboard.data.message;

import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers for the message header files: recipient lists are kept there as comma-separated user
 * names, dates as epoch milliseconds.
 */
public class MessagingUtil
{
  private static final String SEPARATOR = ",";

  private MessagingUtil()
  {
  }

  /**
   * A null or empty list gives "".
   */
  public static String getUserNamesString(List<User> users)
  {
    StringBuilder sb = new StringBuilder();
    if (users != null)
    {
      for (User user : users)
      {
        if (sb.length() > 0)
        {
          sb.append(SEPARATOR);
        }
        sb.append(user.getUserName());
      }
    }
    return sb.toString();
  }

  public static List<User> getUserListFromString(String userNames) throws Exception
  {
    List<User> users = new ArrayList<User>();
    for (String userName : userNames.split(SEPARATOR))
    {
      if (StringUtil.notEmpty(userName.trim()))
      {
        users.add(UserDbLoader.Default.getInstance().loadByUserName(userName.trim()));
      }
    }
    return users;
  }

  /**
   * The users' display names joined by "; ", cut to maxLength characters with "..." when longer.
   */
  public static String getUsersString(List<User> users, int maxLength)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    StringBuilder sb = new StringBuilder();
    for (User user : users)
    {
      if (sb.length() > 0)
      {
        sb.append("; ");
      }
      sb.append(locale.formatName(user, BbLocale.Name.DEFAULT));
    }
    if (sb.length() > maxLength)
    {
      return sb.substring(0, maxLength) + "...";
    }
    return sb.toString();
  }

  /**
   * Reads the header's "Date": epoch milliseconds, or else a date string in the default format.
   */
  public static Date getDateFromStringOrLongString(String date) throws Exception
  {
    try
    {
      return new Date(Long.parseLong(date));
    }
    catch (NumberFormatException e)
    {
      return DateFormat.getDateTimeInstance().parse(date);
    }
  }

  public static String formatDate(Date date)
  {
    return LocaleManagerFactory.getInstance().getLocale().formatDateTime(date, BbLocale.Date.MEDIUM, BbLocale.Time.SHORT);
  }
}
