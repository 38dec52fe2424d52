package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * 
 * Container for the following IMSMD fields:  <br />
 * 		<ul>
 * 			<li>Lifecycle:contribute </li>
 * 		</ul>
 */
public class Contributor extends BbObject {
	
	/**
	 * Holds one IMSMD lifecycle contribution, linked to its parent Metadata by id.
	 */
	public static DataType DATA_TYPE = new DataType(Contributor.class);
	
	public Contributor(){
		// All fields are registered up front so later getters find their keys; the strings stay
		// null until set.
		_bbAttributes.setId(ContributorDef.METADATA_ID, Id.UNSET_ID);
        _bbAttributes.setString(ContributorDef.NAME, null);
        _bbAttributes.setString(ContributorDef.ROLE, null);
        _bbAttributes.setString(ContributorDef.ORGANIZATION, null);
        // The date is kept as free text, not a Calendar, so no format is checked here.
        _bbAttributes.setString(ContributorDef.DATE, null);
	}
	
	/**
     * @return Id the Metadata this object belongs to.
     */
    public Id getMetadataId()
    {
        // Plain getId; it returns whatever was stored, UNSET_ID by default.
        return _bbAttributes.getId(ContributorDef.METADATA_ID);
    }

    /**
     * @param Id the Metadata this object belongs to.
     */
    public void setMetadataId(Id iMetadataId)
    {
        _bbAttributes.setId(ContributorDef.METADATA_ID, iMetadataId);
    }        
    /**
     * @return the requested attribute.
     */
    public String getName()
    {
        // The safe string getter keeps callers from handling null for a name that was never set.
        return _bbAttributes.getSafeString(ContributorDef.NAME);
    }

    /**
     * @param requested attribute.
     */
    public void setName(String strName)
    {
        _bbAttributes.setString(ContributorDef.NAME, strName);
    }            
    /**
     * @return the requested attribute.
     */
    public String getRole()
    {
        return _bbAttributes.getSafeString(ContributorDef.ROLE);
    }

    /**
     * @param requested attribute.
     */
    public void setRole(String strRole)
    {
        _bbAttributes.setString(ContributorDef.ROLE, strRole);
    }            
    /**
     * @return the requested attribute.
     */
    public String getOrganization()
    {
        return _bbAttributes.getSafeString(ContributorDef.ORGANIZATION);
    }

    /**
     * @param requested attribute.
     */
    public void setOrganization(String strOrganization)
    {
        _bbAttributes.setString(ContributorDef.ORGANIZATION, strOrganization);
    }            
    /**
     * @return the requested attribute.
     */
    public String getDate()
    {
        return _bbAttributes.getSafeString(ContributorDef.DATE);
    }

    /**
     * @param requested attribute.
     */
    public void setDate(String strDate)
    {
        _bbAttributes.setString(ContributorDef.DATE, strDate);
    }  
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
