package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * 
 * Container for IMSMD field:  <br />
 * 		<ul>
 * 			<li>Lifecycle:identifier </li>
 * 		</ul>
 */

public class CatalogEntry extends BbObject {
	
	/**
	 * Holds the IMSMD lifecycle identifier as a source and value pair, linked to its parent
	 * Metadata by id.
	 */
	public static DataType DATA_TYPE = new DataType(CatalogEntry.class);
	
	public CatalogEntry(){
		// The parent id starts as UNSET_ID and must be set before the entry belongs to a record.
		_bbAttributes.setId(CatalogEntryDef.METADATA_ID, Id.UNSET_ID);
        _bbAttributes.setString(CatalogEntryDef.SOURCE, null);
        _bbAttributes.setString(CatalogEntryDef.VALUE, null);
	}
	
	/**
     * @return Id the Metadata this object belongs to.
     */
    public Id getMetadataId()
    {
        // Plain getId, unlike the safe getters used for the strings.
        return _bbAttributes.getId(CatalogEntryDef.METADATA_ID);
    }

    /**
     * @param Id the Metadata this object belongs to.
     */
    public void setMetadataId(Id iMetadataId)
    {
        _bbAttributes.setId(CatalogEntryDef.METADATA_ID, iMetadataId);
    }    
    /**
     * @return the requested attribute.
     */
    public String getSource()
    {
        // The safe getter keeps callers from handling null when the source was never set.
        return _bbAttributes.getSafeString(CatalogEntryDef.SOURCE);
    }

    /**
     * @param requested attribute.
     */
    public void setSource(String strSource)
    {
        _bbAttributes.setString(CatalogEntryDef.SOURCE, strSource);
    }           
    /**
     * @return the requested attribute.
     */
    public String getValue()
    {
        return _bbAttributes.getSafeString(CatalogEntryDef.VALUE);
    }

    /**
     * @param requested attribute.
     */
    public void setValue(String strValue)
    {
        _bbAttributes.setString(CatalogEntryDef.VALUE, strValue);
    }           

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}
	

}
