package blackboard.data;

import java.io.Serializable;

/**
 * Holds either a string form ("Default", "Unlimited" or a number) or a numeric form (0 for
 * unlimited) and converts between them on each getter call.
 */
public class TimeLimitExceptionType implements Serializable
{

	private static final long serialVersionUID = -3949412468587583792L;
	private String _strValue = "Default";
    private Integer _numValue = null;
    
    /**
     * The default strValue is Default
     */
    public TimeLimitExceptionType()
    {
    }
    
    /**
     * strValue has to be one of: Default, Unlimited, or an integer of at least 50
     * @param strValue the string value of the time limit exception
     */
    public TimeLimitExceptionType(String strValue)
    {
    	// Not validated here; non-numeric text or a number below 50 only fails when getNumValue
    	// parses it.
    	_strValue = strValue;
    }
    
    /**
     * numValue 0 means Unlimited, other values have to be integers of at least 50
     * @param numValue the numeric value of the time limit exception
     */
    public TimeLimitExceptionType(Integer numValue)
    {
    	_numValue = numValue;
    }
    
    /**
     * Get the string value of the time limit exception type
     * @return the string value
     */
    public String getStrValue()
    {
    	// A numeric value, when set, overwrites the string form on every read; with no number the
    	// string is returned as given.
    	initStrValue(_numValue);
    	return _strValue;
    }

    /**
     * Get the num value of the time limit exception type
     * @return the numeric value
     * @throws IllegalArgumentException if the string value is below 50
     */
    public Integer getNumValue() throws IllegalArgumentException
    {
    	// Reparses the string on every call, so an invalid string throws each time. After the
    	// numeric constructor the string is still "Default", so the number is kept.
    	initNumValue(_strValue);
    	return _numValue;
    }
    
    private void initStrValue(Integer numValue)
    {
    	if(numValue != null)
    	{
	    	if(numValue.intValue() == 0){
	    		_strValue = "Unlimited";
	    	}else{
	    		_strValue = String.valueOf(numValue);
	    	}
    	}
    }
    
    
    private void initNumValue(String numValue) throws IllegalArgumentException
    {
    	if(numValue != null)
    	{
	    	if(numValue.equals("Unlimited"))
	    	{
	    		_numValue = 0;
	    	}
	    	else if(numValue.equals("Default"))
	    	{
	    		//pass
	    	}
	    	else
	    	{
	    		// Integer.valueOf throws NumberFormatException, an IllegalArgumentException, for
	    		// non-numeric text.
	    		_numValue = Integer.valueOf(numValue.toString());
	    	    // 0 is reachable only through "Unlimited"; a literal "0" is rejected here.
	    	    if(_numValue < 50) throw new IllegalArgumentException("time limit exception :" + _numValue + ", is not acceptable.");
	    	}
    	}
    }

    /**
     * Get the time limit which considers the time limit exception
     * @param timeLimit the original time limit
     * @return the time limit with exception, or <code>null</code> if the time limit exception is 0 (unlimited).
     *  If there is no timelimitexception, return the original time limit.
     */
    public Integer getTimeLimitWithException(Integer timeLimit) throws IllegalArgumentException
    {
        // "Default" gives a null numeric value, so the limit passes through unchanged.
        if(timeLimit == null || getNumValue() == null) return timeLimit;
        
        Integer timeLimitException = getNumValue();
        // 0 means unlimited, reported as no limit at all.
        if(timeLimitException == 0) return null;
        
        // The exception is a percentage: limit 60 with exception 150 gives round(90.0) = 90.
        return (int)Math.round(timeLimit*timeLimitException*0.01);
    }
    
    /**
     * Get the hard time limit which considers the time limit exception
     * @param hardTimeLimit the original hard time limit
     * @param softTimeLimit the original soft time limit
     * @return the hard time limit with exception, or <code>null</code> if the time limit exception is 0 (unlimited).
     *  If there is no timelimitexception, return the original hard time limit.
     */
    public Integer getHardTimeLimitWithException(Integer hardTimeLimit, Integer softTimeLimit)
    {
        if(hardTimeLimit == null || getNumValue() == null) return hardTimeLimit;
        
        // Only the soft limit and the extra time past it are scaled, each on its own: hard 90,
        // soft 60, exception 150 gives 90 + 45 = 135.
        Integer softTimeLimitWithException = getTimeLimitWithException(softTimeLimit);
        if(softTimeLimit != null && softTimeLimitWithException != null)
        {
            Integer extraTimeLimit = hardTimeLimit - softTimeLimit;
            Integer hardTimeLimitWithException = getTimeLimitWithException(extraTimeLimit) + softTimeLimitWithException;
            return hardTimeLimitWithException;
        }
        
        // Without a soft limit the whole hard limit is scaled; an unlimited exception yields null.
        return getTimeLimitWithException(hardTimeLimit);
    }
    
}
