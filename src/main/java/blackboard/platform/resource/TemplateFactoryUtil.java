package blackboard.platform.resource;

import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;

/**
 * Utility for creating Velocity engines.
 *
 */
public class TemplateFactoryUtil
  {

  /**
   * Creates the velocity engine
   *
   * @param configPath the config path attribute
   * @param resourceLoader matching resource loader
   * @return a new VelocityEngine object
   */
  public static final VelocityEngine createVelocityEngine(File configPath, final String resourceLoader)
    {
    FileInputStream fis = null;
    try
      {
      final Properties props = new Properties();
      fis = new FileInputStream(configPath);
      props.load(fis);
      // This replaces any resource.loader value from the file, so the engine loads templates
      // through the given loader.
      props.setProperty("resource.loader", resourceLoader);

      final VelocityEngine engine = new VelocityEngine();
      engine.init(props);
      return engine;
      }
    catch (final Exception e)
      {
      // A missing or unreadable config file and a failed engine init both become a
      // RuntimeException.
      throw new RuntimeException("Velocity failed to initialize.", e);
      }
    finally
      {
      if (fis != null)
        {
        try
          {
          // A close failure is only logged, so it cannot replace the returned engine or the
          // exception already being thrown.
          fis.close();
          }
        catch (final Exception e)
          {
          LogServiceFactory.getInstance().logWarning("Could not close " + configPath.getAbsolutePath(), e);
          }
        }
      }
    }
  }
