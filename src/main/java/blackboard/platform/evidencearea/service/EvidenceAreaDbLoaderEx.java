package blackboard.platform.evidencearea.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Extended loader; it shares TYPE with the base loader, so the registered implementation must
 * implement these methods as well.
 */
public interface EvidenceAreaDbLoaderEx extends EvidenceAreaDbLoader
{
  List<EvidenceAreaView> search(EvidenceAreaSearch search) throws PersistenceException;

  List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch search) throws PersistenceException;

  /**
   * Takes a prebuilt query instead of a search object, so the caller supplies the SQL and binds.
   */
  List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws PersistenceException;

  List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch search) throws PersistenceException;

  /**
   * Gets detail responses for an evidence area
   */
  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query)
          throws KeyNotFoundException, PersistenceException;


  /**
   * Gets detail responses for an evidence area
   */
  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query, Connection conn)
          throws KeyNotFoundException, PersistenceException;

  /**
   * Gathers published reviews across every artifact under the portfolio template rather than a
   * single artifact.
   */
  List<EvidenceAreaReview> loadAllPublishedReviews(final Id portfolioTemplateId) throws PersistenceException;

  List<EvidenceAreaReview> loadAllPublishedReviews(final Id portfolioTemplateId, Connection conn) throws PersistenceException;

  List<EvidenceAreaReview> loadAllPublishedUnreadReviews(final Id portfolioTemplateId) throws PersistenceException;

  List<EvidenceAreaReview> loadAllPublishedUnreadReviews(final Id portfolioTemplateId, Connection conn) throws PersistenceException;

  /**
   * Get info, title and date modified, for all artifacts for a template
   *
   * @param portfolioTemplateId
   * @return List
   * @throws PersistenceException
   */
  List<List<?>> loadArtifactInfo(final Id portfolioTemplateId) throws PersistenceException;

  /**
   * Get info, title and date modified, for all artifacts for a template
   *
   * @param portfolioTemplateId
   * @param conn
   * @return List
   * @throws PersistenceException
   */
  List<List<?>> loadArtifactInfo(final Id portfolioTemplateId, Connection conn) throws PersistenceException;

  /**
   * Loads all live artifacts for an artifact template.
   *
   * @param artifactTemplateId
   * @param userId
   * @return .
   * @throws blackboard.persist.PersistenceException
   */
  List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(final Id artifactTemplateId, final Id userId) throws PersistenceException;

  List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(final Id artifactTemplateId, final Id userId, Connection conn) throws PersistenceException;

  /**
   * Finds the artifact tied to a response, content item and user; throws KeyNotFoundException when
   * no match exists.
   */
  public EvidenceArea loadByResponse(final Id responseId, final Id contentId, final Id userId) throws KeyNotFoundException, PersistenceException;

  public EvidenceArea loadByResponse(final Id responseId, final Id contentId, final Id userId, final Connection conn) throws KeyNotFoundException, PersistenceException;

  public  static final class Default {
    /**
     * Gets the EvidenceArea default loader.
     * @return EvidenceArea db loader
     * @throws PersistenceException
     */
    public static EvidenceAreaDbLoaderEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Same registry key as the base loader; the cast fails if the registered loader lacks the
      // extended methods.
      return (EvidenceAreaDbLoaderEx)pm.getLoader(TYPE);
    }
  }
}
