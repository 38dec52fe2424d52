package blackboard.platform.content;

import blackboard.data.course.CourseMembership;

/**
 * Extension to allow custom extensions of the content tree.
 */
public interface ContentAuthExtension {
    /**
     * Whether a user is authorized.
     * 
     * @param userName User name.
     * @param httpRequestUri The HTTP request URI.
     * @param membership The course membership.
     */
    public Boolean isAuthorized(String userName, String httpRequestUri, CourseMembership membership);
    
}
