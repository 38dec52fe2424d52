package blackboard.platform.evidencearea.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Service-level operations on evidence areas and their comments and reviews. Unlike the DB loader,
 * these methods report denied access with AccessException.
 */
public interface EvidenceAreaManager
{
  /**
   * Loads an evidence area by id.
   *
   * @param evidenceAreaId
   * @return artifact
   * @throws blackboard.persist.KeyNotFoundException
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public EvidenceArea loadById(final Id evidenceAreaId) throws AccessException, KeyNotFoundException;

  /**
   * Deletes an evidence area by id.
   *
   * @param evidenceAreaId
   */
  public void deleteById(final Id evidenceAreaId);

  /**
   * Gets the content for an evidence area.
   *
   * @param evidenceAreaId
   * @return
   */
  public List<EvidenceAreaContent> getContent(final Id evidenceAreaId);

  /**
   * Gets comments for an evidence area.
   *
   * @param evidenceAreaId
   * @return
   * @throws blackboard.platform.security.AccessException
   */
  public List<Comment> loadComments(Id evidenceAreaId) throws AccessException;

  /**
   * Deletes comment by id.
   *
   * @param commentId
   */
  public void deleteCommentById(final Id commentId);

  /**
   * Creates a new comment for an evidence area.
   *
   * @param evidenceAreaId
   * @param comment
   * @throws blackboard.platform.security.AccessException
   */
  public void persistComment(Id evidenceAreaId, Comment comment) throws AccessException;

  /**
   * Loads a review by its id.
   * <p>
   *
   * @param id
   * @return
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public EvidenceAreaReview loadReviewById(final Id id) throws AccessException;

  /**
   * Loads a user's self-review for an artifact from the database.
   * <p>
   *
   * @param artifactId
   * @return
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public EvidenceAreaReview loadSelfReview(final Id artifactId) throws AccessException;

  /**
   * Loads an artifact review by its id and the user which
   * authored the review.  On the other reviews call, the {@link #loadSelfReview}
   * loads the "self review", {@link #loadPublishedReviews} loads "other users"
   * reviews and {@link #loadPublishedUnreadReviews} loads the unread
   * reviews by a given user.
   *
   * @param artifactId
   * @param userId
   * @return
   * @throws blackboard.persist.KeyNotFoundException
   *          if no review for the artifact and user exists
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public EvidenceAreaReview loadReview(final Id artifactId, final Id userId) throws KeyNotFoundException, AccessException;

  /**
   * Loads all reviews for an artifact.
   *
   * @param artifactId
   * @return
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public List<EvidenceAreaReview> loadReviews(final Id artifactId) throws AccessException;

  /**
   * Loads from the database the published reviews for the artifact.
   *
   * @param artifactId
   * @return
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public List<EvidenceAreaReview> loadPublishedReviews(final Id artifactId) throws AccessException;

  /**
   * Loads the unread published reviews.
   *
   * @param artifactId
   * @return
   * @throws blackboard.platform.security.AccessException
   *          if user has no access.
   */
  public List<EvidenceAreaReview> loadPublishedUnreadReviews(final Id artifactId) throws AccessException;

  /**
   * Stores a review and its rubric member results in the database.
   * <p>
   *
   * @param review
   * @param memberResults
   * @throws blackboard.platform.security.AccessException
   *
   */
  public void persistReview(final EvidenceAreaReview review, List<RubricMemberResult> memberResults)
          throws AccessException;

  /**
   * Stores a review in the database.
   *
   * @param review
   * @throws blackboard.platform.security.AccessException
   */
  public void persistReview(final EvidenceAreaReview review) throws AccessException;

  /**
   * Deletes a review from the database.
   * <p>
   *
   * @param review
   * @throws blackboard.platform.security.AccessException
   */
  public void deleteReview(final EvidenceAreaReview review) throws AccessException;

  /**
   * Publishes a user's review.
   *
   * @param review
   * @throws blackboard.platform.security.AccessException
   */
  public void publishReview(final EvidenceAreaReview review) throws AccessException;

  /**
   * Loads artifact for the response and course and a given user.
   */
  public EvidenceArea loadByResponse(final Id responseId, final Id courseId, final Id userId);

  /**
   * Checks whether the given user may view the evidence area, returning a result rather than
   * throwing AccessException.
   */
  public boolean canView(final User user, final EvidenceArea area);

  /**
   * Whether the evidence area may be submitted (again), by the resubmit rule of its template.
   */
  public boolean isSubmissionAllowed(EvidenceArea area) throws PersistenceException;
}
