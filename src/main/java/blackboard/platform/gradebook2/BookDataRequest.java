/*
 * Carries the parameters for loading one gradebook. These are a required course id, a book version
 * number, optional filters by grading period, item, student or custom view, and flags for what to
 * include. Every optional field starts as null, zero or false, except includeGrades, which starts
 * as true. The object only holds values; toString prints the course, student and item when they
 * are set, followed by the version and the stat flag.
 */
package blackboard.platform.gradebook2;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

public class BookDataRequest
    {
    private Id courseId = null;
    private Id gradingPeriodId = null;
    /**
     * Zero unless given to the two-argument constructor or setBookVersionNumber.
     */
    private long bookVersionNumber = 0;
    private Id itemId = null;
    private boolean showComments = false;
    /**
     * The only flag that defaults to true, so grades are included unless turned off.
     */
    private boolean includeGrades = true;
    private Id studentId = null;
    private Id customViewId = null;
    /**
     * Read through isForGradesOnly; it is false unless set.
     */
    private boolean forGradesOnly = false;
    private boolean includeItemStat = false;
    /**
     * Null unless set; see getCourseMembership for how it limits the students shown.
     */
    private CourseMembership courseMembership = null;
    private boolean forColumnsOnly = false;
    private boolean hasRequiredFullCalculation = false;

    /**
     * The book version stays zero with this constructor.
     */
    public BookDataRequest(Id courseId)
        {
        this.courseId = courseId;
        }

    /**
     * Sets the course and the book version together; other fields keep their defaults.
     */
    public BookDataRequest(Id courseId, long bookVersionNumber) {
        this.courseId = courseId;
        this.bookVersionNumber = bookVersionNumber;        
        }

    public long getBookVersionNumber() {
        return bookVersionNumber;
    }

    public void setBookVersionNumber(long bookVersionNumber) {
        this.bookVersionNumber = bookVersionNumber;
    }

    public Id getCourseId() {
        return courseId;
    }

    public void setCourseId(Id courseId) {
        this.courseId = courseId;
    }          
    
    public boolean isForGradesOnly()
        {
        return forGradesOnly;
        }

    public void setForGradesOnly(boolean forGradesOnly)
        {
        this.forGradesOnly = forGradesOnly;
        }

    /**
     * @return the gradingPeriodId
     */
    public Id getGradingPeriodId()
        {
        return gradingPeriodId; 
        }

    /**
     * @param gradingPeriodId the gradingPeriodId to set
     */
    public void setGradingPeriodId(Id gradingPeriodId)
        {
        this.gradingPeriodId = gradingPeriodId;
        }

    /**
     * @return the includeGrades
     */
    public boolean isIncludeGrades()
        {
        return includeGrades;
        }

    /**
     * @param includeGrades the includeGrades to set
     */
    public void setIncludeGrades(boolean includeGrades)
        {
        this.includeGrades = includeGrades;
        }

    /**
     * @return the itemId
     */
    public Id getItemId()
        {
        return itemId;
        }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(Id itemId)
        {
        this.itemId = itemId;
        }

    /**
     * @return the showComments
     */
    public boolean isShowComments()
        {
        return showComments;
        }

    /**
     * @param showComments the showComments to set
     */
    public void setShowComments(boolean showComments)
        {
        this.showComments = showComments;
        }

    /**
     * @return the studentId
     */
    public Id getStudentId()
        {
        return studentId;
        }

    /**
     * @param studentId the studentId to set
     */
    public void setStudentId(Id studentId)
        {
        this.studentId = studentId;
        }

    /**
     * @return the customViewId
     */
    public Id getCustomViewId()
        {
        return customViewId;
        }

    /**
     * @param customViewId the customViewId to set
     */
    public void setCustomViewId(Id customViewId)
        {
        this.customViewId = customViewId;
        }

    public boolean isIncludeItemStat()
        {
        return includeItemStat;
        }

    public void setIncludeItemStat(boolean includeItemStat)
        {
        this.includeItemStat = includeItemStat;
        }
    
    /**
     * The membership of the user the book is loaded for; a limited grader sees only assigned
     * students.
     */
    public CourseMembership getCourseMembership()
        {
        return courseMembership;
        }

    public void setCourseMembership(CourseMembership courseMembership)
        {
        this.courseMembership = courseMembership;
        }

    /**
     * Only columns, formulas and settings are needed, no grades.
     */
    public boolean isForColumnsOnly()
        {
        return forColumnsOnly;
        }

    public void setForColumnsOnly(boolean forColumnsOnly)
        {
        this.forColumnsOnly = forColumnsOnly;
        }

    public void setHasRequiredFullCalculation(boolean hasRequiredFullCalculation)
        {
        this.hasRequiredFullCalculation = hasRequiredFullCalculation;
        }

	public String toString()
		{
        // Null ids are left out while the version and stat flag are always printed; with only a
        // course set, the output ends in " version: 0 include stat: false]". Period, custom view
        // and the other flags are not printed.
        StringBuffer sb = new StringBuffer("gb request [");
        
        if(courseId != null)
            {
            sb.append(" courseId: ").append(courseId);
            }
        if(studentId != null)
            {
            sb.append(" studentId: ").append(studentId);
            }
        if(itemId != null)
            {
            sb.append(" itemId: ").append(itemId);
            }
        sb.append(" version: ").append(bookVersionNumber);
        sb.append(" include stat: ").append(includeItemStat);
        sb.append("]");
        
        return sb.toString();
		}
    }
