package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;

/**
 * The objects of one type (courses, users, modules, ...) that belong to a domain. Objects are
 * listed explicitly or chosen by the criteria the subclasses hold; calculate() works out the
 * collection's members from them.
 */
public abstract class DomainCollection
{
  /**
   * The kind of objects a collection holds
   */
  public enum Type
  {
    Course, Organization, User, Module, Tab, TabGroup
  }

  /**
   * How objects are included in a collection
   */
  public enum Include
  {
    None, ByCriteria
  }

  private final Type _type;
  private Id _domainId = Id.UNSET_ID;
  private Include _includeObjects = Include.None;
  private boolean _checkList;

  protected DomainCollection(Type type)
  {
    _type = type;
  }

  public Type getType()
  {
    return _type;
  }

  public Id getDomainId()
  {
    return _domainId;
  }

  void setDomainId(Id domainId)
  {
    _domainId = domainId;
  }

  public Include getIncludeObjects()
  {
    return _includeObjects;
  }

  public void setIncludeObjects(Include includeObjects)
  {
    _includeObjects = includeObjects;
  }

  /**
   * Whether the objects listed explicitly for the domain are part of the collection
   */
  public boolean getCheckList()
  {
    return _checkList;
  }

  public void setCheckList(boolean checkList)
  {
    _checkList = checkList;
  }

  /**
   * Runs the query on the given connection, or on a connection of its own when con is null.
   */
  protected void runQuery(Query query, Connection con) throws PersistenceException, ValidationException
  {
    if (con == null)
    {
      query.run();
    }
    else
    {
      query.run(con);
    }
  }

  /**
   * Works out the members of this collection from its settings, by the collection's procedure.
   */
  public void calculate() throws PersistenceException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_" + _type.name().toLowerCase() + "_coll_calc");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.NONE, false), getDomainId());
    query.run();
  }
}
