/*
 * Property name constants for rubric columns: rubric id, header and position.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface RubricColumnDef extends BbObjectDef {
	public static final String RUBRIC_ID = "rubricId";

	public static final String HEADER = "header";

	public static final String POSITION = "position";
}
