/*
 * Wraps a BookData for a CSV grade upload, passing its student, item, schema, layout, grade and
 * attempt lookups straight through, and adds the parsed CSV columns and a user-name string that
 * callers set. The constructor calls addParentReferences on the book data once, before any lookup
 * is made. The lookups by item id, by user name and for the text schema each scan their list and
 * return the first match, or null when nothing matches.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.List;
import java.util.Map;

public class CsvGradebookData {

	private BookData bd;
	private List<CsvGradableItem> csvGradableItem;
	
	private String userNames;
	
	public CsvGradebookData(BookData bd) {
		this.bd = bd;
		bd.addParentReferences();
	}

	public List<CourseUserInformation> getCourseUserInformation() {
		return bd.getCourseUserInformation();
	}

	public List<GradableItem> getGradableItems() {
		return bd.getGradableItems();
	}

	public List<GradebookType> getGradebookTypeLst() {
		return bd.getGradebookTypes();
	}

	public List<GradingSchema> getGradingSchemas() {
		return bd.getGradingSchemas();
	}

	public List<GradebookStudentInfoLayout> getStudentInfoLayout() {
		return bd.getStudentInfoLayout();
	}

	public GradeWithAttemptScore get(Id studentId, Id itemId) {
		return bd.get(studentId, itemId);
	}

	public Map<Id, AttemptStatus> getAttemptStatus() {
		return bd.getAttemptStatus();
	}

	public List<CsvGradableItem> getCsvGradableItem() {
		return csvGradableItem;
	}

	public void setCsvGradableItem(List<CsvGradableItem> csvGradableItem) {
		this.csvGradableItem = csvGradableItem;
	}
	
	public String getUserNames() {
		return userNames;
	}

	public void setUserNames(String userNames) {
		this.userNames = userNames;
	}

	public GradableItem getGradableItem(Id gradableItemId)
	{
		for (GradableItem item: bd.getGradableItems())
		{
			if (item.getId().equals(gradableItemId))
			{
				return item;
			}
		}		
		return null;
	}
	
	public CourseUserInformation getCourseUserInformation(String userName) {
		
		for (CourseUserInformation userInfo : getCourseUserInformation())
		{
			// User names match without regard to case, so "JSmith" finds "jsmith".
			if ( userInfo.getUserName().equalsIgnoreCase(userName) )
			{
				return userInfo;
			}
		}
		
		return null;
	}
	
	public GradingSchema getTextGradingSchema()
	{
		for (GradingSchema schema : getGradingSchemas())
		{
			// Returns the first schema whose scale type is TEXT.
			if (schema.getScaleType().equals(BaseGradingSchema.Type.TEXT))
			{
				return schema;
			}
		}
		
		return null;
	}
	
}
