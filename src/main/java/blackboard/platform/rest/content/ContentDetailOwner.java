package blackboard.platform.rest.content;

import blackboard.data.content.ForumAttacherAction;
import blackboard.persist.Id;
import blackboard.platform.goal.GoalAlignable;
import blackboard.platform.rest.file.FileAttachmentsTORest;

import java.util.List;

/**
	@restparam1.0.readonly			objects.Content.ContentId
*/
public interface ContentDetailOwner extends GoalAlignable
{
	/**
		@restparam1.0.readonly	objects.FileAttachments
	*/
	public FileAttachmentsTORest getFileAttachments();

                
    /*
   * This isn't part of the rest contract but is here to enable other internal abstraction work
   */
  public ForumAttacherAction getForumAttacherAction();

  /**
   *
   * @return The assigned group IDs associated with this content
   *
   * @restparam1.0.readonly GroupIds
   */
  List<Id> getAssignedGroupIds();

  /**
   *
   * @return Whether or not this object defines who can see group content
   *
   * @restparam1.0 IsGroupContent
   */
  Boolean getIsGroupContent();

  /**
   * This isn't part of the rest doc but is here for internal use
   * @return The internal id of the physical content object associated with this detail object
   */
  Id getContentId();

  /**
   * This isn't part of the rest contract but is here for internal use
  @restparam1.0.readonly	objects.Content.Availability.Available
   *
   * @return TRUE if the content is "available"
   */
  Boolean getContentAvailable();

}//interface
