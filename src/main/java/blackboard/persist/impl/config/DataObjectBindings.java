package blackboard.persist.impl.config;

import blackboard.base.AppVersion;

import java.util.Vector;

/**
 * Set of bindings for an object kind.
 */

class DataObjectBindings
{
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */

  public DataObjectBindings(String kind)
  {
    _kind = kind;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Add a binding. Bindings are tested in the order in which they are added.
   * @param appName The application name to which these bindings apply.
   * @param typeList The list of types where these bindings apply.
   * @param versionList The list of versions to which these bindings apply.
   * @param implClassName Name of class that provides implementation for object.
   */

  protected void addBinding(String appName, Vector<String> typeList, Vector<String> versionList,
                            String implClassName)
  {
    // The order of insertion is the order of matching, so a broader binding added first hides
    // narrower ones added later.
    bindings.addElement(new Binding(appName, typeList, versionList, implClassName));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Return the matching binding for the given version. Bindings are evaluated
   * based on the order in which they were added to the list.
   */

  Binding getMatchingBinding(AppVersion version)
  {
    // Returns the first match, not the best one. Returns null when nothing matches, and the caller
    // turns that into an exception.
    for (int i=0; i<bindings.size(); ++i)
    {
      Binding next = (Binding)bindings.elementAt(i);

      if (next.isMatch(version))
        return next;
    }

    return null;
  }

  //////////////////////////////////////////////////////////////////////////////

  String _kind;

  // A vector of bindings
  Vector<Binding> bindings = new Vector<Binding>(2);

  //////////////////////////////////////////////////////////////////////////////
}
