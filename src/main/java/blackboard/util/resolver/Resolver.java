package blackboard.util.resolver;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the template variables <code>@X@key.method@X@</code> in a text with the values that the
 * registered components give. A variable that no component resolves is left as it is.
 */
public class Resolver
{
  private static final String MARKER = "@X@";

  /** A variable: the text without blanks or '@' between two markers. */
  private static final Pattern VARIABLE = Pattern.compile("@X@([^ @]+)@X@");

  /** Name of the context attribute that holds the components attached to the context. */
  private static final String CONTEXT_ATTRIBUTE = Resolver.class.getName() + ".components";

  /** Components by key; a later registration for a key replaces the earlier one. */
  private final Map<String, ResolverComponent> _components = new HashMap<String, ResolverComponent>();

  public void registerResolverComponent(ResolverComponent component)
  {
    for (String key : component.getKeys())
      _components.put(key, component);
  }

  /**
   * Returns the text with every variable that a component resolves replaced.
   */
  public String resolve(String str)
  {
    return resolve(str, true);
  }

  /**
   * Returns the text with every variable that a component resolves replaced; a variable that none
   * resolves is left in place if bLeaveUnresolved is set, else removed.
   */
  public String resolve(String str, boolean bLeaveUnresolved)
  {
    if (str == null || str.indexOf(MARKER) < 0)
      return str;

    StringBuffer result = new StringBuffer();
    Matcher m = VARIABLE.matcher(str);
    while (m.find())
    {
      String value = resolveVariable(m.group(1));
      if (value == null)
        value = bLeaveUnresolved ? m.group() : "";
      m.appendReplacement(result, Matcher.quoteReplacement(value));
    }
    m.appendTail(result);
    return result.toString();
  }

  /**
   * Splits <code>key.method(a,b)</code> at the longest registered key (in any case) and asks its
   * component.
   */
  private String resolveVariable(String variable)
  {
    String name = variable;
    String[] attributes = new String[0];
    int paren = variable.indexOf('(');
    if (paren > 0 && variable.endsWith(")"))
    {
      name = variable.substring(0, paren);
      String attrs = variable.substring(paren + 1, variable.length() - 1);
      attributes = attrs.length() == 0 ? new String[0] : attrs.split(",");
    }

    String bestKey = null;
    for (String key : _components.keySet())
    {
      boolean matches = name.equalsIgnoreCase(key)
          || (name.regionMatches(true, 0, key, 0, key.length()) && name.length() > key.length()
              && (name.charAt(key.length()) == '.' || name.charAt(key.length()) == '_'));
      if (matches && (bestKey == null || key.length() > bestKey.length()))
        bestKey = key;
    }
    if (bestKey == null)
      return null;
    String method = name.length() > bestKey.length() ? name.substring(bestKey.length() + 1) : "";
    return _components.get(bestKey).resolve(method, attributes);
  }

  /**
   * Returns a resolver with the components that need nothing from the request: license, locale
   * and content artifacts.
   */
  public static Resolver getBaseResolver()
  {
    Resolver resolver = new Resolver();
    resolver.registerResolverComponent(new LicenseResolver());
    resolver.registerResolverComponent(new LocaleResolver());
    resolver.registerResolverComponent(new ArtifactResolver());
    return resolver;
  }

  /**
   * Returns the base resolver plus components for the course, membership, user and group of the
   * current context and those attached to the context.
   */
  public static Resolver getDefaultResolver()
  {
    Resolver resolver = getBaseResolver();
    Context ctx = getContext();
    if (ctx != null)
    {
      if (ctx.hasCourseContext() && ctx.getCourse() != null)
        resolver.registerResolverComponent(new CourseResolver(ctx.getCourse(), ctx.getCourseMembership()));
      if (ctx.hasUserContext() && ctx.getUser() != null)
        resolver.registerResolverComponent(new UserResolver(ctx.getUser()));
      if (ctx.hasGroupContext() && ctx.getGroup() != null)
        resolver.registerResolverComponent(new GroupResolver(ctx.getGroup()));
    }
    List<ResolverComponent> attached = retrieveResolversFromContext();
    if (attached != null)
    {
      for (ResolverComponent component : attached)
        resolver.registerResolverComponent(component);
    }
    return resolver;
  }

  /**
   * Resolves the text with the default resolver.
   */
  public static String defaultResolving(String str)
  {
    return getDefaultResolver().resolve(str);
  }

  /**
   * Adds a component to those that the default resolver of the current context uses.
   */
  @SuppressWarnings("unchecked")
  public static void attachResolverToContext(ResolverComponent component)
  {
    Context ctx = getContext();
    if (ctx == null)
      return;
    List<ResolverComponent> components = (List<ResolverComponent>) ctx.getAttribute(CONTEXT_ATTRIBUTE);
    if (components == null)
    {
      components = new ArrayList<ResolverComponent>();
      ctx.setAttribute(CONTEXT_ATTRIBUTE, components);
    }
    components.add(component);
  }

  /**
   * Returns the components attached to the current context, or null.
   */
  @SuppressWarnings("unchecked")
  public static List<ResolverComponent> retrieveResolversFromContext()
  {
    Context ctx = getContext();
    return ctx == null ? null : (List<ResolverComponent>) ctx.getAttribute(CONTEXT_ATTRIBUTE);
  }

  public static void removeResolversFromContext()
  {
    Context ctx = getContext();
    if (ctx != null)
      ctx.removeAttribute(CONTEXT_ATTRIBUTE);
  }

  private static Context getContext()
  {
    ContextManager ctxMgr = ContextManagerFactory.getInstance();
    return ctxMgr.isContextSet() ? ctxMgr.getContext() : null;
  }
}
