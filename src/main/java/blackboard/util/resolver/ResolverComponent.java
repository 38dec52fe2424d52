package blackboard.util.resolver;

/**
 * Resolves the template variables of one or more keys. A variable is written
 * <code>@X@key.method@X@</code> (or <code>key_method</code>), optionally with attributes:
 * <code>@X@key.method(a,b)@X@</code>.
 */
public interface ResolverComponent
{
  /**
   * Returns the keys this component answers to.
   */
  public String[] getKeys();

  /**
   * Returns the value of the method for the attributes, or null if it has none.
   */
  public String resolve(String method, String[] attributes);
}
