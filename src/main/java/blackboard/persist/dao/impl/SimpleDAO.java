/*
 * Implements the DAO contract by passing every operation to a DAOSupport it owns, and adds update
 * for callers that want an update without the insert-or-update choice. The constructors differ
 * only in how that support is built. withConnection clones this DAO and swaps in a
 * connection-bound support, so fields a subclass adds are carried into the copy.
 */
package blackboard.persist.dao.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.DAO;
import blackboard.persist.impl.mapping.DbObjectMap;

import com.google.common.base.Optional;

import java.sql.Connection;
import java.util.List;

public class SimpleDAO<T extends Identifiable>
    implements DAO<T>, Cloneable
{
  /**
   * Replaced only in a clone made by withConnection; operations reach it through getDAOSupport,
   * which subclasses can override.
   */
  private DAOSupport<T> _support;

  public SimpleDAO(Class<T> cls)
  {
    this(new DAOSupport<T>(cls));
  }

  public SimpleDAO(DbObjectMap map)
  {
    this(new DAOSupport<T>(map));
  }

  /**
   * Writes need the PersistPermission of the given target.
   */
  public SimpleDAO(Class<T> cls, String permissionTarget)
  {
    this(new DAOSupport<T>(cls));
    // Set after construction; a null target leaves writes unchecked.
    _support.setPermissionTarget(permissionTarget);
  }

  public SimpleDAO(Class<T> cls, DbObjectMap map, Optional<String> name)
  {
    this(new DAOSupport<T>(cls, map, name));
  }

  protected SimpleDAO(DAOSupport<T> support)
  {
    _support = support;
  }

  protected DAOSupport<T> getDAOSupport()
  {
    return _support;
  }

  /**
   * A copy of this DAO whose queries run on the given connection, inside the caller's transaction.
   */
  @SuppressWarnings("unchecked")
  public SimpleDAO<T> withConnection(Connection con)
  {
    try
    {
      // Object.clone copies fields shallowly, so replacing the clone's support leaves this DAO's
      // support untouched.
      SimpleDAO<T> dao = (SimpleDAO<T>) clone();
      dao._support = _support.withConnection(con);
      return dao;
    }
    catch (CloneNotSupportedException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public T loadById(Id id)
    throws PersistenceRuntimeException, KeyNotFoundException
  {
    return getDAOSupport().loadById(id);
  }

  @Override
  public List<T> loadAll()
    throws PersistenceRuntimeException
  {
    return getDAOSupport().loadAll();
  }

  @Override
  public void persist(T t)
    throws PersistenceRuntimeException
  {
    getDAOSupport().persist(t);
  }

  public void update(T t)
    throws PersistenceRuntimeException
  {
    // Goes straight to an update query, skipping the validation and the insert-or-update choice
    // that persist does.
    getDAOSupport().update(t);
  }

  @Override
  public void deleteById(Id id)
    throws PersistenceRuntimeException
  {
    getDAOSupport().deleteById(id);
  }
}
