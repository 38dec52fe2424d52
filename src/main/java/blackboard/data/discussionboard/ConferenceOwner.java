/*
 * Describes who owns a conference: an owner id plus an OwnerType naming the kind of owner, both
 * kept in the inherited attribute store under ConferenceOwnerDef keys. A new owner has an unset id
 * and type COURSE. Conference.getOwnerType reads this type through getOwnerName.
 */
package blackboard.data.discussionboard;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.lang.Prerelease;

/**
 * Indicates the Forum Container(s) for a course/group. This is a special class
 * as the normal BbObject doesn't have a "OwnerId" or OwnerName.
 * 
 */
@Prerelease
public class ConferenceOwner extends BbObject 
{	
    /**
     * Represents a conference type
     * 
     *
     */
    public final static class OwnerType extends BbEnum
	{
		private DataType _dataType = null;
        /**
         * Each type pairs its external name with the data type of the owning object, which
         * toDataType returns.
         */
        public static final OwnerType COURSE = new OwnerType("COURSE_MAIN", Course.DATA_TYPE);
		public static final OwnerType GROUP = new OwnerType("GROUPS", Group.DATA_TYPE);
		/**
		 * SYSTEM maps to Course.DATA_TYPE just like COURSE, so toDataType alone cannot tell the
		 * two apart; compare the OwnerType constants themselves instead.
		 */
		public static final OwnerType SYSTEM = new OwnerType("SYSTEM", Course.DATA_TYPE);		
		
		private OwnerType(String enumFieldName, DataType dataType)
		{
			super(enumFieldName);
			_dataType = dataType;
		}

        public static OwnerType[] getValues()
        {
          return (OwnerType[])BbEnum.getValues(OwnerType.class);
        }

        /**
         * Looks the string up among the OwnerType constants through BbEnum and declares
         * IllegalArgumentException as its failure path.
         */
        public static OwnerType fromExternalString(String externalString) throws IllegalArgumentException
        {
          return (OwnerType)BbEnum.fromExternalString(externalString, OwnerType.class);
        }
      		
		public DataType toDataType()
		{
			return _dataType;
		}
	}
		
	public static final DataType DATA_TYPE = new DataType(ConferenceOwner.class);

	public ConferenceOwner()
	{
		_bbAttributes.setId(ConferenceOwnerDef.OWNER_ID, Id.UNSET_ID);
		_bbAttributes.setBbEnum(ConferenceOwnerDef.OWNER_NAME, OwnerType.COURSE);
	}
	
	public Id getOwnerId()
	{
		// Returns UNSET_ID until setOwnerId runs, because the constructor seeds that value.
		return (Id)_bbAttributes.getSafeId(ConferenceOwnerDef.OWNER_ID);		
	}

	public void setOwnerId(Id iOwnerId)
	{
	    _bbAttributes.setId(ConferenceOwnerDef.OWNER_ID, iOwnerId);
	}

	public OwnerType getOwnerName()
	{
		return (ConferenceOwner.OwnerType) _bbAttributes.getBbEnum(ConferenceOwnerDef.OWNER_NAME);		
	}
	
	public void setOwnerName(OwnerType strOwnerName)
	{
		_bbAttributes.setBbEnum(ConferenceOwnerDef.OWNER_NAME, strOwnerName);
	}

    /**
     * @see blackboard.data.BbObject#getDataType()
     */
    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }
	
}
