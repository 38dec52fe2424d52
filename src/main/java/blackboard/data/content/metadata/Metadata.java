package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.List;

/**
 * 
 * Container for basic IMSMD fields: <br />
 * 		<ul>
 * 			<li>General:description </li>
 * 			<li>General:language </li>
 * 			<li>Technical:format </li>
 * 			<li>Educational:cost </li>
 * 			<li>Educational:copyrightAndOtherRestrictions </li>
 * 			<li>Educational:Description </li>
 * 		</ul>
 * 
 * Other IMSMD fields:
 * 		<ul>
 * 			<li>Lifecycle:contribute </li>
 * 			<li>Lifecycle:identifier </li>
 * 		</ul>
 */
public class Metadata extends BbObject {
	
	/**
	 * Per-content metadata record; the child lists are held as plain objects and are not validated
	 * here.
	 */
	public static DataType DATA_TYPE = new DataType(Metadata.class);
	
	public Metadata(){
		// Both ids start as UNSET_ID; FORMAT_ID is the link to Format, while FORMAT holds the
		// object itself, and nothing here keeps the two in step.
		_bbAttributes.setId(MetadataDef.CONTENT_ID, Id.UNSET_ID);
        _bbAttributes.setId(MetadataDef.FORMAT_ID, Id.UNSET_ID);
        // Row status starts at 0 and has no accessor in this class.
        _bbAttributes.setInteger(MetadataDef.ROW_STATUS, 0);
        _bbAttributes.setString(MetadataDef.DESCRIPTION, null);
        // Defaults: language en_US, not free of cost, restrictions apply.
        _bbAttributes.setString(MetadataDef.LANGUAGE, "en_US");
        _bbAttributes.setBoolean(MetadataDef.IS_NO_COST, false);
        _bbAttributes.setBoolean(MetadataDef.HAS_RESTRICTIONS, true);
        _bbAttributes.setString(MetadataDef.RESTRICTION_DESCRIPTION, null);
        
        // The child object and lists are registered with no value, so the getters return what was
        // stored, possibly null, until set.
        _bbAttributes.setBbObject(MetadataDef.FORMAT);
        _bbAttributes.setObject(MetadataDef.CATALOG_ENTRIES);
        _bbAttributes.setObject(MetadataDef.CONTRIBUTORS);
	}
	
	 /**
     * @return Id the Domain-Model Item this object belongs to.
     */
    public Id getContentId()
    {
        // Plain getId, unlike the safe getters used for the strings and booleans.
        return _bbAttributes.getId(MetadataDef.CONTENT_ID);
    }

    /**
     * @param Id the Domain-Model Item this object belongs to.
     */
    public void setContentId(Id iContentId)
    {
        _bbAttributes.setId(MetadataDef.CONTENT_ID, iContentId);
    }
    
    /**
     * @return Id the format object this record points to, when it exists.
     */
    public Id getFormatId()
    {
        return _bbAttributes.getId(MetadataDef.FORMAT_ID);
    }

    /**
     * @param Id the format object this record points to, when it exists.
     */
    public void setFormatId(Id iFormatId)
    {
        _bbAttributes.setId(MetadataDef.FORMAT_ID, iFormatId);
    }
    
    /**
     * @return the requested attribute.
     */
    public String getDescription()
    {
        return _bbAttributes.getSafeString(MetadataDef.DESCRIPTION);
    }

    /**
     * @param requested attribute.
     */
    public void setDescription(String strDescription)
    {
        _bbAttributes.setString(MetadataDef.DESCRIPTION, strDescription);
    }        
    /**
     * @return the requested attribute.
     */
    public String getLanguage()
    {
        return _bbAttributes.getSafeString(MetadataDef.LANGUAGE);
    }

    /**
     * @param requested attribute.
     */
    public void setLanguage(String strLanguage)
    {
        _bbAttributes.setString(MetadataDef.LANGUAGE, strLanguage);
    }        
    
    /**
     * @return boolean True if no cost true, otherwise false.
     */
    public boolean getIsNoCost()
    {
        // The safe getter gives a plain boolean even if the attribute was cleared.
        return _bbAttributes.getSafeBoolean(MetadataDef.IS_NO_COST);
    }

    /**
     * @param True if no cost true, otherwise false.
     */
    public void setIsNoCost(boolean bIsNoCost)
    {
        _bbAttributes.setBoolean(MetadataDef.IS_NO_COST, bIsNoCost);
    }
    
    /**
     * @return boolean True if restrictions apply, otherwise false.
     */
    public boolean getHasRestrictions()
    {
        return _bbAttributes.getSafeBoolean(MetadataDef.HAS_RESTRICTIONS);
    }

    /**
     * @param True if restrictions apply, otherwise false.
     */
    public void setHasRestrictions(boolean bHasRestrictions)
    {
        _bbAttributes.setBoolean(MetadataDef.HAS_RESTRICTIONS, bHasRestrictions);
    }   
    
    /**
     * @return the requested attribute.
     */
    public String getRestrictionDescription()
    {
        return _bbAttributes.getSafeString(MetadataDef.RESTRICTION_DESCRIPTION);
    }

    /**
     * @param requested attribute.
     */
    public void setRestrictionDescription(String strRestrictionDescription)
    {
        _bbAttributes.setString(MetadataDef.RESTRICTION_DESCRIPTION, strRestrictionDescription);
    }   
    
    /**
     * @return Format attribute that defines the IMSMD format type.
     */
    public Format getFormat()
    {
        return (Format)_bbAttributes.getBbObject(MetadataDef.FORMAT);
    }

    /**
     * @param Format attribute that defines the IMSMD format type.
     */
    public void setFormat(Format format)
    {
        _bbAttributes.setBbObject(MetadataDef.FORMAT, format);
    }  
    
    /**
     * @return the requested attribute.
     */
    public List<CatalogEntry> getCatalogEntries()
    {
        // The cast is unchecked; the stored object is returned as is, and changes to it are seen
        // by this record.
        return (List<CatalogEntry>)_bbAttributes.getObject(MetadataDef.CATALOG_ENTRIES);
    }

    /**
     * @param List of all catalog entries associated with this entry.
     */
    public void setCatalogEntries(List<CatalogEntry> entries)
    {
        _bbAttributes.setObject(MetadataDef.CATALOG_ENTRIES, entries);
    }       
    /**
     * @return the requested attribute.
     */
    public List<Contributor> getContributors()
    {
        // Same unchecked cast as the catalog entries list.
        return (List<Contributor>)_bbAttributes.getObject(MetadataDef.CONTRIBUTORS);
    }

    /**
     * @param List of all Contributors associated with this entry.
     */
    public void setContributors(List<Contributor> contribs)
    {
        _bbAttributes.setObject(MetadataDef.CONTRIBUTORS, contribs);
    }       

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
