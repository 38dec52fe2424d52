package blackboard.platform.authentication;

import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * This enumeration contains both major and minor event types of authentication provider log entries.
 * Major types: login, message, error, logout
 * Minor types come from the major type and have boolean denoting success or failure.
 * For example login and fail-login-username / fail-login-password
 */
@EnumValueMapping(values={"0","1","2","3","4","5","6","7"})
public enum EventType {

  // Major types
  Login,
  // Failed Login minor types
  FailedLogin_Username,
  FailedLogin_Password,
  
  Logout,

  // Logout minor types 
  SessionExpire,

  Error,
  
  Info,
  
  LoginCreated,
  ;
  
  // Only the two failed-login types and Error count as failures. Login, Logout, SessionExpire,
  // Info, LoginCreated and null all report success.
  public static boolean getIsOutcomeSuccess(EventType eventType)
  {
    return !(eventType == EventType.FailedLogin_Username || 
    		 eventType == EventType.FailedLogin_Password || 
    		 eventType == EventType.Error);
  }

  public static boolean getIsLogout(EventType eventType)
  {
    return (eventType == EventType.Logout || eventType == EventType.SessionExpire);
  }

  // Both failed-login kinds share one label, and Logout and SessionExpire share another. Info,
  // LoginCreated and a null argument fall through to the message label. The bundle is looked up
  // again on every call.
  public static String getDisplayName(EventType eventType)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("auth_provider"); 
    
    if(eventType == EventType.Login) {
      return bundle.getString("search.filter.event.type.login");
    }
    if(eventType == EventType.FailedLogin_Username || 
       eventType == EventType.FailedLogin_Password) {
      return bundle.getString("search.filter.event.type.login.attempt");
    }    
    if(eventType == EventType.Logout ||
       eventType == EventType.SessionExpire) 
    {
      return bundle.getString("search.filter.event.type.logout");
    }
    if(eventType == EventType.Error) {
      return bundle.getString("search.filter.event.type.error");
    }

    return bundle.getString("search.filter.event.type.message");
  }


  // Only failed-login and logout types have a subtype label. Every other type, and null, returns
  // null, so callers must handle a null label.
  public static String getSubTypeDisplayName(EventType eventType)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("auth_provider");
    
    if(eventType == EventType.FailedLogin_Username) {
      return bundle.getString("search.filter.event.subtype.fail.username");
    }
    if(eventType == EventType.FailedLogin_Password) {
      return bundle.getString("search.filter.event.subtype.fail.password");
    }
    if(eventType == EventType.Logout) {
      return bundle.getString("search.filter.event.subtype.logout");
    }
    if(eventType == EventType.SessionExpire) {
      return bundle.getString("search.filter.event.subtype.session");
    }
    
    return null;
  }
}
