package blackboard.persist.impl.mapping;

/**
 * A marker interface for aggregate mappings.
 */
public interface AggregateMapping extends AliasedDbMapping
{
}
