/*
 * Security domain for institutional hierarchy nodes that flags itself manual when built and
 * exposes no collections: the list getter returns an empty list, each typed getter returns null,
 * and recalculation does nothing.
 */
package blackboard.platform.institutionalhierarchy.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.ModuleCollection;
import blackboard.platform.security.TabCollection;
import blackboard.platform.security.UserCollection;

import java.util.Collections;
import java.util.List;

/**
 * The <code>NodeDomain</code> is an implementation of a Domain for IH nodes.
 */
public class NodeDomain extends Domain
{
  private static final long serialVersionUID = -1262877923413583797L;

  public NodeDomain()
  {
    // Every new instance carries isManual set to true in the inherited attribute store.
    this._bbAttributes.setBoolean("isManual", true);
  }

  @Override
  public List<DomainCollection> getCollections()
  {
    // The shared empty list is immutable, so callers can loop over it but any add throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  @Override
  public DomainCollection getCollection(DomainCollection.Type type)
  {
    // Null comes back for every type, including a null type, so callers must null-check.
    return null;
  }

  @Override
  public CourseCollection getCourseCollection()
  {
    return null;
  }

  @Override
  public CourseCollection getOrgCollection()
  {
    return null;
  }

  @Override
  public ModuleCollection getModuleCollection()
  {
    return null;
  }

  @Override
  public UserCollection getUserCollection()
  {
    return null;
  }

  @Override
  public TabCollection getTabCollection()
  {
    return null;
  }

  /**
   * Calling this leaves every getter's result unchanged.
   */
  @Override
  public void calculateCollections() throws PersistenceException {}
}
