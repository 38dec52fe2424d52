/*
 * Collects one gradebook column read from an uploaded CSV file: its title, item and course ids,
 * the matching gradable item, the grades parsed for each student, and the outcome of validating
 * them. Callers fill it through setters and addGrade while reading rows, and record invalid
 * entries and error strings along the way. They then read back getGradesString, the flags and the
 * messages to report or apply the upload. isCreate tells a column with an unset id apart from one
 * tied to an existing item.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class CsvGradableItem {
    /**
     * What a blank grade does to a student who has attempts: leave it needing grading, delete the
     * attempts, override with the blank, or skip the row.
     */
    public enum NullHandlingRule {
        NEEDS_GRADING, DELETE, OVERRIDE, IGNORE
    }

    /**
     * Defaults to OVERRIDE, so a blank grade overrides unless a caller picks another rule.
     */
    private NullHandlingRule _nullHandlingRule = NullHandlingRule.OVERRIDE;

    public NullHandlingRule getNullHandlingRule() {
        return _nullHandlingRule;
    }

    public void setNullHandlingRule(NullHandlingRule nullHandlingRule) {
        _nullHandlingRule = nullHandlingRule;
    }

    private Id _courseId;
    private String _title;
    private Id _itemId;
    
    private GradableItem item;
    private String message;
    /**
     * Starts empty; addInvalidGrades appends to it with a leading comma.
     */
    private String invalidGrades="";
    private boolean someGradeIsValid=false;
    /**
     * Starts true and stays so until a caller clears it; adding grades does not change it.
     */
    private boolean noGradesToUpload=true;
    private boolean titleModified=false;
    private ArrayList<CsvGrade> userGrades = new ArrayList<CsvGrade>();
    
    public Id getCourseId() {
        return _courseId;
    }
    
    public void setCourseId(Id id) {
        _courseId = id;
    }
    
    public Id getId() {
        return _itemId;
    }
    
    public void setId(Id id) {
        _itemId = id;
    }
    
    public String getTitle() {
        return _title;
    }
    
    public void setTitle(String title) {
        _title = title;
    }
    
    public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInvalidGrades() {
		return invalidGrades;
	}

	public void addInvalidGrades(String iGrades) {
	     // Each call prepends a comma, so adding "A+" then "XY" to the empty start gives ",A+,XY",
	     // with a leading comma.
	     this.invalidGrades = this.invalidGrades+","+iGrades;
	}

	public boolean isSomeGradeIsValid() {
		return someGradeIsValid;
	}

	public void setSomeGradeIsValid(boolean someGradeIsValid) {
		this.someGradeIsValid = someGradeIsValid;
	}

	public boolean isNoGradesToUpload() {
		return noGradesToUpload;
	}

	public void setNoGradesToUpload(boolean val) {
		this.noGradesToUpload = val;
	}

	public String getOriginalTitle() {
		// Falls back to an empty string when no gradable item is linked.
		if(item !=null)
			return item.getTitle();
		return "";
	}

    public boolean isCreate(){
    	// True only when the id equals Id.UNSET_ID; a null id yields false, so a column with no id
    	// at all is not treated as new.
    	return (this._itemId != null && this._itemId.equals(Id.UNSET_ID)) ;
    }

	public GradableItem getItem() {
		return item;
	}

	public void setItem(GradableItem item) {
		this.item = item;
	}
	
	public void addGrade(CsvGrade grade) {
		// Recreates the list if it was cleared, so a grade can be appended even then.
		if (userGrades == null)	userGrades=new ArrayList<CsvGrade> ();		
		userGrades.add(grade);
	}

	public List<CsvGrade> getGrades() {		
		return userGrades;
	}
	
	/**
	 * Single grade error string like "Student for username [dddd] does not exist in the course."
	 */
	private String gradeErrorString=null;
	
	public String getGradeErrorString() {
		return gradeErrorString;
	}

	public void setGradeErrorString(String gradeString) {
		this.gradeErrorString = gradeString;
	}

	public boolean isTitleModified() {
		return titleModified;
	}

	public void setTitleModified(boolean titleModified) {
		this.titleModified = titleModified;
	}

	/**
	 * Returns c1,c2,..cn
	 *
	 */
	public String getGradesString() {
		// A set error string replaces the whole grade list in the output.
		if (gradeErrorString != null) return gradeErrorString;
		StringBuffer sb = new StringBuffer();
		
		// The first entry is preceded by a space and later ones by commas, so grades "A", a blank
		// and "B" yield " A,-,B".
		char del = ' ';
		
		for (CsvGrade grade : userGrades)
		{
			if (grade.getTextInput() != null)
			{
				sb.append(del + grade.getTextInput());
				del = ',';
			} else
			{
				// A grade with no text input shows as a dash.
				sb.append(del + "-");
				del = ',';
			}
		}
		
		return sb.toString();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("CsvGradableItem [ title[" + _title +"]\n");
		
		if (_itemId != null)
		{
		   sb.append("\t id ["+_itemId.getExternalString() +  "]\n");
		}
		sb.append("\t courseId [" + (_courseId == null ? null : _courseId.getExternalString()) + "]");
		
		for (CsvGrade grade : userGrades)
		{
			sb.append("\n \t" + grade);
		}
		return sb.toString();
		
	}
	
	public boolean equals(Object o) {
		if (o instanceof CsvGradableItem)
		{
			CsvGradableItem obj = (CsvGradableItem) o;
			// Two columns are equal when their item ids are equal, whatever their titles or
			// grades.
			return (obj._itemId.equals(_itemId));
		}
		
		return false;
	}
    
}
