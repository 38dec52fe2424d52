/*
 * Declares saving and deleting ACLUserPredicate records by id, each with and without a
 * caller-supplied Connection.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes ACLUserPredicate objects in the database.
 */
public abstract interface ACLUserPredicateDbPersister extends Persister
{
  /**
   * Key string naming this persister type.
   */
  public static final String TYPE = "ACLUserPredicateDbPersister";

  /**
   * Save can fail validation, so ValidationException is declared alongside PersistenceException.
   */
  public abstract void persist(ACLUserPredicate object)
    throws ValidationException, PersistenceException;

  public abstract void persist(ACLUserPredicate object, Connection conn)
    throws ValidationException, PersistenceException;

  /**
   * Deletes by the predicate's id; KeyNotFoundException is declared besides PersistenceException.
   */
  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException;
}

