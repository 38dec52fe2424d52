package blackboard.platform.rubric;

/**
 * Represents a request to associate rubrics to content.
 * 
 */
public interface CoreRubricAssociationRequest {
    /**
     * @return gets the rubric associations for this request in json.
     */
	String getRubricAssociationsJson();
}
