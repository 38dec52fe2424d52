package blackboard.platform.blog.impl;

import java.util.Calendar;

/**
 * Encapsulates the two different pieces of information that form a pair of
 * comment update dates.
 *
 */
public class CommentUpdateDates
{
  /**
   * Either date may be null until its setter is called; nothing here fills in a default.
   */
  private Calendar lastChangeUpdateDate;
  private Calendar newCommentAddedDate;
  
  /**
   * @return lastChangeUpdateDate
   */
  public Calendar getLastChangeUpdateDate() { return lastChangeUpdateDate; }
  
  /**
   * @return newCommentAddedDate
   */
  public Calendar getNewCommentAddedDate() { return newCommentAddedDate; }

  /**
   * @param lastChangeUpdateDate the lastChangeUpdateDate to set
   */
  public void setLastChangeUpdateDate(Calendar lastChangeUpdateDate)
  {
    this.lastChangeUpdateDate = lastChangeUpdateDate;
  }

  /**
   * @param newCommentAddedDate the newCommentAddedDate to set
   */
  public void setNewCommentAddedDate(Calendar newCommentAddedDate)
  {
    this.newCommentAddedDate = newCommentAddedDate;
  }
  
}
