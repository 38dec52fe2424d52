package blackboard.data.gradebook.student;

import blackboard.data.gradebook.impl.IAttempt;
import blackboard.persist.Id;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * StudentGradebookData holds the data used for rendering Student Grades, including date due information.
 */
public class StudentGradebookData
{
  private String title;
  private Calendar dueDate;
  private Id courseId;
  private Id contentId;
  private float pointsPossible;
  private Id scaleId;
  private boolean visible;
  
  private Calendar attemptDate;
  private String textGrade;
  private Float score;
  private IAttempt.Status status;
  private String instructorComments;
  private Id id;
  private Id itemId;
  private boolean allowMultiple;
  private Id resultObjectId;
  private Id attemptId;
  private String scoreProviderHandle;
  private String externalAttemptHandler;
  
  /**
   * Title starts as "" rather than null so getTitle can call indexOf without a null check; scale
   * id starts as UNSET_ID and status as DEFAULT.
   */
  public StudentGradebookData()
  {
    //init the fields
    setTitle("");
    setDueDate(null);
    setCourseId(null);
    setContentId(null);
    setAttemptDate(null);
    setPointsPossible(0.0F);
    setScaleId(Id.UNSET_ID);
    setVisible(true);
    setGrade(null);
    setScore(null);
    setAllowMultiple(false);
    setOutcomeId(null);
    setAttemptId(null);
    setResultObjectId(null);
    setStatus(IAttempt.Status.DEFAULT);
    setOutcomeDefinitionId(null);
    setScoreProviderHandle(null);
    setExtAttemptHandler(null);
    setInstructorComments(null);
  }
  
  /**
   * Returns the title; a title containing ".title" is looked up in the gradebook bundle.
   * @return the title
   */
  public String getTitle()
  {
    // Titles containing ".title" are treated as keys into the "gradebook" bundle; any other text
    // is returned as entered.
    if (title.indexOf(".title") < 0) {
      return title;
    }
    else
    {
      return BundleManagerFactory.getInstance().getBundle("gradebook").getStringWithDefault(title);
    }
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public Calendar getDueDate()
  {
    return this.dueDate;
  }
  
  public void setDueDate(Calendar date)
  {
    this.dueDate = date;
  }
 
  public Id getCourseId()
  {
    return courseId;
  }
  
  public void setCourseId(Id id)
  {
    courseId = id;
  }

 
  public Id getContentId()
  {
    return contentId;
  }
  
  public void setContentId(Id id)
  {
    contentId = id;
  }

  public float getPointsPossible()
  {
    return pointsPossible;
  }
  
  public void setPointsPossible(float points)
  {
    pointsPossible = points;
  }

  public Id getScaleId()
  {
    return scaleId;
  }

  public void setScaleId(Id id)
  {
    scaleId = id;
  }
      
  public boolean isVisible()
  {
    return visible;
  }
  
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public Calendar getAttemptDate()
  {
    return attemptDate;
  }

  public void setAttemptDate(Calendar date)
  {
    this.attemptDate = date;
  }
  
  public String getGrade()
  {
    return textGrade;
  }
  
  public void setGrade(String grade)
  {
    this.textGrade= grade;
  }
  
  /**
   * Null means no score, as distinct from a score of 0.
   */
  public Float getScore()
  {
    return this.score;
  }
  
  public void setScore(Float score)
  {
    this.score = score;
  }

  public IAttempt.Status getStatus()
  {
    return status;
  }
  
  public void setStatus(IAttempt.Status status)
  {
    this.status = status;
  }
  
  public String getInstructorComments()
  {
    return instructorComments;
  }

  public void setInstructorComments(String comments)
  {
    instructorComments= comments;
  }


public boolean getAllowMultiple()
{
  return allowMultiple;
}

public void setAllowMultiple(boolean allowMultiple)
{
  this.allowMultiple = allowMultiple;
}

/**
 * returns the private Id.
 * @return Id
 */
public Id getOutcomeId()
{
  // Backed by the field named id; holds the outcome's Id.
  return id;
}

/**
 * sets the private Id.
 * @param outcomeId
 */
public void setOutcomeId(Id outcomeId)
{
  id = outcomeId;
}

/**
 * returns the Id of the OutcomeDefinition Attempt associated with the OutcomeDefinition Outcome.
 * @return Id
 */
public Id getAttemptId()
{
  return attemptId;
}

/**
 * sets the Id of the OutcomeDefinition Attempt associated with the OutcomeDefinition Outcome.
 * @param attemptId
 */
public void setAttemptId(Id attemptId)
{
  this.attemptId = attemptId;
}

/**
 * returns the Id of the ResultObject Attempt associated with the ResultObject Outcome.
 * @return Id
 */
public Id getResultObjectId()
{
  return resultObjectId;
}

/**
 * sets the Id of the ResultObject Attempt associated with the ResultObject Outcome.
 * @param resultObjectId
 */
public void setResultObjectId(Id resultObjectId)
{
  this.resultObjectId = resultObjectId;
}

/**
 * returns the Id of the OutcomeDefinition associated with the OutcomeDefinition Outcome.
 * @return Id
 */
public Id getOutcomeDefinitionId()
{
  // Backed by the field itemId.
  return itemId;
}

/**
 * sets the Id of the OutcomeDefinition associated with the OutcomeDefinition Outcome.
 * @param itemId
 */
public void setOutcomeDefinitionId(Id itemId)
{
  this.itemId = itemId;
}

public String getScoreProviderHandle()
{
  return scoreProviderHandle;
}

public void setScoreProviderHandle(String handle)
{
  scoreProviderHandle = handle;
}

public String getExtAttemptHandler()
{
  return externalAttemptHandler;
}

public void setExtAttemptHandler(String handlerUrl)
{
  externalAttemptHandler = handlerUrl;
}


}
