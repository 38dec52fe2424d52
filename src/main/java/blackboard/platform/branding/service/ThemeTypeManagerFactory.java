/*
 * Creates one transaction-wrapped ThemeTypeManager around a ThemeTypeManagerImpl when the class
 * loads; getInstance hands that same instance to every caller.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.ThemeTypeManagerImpl;

public class ThemeTypeManagerFactory
{
  private static final ThemeTypeManager _instance
      = TransactionInterfaceFactory.getInstance(
          ThemeTypeManager.class,
          new ThemeTypeManagerImpl());
  
  public static ThemeTypeManager getInstance()
  {
    return _instance;
  }
}
