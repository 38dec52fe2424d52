package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister interface for EvidenceArea.
 */
public interface EvidenceAreaDbPersister extends Persister
{
  /**
   * Registry key passed to the persistence manager in Default.getInstance.
   */
  static final String TYPE = "EvidenceAreaDbPersister";

  /**
   * Persists an EvidenceArea.
   * @param evidenceArea
   * @throws blackboard.data.ValidationException
   * @throws blackboard.persist.PersistenceException
   */
  public void persist(EvidenceArea evidenceArea) throws ValidationException, PersistenceException;
  /**
   * Runs on the given connection so it can join the caller's transaction.
   */
  public void persist(EvidenceArea evidenceArea, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes a EvidenceArea given an id.
   *
   * @param evidenceAreaId
   * @throws KeyNotFoundException thrown when the primary key identifier is not found in the database
   * @throws PersistenceException general persistence exception
   */
  public void deleteById(Id evidenceAreaId) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a EvidenceArea given an id.
   *
   * @param evidenceAreaId
   * @throws KeyNotFoundException thrown when the primary key identifier is not found in the database
   * @throws PersistenceException general persistence exception
   */
  public void deleteById(Id evidenceAreaId, Connection connection) throws KeyNotFoundException, PersistenceException;



  /**
   * Deletes a EvidenceArea given an id, and depending on the "deleteChildren"
   * flag, its child evidence areas.
   *
   * @param evidenceAreaId
   * @param deleteChildren
   * @throws KeyNotFoundException thrown when the primary key identifier is not found in the database
   * @throws PersistenceException general persistence exception
   */
  public void deleteById(Id evidenceAreaId, boolean deleteChildren) throws KeyNotFoundException, PersistenceException;


  /**
   * Deletes a EvidenceArea given an id, and depending on the "deleteChildren"
   * flag, its child evidence areas.
   *
   * @param evidenceAreaId
   * @param deleteChildren
   * @param connection
   * @throws KeyNotFoundException thrown when the primary key identifier is not found in the database
   * @throws PersistenceException general persistence exception
   */
  public void deleteById(Id evidenceAreaId, boolean deleteChildren, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Persists a comment for a given evidence area.
   *
   * @param evidenceAreaId
   * @param comment
   * @throws blackboard.persist.PersistenceException
   * @throws blackboard.data.ValidationException
   */
  public void persistComment(Id evidenceAreaId, Comment comment) throws PersistenceException, ValidationException;

  /**
   * Persists a comment for a given evidence area.
   *
   * @param evidenceAreaId
   * @param comment
   * @throws blackboard.persist.PersistenceException
   * @throws blackboard.data.ValidationException
   */
  public void persistComment(Id evidenceAreaId, Comment comment, Connection connection) throws PersistenceException, ValidationException;

  /**
   * Deletes a comment given its id.
   *
   * @param commentId
   * @throws blackboard.persist.PersistenceException
   */
  public void deleteComment(Id commentId) throws PersistenceException;
  /**
   * Deletes a comment given its id.
   *
   * @param commentId
   * @throws blackboard.persist.PersistenceException
   */
  public void deleteComment(Id commentId, Connection connection) throws PersistenceException;

  /**
   * Persists a review to the underlying datastore.
   *
   * @param review
   * @throws blackboard.persist.PersistenceException
   * @throws blackboard.data.ValidationException
   */
  public void persistReview(EvidenceAreaReview review) throws ValidationException, PersistenceException;
  /**
   * Works on the caller's connection, so a review write can share a transaction with related
   * writes.
   */
  public void persistReview(EvidenceAreaReview review, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes a review object from the underlying datastore.
   * <p>
   * @param reviewId
   * @throws blackboard.persist.PersistenceException
   */
  public void deleteReviewById(Id reviewId) throws PersistenceException;
  public void deleteReviewById(Id reviewId, Connection connection) throws PersistenceException;

  /**
   * Deletes the draft reviews of the evidence areas submitted to a deployment.
   */
  public void deleteDraftReviews(Id deploymentId) throws PersistenceException;

  /**
   * Persists all instant evaluation self-reflections.
   *
   * @param evidenceAreaId
   * @param connection
   * @throws blackboard.persist.KeyNotFoundException
   * @throws blackboard.persist.PersistenceException
   */
  public void persistInstantSubmissions(Id evidenceAreaId, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Fetches the persister from the database persistence manager on each call; the cast fails if
   * the registered persister does not implement this interface.
   */
  public final class Default {
    /**
     * Gets the EvidenceArea default persister.
     * @return EvidenceArea db persister
     * @throws PersistenceException
     */
    public static EvidenceAreaDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EvidenceAreaDbPersister)pm.getPersister(TYPE);
    }
  }
}
