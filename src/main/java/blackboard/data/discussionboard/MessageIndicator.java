/*
 * Pairs a content id with a group id, each mapped by @Column and linked to Content or Group by
 * @RefersTo. A no-argument constructor and setters let the mapping layer build and fill instances;
 * neither id is checked or derived here.
 */
package blackboard.data.discussionboard;

import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.api.PublicAPI;

@Table("")
@PublicAPI
public class MessageIndicator    
{
    /**
     * Null until set, either by the mapping from the course_contents column or by the setter.
     */
    @Column("course_contents")    
    @RefersTo(Content.class)
    private Id _courseContentId;    
    
    /**
     * Also null until set; it maps from the groups column and refers to Group rather than Content.
     */
    @RefersTo(Group.class)    
    @Column("groups")
    private Id _groupId;
    
    public MessageIndicator()    
    {        
    }
    
    public Id getCourseContentId()    
    {        
        return _courseContentId;    
    }
    
    public void setCourseContentId(Id courseContentId)    
    {        
        _courseContentId = courseContentId;    
    }
    
    public Id getGroupId()    
    {        
        return _groupId;    
    }
    
    public void setGroupId(Id groupId)    
    {        
        _groupId = groupId;    
    }
}
