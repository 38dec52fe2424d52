package blackboard.platform.lor;

/**
 * Categories for learning object providers.
 */
public enum LoProviderCategory {
    /**
     * Content providers are chosen by content handler as the subtype.
     */
    Content,
    QuestionPool;
}
