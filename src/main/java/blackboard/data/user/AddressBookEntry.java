/*
 * A UserInfo with an extra UserId attribute, kept in the inherited attribute map and reported with
 * its own DataType.
 */
package blackboard.data.user;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class AddressBookEntry extends UserInfo {

    public static final DataType DATA_TYPE = new DataType(AddressBookEntry.class);
    
    public AddressBookEntry() { 
        super();
        // Seeds the key with UNSET_ID so getUserId has a value before setUserId runs.
        _bbAttributes.setId("UserId", Id.UNSET_ID);
	}

    public Id getUserId() {
        return this._bbAttributes.getSafeId("UserId");
    }
    
    public void setUserId(Id iUserId) {
        _bbAttributes.setId("UserId", iUserId);
    }
	
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}
}
