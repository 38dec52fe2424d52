package blackboard.persist.dao.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.DAO;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;

/**
 * Thin DAO that forwards every call to a DAOSupport; subclasses can supply a configured support,
 * for example one with a permission target.
 */
public class SimpleDAO<T extends Identifiable>
    implements DAO<T>
{
  private DAOSupport<T> _support;

  public SimpleDAO(Class<T> cls)
  {
    this(new DAOSupport<T>(cls));
  }

  public SimpleDAO(DbObjectMap map)
  {
    this(new DAOSupport<T>(map));
  }

  protected SimpleDAO(DAOSupport<T> support)
  {
    _support = support;
  }

  protected DAOSupport<T> getDAOSupport()
  {
    return _support;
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

  @Override
  public void deleteById(Id id)
    throws PersistenceRuntimeException
  {
    getDAOSupport().deleteById(id);
  }
}
