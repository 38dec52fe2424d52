/*
 * A grade-completed criterion. It sets its rule type to GRADE_COMPLETED when built and stores one
 * outcome definition id under OutcomeDefinitionId. GradeRangeCriteria inherits that id and
 * replaces the type.
 */
package blackboard.data.content.avlrule;

import blackboard.persist.Id;

public class GradeCompletedCriteria extends AvailabilityCriteria{

	public GradeCompletedCriteria(){
		_bbAttributes.setBbEnum("RuleType", RuleType.GRADE_COMPLETED);
	}
	
	public Id getOutcomeDefinitionId() {
		return _bbAttributes.getSafeId("OutcomeDefinitionId");
	}

	public void setOutcomeDefinitionId(Id iOutcomeDefinitionId) {
		_bbAttributes.setId("OutcomeDefinitionId", iOutcomeDefinitionId);
	}

}
