package blackboard.platform.evidencearea.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The db loader interface for EvidenceAreas.
 */
public interface EvidenceAreaDbLoader extends Loader
{
  /**
   * Registry key for the persistence manager; the Ex loader is fetched under this same key, so one
   * registered implementation must satisfy both interfaces.
   */
  static final String TYPE = "EvidenceAreaDbLoader";

  /**
   * Load EvidenceArea by primary key.
   * @param pk
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceArea loadById(Id pk) throws KeyNotFoundException, PersistenceException;
  /**
   * Each overload taking a Connection runs on the caller's connection, so it can share the
   * caller's transaction.
   */
  public EvidenceArea loadById(Id pk, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Load child EvidenceAreas by parent.
   * @param parentPk
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EvidenceArea> loadChildrenById(Id parentPk) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns the evidence areas whose parent is the given id.
   */
  public List<EvidenceArea> loadChildrenById(Id parentPk, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Load EvidenceAreas by template.
   * 
   * @param templatePk
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EvidenceArea> loadSubmissionsById(Id templatePk) throws KeyNotFoundException, PersistenceException;
  /**
   * Despite the method name, the argument is a template key and the result is every evidence area
   * built from that template.
   */
  public List<EvidenceArea> loadSubmissionsById(Id templatePk, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all EvidenceAreas.
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EvidenceArea> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<EvidenceArea> loadAll(Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Get comments for an evidence area.
   *
   * @param evidenceAreaId
   * @return
   * @throws blackboard.persist.PersistenceException
   */
  public List<Comment> loadComments(Id evidenceAreaId) throws PersistenceException;
  public List<Comment> loadComments(Id evidenceAreaId, Connection conn)  throws PersistenceException;

  /**
   * Loads a review by its id.
   *
   * @param id
   * @return
   * @throws blackboard.persist.KeyNotFoundException
   *          if no review with the id exists
   * @throws blackboard.persist.PersistenceException
   */
  public EvidenceAreaReview loadReviewById( final Id  id) throws KeyNotFoundException, PersistenceException;
  public EvidenceAreaReview loadReviewById( final Id  id, final Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Load self-reviews for an artifact.
   *
   * @param artifactId
   * @return .
   */
  public EvidenceAreaReview loadSelfReview(final Id artifactId) throws KeyNotFoundException, PersistenceException;
  /**
   * Throws KeyNotFoundException when the artifact has no self-review.
   */
  public EvidenceAreaReview loadSelfReview(final Id artifactId, final Connection conn) throws KeyNotFoundException, PersistenceException;


  /**
   * Loads an artifact review by its id and the user which
   * authored the review.
   *
   * @param artifactId
   * @param userId
   * @return .
   * @throws blackboard.persist.KeyNotFoundException
   *          if no review for the artifact and user exists
   * @throws blackboard.persist.PersistenceException
   */
  public EvidenceAreaReview loadReview(final Id artifactId, final Id userId) throws KeyNotFoundException, PersistenceException;
  public EvidenceAreaReview loadReview(final Id artifactId, final Id userId, final Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all reviews for an artifact.
   *
   * @param artifactId
   * @return .
   */
  public List<EvidenceAreaReview> loadReviews(final Id artifactId) throws PersistenceException;
  public List<EvidenceAreaReview> loadReviews(final Id artifactId, final Connection conn) throws PersistenceException;

  /**
   * Loads from the database the published reviews for the artifact.
   *
   * @param artifactId
   * @return .
   * @throws blackboard.persist.PersistenceException
   */
  public List<EvidenceAreaReview> loadPublishedReviews(final Id artifactId) throws PersistenceException;
  public List<EvidenceAreaReview> loadPublishedReviews(final Id artifactId, Connection conn) throws PersistenceException;

  /**
   * Loads from the database the unread published reviews for the readerId.
   *
   * @param readerId
   * @return .
   */
  public List<EvidenceAreaReview> loadPublishedUnreadReviews(final Id readerId) throws PersistenceException;
  /**
   * Filtered by the reader, not by artifact: returns published reviews this reader has not yet
   * read.
   */
  public List<EvidenceAreaReview> loadPublishedUnreadReviews(final Id readerId, final Connection conn) throws PersistenceException;

  /**
   * Looks up the loader through the database persistence manager on every call; no instance is
   * cached here.
   */
  public final class Default {
    /**
     * Gets the EvidenceArea default loader.
     * @return EvidenceArea db loader
     * @throws PersistenceException
     */
    public static EvidenceAreaDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if the registered loader does not implement this
      // interface.
      return (EvidenceAreaDbLoader)pm.getLoader(TYPE);
    }
  }
}
