/*
 * Names the attribute keys that Conference uses to store and read its fields in its inherited
 * attribute map. Each constant is only the key string, so changing a value changes which stored
 * entry the matching getters and setters reach.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;

/**
 * Field definitions interface for the Conference data bean.
 * 
 */
public interface ConferenceDef extends BbObjectDef
{
    public static final String CONFERENCE_OWNER = "Owner";

    public static final String CONFERENCE_OWNER_ID = "ConferenceOwnerId";
    
	public static final String COURSE_ID = "CourseId"; //$NON-NLS-1$

	public static final String GROUP_ID = "GroupId"; //$NON-NLS-1$
	
	public static final String OWNER_TYPE = "OwnerType"; //$NON-NLS-1$

   	public static final String AREA = "Area"; //$NON-NLS-1$

	public static final String ICON = "Icon"; //$NON-NLS-1$

    public static final String IS_AVAILABLE = "IsAvailable"; //$NON-NLS-1$
    
    public static final String POSITION = "Position"; //$NON-NLS-1$

	public static final String TITLE = "Title"; //$NON-NLS-1$

	public static final String DESCRIPTION = "Description"; //$NON-NLS-1$
	
    public static final String FORUMS = "Forums"; //$NON-NLS-1$

    public static final String STATUS = "Status";
    
	// Additional Forum Details as internal columns
    public static final String MOST_RECENT_POST = "most_recent_post";
    /**
     * Conference's constructor sets these four statistics to null, and its int getters unbox them,
     * so each must be set before it is read.
     */
    public static final String MAX_POST_SIZE = "max_post_size";
    public static final String MIN_POST_SIZE = "min_post_size";
    public static final String AVG_POST_POSITION = "avg_post_position";
    public static final String AVG_POST_SIZE = "avg_post_size";
    
    
}
