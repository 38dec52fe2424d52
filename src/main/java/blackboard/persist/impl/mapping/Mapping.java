package blackboard.persist.impl.mapping;

/**
 * The name the newer mapping classes go by: a <code>DbMapping</code>, whose <code>Use</code> it
 * shares.
 */
public interface Mapping extends DbMapping
{
}
