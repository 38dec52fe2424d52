package blackboard.db.schema.taskdefs;

import blackboard.platform.resource.Template;

import java.io.Writer;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders a vm formatted Schema Definition.
 */
public class SchemaTemplate extends Template
{
  /**
   * Instantiates a new instance of SchemaTemplate, initialized with the
   * specified parameters.
   */
  public SchemaTemplate(String templateName, VelocityEngine engine)
  {
    super(templateName, engine);
  }

  /**
   * Adds the specified parameters to this template's parameters.
   *
   * @param params The parameters to use.
   */
  public void setParameters(Map<String, Object> params)
  {
    _parameters.putAll(params);
  }

  /**
   * Evaluates the template, using the stored parameters. All parameters
   * will be placed in a VelocityContext, then evaluated. The resulting
   * processed template will be written to the specified output writer.
   *
   * @param writer The writer to use for output.
   */
  @Override
  public void evaluate(Writer writer)
  {
    // A fresh context per call, so one evaluation's values do not leak into the next.
    VelocityContext context = new VelocityContext();
    for (Map.Entry<String, Object> entry : _parameters.entrySet())
    {
      context.put(entry.getKey(), entry.getValue());
    }

    // Runs after the caller's parameters have been copied in.
    addDefaultParameters(context);

    boolean success = false;
    try
    {
      // The template is read as UTF-8. A false result and a thrown exception both end as a
      // RuntimeException, so a partial page is never reported as success.
      success = _engine.mergeTemplate(_templateName, "UTF-8", context, writer);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Renderer template processing failed.", e);
    }

    if (!success)
    {
      throw new RuntimeException("Renderer template processing failed.");
    }
  }
}
