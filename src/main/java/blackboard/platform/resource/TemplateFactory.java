package blackboard.platform.resource;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;

import org.apache.velocity.app.VelocityEngine;

/**
 * Template Factory
 *
 */
public final class TemplateFactory
  {
  /**
   * volatile, so that a thread reading a non-null INSTANCE also sees the fully built engine.
   */
  private static volatile TemplateFactory INSTANCE = null;

  private final VelocityEngine _engine;


  /**
   * Private ctor - uses singleton
   */
  private TemplateFactory()
    {
    final ConfigurationService service = ConfigurationServiceFactory.getInstance();
    final File velocityConfig = new File(service.getBlackboardDir(), "config/internal/velocity.properties");
    // The engine loads templates through the "platformtemplate" resource loader, whatever the
    // properties file names.
    _engine = TemplateFactoryUtil.createVelocityEngine(velocityConfig, "platformtemplate");
    }


  /**
   * Gets an instance of the TemplateFactory.
   *
   * @return instance of the class
   */
  public static TemplateFactory getInstance()
    {
    // The first check is done without locking. initialize checks again under the class lock, so
    // only one factory is ever built.
    if (INSTANCE == null)
      initialize();
    return INSTANCE;
    }


  /**
   * Sets instance of the class
   */
  protected static synchronized void initialize()
    {
    if(INSTANCE == null)
      INSTANCE = new TemplateFactory();
    }


  /**
   * Loads a template
   *
   * @param templateName name of template
   * @return new object
   */
  public Template loadTemplate(String templateName)
    {
    // Each call returns a new Template with its own parameters, sharing this single engine.
    return new Template(templateName, _engine);
    }

  }
