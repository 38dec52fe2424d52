/*
 * Loads, inserts, updates and deletes objects of one mapped class by building queries from a
 * DbObjectMap and running each through the platform persistence manager inside a privileged block.
 * Insert, update and delete first pass checkPermission, then execute, which turns
 * privileged-action failures into PersistenceRuntimeException with a localized message and closes
 * the query in every case. persist validates the object, then picks insert or update through
 * PersistUtil.willRequireInsert. load and loadList read results off the query after execute
 * returns. The inner action reads the connection set by withConnection, so queries use the
 * caller's connection when one is set and the manager's own otherwise.
 */
package blackboard.persist.dao.impl;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationExceptionViolationListener;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.service.ValidatorFactory;

import com.google.common.base.Optional;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class DAOSupport<T extends Identifiable>
{
  /**
   * Action names paired with the permission target when insert, update and delete build their
   * PersistPermission.
   */
  public static final String CREATE_PERMISSION = "create";
  public static final String MODIFY_PERMISSION = "modify";
  public static final String DELETE_PERMISSION = "delete";

  /**
   * Table and column mapping from which every default query of this support is built.
   */
  private DbObjectMap _map;
  /**
   * While null, checkPermission does no security check at all.
   */
  private String _permissionTarget = null;
  /**
   * While null, queries run on the persistence manager's own connection; only withConnection sets
   * it.
   */
  private Connection _connection = null;

  public DAOSupport(Class<T> cls)
  {
    // The mapping is built from the class's annotations.
    this(AnnotationMappingFactory.getMap(cls));
  }

  public DAOSupport(DbObjectMap map)
  {
    _map = map;
  }

  /**
   * The name tells apart several supports of one class that load its objects in other forms (for
   * example with their user); every load of a support reads the database, so nothing else hangs
   * on it.
   */
  public DAOSupport(Class<T> cls, DbObjectMap map, Optional<String> name)
  {
    // Neither cls nor name is stored, so this support behaves exactly like one built from the map
    // alone.
    this(map);
  }

  /**
   * A copy of this support whose queries run on the given connection, inside the caller's
   * transaction.
   */
  public DAOSupport<T> withConnection(Connection con)
  {
    // The copy shares the map and the permission target, so permission checks still apply to it;
    // this instance keeps its own connection.
    DAOSupport<T> support = new DAOSupport<T>(_map);
    support._permissionTarget = _permissionTarget;
    support._connection = con;
    return support;
  }

  public DbObjectMap getMap()
  {
    return _map;
  }

  public BbPersistenceManager getPersistenceManager()
  {
    // Looked up on every call rather than held in a field.
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  public T loadById(Id id)
    throws PersistenceRuntimeException, KeyNotFoundException
  {
    // Selects rows of the mapped class, aliased o, whose id column equals the given Id; load turns
    // an empty result into KeyNotFoundException.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), "o");
    q.getCriteria().add(q.getCriteria().equal("id", id));
    return load(q);
  }

  public List<T> loadAll()
    throws PersistenceRuntimeException
  {
    // With no criteria, every row of the mapped table is returned.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), "a");
    return loadList(q);
  }

  public void persist(T t)
    throws PersistenceRuntimeException
  {
    // Absent queries make persist build a default InsertQuery or UpdateQuery.
    persist(t, Optional.<Query> absent(), Optional.<Query> absent());
  }

  /**
   * As persist(T), but inserts or updates with the given query where one is present.
   */
  public void persist(T t, Optional<Query> insertQuery, Optional<Query> updateQuery)
    throws PersistenceRuntimeException
  {
    ValidationExceptionViolationListener listener =
        new ValidationExceptionViolationListener();

    ValidatorFactory.getInstance(listener).validate(t);

    // Acts on the violations the listener collected during validate, so it must come after that
    // call.
    listener.handleViolations();

    // A BbObject also runs its own validate; its checked ValidationException is wrapped so callers
    // see only the runtime exception.
    if (t instanceof BbObject)
    {
      try
      {
        ((BbObject)t).validate();
      }
      catch (ValidationException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }

    // The insert-or-update choice comes from the object and map alone, so a supplied insertQuery
    // is ignored when an update is chosen, and vice versa.
    if (PersistUtil.willRequireInsert(t, getMap()))
    {
      insert(t, insertQuery.isPresent() ? insertQuery.get() : new InsertQuery(getMap(), t));
    }
    else
    {
      update(updateQuery.isPresent() ? updateQuery.get() : new UpdateQuery(getMap(), t));
    }
  }

  public void insert(T t)
    throws PersistenceRuntimeException
  {
    insert(t, new InsertQuery(getMap(), t));
  }

  private void insert(T t, Query query)
    throws PersistenceRuntimeException
  {
    checkPermission(CREATE_PERMISSION);
    execute(query);
    // Once the insert query has run, the object's Id must be valid in the container, or the insert
    // is reported as failed even though the query executed.
    if (!getPersistenceManager().getContainer().isValidId(t.getId()))
    {
      String errorMsg = buildMessage("db.persist.err.id.unset");
      throw new PersistenceRuntimeException(errorMsg);
    }
  }

  public void update(T t)
    throws PersistenceRuntimeException
  {
    update(new UpdateQuery(getMap(), t));
  }

  private void update(Query query)
    throws PersistenceRuntimeException
  {
    checkPermission(MODIFY_PERMISSION);
    execute(query);
  }

  public void deleteById(Id id)
    throws PersistenceRuntimeException
  {
    // The permission check happens in delete(Query).
    delete(new DeleteByIdQuery(getMap(), "id", id));
  }

  public void delete(T t)
    throws PersistenceRuntimeException
  {
    // Only the object's Id is used to find the row.
    deleteById(t.getId());
  }

  public void delete(Query q)
    throws PersistenceRuntimeException
  {
    checkPermission(DELETE_PERMISSION);
    execute(q);
  }

  /**
   * Deletes with the query the object of the given Id, then evicts it.
   */
  public void delete(Id id, Query q)
    throws PersistenceRuntimeException
  {
    delete(q);
    // Runs only after the delete succeeded, since delete throws on failure.
    evict(id);
  }

  /**
   * Runs a query that changes no cached state, e.g. a time stamp; see execute.
   */
  public void executeWithoutEvict(Query query)
    throws PersistenceRuntimeException
  {
    execute(query);
  }

  /**
   * Drops what is kept of the object of the Id. Every load of this support reads the database,
   * so nothing is kept and nothing needs dropping.
   */
  public void evict(Id id)
  {
  }

  /**
   * Drops what is kept of all objects; as evict, nothing is kept.
   */
  public void evictAll()
  {
  }

  private void checkPermission(String permission)
  {
    // A null target means writes are not checked.
    String target = getPermissionTarget();
    if (target != null)
    {
      SecurityUtil.checkPermission(new PersistPermission(target, permission));
    }
  }

  public String getPermissionTarget()
  {
    return _permissionTarget;
  }

  public void setPermissionTarget(String permissionTarget)
  {
    _permissionTarget = permissionTarget;
  }

  public void execute(Query query)
    throws PersistenceRuntimeException
  {
    try
    {
      // doPrivileged ends the permission stack walk at this frame, so the query runs with this
      // code's own access rights.
      AccessController.doPrivileged(new DAOPrivilegedAction(query));
    }
    catch (PrivilegedActionException pae)
    {
      Exception pException = pae.getException();
      // KeyNotFoundException and SQLException get the same database message; the cause is kept,
      // and load relies on it to rethrow KeyNotFoundException.
      if (pException instanceof KeyNotFoundException)
      {
        String errorMsg = buildMessage("db.persist.err.database");
        throw new PersistenceRuntimeException(errorMsg, pException);

      }
      else if (pException instanceof SQLException)
      {
        String errorMsg = buildMessage("db.persist.err.database");
        throw new PersistenceRuntimeException(errorMsg, pException);

      }
      else if (pException instanceof ConnectionNotAvailableException)
      {
        String errorMsg = buildMessage("db.persist.err.no.connection");
        throw new PersistenceRuntimeException(errorMsg, pException);

      }
      else
      {
        String msg = buildMessage("db.persist.err.unknown");
        // Unrecognized failures wrap the PrivilegedActionException itself, not its inner
        // exception.
        throw new PersistenceRuntimeException(msg, pae);

      }
    }
    finally
    {
      // Runs on success and failure alike; load and loadList read results only after this close.
      query.close();
    }
  }

  @SuppressWarnings("unchecked")
  public T load(SelectQuery query)
    throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Just delegate the hard stuff to the query and do the parts
    // that need to be done on a per object loading basis.
    try
    {
      execute(query);
    }
    catch (PersistenceRuntimeException err)
    {
      // Unwraps KeyNotFoundException so callers get the checked exception loadById declares.
      if (err.getCause() instanceof KeyNotFoundException)
      {
        throw (KeyNotFoundException)err.getCause();
      }
      throw err;
    }

    T obj = (T)query.getResult();
    // A query that ran but matched no row yields null, reported as KeyNotFoundException with the
    // not-found message.
    if (obj == null)
    {
      String msg = buildMessage("db.persist.err.not.found");
      throw new KeyNotFoundException(msg);
    }
    return obj;
  }

  public List<T> loadList(SelectQuery query)
    throws PersistenceRuntimeException
  {
    execute(query);
    // An empty match comes back as the query returns it and is not treated as an error.
    return query.getResults();
  }

  /**
   * A non-static inner class, so run reads the enclosing support's _connection when the query
   * executes.
   */
  private class DAOPrivilegedAction
      implements PrivilegedExceptionAction<Object>
  {
    private Query _query;

    public DAOPrivilegedAction(Query query)
    {
      _query = query;
    }

    public Object run()
      throws Exception
    {
      if (_connection != null)
      {
        getPersistenceManager().runDbQuery(_query, _connection);
      }
      else
      {
        getPersistenceManager().runDbQuery(_query);
      }
      // Results stay on the query object; the return value is not used.
      return null;
    }
  }

  private String buildMessage(String key)
  {
    return buildMessage(key, new Object[] {});
  }

  /**
   * The key is looked up in the platform bundle on each call and formatted with args.
   */
  private String buildMessage(String key, Object[] args)
  {
    String msg =
        BundleManagerFactory.getInstance().getBundle("platform")
            .getString(key, args);
    return msg;
  }

}
