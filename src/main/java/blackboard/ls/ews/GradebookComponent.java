package blackboard.ls.ews;

/**
 * Implemented by gradebook-backed rule parts that expose their column's rule data.
 */
public interface GradebookComponent
{

    /**
     * @return The gradebook item's rule data
     */
    public GradebookItemRuleData getGradebookItemRuleData();
}
