/*
 * A content-reviewed criterion. It sets its rule type to CONTENT_REVIEWED when built and stores
 * one content id under the ReviewedContentId attribute.
 */
package blackboard.data.content.avlrule;

import blackboard.persist.Id;

public class ContentReviewedCriteria extends AvailabilityCriteria{

	public ContentReviewedCriteria(){
		_bbAttributes.setBbEnum("RuleType", RuleType.CONTENT_REVIEWED);
	}
	

	public Id getReviewedContentId() {
		return _bbAttributes.getSafeId("ReviewedContentId");
	}

	public void setReviewedContentId(Id iContentId) {
		_bbAttributes.setId("ReviewedContentId", iContentId);
	}
	
}
