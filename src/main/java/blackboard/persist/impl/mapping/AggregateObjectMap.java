package blackboard.persist.impl.mapping;

import java.util.List;

/**
 * Interface defining object maps that act as aggregate maps.  These mappings
 * differ from normal object maps in that they own inner or subordinate object maps.
 *
 */
public interface AggregateObjectMap extends DbObjectMap
{
    /**
     * Returns the list of leaf {@link DbMapping}s contained in every
     * mapping contained within this AggregateObjectMap and all of its
     * sub-maps.
     * @return the list of leaf {@link DbMapping}s
     */
    public List<DbMapping> getSimpleMappingList();
}
