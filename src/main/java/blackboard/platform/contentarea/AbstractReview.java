/*
 * Holds the data of a review of a submission: ids, the reviewer, a formatted comment, several
 * flags, timestamps and a Status. Publication has no field of its own, because isPublished and
 * setPublished both go through the status, so the two can never disagree. None of the setters
 * changes the dates, which callers must set themselves.
 */
package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Calendar;

public abstract class AbstractReview implements Review
{  
  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getSubmissionId()
  {
    return _submissionId;
  }

  public void setSubmissionId(Id submissionId)
  {
    _submissionId = submissionId;
  }

  public Id getReviewerId()
  {
    return _reviewerId;
  }

  public void setReviewerId(Id reviewerId)
  {
    _reviewerId = reviewerId;
  }

  public User getReviewer()
  {
    return _reviewer;
  }

  public void setReviewer(User reviewer)
  {
    _reviewer = reviewer;
  }

  public boolean isSelfReview()
  {
    return _selfReview;
  }

  public void setSelfReview(boolean selfReview)
  {
    _selfReview = selfReview;
  }

  public FormattedText getComment()
  {
    return _comment;
  }

  public void setComment(FormattedText comment)
  {
    _comment = comment;
  }

  public boolean isCommentVisible()
  {
    return _commentVisible;
  }

  public void setCommentVisible(boolean commentVisible)
  {
    _commentVisible = commentVisible;
  }
  
  public boolean isPublished()
  {
    return getStatus() == Status.PUBLISHED;
  }

  /**
   * Sets the status to PUBLISHED, or takes a published review back to COMPLETE.
   */
  public void setPublished(boolean flag)
  {
    // Passing false only acts on a published review; any other status is kept as it is, so
    // unpublishing a review that is not published does nothing.
    if (flag)
    {
      setStatus(Status.PUBLISHED);
    }
    else if (isPublished())
    {
      setStatus(Status.COMPLETE);
    }
  }

  public Calendar getPublishedDate()
  {
    return _publishedDate;
  }

  public void setPublishedDate(Calendar publishedDate)
  {
    _publishedDate = publishedDate;
  }

  public boolean isRead()
  {
    return _read;
  }

  public void setRead(boolean read)
  {
    _read = read;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  
  public void setStatus(Status status)
  {
    _status = status;
  }
  
  public Status getStatus()
  {
    return _status;
  }
  
  /**
   * Ids start as Id.UNSET_ID rather than null, and _reviewerId and _reviewer are set separately,
   * so nothing keeps them in step.
   */
  private Id _id = Id.UNSET_ID;
  private Id _submissionId = Id.UNSET_ID;
  private Id _reviewerId = Id.UNSET_ID;
  private User _reviewer;
  private boolean _selfReview = false;
  private FormattedText _comment;
  private boolean _commentVisible = false;
  /**
   * A new review starts COMPLETE, so isPublished is false until setPublished(true) or setStatus
   * changes the status.
   */
  private Status _status =  Status.COMPLETE;
  private boolean _read = false;
  private Calendar _createdDate;
  private Calendar _modifiedDate;
  private Calendar _publishedDate;
}
