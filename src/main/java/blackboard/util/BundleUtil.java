/*
 * Looks up a named resource bundle and returns the message for a key, formatting it with arguments
 * when any are given; getMessage passes null arguments through the same path.
 */
package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Retrieve internationalized and localized messages for a BbResourceBundle.
 */

public class BundleUtil {
  public static String getFormattedMessage(String bundleName, String messageKey, Object... messageArgs) {
    BundleManager bundleMgr = null;
    try {
      bundleMgr = BundleManagerFactory.getInstance();
    } catch (Exception e) {
      throw new IllegalStateException("Error looking up BundleManager Service");
    }

    BbResourceBundle bundle = bundleMgr.getBundle(bundleName);   
    String outMessage = null;

    // Null and zero-length argument arrays both take the plain lookup, so getMessage never reaches
    // the formatting call.
    if (null != messageArgs && messageArgs.length > 0) {
      outMessage = bundle.getString(messageKey, (Object[])messageArgs);
    } else {
      outMessage = bundle.getString(messageKey);
    }
    return outMessage;
  }

  public static String getMessage(String bundleName, String messageKey) {
      return getFormattedMessage(bundleName, messageKey, (Object[])null);
  }

}
