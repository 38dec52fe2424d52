package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Review of a submission; whether it was read, its comment, and when it is published to students.
 */
public interface Review extends Identifiable {

  /**
   * set whether this review has been read.
   *
   * @param value
   */
  public void setRead(boolean value);

  /**
   * Get whether this review has been read.
   *
   * @return true if read
   */
  public boolean isRead();

  /**
   * Get the id of the review's submission.
   *
   * @return submission id
   */
  public Id getSubmissionId();

  /**
   * Set the id of the review's submission.
   *
   * @param submissionId
   */
  public void setSubmissionId(Id submissionId);

  /**
   * Returns the reviewerId.
   *
   * @return reviewer id
   */
  public Id getReviewerId();

  /**
   * Set the reviewer id.
   *
   * @param reviewerId
   */
  public void setReviewerId(Id reviewerId);

  /**
   * Get the reviewer.
   *
   * @return user
   */
  public User getReviewer();

  /**
   * Set the reviewer.
   *
   * @param user
   */
  public void setReviewer(User user);

  /**
   * Returns whether this is a self reivew.
   */
  boolean isSelfReview();

  /**
   * Set this as a self review.
   */
  void setSelfReview(boolean selfReview);

  /**
   * Get the review comment.
   *
   * @return comment
   */
  public FormattedText getComment();
  
  /**
   * Set the review comment.
   * @param comment
   */
  public void setComment(FormattedText comment);

  /**
   * Returns whether there is a comment with this review.
   */
  boolean isCommentVisible();

  /**
   * Set this as a submission that had a comment.
   */
  void setCommentVisible(boolean visible);

  /**
   * Indicates whether this is a published review.
   * @return
   */
  boolean isPublished();

  /**
   * marks this as a publish review when set to true
   * @param flag
   */
  void setPublished(boolean flag);

  /**
   * date when review is released to students.
   * @return
   */
  public Calendar getPublishedDate();
  /**
   * sets the date when this review is visible to students
   * @param date
   */
  public void setPublishedDate(Calendar date);

  /**
   * Date of when the review was created.
   * @return
   */
  Calendar getCreatedDate();
  /**
   * Set the date of when the review was originally created.
   * @param date
   */
  void setCreatedDate(Calendar date);
  /**
   * get the date of the last review update save
   * @return
   */
  Calendar getModifiedDate();
  /**
   * set the date of the last review update
   * @param date
   */
  void setModifiedDate(Calendar date);

  /**
   * Where a review stands: being written, finished, or published to the owner of the submission.
   */
  public enum Status
  {
    DRAFT, COMPLETE, PUBLISHED
  }
}
