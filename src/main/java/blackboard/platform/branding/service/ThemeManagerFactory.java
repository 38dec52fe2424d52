/*
 * Builds one transaction-wrapped ThemeManager around a ThemeManagerImpl when the class loads, and
 * getInstance returns that same object on every call.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.ThemeManagerImpl;

public class ThemeManagerFactory
{
  private static final ThemeManager _instance = TransactionInterfaceFactory.getInstance(
    ThemeManager.class, new ThemeManagerImpl());

  public static ThemeManager getInstance()
  {
    return _instance;
  }

}
