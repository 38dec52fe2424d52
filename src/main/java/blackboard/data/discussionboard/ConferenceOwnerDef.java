package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;
import blackboard.util.lang.Prerelease;

/**
 * Field definitions interface for the ConferenceOwner data bean.
 * 
 */
@Prerelease
public interface ConferenceOwnerDef extends BbObjectDef
{
  /**
   * Indicates the Owner Id.
   */
  public static final String OWNER_ID = "OwnerId"; //$NON-NLS-1$

  /**
   * Indicates the owner data type and name.
   */
  public static final String OWNER_NAME = "OwnerName"; //$NON-NLS-1$
}
