/*
 * Availability criterion whose rule type is fixed to pre-content-completed when it is constructed;
 * the content it refers to is stored in, and read back from, the inherited attribute map under a
 * single key.
 */
package blackboard.data.content.avlrule;

import blackboard.persist.Id;

/**
 * The criteria that specifies the completion of another content.
 */
public class PreContentCompletedCriteria extends AvailabilityCriteria {
    private static final long serialVersionUID = 1448901054733411134L;

    public PreContentCompletedCriteria() {
        this._bbAttributes.setBbEnum("RuleType", RuleType.PRE_CONTENT_COMPLETED);
    }

    public void setContentId(Id contentId) {
        this._bbAttributes.setId("ReviewedContentId", contentId);
    }

    public Id getContentId() {
        return this._bbAttributes.getSafeId("ReviewedContentId");
    }
}
