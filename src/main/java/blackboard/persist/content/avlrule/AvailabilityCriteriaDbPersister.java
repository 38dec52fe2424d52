/*
 * Declares saving and deleting AvailabilityCriteria records by id, each with and without a
 * caller-supplied Connection.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes AvailabilityCriteria objects in the database.
 */
public abstract interface AvailabilityCriteriaDbPersister extends Persister
{
  /**
   * Key string naming this persister type.
   */
  public static final String TYPE = "AvailabilityCriteriaDbPersister";

  /**
   * Save can fail validation, so ValidationException is declared alongside PersistenceException.
   */
  public abstract void persist(AvailabilityCriteria target)
    throws ValidationException, PersistenceException;

  public abstract void persist(AvailabilityCriteria target, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * Deletes by the record's id; KeyNotFoundException is declared besides PersistenceException.
   */
  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

