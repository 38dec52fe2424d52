package blackboard.platform.intl;

import blackboard.platform.CorePlatformService;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.SingletonService;

import java.util.List;

/**
 * Knows the locales of the installation and the one in use.
 */
public interface LocaleManager extends CorePlatformService, SingletonService
{
  /**
   * Returns the locale of the current context.
   */
  public BbLocale getLocale() throws RuntimeBbServiceException;

  public BbLocale getLocale(String strLocale) throws BbLocaleNotFoundException;

  public BbLocale getDefaultLocale() throws RuntimeBbServiceException;

  public List<BbLocale> getAll();

  public BbLocale getMasterLocale() throws Exception;
}
