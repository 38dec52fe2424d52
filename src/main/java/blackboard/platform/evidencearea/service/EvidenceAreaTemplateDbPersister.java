package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for evidence area templates; the overloads taking a Connection run on a
 * caller-supplied connection so the work can share the caller's transaction.
 */
public interface EvidenceAreaTemplateDbPersister extends Persister
{
  /**
   * Key under which the implementation is registered with the persistence manager;
   * Default.getInstance looks it up by this exact string, so the two must match.
   */
  public static final String TYPE = "EvidenceAreaTemplateDbPersister";

  /**
   * Persists the Evidence Area Template
   * @param template Evidence Area Template
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(EvidenceAreaTemplate template) throws ValidationException, PersistenceException;

  /**
   * Persists the Evidence Area Template
   * @param template Evidence Area Template
   * @param conn SQL connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(EvidenceAreaTemplate template, Connection conn) throws ValidationException, PersistenceException;

  /**
   * Updates work context ID
   * @param id pk1 of the evidence area template
   * @param workContextId pk1 of the work context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id id, Id workContextId) throws KeyNotFoundException, PersistenceException;

  /**
   * Updates work context ID
   * @param id pk1 of the evidence area template
   * @param workContextId pk1 of the work context
   * @param conn SQL connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void updateWorkContextId(Id id, Id workContextId, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the Evidence Area Template.
   * @param id identifier of the Evidence Area Template.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the Evidence Area Template.
   * @param id identifier of the Evidence Area Template.
   * @param conn SQL connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the Evidence Area Template.
   * @param workContextId identifier of the Work Context.
   * @throws PersistenceException
   */
  public void deleteByWorkContextId(Id workContextId) throws PersistenceException;

  /**
   * Deletes the Evidence Area Template.
   * @param workContextId identifier of the Work Context.
   * @param conn SQL connection
   * @throws PersistenceException
   */
  public void deleteByWorkContextId(Id workContextId, Connection conn) throws PersistenceException;

  /**
   * add evidence area deployment.
   * @throws PersistenceException
   */
  public void addEvidenceAreaDeployment(Id templateId, Id deploymentId) throws PersistenceException, ValidationException ;

  /**
   * add evidence area deployment with SQL connection.
   * @throws PersistenceException
   */
  public void addEvidenceAreaDeployment(Id templateId, Id deploymentId, Connection conn) throws PersistenceException, ValidationException ;


  /**
   * Static accessor for the registered persister, resolved through the database persistence
   * manager.
   */
  public final static class Default
  {
    public static EvidenceAreaTemplateDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if something other than an
      // EvidenceAreaTemplateDbPersister is registered under TYPE.
      return (EvidenceAreaTemplateDbPersister) pm.getPersister(TYPE);
    }
  }
}
