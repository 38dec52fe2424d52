/*
 * Concrete category for organizations, differing from the course category only in the data type it
 * reports.
 */
package blackboard.data.category;

import blackboard.persist.DataType;

public class OrganizationCategory extends AdminCategory {

	public static final DataType DATA_TYPE = new DataType(
			OrganizationCategory.class);
	
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
