package blackboard.platform.evidencearea.service;

import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

public interface EvidenceAreaManagerEx extends EvidenceAreaManager
{

  /**
   * This enum provides names and entitlement interrogation methods for the managers.
   */
  public enum Entitlement
  {
    REVIEW("@X@workContextEntitlement.context@X@.evidencearea.review.EXECUTE", true),
    PUBLISH("@X@workContextEntitlement.context@X@.evidencearea.publish.EXECUTE", true);

    private String _uid;
    private boolean _contextEntitlement;

    private Entitlement(String uid, boolean contextEntitlement)
    {
      _uid = uid;
      _contextEntitlement = contextEntitlement;
    }

    /**
     * Method to get the entitlement uid, resolving the context if needed.
     *
     * @return the uid to use for this entitlement
     */
    public String getUid()
    {
      // Only context entitlements go through the resolver; a non-context uid would be used
      // verbatim.
      if(_contextEntitlement)
      {
        return EntitlementResolverFactory.createResolver().resolve(_uid);
      }
      return _uid;
    }

    /**
     * Method to determine if the user is entitled to the entitlement.
     *
     * @return true if the user is entitled
     */
    public boolean isEntitled()
    {
      // Resolves the uid on every call, so the answer follows whatever context is current at call
      // time.
      return SecurityUtil.userHasEntitlement(getUid());
    }

    /**
     * Method to check the user's entitlement to this privilege
     *
     */
    public void checkEntitlement()
    {
      // Unlike isEntitled, this reports a missing entitlement through SecurityUtil rather than
      // returning false.
      SecurityUtil.checkEntitlement(getUid());
    }
  }

  /**
   * This class used by the Evidence Area Manager to contain all of the artifact data
   * to be handled when persisting an Evidence Area or portfolio template.
   */
  public static final class ArtifactDataContainer
  {
    /**
     * The lists are held as passed, with no copy and no null check, so callers must not change
     * them after construction.
     */
    private EvidenceAreaContent _content;
    private List<BbFile> _additions;
    private List<Id> _removals;

    /**
     * Groups one content item with the files to add and the file ids to remove, so one persist
     * call can handle each item's changes together.
     */
    public ArtifactDataContainer(
      EvidenceAreaContent eac,
      List<BbFile> additions,
      List<Id> removals)
    {
      _content = eac;
      _additions = additions;
      _removals = removals;
    }

    /**
     * Returns the content object
     */
    public EvidenceAreaContent getContent()
    {
      return _content;
    }

    /**
     * Returns the additions
     */
    public List<BbFile> getAdditions()
    {
      return _additions;
    }

    /**
     * Returns the removals
     */
    public List<Id> getRemovals()
    {
      return _removals;
    }
  }

  /**
   * Persists the area, its review, the artifact changes and the rubric results in one call, so
   * each container's additions and removals belong to the content it carries.
   */
  public void persist(EvidenceArea area, EvidenceAreaReview review,
                      List<ArtifactDataContainer> adcList, List<RubricResultContainer> rrcList);


  /**
   * Saves a copy of the evidence area for the same user. Assumes that a user cannot have two
   * evidence areas under the same evidence area template. The copy made will retain all content
   * associated with the original evidence area. The following attributes will be set for the
   * copied evidence area:
   * submitted_by = "Evidence Area copied by user with id: 'user-pk1'"
   * submission_ind = 'N'
   * origination = 'C'
   * parent_pk1 = id of parent
   * eid = generated eid + '(n)' where n is a user defined sequence number
   * ex. eid = WHg8xzBTiKG1vDWusWItx0 and eid = WHg8xzBTiKG1vDWusWItx0(1) for copy
   * version_number = 1
   * modified = false
   *
   * Note: Does not store the new version number explicitly in the version_number table.
   * Note: Does not add sub-versions
   *
   * @param ea EvidenceArea
   * @return copy of EvidenceArea
   */
  public EvidenceArea copy(EvidenceArea ea);

  /**
   * Saves this evidence area session for the associated user. The evidence area template must be
   * valid. All current evidence area content items are copied as
   * 'artifact' content. Any number of evidence area objects can be saved per
   * evidence area template.
   *
   * 1. Set oid, modified date and setId if necessary
   * 2. Persist evidence area
   *    - set submission_date
   *    - submitted_by = "Evidence Area submitted by user with first name, last name and userid
   *      and userpk = users_pk1"
   *    - submission_ind = 'Y'
   * 3. Persist evidence area content
   * 4. Add activity feed item 'Person Submitted an Evidence Area'
   * 5. Check for any notification preferences
   *    - If so fire email supplying link to view the submitted Evidence Area
   *
   * @param ea EvidenceArea
   * @return The submited EvidenceArea
   */
  public EvidenceArea submitForReview(EvidenceArea ea)
    throws AccessException, ValidationException;


  /**
   * Deletes an EvidenceArea but, for pesistence order preservation, not any child EvidenceAreaReview or SubVersion entries
   * @param id The key of the EvidenceArea to delete
   * @param isModule true if calling from the Portfolio Module
   */
  public void deleteById(Id id, boolean isModule);


  /**
   * Finds all Evidence Areas which match the specified search object
   * @param search
   * @return Evidence Area View objects within with the requested Response objects set if applicable
   * @throws AccessException
   */
  public List<EvidenceAreaView> search(EvidenceAreaSearch search)
    throws AccessException;

  /**
   * Matches the EvidenceAreaPickerSearch query, which returns only one user's top-level areas and
   * submitted copies.
   */
  public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch pickerSearch)
    throws AccessException;
  
  /**
   * The caller builds the query, so its select list and filters decide what the returned views
   * hold.
   */
  public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws AccessException;

  /**
   * Finds all Submission Evidence Areas (those which have their submission_ind set to Y)
   * matching the search.  Additionally, this search can optionally retreive users
   * and respone data.
   * @param search
   * @return Evidence Area View objects with the appropriate child data set (if applicable)
   * @throws AccessException
   */
  public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch search)
    throws AccessException;

  /**
   * Finds all Submission Evidence Areas (those which have their submission_ind set to Y)
   * matching the search, along with user and response detail.
   * @param search
   * @return Evidence Area response detail objects unmarshalled from the query
   * @throws Exception
   */
  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery search)
    throws Exception;

  /**
   * Method to determine if the user is entitled to review
   * @return true or false
   */
  public boolean isReviewerEntitled();

  /**
   * Method to determine if the user is entitled to publish review
   * @return true or false
   */
  public boolean isReviewPublisherEntitled();

  /**
   * Retrieves the submitted Evidence Areas for the given template.
   */
  public List<EvidenceArea> getSubmissions(Id templateId);

  /**
  *
  * @param eaId
  * @return EvidenceAreaReview for entire Evidence Area
  */
  public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId);

  /**
   * Same scope as loadAllPublishedReviews, limited to reviews not yet marked as viewed;
   * updateReviewStatus with isView changes that status.
   */
  public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId);


  /**
   * @param reviewId
   * @param isView
   * Updates the reviewstatus associated with the review object
   */
  public void updateReviewStatus(Id reviewId, boolean isView);

  /**
   * Returns untyped nested lists; callers must know the layout of each inner list.
   */
  public List<List<?>> getArtifactInfo(Id artId);

  /**
   * Retrieves a list of latest versions of Evidence Areas.  Only retrieves
   * live artifacts that are based on a specific portfolio template and that are part
   * of a particular context.
   * @param portfolioTemplateId The portfolio template ID
   * @param workContextId The work context id
   */
  public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id portfolioTemplateId,  Id workContextId);

  /**
   * Persist the instant submissions
   * @param courseId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void persistInstantSubmissions(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * this method returns the count of the contents in a Evidence Area
   * @return int
   * @throws Exception
   */
  public int getContentAreaCountForLoggedOnUser()
      throws Exception;
}
