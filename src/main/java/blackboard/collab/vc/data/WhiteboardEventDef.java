package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

/**
 * WhiteboardEventDef defines properties for archive events for new whiteboards.
 *
 */

public interface WhiteboardEventDef extends BbObjectDef
{

    /**
     * Logical name only; the URL is persisted through "TextArg".
     */
    public final String IMAGE_URL = "ImageUrl";

}
