package blackboard.persist.impl.config;

import blackboard.base.AppVersion;
import blackboard.persist.PersistenceException;

import java.util.Vector;

/**
 * A binding ties one implementation class to a set of application, type and version combinations.
 * All three must match for the binding to apply.
 */
class Binding
{
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   * @param appName The application name to which these bindings apply.
   * @param types The list of types where these bindings apply.
   * @param versions The list of versions to which these bindings apply.
   * @param implClassName Name of class that provides implementation for object.
   */

  Binding(String appName, Vector<String> types, Vector<String> versions, String implClassName)
  {
    _appName = appName;
    _types = types;
    _versions = versions;
    _implClassName = implClassName;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Return true if this binding applies to objects associated with the given
   * AppVersion.
   */

  boolean isMatch(AppVersion ver)
  {
    // The application name is compared exactly, and each version and type must appear as an exact
    // entry of its list. A null application name in the binding throws here.
    return (_appName.equals(ver.getAppName()) &&
            _versions.contains(ver.getVersionNum()) &&
            _types.contains(ver.getType()));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Return the implementation instance.
   */

  Object getImplInstance()
  throws PersistenceException
  {
    try
    {
      // A new instance is created on every call, and nothing is cached. The class needs an
      // accessible no-argument constructor.
      return Class.forName(_implClassName).newInstance();
    }
    catch (Exception e)
    {
      // Any failure to load or construct the class, including a missing class, is wrapped so that
      // callers only see PersistenceException.
      throw new PersistenceException("Exception while instantiating " +
                                     "loader/persister instance: " +
                                     _implClassName, e);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private String _appName;
  private Vector<String> _versions;
  private Vector<String> _types;
  private String _implClassName;

  //////////////////////////////////////////////////////////////////////////////
}
