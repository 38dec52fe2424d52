package blackboard.platform.reporting;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.reporting.service.ParameterHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler implementation for context-based parameters.
 */
public class ContextParameterHandler implements ParameterHandler
{

  @Override
  public void setParameters(final ReportParameters parameters, final Map<String, Object> values)
  {
    // The context is read once, for the current thread, and reused for every parameter.
    Context context = ContextManagerFactory.getInstance().getContext();

    // Names that are not context parameters are ignored, so other handlers can fill them in.
    for (String paramName : parameters)
    {
      ContextParameterHandler.Parameter param = ContextParameterHandler.Parameter.fromParamName(paramName);
      if (param != null)
      {
        Object value = param.getValue(context);
        // An absent content or course context leaves that parameter's existing value untouched.
        if (value != null)
        {
          // The value is written back into parameters; the values map argument is never used.
          parameters.setValue(paramName, value);
        }
      }
    }
  }

  /**
   * Valid parameters for context-based parameters.
   */
  public static enum Parameter
  {
    ContentId(CONTENT_ID),
    CourseId(COURSE_ID);

    Parameter(final String paramName)
    {
      _paramName = paramName;
    }

    /**
     * Get the proper name of the parameter
     *
     * @return parameter name
     */
    public String getParameterName()
    {
      return _paramName;
    }

    /**
     * Get the value for the parameter enum based on the given context
     *
     * @param context context to get the value from
     * @return value, or null if no value can be gotten
     */
    public Object getValue(final Context context)
    {
      Object value = null;

      // With no default branch, a constant added later would return null until it gets its own
      // case.
      switch (this)
      {
        case ContentId:
          if (context.hasContentContext())
          {
            value = context.getContentId();
          }
          break;
        case CourseId:
          if (context.hasCourseContext())
          {
            value = context.getCourseId();
          }
          break;
      }

      return value;
    }

    /**
     * Get the parameter based on parameter's internal/fully qualified name
     *
     * @param paramName internal/fully qualified parameter name
     * @return Parameter object, null if no parameter exists with the given name
     */
    public static Parameter fromParamName(final String paramName)
    {
      // Case-sensitive exact lookup, e.g. "param#course#id" maps to CourseId. Unknown names give
      // null.
      return _paramCache.get(paramName);
    }

    /**
     * Parameter name
     */
    private String _paramName = null;
    /**
     * Cached mapping of paramName-->enum value
     */
    private static final HashMap<String, Parameter> _paramCache = new HashMap<String, Parameter>();

    static
    {
      // Runs after all constants are built, so values() is complete. Duplicate names would leave
      // only the last constant in the cache.
      for (Parameter param : Parameter.values())
      {
        _paramCache.put(param.getParameterName(), param);
      }
    }
  }



  //------------------------------------------------------------------------------------------------------------------
  //  Constants
  //------------------------------------------------------------------------------------------------------------------
  private static final String CONTENT_ID = "param#content#id";
  private static final String COURSE_ID = "param#course#id";
}
