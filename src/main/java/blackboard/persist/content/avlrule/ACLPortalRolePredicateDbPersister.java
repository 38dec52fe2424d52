/*
 * Declares saving and deleting ACLPortalRolePredicate records by id, each with and without a
 * caller-supplied Connection.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes ACLPortalRolePredicate objects in the database.
 */
public abstract interface ACLPortalRolePredicateDbPersister extends Persister
{
  /**
   * Key string naming this persister type.
   */
  public static final String TYPE = "ACLPortalRolePredicateDbPersister";

  /**
   * Save can fail validation, so ValidationException is declared alongside PersistenceException.
   */
  public abstract void persist(ACLPortalRolePredicate object)
    throws ValidationException, PersistenceException;

  public abstract void persist(ACLPortalRolePredicate object, Connection conn)
    throws ValidationException, PersistenceException;

  /**
   * Deletes by the predicate's id; KeyNotFoundException is declared besides PersistenceException.
   */
  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException;
}

