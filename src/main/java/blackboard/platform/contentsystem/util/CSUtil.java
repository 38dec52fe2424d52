/*
 * Declares a content-system utility that is registered under an extension point, has a name, and
 * can set a course's directory quota.
 */
package blackboard.platform.contentsystem.util;

import blackboard.data.course.Course;
import blackboard.platform.security.authentication.BbSecurityException;

public interface CSUtil {

    public static final String EXTENSION_POINT = "blackboard.platform.csUtil";

    public String getName();

    public void setDirectoryQuota(Course course, long quota, boolean debug) throws BbSecurityException;

}
