/*
 * Resolves "content" tokens for one content item within a course, answering id, title and web-root
 * URL lookups. The course is read only for "url".
 */
package blackboard.util.resolver;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

public class ContentResolver implements ResolverComponent
{
    private Content _content = null;
    private Course _course = null;

    public ContentResolver(Course course, Content content)
    {
        _course = course;
        _content = content;
    }
    
    public String[] getKeys()
    {
        return new String[] { "content" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // "pk_string" and "id" are aliases for the external form of the content id.
        if(key.equalsIgnoreCase("pk_string") || key.equalsIgnoreCase("id"))
        {
            rc = _content.getId().toExternalString();
        } 
        else if(key.equalsIgnoreCase("title"))
        {
            rc = _content.getTitle();
        } 
        else if(key.equalsIgnoreCase("url"))
        {
            // Starts empty so that any failure while finding the file manager or the web root
            // still resolves "url" to an empty string instead of throwing.
            String strURL = "";
            
            try
            {
               CourseContentFileManager cMgr = 
                 (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
               strURL = cMgr.getWebRootDirectory(_course.getId(), _content.getId());
            }
            catch(Exception e) {}
            
            rc = strURL; 
        }

        else if (key.equalsIgnoreCase("eval_label"))
        {
            // "eval_label" resolves to the same title as "title".
            rc = _content.getTitle();
        }  

        return rc;
    }

}
