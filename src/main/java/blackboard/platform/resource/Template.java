/*
 * Renders a named Velocity template: callers set parameters, then call evaluate, which copies them
 * into a new VelocityContext, adds default parameters and merges the template into the given
 * Writer using the configured default encoding. Each evaluate builds a fresh context, so the same
 * Template can be evaluated again after further parameters are set.
 */
package blackboard.platform.resource;

import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Represents a Template
 *
 */
public class Template
  {
  protected final Map<String, Object>_parameters;
  protected final String _templateName;
  protected final VelocityEngine _engine;



  public Template(String strTemplate, VelocityEngine engine)
    {
    _templateName = strTemplate;
    _engine = engine;
    _parameters = new HashMap<String, Object>();

    }


  /**
   * Setting the same name twice replaces the earlier value.
   */
  public void setParameter(String parameterName, Object value)
    {
    _parameters.put(parameterName, value);
    }


  public void evaluate(Writer w)
    {
    final String encoding = ConfigurationServiceFactory.getInstance().getDefaultEncoding();
    final VelocityContext context = new VelocityContext();

    if (_parameters.size() > 0)
      {
      for (Map.Entry<String, Object> entry : _parameters.entrySet())
        {
	context.put(entry.getKey(), entry.getValue());
        }
      }
    // Defaults are added after the caller's parameters, so a caller parameter named "util" is
    // overwritten by the TemplateUtil instance.
    addDefaultParameters(context);

    boolean success = false;
    try
      {
      success = _engine.mergeTemplate(_templateName, encoding, context, w);
      }
    catch(Exception e)
      {
      throw new RuntimeException("Renderer template processing failed.", e);
      }

    if (!success)
      throw new RuntimeException("Renderer template processing failed.");
    }


  /**
   * Adds the default parameters to a template evaluation.  By default, the
   * following default parameter will be added:
   * <pre>
   * $util - a TemplateUtil instance
   * </pre>
   *
   * @param context the map
   */
  protected void addDefaultParameters(VelocityContext context)
    {
    context.put("util", new TemplateUtil());

    }
  }
