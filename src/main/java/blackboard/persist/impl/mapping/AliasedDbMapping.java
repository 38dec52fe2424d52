package blackboard.persist.impl.mapping;

/**
 * A DbMapping implementation meant to seed an {@link AliasedDbObjectMap}.
 * If {@link AliasedDbObjectMap} encounters a {@link DbMapping} that extends
 * this interface, it will ensure that the same copies of the mapping are
 * used at every mapping level.
 */
public interface AliasedDbMapping extends DbMapping
{

    /**
     * Returns all possible javax.persistence.Entity names.
     * 
     * @return The javax.persistence.Entity names of all the possible DataTypes for this mapping
     */
    public String[] getAliases();
}
