package blackboard.util.resolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report parameters set while a page is built, resolved under the "report_param" key (the method
 * is the parameter name). There is one instance per context.
 */
public class ReportParameterResolver implements ResolverComponent
{
    private final Map<String, String> _parameters = new HashMap<String, String>();

    /**
     * Returns the instance attached to the current context, attaching a new one if there is none.
     */
    public static ReportParameterResolver getContextInstance()
    {
        List<ResolverComponent> attached = Resolver.retrieveResolversFromContext();
        if (attached != null)
        {
            for (ResolverComponent component : attached)
            {
                if (component instanceof ReportParameterResolver)
                    return (ReportParameterResolver) component;
            }
        }
        ReportParameterResolver resolver = new ReportParameterResolver();
        Resolver.attachResolverToContext(resolver);
        return resolver;
    }

    public void addParameter(String name, String value)
    {
        _parameters.put(name, value);
    }

    public String[] getKeys()
    {
        return new String[] { "report_param" };
    }

    public String resolve(String key, String[] hints)
    {
        return _parameters.get(key);
    }
}
