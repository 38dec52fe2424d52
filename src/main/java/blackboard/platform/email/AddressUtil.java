package blackboard.platform.email;

import blackboard.data.user.User;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.EmailUtil;
import blackboard.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility methods for generating valid internet addresses from UserEmailViews and Users.
 *
 */
public class AddressUtil {


  /**
   * Returns a valid internet address object given a user.
   * 
   * @param user
   * @return
   * @throws AddressException
   */
  public static InternetAddress getValidAddress(User user) throws AddressException {
    // Wraps the user so both overloads share one null and empty check.
    return getValidAddress(new UserEmailView(user));
  }

  /**
   * Returns a valid internet address object given a UserEmailView.
   * 
   * @param user
   * @return
   * @throws AddressException
   */
  public static InternetAddress getValidAddress(UserEmailView user) throws AddressException {
    // Loaded before the null check because both error branches need its messages.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("email");
    
    if (user != null) {
      String email = user.getEmailAddress();
      
      if (StringUtil.notEmpty(email)) {
        // The constructor rejects malformed syntax with AddressException; EmailUtil.validate then
        // applies its own check.
        InternetAddress ia = new InternetAddress(email);
        EmailUtil.validate(ia);
        return ia;
      } else {
        
        // A user without an email fails with the short localized name in the message.
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        String localizedName = locale.formatName(user.getGivenName(), user.getMiddleName(), 
                                                 user.getFamilyName(), user.getTitle(), 
                                                 user.getOtherName(), user.getSuffix(), 
                                                 BbLocale.Name.SHORT);
        
        String errorMsg = bundle.getString("error.email.invalid_user_address",localizedName);
        throw new AddressException(errorMsg);
      }
    } else {
      throw new AddressException(bundle.getString("error.email.null_user"));
    }
  }
  
  /**
   * Returns a valid internet address object given a user and adds the users first name, common name
   * as the personal portion.
   * 
   * @param user
   * @return
   * @throws AddressException
   */
  public static InternetAddress getValidAddressWithName(User user) throws AddressException {

    // Never null: the lookup falls back to UTF-8. The plain setPersonal branch runs only when an
    // empty value is configured.
    String encoding = getCustomEncoding();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("email");

    if (user != null) {
      String email = user.getEmailAddress();

      if (StringUtil.notEmpty(email)) {
        String name = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT).trim();
        InternetAddress ia = new InternetAddress(email);
        try
        {
          if (StringUtil.notEmpty(encoding)) {
            ia.setPersonal(name,encoding);
          } else {
            ia.setPersonal(name);
          }
        } catch (UnsupportedEncodingException e)
        {
          // On an unsupported encoding the personal name is left unset, but the bare address is
          // still validated and returned.
          LogServiceFactory.getInstance().logDebug("Error encoding user email personal name" + name, e);
        }
        EmailUtil.validate(ia);
        return ia;
      } else {
        String localizedName = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
        String errorMsg = bundle.getString("error.email.invalid_user_address",localizedName);
        throw new AddressException(errorMsg);
      }

    } else { 
      throw new AddressException(bundle.getString("error.email.null_user"));
    }
  }
  
  /**
   * Returns a string with the name and email address of the user, formatted by the email bundle.
   * 
   * @param user
   * @return String representing the name an email address of a user
   * @throws AddressException
   */
  public static String getFormattedAddressWithName(User user) throws AddressException {
    InternetAddress ia = getValidAddressWithName(user);
    BbResourceBundle _emailBundle = BundleManagerFactory.getInstance().getBundle("email");
    String name = ia.getPersonal();
    String email = ia.getAddress();
    // The bundle pattern takes the name first, then the address.
    String from = _emailBundle.getString("log.admin_email.label", name, email);
    return from;
  }
  
  /**
   * Returns a valid internet address object given an email address string.
   * 
   * @param email
   * @return
   * @throws AddressException
   */
  public static InternetAddress getValidAddress(String email) throws AddressException { 
    InternetAddress ia = new InternetAddress(email);
    EmailUtil.validate(ia);
    return ia;
  }
  
  /**
   * Returns a flag whether or not the specified email address is valid.
   * 
   * @param emailAddress
   * @return
   */
  public static boolean isValidAddress(String emailAddress) {
    // Empty input is rejected without parsing. On success getValidAddress either returns an
    // address or throws, so the non-null check always passes.
    if (StringUtil.isEmpty(emailAddress)) { return false; } 
    try {   
      InternetAddress a = getValidAddress(emailAddress);
      return (null != a);
    } catch (AddressException e) {
      return false;
    }
  }
  
  /**  
   * Returns a flag whether or not the any email address in the specified users has a valid email
   * address.
   * 
   * @param users
   * @return
   */
  public static boolean isValidAddress(List<UserEmailView> users) {
    // Returns true at the first user with a usable address. Null users or bad addresses are
    // skipped, and an empty list yields false.
    for(UserEmailView u : users) {
      InternetAddress a = null;
      try {
        a = getValidAddress(u);
      } catch (AddressException e) {
        // ignore
      }
      if (a != null) { return true; }
    }
    
    return false; 
  }
  
  /**
   * Returns the encoding set for the current user's locale.
   * @return
   */
  protected static String getCustomEncoding()
  {
    // Used when the current locale lookup fails, giving the key
    // bbconfig.email.encoding.locale.default.
    String localeKey = "default"; 
    try{
      localeKey = LocaleManagerFactory.getInstance().getLocale().getLocale();
    } catch (Exception e){
      //Current locale lookup fails. Just use the default locale encoding.
    }
    return getCustomEncoding(localeKey);
  }

  /**
   * Returns the encoding set for the specified locale; if no mapping is found the default encoding is returned.
   * @param localeKey
   * @return
   */
  protected static String getCustomEncoding(String localeKey)
  {
    String encoding = null;
    try{
      // For example, locale en_US reads bbconfig.email.encoding.locale.en_US.
      String key = "bbconfig.email.encoding.locale." + localeKey;
      Properties p = ConfigurationServiceFactory.getInstance().getBbProperties();
      encoding = p.getProperty(key);
    } catch(Exception e)
    {
      //There is an exception looking up encoding based on the locale. We'll just default to using UTF-8.
      LogServiceFactory.getInstance().logDebug("Error getting encoding" , e);
    }
    // Both a missing property and a failed lookup end in UTF-8.
    if(encoding == null)
    {
      encoding = "UTF-8";
    }
    return encoding;
  }
  
}
