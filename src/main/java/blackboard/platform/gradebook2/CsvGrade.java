/*
 * Carries one student's entry from an uploaded grade column: the user name and course-user id that
 * identify the student, the raw cell text and its parsed score, comments for the instructor and
 * for the student, and how the grade is to be applied. By default a grade is entered as an
 * override and the cell is not treated as blank-with-attempts. Callers change these through the
 * setters, and when the override is turned off getAttemptId names the attempt that receives the
 * grade.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

public class CsvGrade {
	
    /**
     * Parsed numeric score; null when none was set, which toString uses to skip it.
     */
    private Double _attemptScore;
    private String userName; 
    private Id courseUserId;
    /**
     * Raw cell text as read; CsvGradableItem shows a dash for a grade whose text is null.
     */
    private String textInput;
    private String _instructorComments;
    private String _studentFeedbackComment;
    private Id _attemptId;
    private boolean _doOverride = true;
    private boolean _nullWithAttempts = false;

    /**
     * The attempt the grade goes to when it is not entered as an override.
     */
    public Id getAttemptId() {
        return _attemptId;
    }

    public void setAttemptId(Id attemptId) {
        _attemptId = attemptId;
    }

    /**
     * Whether the grade is entered as an override of the grade rather than on an attempt.
     */
    public boolean isDoOverride() {
        return _doOverride;
    }

    public void setDoOverride(boolean doOverride) {
        _doOverride = doOverride;
    }

    /**
     * Whether the cell is blank for a student who has attempts.
     */
    public boolean isNullWithAttempts() {
        return _nullWithAttempts;
    }

    public void setNullWithAttempts(boolean nullWithAttempts) {
        _nullWithAttempts = nullWithAttempts;
    }
    
    public Double getAttemptScore() {
        return _attemptScore;
    }
    
    public void setAttemptScore(Double score) {
        _attemptScore = score;
    }
    
    public String getTextInput() {
        return textInput;
    }
    
    public void setTextInput(String textInput) {
        this.textInput = textInput;
    }
    


	public String getUserName() {
		return userName;
	}



	public void setUserName(String userName) {
		this.userName = userName;
	}



	public Id getCourseUserId() {
		return courseUserId;
	}



	public void setCourseUserId(Id users_pk1) {
		this.courseUserId = users_pk1;
	}

	

	public String getInstructorComments() {
		return _instructorComments;
	}



	public void setInstructorComments(String comments) {
		this._instructorComments = comments;
	}



	public String getStudentFeedbackComment() {
		return _studentFeedbackComment;
	}



	public void setStudentFeedbackComment(String feedbackComment) {
		this._studentFeedbackComment = feedbackComment;
	}



	/**
	 * Prints the user name always, and the score and text only when they are non-null.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("CsvGrade:[\n");
		
		sb.append("\t userName[" + userName + "]\n");
		 
		if(_attemptScore !=null){
			sb.append("\t attemptScore [" + _attemptScore + "] ]");
		}
		if(textInput != null)
		{
			sb.append("\t textInput [" + textInput + "] ]");
		}
		return sb.toString();
	}
}
