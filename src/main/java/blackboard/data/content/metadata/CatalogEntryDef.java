/*
 * Attribute keys that CatalogEntry uses for its owning metadata id and for its source and value
 * strings.
 */
package blackboard.data.content.metadata;

import blackboard.data.BbObjectDef;

public interface CatalogEntryDef extends BbObjectDef {
    public static final String METADATA_ID = "MetadataId";
    public static final String SOURCE = "Source";
    public static final String VALUE = "Value";    
}
