package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.BbLabeledEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An instance of this class represents the outcome of a student on an
 * {@link OutcomeDefinition}, built from the student's attempts.
 *
 */
public class Outcome extends BbObject
{
//  Public Static Data

    public static final DataType DATA_TYPE = new DataType(Outcome.class);

    /**
     * Grade value used when no grade has been set.
     */
    public static final String UNSET_GRADE = "-";
    
    /**
     * Empty grade value.
     */
    public static final String NO_GRADE = "";

//  Constructors

    /**
     * Create a new (empty) Outcome object.
     */
    public Outcome()
    {
        _bbAttributes.setId("courseMembershipId", Id.UNSET_ID);
        _bbAttributes.setId("outcomeDefinitionId", Id.UNSET_ID);
        // Every attempt accessor, including getAttemptCount and the add methods, casts this
        // attribute and uses it directly, so it must stay a non-null List; the constructor is the
        // only place that guarantees that.
        _bbAttributes.setObject("attempts", new ArrayList());
        // Stays null until addOutcomeDefinition is called; getScore and
        // getAttemptBasedOnAggregationModel load it lazily by id, while getAverageGrade, getGrade
        // and getAttemptGrade's first step read it as is.
        _bbAttributes.setObject("outcomeDefinition", null);
        _bbAttributes.setBbEnum("gradebookStatus", GradebookStatus.DEFAULT);
        _bbAttributes.setId("highestAttemptId", Id.UNSET_ID);
        _bbAttributes.setId("lowestAttemptId", Id.UNSET_ID);
        _bbAttributes.setId("firstAttemptId", Id.UNSET_ID);
        _bbAttributes.setId("lastAttemptId", Id.UNSET_ID);        
        _bbAttributes.setFloat("averageScore", 0.0f);
        _bbAttributes.setString("manualGrade", null);
        _bbAttributes.setFloat("manualScore", 0.0f);
    }

  
    /**
     * @see blackboard.data.BbObject#getDataType()
     */
    @Override
	public DataType getDataType()
    {
        return DATA_TYPE;
    }

//  Public Methods
    
    /**
     * Get the Course Membership ID that this Outcome is associated with
     * @return Id
     */
    public Id getCourseMembershipId()
    {
        return _bbAttributes.getId("courseMembershipId");
    }

    /**
     * Set the Course Membership ID that this Outcome is associated with
     * @param courseMembershipId
     */
    public void setCourseMembershipId(Id courseMembershipId)
    {
        _bbAttributes.setId("courseMembershipId", courseMembershipId);
    }

    /**
     * Get the Outcome Definition ID that this Outcome is associated with
     * @return Id
     */
    public Id getOutcomeDefinitionId()
    {
        return _bbAttributes.getId("outcomeDefinitionId");
    }

    /**
     * Set the Outcome Definition ID that this Outcome is associated with
     * @param outcomeDefinitionId
     */
    public void setOutcomeDefinitionId(Id outcomeDefinitionId)
    {
        _bbAttributes.setId("outcomeDefinitionId", outcomeDefinitionId);
    }
    
    /**
     * Get the lowest attempt Id for one outcome definition
     * @return Id lowest attempt Id
     */
    public Id getLowestAttemptId()
    {
        return _bbAttributes.getId("lowestAttemptId");
    }
    
    /**
     * Set the lowest attempt Id for one outcome definition and course membership
     */
    public void setLowestAttemptId(Id attemptId)
    {
        _bbAttributes.setId("lowestAttemptId", attemptId);
    }
    
    /**
     * Get the first OutcomeAttemptId for one outcome definition
     * @return Id first attempt Id
     */
    public Id getFirstAttemptId()
    {
        return _bbAttributes.getId("firstAttemptId");
    }
    
    /**
     * set the first OutcomeAttemptId for one outcome definition and course membership
     */
    public void setFirstAttemptId(Id attemptId)
    {
        _bbAttributes.setId("firstAttemptId", attemptId);
    }
    
    /**
     * Get the last OutcomeAttemptId for one outcome definition
     * @return Id last attempt Id
     */
    public Id getLastAttemptId()
    {
        return _bbAttributes.getId("lastAttemptId");
    }
    
    /**
     * set the last OutcomeAttemptId for one outcome definition and course membership
     */
    public void setLastAttemptId(Id attemptId)
    {
        _bbAttributes.setId("lastAttemptId", attemptId);
    }
    
    /**
     * Get the average score
     * @return float average score
     */
    public float getAverageScore()
    {
        return _bbAttributes.getFloat("averageScore");
    }
    
    /**
     * Set the average score
     */
    public void setAverageScore(Float score)
    {
        _bbAttributes.setFloat("averageScore", score);
    }
    
    /**
     * Get the manual Score
     * @return float as the manual score
     */
    public float getManualScore()
    {
        return _bbAttributes.getFloat("manualScore");
    }
    
    /**
     * Set the manual score
     */
    public void setManualScore(Float score)
    {
        _bbAttributes.setFloat("manualScore", score);
    }
    
    /**
     * Get the manual grade
     * @return String as the manual grade
     */
    public String getManualGrade()
    {
        return _bbAttributes.getString("manualGrade");
    }    
     
    /**
     * Set the manual grade
     * @param grade
     */
    public void setManualGrade(String grade)
    {
        _bbAttributes.setString("manualGrade", grade);
    }   
    
    /**
     * Get the highest attempt Id for one outcome definition
     * @return Id highest attempt Id
     */
    public Id getHighestAttemptId()
    {
        return _bbAttributes.getId("highestAttemptId");
    }
    
    /**
     * Set the highest attempt Id for one outcome definition and course membership
     */
    public void setHighestAttemptId(Id attemptId)
    {
        _bbAttributes.setId("highestAttemptId", attemptId);
    }       
    
    
    // return : the grade for the average score
    public String getAverageGrade(boolean htmlAllowed)
    {
        // Returns null with no attempts, "!" (wrapped in a warnFont span when htmlAllowed) if any
        // attempt is not COMPLETED or the scale lookup throws, else the scale's grade for the
        // stored average score.
        String averageStr = null;    	


        List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");
        int count;
        // In case there is no attempt for the user, return null/empty
        if(attempts == null || (count = attempts.size()) == 0)
        	return null;        	       	
        
        // Here, we have to check if all the attempts are completed. Otherwise, we will not calculate the average
        // and will just display an alert icon.
        int i;        
        boolean attemptNotComplete = false;
        Attempt a = null;
        for(i = 0; i < count; i++)        
        {        	
        	a = (Attempt)attempts.get(i);       
        	if(a.getStatus() != IAttempt.Status.COMPLETED)
        	{
        		attemptNotComplete = true;
        		break;        		
        	}        		                
        }
        
        if(attemptNotComplete){
        	// one of the attempts is not complete. Return a "!" and stop calculating
        	if(htmlAllowed){
        		return "<span class='warnFont'>&nbsp;!&nbsp;</span>";
        	}
        	else{
        		return "!";
        	}
        }
        else
        {        	
            try{
                OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
                if(htmlAllowed){
                    // The grade argument is passed as null so the scale works from the score; the
                    // stored averageScore is used rather than recomputing from the attempts.
                    averageStr = outcomeDefinition.getScale().getHTMLGrade(null, getAverageScore(), outcomeDefinition.getPossible());
                }
                else{
                    averageStr = outcomeDefinition.getScale().getTextGrade(null, getAverageScore(), outcomeDefinition.getPossible());
                }
            }
            catch(Exception e){
                if(htmlAllowed){
                    averageStr = "<span class='warnFont'>!</span>";
                }
                else{
                    averageStr = "!";
                }
            }
                          
        	return averageStr;
        }        
    }
    
    // get the total sum of the attempts. This is used for the TOTAL and WEIGHTED_TOTAL calculation types
    // Return: the total sum
    public float totalScore()
    {
    	// Plain sum with no status check: scores 4, 3 and 5 give 12 even if an attempt is still in
    	// progress.
    	float score = 0;

    	if(getAttemptCount() > 0)
    	{
            List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");
            Iterator<Attempt> i = attempts.iterator();
            
            while(i.hasNext())
            {        	           
            	score += i.next().getScore();             
            }       		
    	}
    	
    	return score;
    }
    
    public float getScore(){
    	float fScore = 0;
        // If no definition is attached, it is loaded by id and cached with addOutcomeDefinition;
        // load failures are only logged and leave it null, which makes the method return 0.
        OutcomeDefinition outcomeDefinition = getOutcomeDefinition();

        if(outcomeDefinition == null){
            try{
                
            Id outcomeDefinitionId = getOutcomeDefinitionId();
            if(outcomeDefinitionId == null || !outcomeDefinitionId.isSet())
                throw new IllegalStateException(); // this shouldn't happen
            OutcomeDefinitionDbLoader definitionLoader = OutcomeDefinitionDbLoader.Default.getInstance();
            
            outcomeDefinition = definitionLoader.loadById(outcomeDefinitionId);
            addOutcomeDefinition(outcomeDefinition);
            
            } catch(KeyNotFoundException pe){
                LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptBasedOnAggregationModel");
            }
            catch(PersistenceException ke){
                LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptBasedOnAggregationModel");
            }
        }
        // Re-read from the attribute so both the cached and the freshly loaded paths go through
        // the same null check.
        outcomeDefinition = getOutcomeDefinition();  

    	if(outcomeDefinition != null)
    	{
    		// TOTAL and WEIGHTED_TOTAL sum the attempts and ignore any manual grade; every other
    		// type lets a non-empty manual grade win and return the manual score.
    		if(outcomeDefinition.getCalculationType() == OutcomeDefinition.CalculationType.TOTAL 
	        		|| outcomeDefinition.getCalculationType() == OutcomeDefinition.CalculationType.WEIGHTED_TOTAL)
    			return totalScore();
	        else   		
	        {
	        	/// if it is overriden for manual grade, return it
	        	String overridenGrade = getManualGrade();
	        	if(StringUtil.notEmpty(overridenGrade))
	        	{
	        		return getManualScore();
	        	}
	        	    	    	
	        	// A null result (no attempt selected, any attempt not COMPLETED, or an error)
	        	// yields 0.
	        	Float score = getScore(true);
	        	if(score != null)
	        		fScore = score;
	        }
    	}
    	
    	return fScore;
    }
    
    
    
    
    
    
    
    
    
    /**
     * Get the score for this outcome, based on the aggregation model.
     * @param getPrimitive not used
     * @return Float, or null if no score can be determined
     */
    public Float getScore(boolean getPrimitive)
    {
    	try{    		
    		OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
    		OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();
    		if(aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
    		{
    				// AVERAGE returns the stored averageScore, not a value computed from the
    				// attempts.
    				return new Float(getAverageScore());
    		}
    		else{
    			// The selection runs twice, once here and once to read the score, so it can load
    			// the definition and walk the attempts two times.
    			if(getAttemptBasedOnAggregationModel() == null){
    				return null;
    			}
    			else
    				return new Float(getAttemptBasedOnAggregationModel().getScore());
    		}           
        }
        catch(Exception e){
            // in case of some error
            return null;
        }              
    }

    /**
     * Based on AggregationModel, return the specific attempt. NULL will be returned if 1. no attempt; 2. unable to determine
     * the attempt or 3. for AVERAGE
     * @return the attempt selected by the aggregation model
     */
    public Attempt getAttemptBasedOnAggregationModel()
    {
        // The attempts are taken in list order: FIRST is index 0 and LAST is index count-1, with
        // no date sorting.
        List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");
        int count;
        if( attempts == null || (count = attempts.size()) == 0)
            return null;
        
        OutcomeDefinition outcomeDefinition = null; 
        outcomeDefinition = getOutcomeDefinition();
        // Load failures are only logged, so outcomeDefinition can still be null below and
        // getAggregationModel will then throw NullPointerException.
        if(outcomeDefinition == null){
            try{
                
            Id outcomeDefinitionId = getOutcomeDefinitionId();
            // An unset id throws IllegalStateException to the caller, not into the catch blocks.
            if(outcomeDefinitionId == null || !outcomeDefinitionId.isSet())
                throw new IllegalStateException(); // this shouldn't happen
            OutcomeDefinitionDbLoader definitionLoader = OutcomeDefinitionDbLoader.Default.getInstance();
            
            outcomeDefinition = definitionLoader.loadById(outcomeDefinitionId);
            addOutcomeDefinition(outcomeDefinition);
            
            } catch(KeyNotFoundException pe){
                LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptBasedOnAggregationModel");
            }
            catch(PersistenceException ke){
                LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptBasedOnAggregationModel");
            }
        
        }
        
        
        // Get the aggregationModel and pick the matching attempt.
        OutcomeDefinition.AggregationModel model = outcomeDefinition.getAggregationModel();        
        // For firstAttempt, just return the 1st attempt
        if(model == OutcomeDefinition.AggregationModel.FIRST)
        {
            return (Attempt)attempts.get(0);            
        }
        // For lastAttempt, just return the last attempt
        else if(model == OutcomeDefinition.AggregationModel.LAST)
        {            
            return (Attempt)attempts.get(count - 1);            
        }
        else if( model == OutcomeDefinition.AggregationModel.AVERAGE)
        	return null;
        else            
        {
        	// For lowest or highest, we need to check the status of each attempt. If they all complete, the attempt is returned.
        	// Otherwise, null is returned.
        	Attempt a = (Attempt)attempts.get(0);
        	// HIGHEST and LOWEST give null as soon as any attempt is not COMPLETED; FIRST and LAST
        	// do not check status.
        	if(a.getStatus() != IAttempt.Status.COMPLETED)
        	{
        		return null;
        	}	
            else{
    			if(model == OutcomeDefinition.AggregationModel.HIGHEST)
    			{
    				for(int i = 1; i < count; i++)
    				{
    					// then we get the attempt with the highest score
    					Attempt b = (Attempt)attempts.get(i);
                    	if(b.getStatus() != IAttempt.Status.COMPLETED)
                    	{
                    		return null;
                    	}
                    	
    					// >= lets later attempts win ties: scores 7, 9, 9 select the third
    					// attempt.
    					if(b.getScore() >= a.getScore())
    						a = b;  
    				}    				
    			
    			}
    			// for lowest
    			else if(model == OutcomeDefinition.AggregationModel.LOWEST)
    			{
    				for(int i = 1; i < count; i++)
    				{
    					// then we get the attempt with the lowest score    					
    					Attempt b = (Attempt)attempts.get(i);
                    	if(b.getStatus() != IAttempt.Status.COMPLETED)
                    	{
                    		return null;
                    	}
                    	
    					// <= lets later attempts win ties, as in the HIGHEST branch.
    					if(b.getScore() <= a.getScore())
    						a = b;    					    					
    				}    				    			
    			}
    	    	else // unknown aggregationModel type
    	    	{
    	    		return null;
    	    	}		
                // Return the calculated attempt
            	return a;    			                
            }                
        }
    }
    
    /**
     * Based on AggregationModel, the Grade of corresponding attempt should be returned. (HighestAttempt-> HighestScore)
     * NULL will be returned if no attempt. Empty string will be returned if unable to determine the attempt.
     * @return the grade of the selected attempt
     */
    public String getAttemptGrade()
    {
    	// A missing definition throws inside the try, is logged, and gives "", so callers see ""
    	// both for errors and for an undetermined attempt.
    	try{
    		// get the outcomedefiniton and determine the AggregationModel
    		OutcomeDefinition outcomeDefinition = getOutcomeDefinition(); 
    		OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();
    		if(aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE){
    			// This passes htmlAllowed as true, so AVERAGE may return HTML markup.
    			return getAverageGrade(true);
    		}
    		else if(aggregationModel == OutcomeDefinition.AggregationModel.LAST
    				|| aggregationModel == OutcomeDefinition.AggregationModel.FIRST)
    		{
                if(getAttemptBasedOnAggregationModel() != null)
                    return getAttemptBasedOnAggregationModel().getGrade();
                else
                    return null;
    		}
    		else if(aggregationModel == OutcomeDefinition.AggregationModel.LOWEST || aggregationModel == OutcomeDefinition.AggregationModel.HIGHEST)
            {
                List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");
                int count;
                if(attempts == null || (count = attempts.size()) == 0)
                    return null;
                // Get the specific outcomeDefinition       
                OutcomeDefinition definition = getOutcomeDefinition();
                // The definition was already dereferenced above, so it cannot be null here; this
                // load branch is never reached.
                if(definition == null){
                    try{
                        
                    Id outcomeDefinitionId = getOutcomeDefinitionId();
                    if(outcomeDefinitionId == null || !outcomeDefinitionId.isSet())
                        throw new IllegalStateException(); // this shouldn't happen
                    OutcomeDefinitionDbLoader definitionLoader = OutcomeDefinitionDbLoader.Default.getInstance();
                    
                    definition = definitionLoader.loadById(outcomeDefinitionId);
                    addOutcomeDefinition(definition);
                    
                    } catch(KeyNotFoundException pe){
                        LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptGrade" + pe);
                    }
                    catch(PersistenceException ke){
                        LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptGrade" + ke);
                    }                
                }
                
                OutcomeDefinition.AggregationModel model = definition.getAggregationModel();
                
                // start with the first attempt
                Attempt a = (Attempt)attempts.get(0);
                
                if(a.getStatus() != IAttempt.Status.COMPLETED)
                {
                	// Unlike getAttemptBasedOnAggregationModel, which gives null, an incomplete
                	// attempt here gives "!".
                	return "!";                    
                }                
                else if(model == OutcomeDefinition.AggregationModel.HIGHEST)
                {
                    for(int i = 1; i < count; i++)
                    {
                        // then we get the grade of the highest score
                        Attempt b = (Attempt)attempts.get(i);
                        if(b.getStatus() != IAttempt.Status.COMPLETED)
                        {
                        	return "!";                    
                        } 
                        // Ties go to the later attempt, the same rule as in
                        // getAttemptBasedOnAggregationModel, so both methods pick the same
                        // attempt.
                        if(b.getScore() >= a.getScore())
                            a = b;  
                    }               
                    return ((Attempt)a).getGrade();                          
                }
                // for lowest
                else if(model == OutcomeDefinition.AggregationModel.LOWEST)
                {
                    for(int i = 1; i < count; i++)
                    {
                        // then we get the grade of the lowest score                       
                        Attempt b = ((Attempt)attempts.get(i));
                        if(b.getStatus() != IAttempt.Status.COMPLETED)
                        {
                        	return "!";                    
                        } 
                        if(b.getScore() <= a.getScore())
                            a = b;                                      
                    }                   
                    return ((Attempt)a).getGrade(); 
                }
                else{
                    return "";
                }
            } 
    		// should never be here
            else
                return null;
    	}
    	catch(Exception e){
            LogServiceFactory.getInstance().logError("In getAttemptGrade method, exception is " + e);
    		return "";
    	}   	    	    	
    }
    
    
    /**
     * A non-empty manual grade always takes priority, whatever the aggregation model; otherwise
     * any error or undetermined attempt gives "".
     */
    public String getGrade(){
    	
    	try{
    		/// if it is overriden for manual grade, return it
        	String overridenGrade = getManualGrade();
        	if(StringUtil.notEmpty(overridenGrade))
        	{
        		return overridenGrade;
        	}
        	
        	
    		// get the outcomedefiniton and determine the AggregationModel
    		OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
    		OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();
        
    		if(aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE){
    			// This passes htmlAllowed as true, so the AVERAGE grade may contain HTML markup.
    			return getAverageGrade(true);
    		}
    		else{
                Attempt a = getAttemptBasedOnAggregationModel();
    			if(a == null)
    				return "";
    			else
    				return a.getGrade();
    		}           
    	}
    	catch(Exception e){
    		// on any error an empty grade is returned
    		return "";
    	}      
    }

    public String getHTMLGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale){
        // getScore may load and cache the definition as a side effect; the definition passed in
        // only supplies the possible points.
        return scale.getHTMLGrade(getGrade(), getScore(), outcomeDefinition.getPossible());
    }
    
    public String getTextGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale){
        return scale.getTextGrade(getGrade(), getScore(), outcomeDefinition.getPossible());
    }
    
    
    
    /**
     * AVERAGE has no single attempt and so no comments; a null result also covers errors and
     * incomplete HIGHEST or LOWEST attempts.
     */
    public String getInstructorComments()
    {
    	try
    	{
    		OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
    		OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();
    		if( aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
    			return null;
            else if(getAttemptBasedOnAggregationModel() == null){
                return null;
            }
            else
                return getAttemptBasedOnAggregationModel().getInstructorComments();
        }
        catch(Exception e){
            return null;
        }
    }
    
    public String getStudentComments()
    {
        try
        {
            OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
            OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();
            if( aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
                return null;
            else if(getAttemptBasedOnAggregationModel() == null){
                return null;
            }
            else
                return getAttemptBasedOnAggregationModel().getStudentComments();
        }
        catch(Exception e){
            return null;
        }
    }

    
    public GradebookStatus getGradebookStatus()
    {
        return (GradebookStatus)_bbAttributes.getBbEnum("gradebookStatus");
    }

    public void setGradebookStatus(GradebookStatus Status)
    {
        _bbAttributes.setBbEnum("gradebookStatus", Status);
    }
    
    /**
     * Create a new Attempt, and add it to the end of the List.
     * @return Attempt
     */
    public Attempt createAttempt()
    {
        Attempt a = new Attempt();
        // The attempt gets this Outcome's current id, so an Outcome that has not been saved hands
        // out attempts carrying its unset id.
        a.setOutcomeId(getId());
        addAttempt(a);
        return a;
    }


    /**
     * Find the Attempt whose result object Id equals the given Id.
     * @param id
     * @return the matching Attempt, or null if none matches
     */
    public Attempt getAttemptByAssessmentAttemptId(Id id)
    {
        for (int i = 0; i < getAttemptCount(); i++)
        {
            Attempt a = getAttempt(i);
            // An attempt with a null result object id throws NullPointerException here; a null
            // argument simply matches nothing.
            if (a.getResultObjectId().equals(id))
            {
                return a;
            }
        }
        return null;
    }    
    
    /**
     * Adds an Attempt to this Outcome
     * @param index
     * @param attempt
     */
    public void addAttempt(int index, Attempt attempt)
    {
        ((List<Attempt>)_bbAttributes.getObject("attempts")).add(index, attempt);
    }
    
    /**
     * Adds an Attempt to this Outcome
     * @param attempt
     */
    public void addAttempt(Attempt attempt)
    {
        ((List<Attempt>)_bbAttributes.getObject("attempts")).add(attempt);
    }
    
    /**
     * Adds an OutcomeDefinition to this Outcome
     * @param outcomeDef
     */
    public void addOutcomeDefinition(OutcomeDefinition outcomeDef)
    {
        _bbAttributes.setObject("outcomeDefinition", outcomeDef);
    }
    
    /**
     * Get the OutcomeDefinition attached to this Outcome.
     * @return OutcomeDefinition
     */
    public OutcomeDefinition getOutcomeDefinition()
    {
        return (OutcomeDefinition)_bbAttributes.getObject("outcomeDefinition");
    }
    
    /**
     * Get the Attempt at the given index.
     * @param index
     * @return Attempt
     */
    public Attempt getAttempt(int index)
    {
        return (Attempt)((List<Attempt>)_bbAttributes.getObject("attempts")).get(index);
    }
    
    /**
     * Used to set the attempt referenced at index as attempt
     * @param index
     * @param attempt
     * @return Attempt
     */
    public Attempt setAttempt(int index, Attempt attempt)
    {
        return (Attempt)((List<Attempt>)_bbAttributes.getObject("attempts")).set(index, attempt);
    }
    
    /**
     * removes the Attempt at the corresponding index.
     * @param index
     * @return removed Attempt.
     */
    public Attempt removeAttempt(int index)
    {
        return (Attempt)((List<Attempt>)_bbAttributes.getObject("attempts")).remove(index);
    }
    
    /**
     * Get the number of Attempts for this Outcome.
     * @return int
     */
    public int getAttemptCount()
    {
        return ((List<Attempt>)_bbAttributes.getObject("attempts")).size();
    }

    /**
     * Get a List of all Attempt objects
     * @return the list of Attempts
     */
    public List<Attempt> getAttemptList()
    {
        // This returns the live backing list, so changes made through it change this Outcome.
        return (List<Attempt>)_bbAttributes.getObject("attempts");
    }

    /**
     * Get an array of Attempts
     * @return Attempt[]
     */
    public Attempt[] getAttempts()
    {
        Attempt[] attempts = new Attempt[getAttemptCount()];
        // Calls toArray with a presized array, so the result is a new array independent of the
        // list.
        return ((List<Attempt>)_bbAttributes.getObject("attempts")).toArray(attempts);
    }
    
    /**
     * Sets the array of Attempts for this Outcome, overwriting all previous Attempts.
     * @param attempts Attempt[]
     */
    public void setAttempts(Attempt[] attempts)
    {
        ((List<Attempt>)_bbAttributes.getObject("attempts")).clear();
        ((List<Attempt>)_bbAttributes.getObject("attempts")).addAll(Arrays.asList(attempts));
    }
    
    /**
     * These evaluators are separate from OutcomeDefinition.AggregationModel, which is what the
     * score and grade methods use.
     */
    public static abstract class AggregationModel extends BbEnum 
    {
        private AggregationModel(String model)
        {
            super(model);         
        }
        
        /**
         * Every implementation except OVERRIDDEN expects a non-empty list: the sorting models call
         * get(0), and AVERAGE divides by the size.
         */
        abstract float eval(List<Attempt> data);
        
        // LAST ATTEMPT
        public static final AggregationModel LAST = new AggregationModel("Last") 
        {                   
            Comparator<Attempt> c = new Comparator<Attempt>() 
            {
                public int compare(Attempt a1, Attempt a2)
                {
                    int i = 0;
                    //Most Recent First
                    if(a1.getAttemptedDate().before(a2.getAttemptedDate())) 
                    {
                        i = 1;
                    } 
                    else if(a1.getAttemptedDate().after(a2.getAttemptedDate())) 
                    {
                        i = -1;
                    }
                    return i;
                }                                        
            };
            
            @Override
            float eval(List<Attempt> attempts)
            {
                List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
                Collections.sort(attemptsPrime, c);
                return attemptsPrime.get(0).getScore();                
            }  
        };
        
        // SUM
        public static final AggregationModel SUM = new AggregationModel("Sum") 
        {
            @Override
            float eval(List<Attempt> attempts)
            {
                float score = 0;
                Iterator<Attempt> i = attempts.iterator();
                
                while(i.hasNext())
                {        	           
                	score += i.next().getScore();             
                }       
                return score;                
            }  
        };
        
        // BEST
        public static final AggregationModel BEST = new AggregationModel("Best") 
        {
            Comparator<Attempt> c = new Comparator<Attempt>()
            {
                public int compare(Attempt a1, Attempt a2)
                {
                    int i = 0;
                    // Sorts descending by score, so index 0 holds the highest score.
                    if(a1.getScore() < a2.getScore())
                    {
                        i = 1;
                    }
                    else if(a1.getScore() > a2.getScore())
                    {
                        i = -1;
                    }
                    return i;
                }                                        
            };
                        
            @Override
            float eval(List<Attempt> attempts)
            {
                List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
                Collections.sort(attemptsPrime, c);
                return attemptsPrime.get(0).getScore();                
            }  
        };
        
        // WORST
        public static final AggregationModel WORST = new AggregationModel("Worst") 
        {
            Comparator<Attempt> c = new Comparator<Attempt>()
            {
                public int compare(Attempt a1, Attempt a2)
                {
                    int i = 0;
                    // Sorts ascending by score, so index 0 holds the lowest score.
                    if(a1.getScore() > a2.getScore())
                    {
                        i = 1;
                    }
                    else if(a1.getScore() < a2.getScore())
                    {
                        i = -1;
                    }
                    return i;
                }                                        
            };
            
            @Override
            float eval(List<Attempt> attempts)
            {
                List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
                Collections.sort(attemptsPrime, c);
                return attemptsPrime.get(0).getScore();                
            }  
        };
        
        // AVERAGE
        public static final AggregationModel AVERAGE = new AggregationModel("Average") 
        {
            @Override
            float eval(List<Attempt> attempts)
            {
                float attemptSum = 0;
                Iterator<Attempt> i = attempts.iterator();
                
                while(i.hasNext())
                {        	           
                	attemptSum += i.next().getScore();             
                }        	                
            	// With an empty list this is 0/0 and returns NaN; for scores 6 and 9 it gives 7.5.
            	float avg = attemptSum / attempts.size();                            
                return avg;                    
            }  
        };
        
        // OVERRIDDEN
        public static final AggregationModel OVERRIDDEN = new AggregationModel("Overriden") 
        {
            @Override
            float eval(List<Attempt> attempts)
            {            	                
                return 0.0f;
            }  
        };     
        
        public static final AggregationModel DEFAULT = LAST;
    }

    public static abstract class GradebookStatus extends BbLabeledEnum
    {
        private String _bundleName = "gradebook";
        
        @Override
        protected String getBundleName()
        {
            return _bundleName;
        }
        
        private GradebookStatus(String fieldName, String displayName)
        {
            super(fieldName, displayName);
        } 
        
        public static final GradebookStatus GRADED = new GradebookStatus("GRADED", "grade.status.graded") {};
        public static final GradebookStatus NEEDSGRADING = new GradebookStatus("NEEDSGRADING", "grade.status.needsgrading") {};
        /**
         * An alias for GRADED, not a separate value; the constructor uses it as the starting
         * status.
         */
        public static final GradebookStatus DEFAULT = GradebookStatus.GRADED;
    }
    
    public static abstract class ClearOutcome extends BbLabeledEnum 
    {
        private String _bundleName = "gradebook";

        @Override
        protected String getBundleName() {
            return _bundleName;
        }
        
        private ClearOutcome(String clearField, String displayName) {
            super(clearField, displayName);         
        }
        
        public static ClearOutcome[] getValues()
        {
            // Returns the values registered by the constants below.
            return (ClearOutcome[])BbEnum.getValues(ClearOutcome.class);
        }
        
        public static final ClearOutcome LASTATTEMPT = new ClearOutcome("LASTATTEMPT", "grade.clear.lastattempt"){};
        public static final ClearOutcome FIRSTATTEMPT = new ClearOutcome("FIRSTATTEMPT", "grade.clear.firstattempt"){};
        public static final ClearOutcome HIGHESTATTEMPT = new ClearOutcome("HIGHESTATTEMPT", "grade.clear.highestattempt"){};
        /**
         * The stored key is "LOWEST", not "LOWESTATTEMPT", so anything that matches or persists
         * the key has to use that string.
         */
        public static final ClearOutcome LOWESTATTEMPT = new ClearOutcome("LOWEST", "grade.clear.lowestattempt"){};
        public static final ClearOutcome BYDATE = new ClearOutcome("BYDATE", "grade.clear.bydate"){};
        public static final ClearOutcome ALLATTEMPTS = new ClearOutcome("ALLATTEMPTS", "grade.clear.allattempts"){};
    }
    
}
