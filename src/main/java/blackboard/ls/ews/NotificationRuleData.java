package blackboard.ls.ews;

/**
 * Marker interface for a data object operated by a {@link blackboard.ls.ews.NotificationRuleDataRetriever}
 */
public interface NotificationRuleData {
}
