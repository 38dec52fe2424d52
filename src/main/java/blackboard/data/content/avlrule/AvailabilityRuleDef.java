/*
 * Attribute keys under which AvailabilityRule stores its owning content id, title and criteria
 * list.
 */
package blackboard.data.content.avlrule;

import blackboard.data.BbObjectDef;

public interface AvailabilityRuleDef extends BbObjectDef{
    public static final String CONTENT_ID = "ContentId";
    public static final String TITLE = "Title";
    public static final String CRITERIA = "Criteria";
}
