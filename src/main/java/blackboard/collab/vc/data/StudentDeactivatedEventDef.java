package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

/**
 * StudentDeactivatedEventDef defines properties for an event for when a student is deactivated
 *
 */

public interface StudentDeactivatedEventDef extends BbObjectDef
{

    /**
     * Must match the "TargetUserId" mapping name in ArchiveEventDbMap.
     */
    public final String TARGET_USER_ID = "TargetUserId";

}
