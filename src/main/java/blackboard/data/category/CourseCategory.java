/*
 * Concrete category for courses; it adds only its own data type to the shared category attributes.
 */
package blackboard.data.category;

import blackboard.persist.DataType;

public class CourseCategory extends AdminCategory {

	public static final DataType DATA_TYPE = new DataType(
			CourseCategory.class);
	
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
