package blackboard.ls.ews;

/**
 * {@link blackboard.ls.ews.NotificationRuleDataCenter} delegates operation to 
 * implementation of this interface.
 */
public interface NotificationRuleDataRetriever {
    
    /**
     * 
     * Once implemented in an inner class, the data returned will be specific to the
     * class.
     * 
     *  @return Comparable
     */
    public Comparable<?> getRuleData();
}
