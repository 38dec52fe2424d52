/*
 * Wraps the registered CourseRoleDbLoader so callers can load course roles without handling
 * checked exceptions. Each call fetches the loader anew through Default.getInstance and rethrows
 * any PersistenceException as PersistenceRuntimeException.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.util.List;

/**
 * Unchecked access to course roles through the registered {@link CourseRoleDbLoader} and its
 * cache.
 */
public class CourseRoleDAO
{
  public static CourseRoleDAO get()
  {
    // Returns a fresh instance on each call; the class holds no fields, so any two instances
    // behave alike.
    return new CourseRoleDAO();
  }

  public CourseRole loadByIdentifier(String identifier)
  {
    try
    {
      return CourseRoleDbLoader.Default.getInstance().loadByIdentifier(identifier);
    }
    catch (PersistenceException e)
    {
      // Also covers a failure of Default.getInstance itself, not only of the load.
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<CourseRole> loadWithEntitlement(String uid)
  {
    try
    {
      return CourseRoleDbLoader.Default.getInstance().loadWithEntitlement(uid);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
