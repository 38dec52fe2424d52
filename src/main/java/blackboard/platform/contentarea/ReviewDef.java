package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

/**
 * This class defines the static properties of the {@link Review} data object. 
 *
 */
public interface ReviewDef extends BbObjectDef
{
  /**
   * See {@link Review#getSubmissionId()}
   */
  public final static String SUBMISSION_ID = "submissionId";
  
  /**
   * See {@link Review#getReviewerId()}
   */
  public final static String REVIEWER_ID = "reviewerId";
  
  
  /**
   * See {@link Review#isSelfReview()}
   */
  public final static String SELF_REVIEW = "selfReview";

  /**
   * See {@link Review#getComment()}
   */
  public final static String COMMENT = "comment";
  
  /**
   * See {@link Review#isCommentVisible()}
   */
  public final static String COMMENT_VISIBLE = "commentVisible";
  
  /**
   * See {@link Review#isRead()}
   */
  public final static String READ = "read";
  
  /**
   * See {@link Review#getStatus()}
   */
  public final static String STATUS = "status";
}
