/*
 * A persistable availability rule for one content item. It keeps a title, the owning content id
 * and a list of criteria in the inherited attribute map, under the AvailabilityRuleDef keys.
 * AvailabilityRuleUtil reads the title of each rule when it builds a unique name for a copy.
 */
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.List;

public class AvailabilityRule extends BbObject{
	
	public static final DataType DATA_TYPE = new DataType(AvailabilityRule.class);
	
	public AvailabilityRule() {
        _bbAttributes.setString(AvailabilityRuleDef.TITLE, null);  
        _bbAttributes.setId(AvailabilityRuleDef.CONTENT_ID, Id.UNSET_ID);
        _bbAttributes.setObject(AvailabilityRuleDef.CRITERIA);
	}

	public Id getContentId()
    {
        return _bbAttributes.getSafeId(AvailabilityRuleDef.CONTENT_ID);
    }

    public void setContentId(Id iContentId)
    {
        _bbAttributes.setId(AvailabilityRuleDef.CONTENT_ID, iContentId);
    }

	public String getTitle()
    {
        return _bbAttributes.getSafeString(AvailabilityRuleDef.TITLE);
    }

    public void setTitle(String title)
    {
    	_bbAttributes.setString(AvailabilityRuleDef.TITLE, title);
    }
    
    public List<AvailabilityCriteria> getAvailabilityCriteria()
    {
        // The cast is unchecked, so a stored list holding elements of another type fails only when
        // a caller reads those elements.
        return (List<AvailabilityCriteria>) _bbAttributes.getObject(AvailabilityRuleDef.CRITERIA);
    }

    public void setAvailabilityCriteria(List<AvailabilityCriteria> criteria)
    {
    	_bbAttributes.setObject(AvailabilityRuleDef.CRITERIA, criteria);
    }

    @Override
	public DataType getDataType() {
		return DATA_TYPE;
	}
}
