package blackboard.platform.user;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.calendar.BbCalendarType;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

import java.util.List;

public class UserManagerUtil
{
  public static final String MY_INST_PERSONAL_INFO_NAV_FAMILY = "my_inst_personal_info";

  private static final long[] OBFUSCATION_KEYS = { 123456L, 234567L, 345678L };
  
  private enum Field
  {
    userName,
    shortName
  };
  
  
  /**
   * Retrieves User userNames in HTML format. Disabled users will have user names wrapped with span
   * with a class attribute value of "disabled".
   * 
   * @param users
   * @param delimiter
   * @return the html formatted String
   */
  public static String getUserUidListHtml(List<User> users, String delimiter)
  {
    return getListHtml(Field.userName, users, delimiter);
  }
  
  
  /**
   * Retrieves User short names in HTML format. Disabled users will have user names wrapped with span
   * with a class attribute value of "disabled".
   * 
   * @param users
   * @param delimiter
   * @return the html formatted String
   */
  public static String getUserNameListHtml(List<User> users, String delimiter)
  {
    return getListHtml(Field.shortName, users, delimiter);
  }
  
  private static String getListHtml(Field field, List<User> users, String delimiter)
  {
    if (users == null || users.isEmpty())
    {
      return "";
    }
    
    UserManager m = UserManagerFactory.getInstance();
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    StringBuilder sb = new StringBuilder();
    
    for (User u : users)
    {
      if (sb.length() > 0)
      {
        if(StringUtil.notEmpty(delimiter) && !" ".equals(delimiter)) {
          sb.append(delimiter);
        }
        
        sb.append(" ");
      }
      
      String displayFieldValue;
      switch (field)
      {
        case userName: displayFieldValue = u.getUserName(); break;
        case shortName: displayFieldValue = locale.formatName(u, BbLocale.Name.SHORT); break;
        default: return "";
      }
      
      displayFieldValue = escapeHtml(displayFieldValue);
      
      if (m.isUserDisabled(u))
      {
        sb.append("<span class=\"disabled\">").append(displayFieldValue).append("</span>");
      }
      else
      {
        sb.append(displayFieldValue);
      }
    }
    
    return sb.toString();
  }
  
  private static String escapeHtml(String value)
  {
    if (value == null)
    {
      return null;
    }
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  

  /**
   * Get a user's display name. Honors the user's first name, last name and middle name
   * based on their current locale settings.
   * 
   * @param user the user
   * @return display name
   */
  public static String getDisplayName(User user)
  {
    return LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
  }
  
  
  /**
   * This method creates an obfuscated display name that hides the user's first name, last name
   * and user name while remaining unique within the system. Therefore this display name should be
   * used in cases where an instructor or person grading assignments should not have access to a
   * student's real name. This method does not return the user's username either.
   * 
   * @return the localized obfuscated name built from the obfuscated name suffix
   */
  public static String getObfuscatedName(Id userId)
  {
    long obfuscatedName = getObfuscatedNameSuffix(((PkId)userId).getKey());
    
    return LocalizationUtil.getBundle("user").getString("user.obfuscation.key",String.valueOf(obfuscatedName));
  }
  
  
  /**
   * Use a long based key to obfuscate the suffix used to create the user's
   * obfuscated name. This can be done in SQL with the following function:
   * <pre>
   * {@code
   * CREATE FUNCTION OBFUSACTED_USER_SUFFIX(@userPk1 bigint)
   * RETURNS bigint
   * WITH SCHEMABINDING
   * AS
   * BEGIN
   * 	DECLARE @retval bigint
   *  DECLARE @keyList TABLE
   *    ( row int IDENTITY(1,1)
   *      PRIMARY KEY
   *    , [key] bigint
   *    )
   *  INSERT INTO @keyList([key]) VALUES (123456)
   *  INSERT INTO @keyList([key]) VALUES (234567)
   *  INSERT INTO @keyList([key]) VALUES (345678)
   * 	
   *   SELECT @retval = @userPk1 ^ ISNULL([key], 0)
   *   FROM @keyList
   * 	ORDER BY row ASC
   * 	
   * 	RETURN @retval
   * END;
   * }
   * </pre>
   * 
   * @param pk1
   * @return the pk1 XOR'ed with an array of keys
   */
  public static long getObfuscatedNameSuffix(long pk1)
  {
    long result = pk1;
    
    for (long key : OBFUSCATION_KEYS)
    {
      result = result ^ key;
    }
    
    return result;
  }
  
  
  public static BbCalendarType getCurrentUserCalenderType()
  {
    BbLocale defaultLocale = LocaleManagerFactory.getInstance().getDefaultLocale();
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if(null == ctx)
    {
      return defaultLocale.getCalendarType();
    }
    User user = ctx.getUser();
    BbCalendarType calType = (null != user && null != user.getCalendarType()) ? user.getCalendarType() : defaultLocale.getCalendarType();
    return calType; 
  }
  
  
  public static String getCurrentUserCalenderTypeAsString()
  {
    return getCurrentUserCalenderType().toFieldName();
  }
  
  public static String getCurrentUserWeekFirstDay()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    User user = (null != ctx) ? ctx.getUser() : null;
    if (user != null && user.getWeekFirstDay() != null)
    {
      return user.getWeekFirstDay().getFieldName();
    }
    else
    {
      return LocalizationUtil.getBundleString("LocaleSettings", "LOCALE_SETTINGS.FIRST_DAY_OF_WEEK.03207");
    }
  }

  
}
