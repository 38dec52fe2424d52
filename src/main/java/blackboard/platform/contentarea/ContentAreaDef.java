/*
 * Lists string keys for ContentArea properties, adding to the keys inherited from BbObjectDef.
 */
package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

public interface ContentAreaDef extends BbObjectDef
{
    public static final String PARENT_ID = "parentId";
    
    public static final String USER_ID = "userId";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String TEXT = "text";
    
    public static final String FROZEN = "frozen";

    /**
     * Each tag-status key is the bean property name of one of ContentArea's tag-status getter and
     * setter pairs, such as getTagStatusStyle.
     */
    public static final String TAGSTATUS_STYLE = "tagStatusStyle";
    public static final String TAGSTATUS_BUILD = "tagStatusBuild";
    public static final String TAGSTATUS_REFLECT = "tagStatusReflect";
    public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
