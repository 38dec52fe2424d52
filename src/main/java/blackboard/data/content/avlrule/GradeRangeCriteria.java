/*
 * Extends the grade-completed criterion with a minimum score and a maximum score, each held as a
 * Float attribute.
 */
package blackboard.data.content.avlrule;

public class GradeRangeCriteria extends GradeCompletedCriteria {
	/**
	 * This runs after the superclass constructor has set GRADE_COMPLETED and overwrites it.
	 * copyCriteria and getIsBasicRule read this type to take the grade-range path.
	 */
	public GradeRangeCriteria() {
		_bbAttributes.setBbEnum("RuleType", AvailabilityCriteria.RuleType.GRADE_RANGE);
	}

	public Float getMaxScore() {
		return _bbAttributes.getFloat("MaxScore");
	}

	public void setMaxScore(Float maxScore) {
		_bbAttributes.setFloat("MaxScore", maxScore);
	}

	public Float getMinScore() {
		return _bbAttributes.getFloat("MinScore");
	}

	public void setMinScore(Float minScore) {
		_bbAttributes.setFloat("MinScore", minScore);
	}
}
