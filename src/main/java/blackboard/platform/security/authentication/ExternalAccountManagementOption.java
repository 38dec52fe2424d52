/*
 * Enumerates three policies for external users who authenticate but may lack a Blackboard account:
 * create one, deny them, or reconcile them with an existing account. Each constant is built from
 * one of the string codes, so fromFieldName turns a configured code back into its constant.
 * getInstalledInstance reads that code from the installed HTTP authentication configuration and
 * converts it, and the is methods test which policy a constant is.
 */
package blackboard.platform.security.authentication;

import blackboard.base.BbEnum;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

public class ExternalAccountManagementOption extends BbEnum
{
  /**
   * Registration property key holding the policy code; BbShibbolethAuthModule also lists it among
   * its required property keys.
   */
  public static final String AUTH_PROPS_KEY_USER_ACCOUNT = "user_account";
  
  public static final String USER_ACCOUNT_RECONCILE = "reconcile";
  public static final String USER_ACCOUNT_AUTO_POPULATE = "create";
  public static final String USER_ACCOUNT_DENY = "deny";
  
  /**
   * Automatically create and associate Blackboard accounts with authenticated external users.
   */
  public static final ExternalAccountManagementOption CREATE = new ExternalAccountManagementOption(
      USER_ACCOUNT_AUTO_POPULATE);

  /**
   * Deny authentication for authenticated external users.
   */
  public static final ExternalAccountManagementOption DENY = new ExternalAccountManagementOption(
      USER_ACCOUNT_DENY);

  /**
   * Reconcile authenticated external users by associating external accounts with valid Bb users.
   */
  public static final ExternalAccountManagementOption RECONCILE = new ExternalAccountManagementOption(
      USER_ACCOUNT_RECONCILE);

  /**
   * Private, so the three constants here are the only instances; the code passed in is the field
   * name fromFieldName matches against.
   */
  private ExternalAccountManagementOption(String enumFieldName)
  {
    super(enumFieldName);
  }

  public static ExternalAccountManagementOption[] getValues()
  {
    return (ExternalAccountManagementOption[]) BbEnum.getValues(ExternalAccountManagementOption.class);
  }

  public static ExternalAccountManagementOption fromFieldName(String fieldNameString)
      throws IllegalArgumentException
  {
    return (ExternalAccountManagementOption) BbEnum.fromFieldName(fieldNameString,
        ExternalAccountManagementOption.class);
  }
  
  /**
   * Reads the configured code and converts it to a constant; failing to load the configuration is
   * logged and then surfaces as a RuntimeException.
   */
  public static ExternalAccountManagementOption getInstalledInstance() {
    //The external account management option is driven by the AUTH_PROPS_KEY_USER_ACCOUNT
    //property in the authentication http registration data, which is accessed through the 
    //HttpAuthConfig class

    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("security");
    // Fetched before the lookup so that the log entry and the thrown exception carry the same
    // localized message.
    final String ERROR = bundle.getString("external_actmgmt.error");    

    ExternalAccountManagementOption option = null;
    HttpAuthConfig authConfig = null;
    
    try {
      authConfig = HttpAuthConfig.getInstalledInstance();
    } catch( Exception e ) {
      LogServiceFactory.getInstance().logError( ERROR, e );
    }
    // A load failure leaves authConfig null, so every failure path reaches this RuntimeException
    // rather than returning null.
    if ( null == authConfig ) {
      throw new RuntimeException(ERROR);
    } else {
      String strOption = (String) authConfig.getProperty(AUTH_PROPS_KEY_USER_ACCOUNT);
      option = ExternalAccountManagementOption.fromFieldName(strOption);
    }

    return option;
  }

  public boolean isReconcile()
  {
    return RECONCILE.equals(this);
  }

  public boolean isDeny()
  {
    return DENY.equals(this);
  }

  public boolean isCreate()
  {
    return CREATE.equals(this);
  }
}
