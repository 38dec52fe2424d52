/*
 * Resolves the "locale" key to the fixed value en_US, whatever method or attributes are passed.
 */
package blackboard.util.resolver;

public class LocaleResolver
    implements ResolverComponent
{
  @Override
  public String[] getKeys()
  {
    return new String[] { "locale" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    return "en_US";
  }
}
