/*
 * Builds a JCE Provider on first use, caches it, and returns it on every later call. A config file
 * path may come from system properties. If one is found, the provider class name is read from a
 * properties file under the enclosing "blackboard" directory; otherwise the default class name is
 * used. The class is then instantiated by reflection. The method is synchronized, so concurrent
 * first calls don't build two providers.
 */
package blackboard.platform.encryption;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Provider;
import java.util.Properties;

public class SecurityProvider
{

  public static final String DEFAULT_SECURITY_PROVIDER = "org.bouncycastle.jce.provider.BouncyCastleProvider";

  /**
   * Stays null after any caught failure, so the next call tries the whole lookup again.
   */
  private static Provider _provider = null;
  
  private static LogService _log = null;
  
  /**
   * Returns the configured security provider, creating it on first use.
   * 
   * @return the security provider, or null if it could not be created
   */
  public static synchronized Provider getSecurityProvider()
  {
    if(null != _provider)
    {
      return _provider;
    }
    
    // bbservices_config takes precedence over ecomm_config_file; when neither is set, no file is
    // read and the default class is loaded.
    String configPath = System.getProperty("bbservices_config", null);
    if(null == configPath)
    {
      configPath = System.getProperty("ecomm_config_file", null);
    }
    
    try
    {
      String providerClassName = DEFAULT_SECURITY_PROVIDER;
      if(null != configPath)
      {
        File bbDir = getBbRootDir(configPath);
        
        Properties bbProps = new Properties();
        // The path is resolved against the root returned by getBbRootDir, not against the config
        // file's own directory.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(bbDir, 
                   "config"+File.separator+"bb-config.properties")));
        try
        {
          bbProps.load(in);
        }
        finally
        {
          // Closing in finally releases the file handle even when load throws.
          in.close();
        }
        
        providerClassName = bbProps.getProperty("bbconfig.security.provider", DEFAULT_SECURITY_PROVIDER);   
      }
      // newInstance needs an accessible no-argument constructor; when it fails, one of the catches
      // below logs the cause.
      _provider = (Provider)Class.forName(providerClassName).newInstance();
    }
    catch (FileNotFoundException fnfe)
    {
      logWarning("Unable to find configuration file " + configPath, fnfe);
    }
    catch (IOException ioe)
    {
      logWarning("Unable to read configuration file " + configPath, ioe);
    }
    catch (InstantiationException ie)
    {
      logWarning("Unable to instantiate security provider.", ie);
    }
    catch (IllegalAccessException accessEx)
    {
      logWarning("Definition of specified class/constructor not available.", accessEx);
    }
    catch (ClassNotFoundException classNotFoundEx)
    {
      logWarning("Unable to locate the specified security provider implementation class.", classNotFoundEx);
    }

    // Null here means a caught exception happened and the warning has already been logged.
    return _provider;
  }
  
  /**
   * Log warning messages. Methods in this class may be called before the
   * log service is ready to be used, so messages fall back to standard error
   * when no log service is available.
   * 
   * @param text message text
   * @param t exception
   */
  private static void logWarning(String text, Throwable t)
  {
    // A failed lookup leaves _log null, so each later warning retries the factory before falling
    // back to stderr.
    if(null == _log)
    {
      try
      {
        _log = LogServiceFactory.getInstance();
      }
      catch(RuntimeBbServiceException rbse)
      {
        // ignore exception.  treat as no log service available.
      }
    }
    
    if(null != _log)
    {
      _log.logWarning(text, t);
    }
    else
    {
      System.err.println(text);
      t.printStackTrace(System.err);
    }
  }
  
  private static File getBbRootDir(String configFile) throws IOException, FileNotFoundException
  {
    File f = new File(configFile).getAbsoluteFile();
    if(!f.canRead()) throw new IOException("Cannot read config file: " + f.getAbsolutePath());
    // The search starts at the grandparent: for /a/blackboard/config/bb.props it starts at
    // /a/blackboard, which matches at once.
    File root = f.getParentFile().getParentFile();
    // The name match ignores case, so "Blackboard" is accepted too.
    while(null != root && !root.getName().equalsIgnoreCase("blackboard"))
    {
      root = root.getParentFile();
    }
    if(null == root || !root.exists()) throw new IOException("Configuration error: " + f.getAbsolutePath() + " is not under blackboard directory");
    return root;
  }
  
}
