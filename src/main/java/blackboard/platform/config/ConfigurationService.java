package blackboard.platform.config;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.intl.BbLocale;

import java.io.File;
import java.util.Properties;

/**
 * The configuration of the installation: the merged services file and bb-config.properties, and
 * the directories of the installation.
 */
public interface ConfigurationService extends CorePlatformService, SingletonService
{
  public Properties getBbProperties();

  public String getBbProperty(String key);

  public String getBbProperty(String key, String defaultIfNotFound);

  public String getDefaultEncoding();

  public File getBlackboardDir();

  public File getSharedContentDir();

  public File getLocaleDir();

  /**
   * The directory that holds the folder of the given locale (the folder itself is named by the
   * locale code).
   */
  public File getLocaleDir(BbLocale locale);

  public File getLocaleDir(String localeCode);

  public File resolveFile(String relativePath) throws InitializationException;

  public File resolveFile(String relativePath, boolean bMustExist) throws InitializationException;

  public File getConfiguredFile(String propertyName, boolean mustExist) throws InitializationException;

  public File[] getConfiguredFiles(String propertyName, boolean mustExist) throws InitializationException;

  /**
   * Initialises the service from the root directory of the installation and the services
   * configuration; the service manager calls this in place of serviceInit.
   */
  public void configServiceInit(File blackboardRootDir, Properties bbServicesProps) throws InitializationException;

  public void addCustomProperties(String configName, File customConfigFile, boolean mustExist)
      throws InitializationException;
}
