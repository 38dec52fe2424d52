package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

/**
 * <p>
 * Class definition for Comment objects.
 * </p>
 * <p>
 * <b>Scope</b>: <br>
 * </p>
 */
public interface CommentDef extends BbObjectDef
    {
    /** @bbNme=userId */
    public static final String USER_ID = "userId";
    /** @bbNme=subject */
    public static final String SUBJECT = "subject";
    /** @bbNme=extUserName */
    public static final String EXTUSERNAME = "extUserName";
    /** @bbNme=text */
    public static final String TEXT = "text";
    }
