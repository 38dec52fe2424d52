/*
 * Plain row object with two int counts, each mapped by @Column to a name from
 * FirstAndOtherLevelReplyCountsDef. A public no-argument constructor and setters let the mapping
 * layer create and fill instances.
 */
package blackboard.data.discussionboard;

import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.api.PublicAPI;

@Table ("")
@PublicAPI
public class FirstAndOtherLevelReplyCounts
{
    // An int field, so it reads 0 when the mapping never sets it; the other-level count behaves
    // the same.
    @Column(FirstAndOtherLevelReplyCountsDef.FIRST_LEVEL_REPLY_COUNT)
    private int _firstLevelCount;
    @Column(FirstAndOtherLevelReplyCountsDef.OTHER_LEVEL_REPLY_COUNT)
    private int _otherLevelCount;
    
    public FirstAndOtherLevelReplyCounts()
    {
    }

    public int getFirstLevelCount()
    {
        return _firstLevelCount;
    }

    public void setFirstLevelCount(int firstLevelCount)
    {
        _firstLevelCount = firstLevelCount;
    }

    public int getOtherLevelCount()
    {
        return _otherLevelCount;
    }

    public void setOtherLevelCount(int otherLevelCount)
    {
        _otherLevelCount = otherLevelCount;
    }

}
