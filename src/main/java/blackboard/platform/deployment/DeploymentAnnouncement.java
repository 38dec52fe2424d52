package blackboard.platform.deployment;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The announcement is defined as the singled persisted content dispatched to recipients.
 * Each time a deployment is posted, a transient message will be kept of that content
 */
public class DeploymentAnnouncement extends AbstractIdentifiable implements Identifiable
{
  /**
   * The DataType used for this entity
   */
  public static final DataType DATA_TYPE = new DataType(DeploymentAnnouncement.class);

  /**
   * the deploymentId
   */
  private Id _deploymentId;
  /**
   * announcementId
   */
  private Id _announcementId;
  /**
   * This starts as Id.UNSET_ID rather than null, so getCourseId returns a non-null Id until
   * setCourseId stores another value.
   */
  private Id _courseId = Id.UNSET_ID;
  /**
   * Kept as a plain String rather than an Id, so identifiers from other publishing mediums can be
   * stored without conversion.
   */
  private String _extAnnouncementId;

  /**
   * The announcement id is the id of bb_bb60.contentdbpmtelegraph.ParentId that store the broadcast message to all posted courses
   * @return
   */
  public Id getAnnouncementId()
  {
    // This is separate from getId(). It identifies the stored announcement content, while getId()
    // identifies this link record.
    return _announcementId;
  }

  /**
   * The announcement id is the id of bb_bb60.contentdbpmtelegraph.ParentId that store the broadcast message to all posted courses
   * @param announcementId
   */
  public void setAnnouncementId(Id announcementId)
  {
    _announcementId = announcementId;
  }

  /**
   * The _extAnnouncementId is generally used for tracking published OU announcements or any other mediums of publishing
   * @return the _extAnnouncementId
   */
  public String getExtAnnouncementId()
  {
    return _extAnnouncementId;
  }

  /**
   * The _extAnnouncementId is generally used for tracking published OU announcements or any other mediums of publishing
   * @param extAnnouncementId the _extAnnouncementId to set
   */
  public void setExtAnnouncementId(String extAnnouncementId)
  {
    this._extAnnouncementId = extAnnouncementId;
  }

  /**
   * Get the course id of a distributed content
   * @return the _courseId
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * Set the course id of a distributed content
   * @param courseId the _courseId to set
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  /**
   * @return the _deploymentId
   */
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /**
   * @param deploymentId the _deploymentId to set
   */
  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }
}
