/*
 * Column-name constants used by the @Column annotations of FirstAndOtherLevelReplyCounts.
 */
package blackboard.data.discussionboard;

import blackboard.platform.api.PublicAPI;

@PublicAPI
public interface FirstAndOtherLevelReplyCountsDef
{
    static final String FIRST_LEVEL_REPLY_COUNT = "firstLevelReplyCount";
    static final String OTHER_LEVEL_REPLY_COUNT = "otherLevelReplyCount";
}
