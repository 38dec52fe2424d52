/*
 * Declares string keys naming the stored fields of an Outcome; as interface fields they are
 * implicitly public, static and final, so every user of these keys shares one fixed set of names.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

/**
 * The schema definition object for the Outcome BbObject.
 * 
 */
public interface OutcomeDef extends BbObjectDef
{
//  Public Static Data
    public String AGGREGATION_MODEL = "AggregationModel";
    public String ATTEMPTS = "Attempts";
    public String COMMENTS = "Comments";
    public String COURSE_USER_ID = "CourseUserId";    
    public String OUTCOME_DEFINITION_ID = "OutcomeDefinitionId";
    public String GRADE = "Grade";
    public String SCORE = "Score";
    public String SCORE_MODEL = "ScoreModel";
    public String CTIME = "ctime";
    public String MTIME = "mtime";
}
