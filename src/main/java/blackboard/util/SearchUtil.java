package blackboard.util;

import blackboard.persist.SearchOperator;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Calendar;

/**
 * Utility methods for when using Manager search methods.
 */
public final class SearchUtil
{
	/**
	 * Returns a calendar set to the current date with hours, minutes, seconds, and
	 * milliseconds set to zero.
	 * @return the current date
	 */
	public static final Calendar getCurrentDate()
	{
		// current date
		Calendar currentDate = Calendar.getInstance();

		// clones a date that will not be maintained
		Calendar clone = (Calendar)currentDate.clone();

		// clears hours, minutes, seconds, milliseconds, etc
		currentDate.clear();
		// assigns the clone's year, month and day to the current date
		currentDate.set(clone.get(Calendar.YEAR), clone.get(Calendar.MONTH), clone.get(Calendar.DAY_OF_MONTH));

		return currentDate;
	}

   /**
    * Appends an attribute search criteria.
    * @param c Criteria to use.
    * @param cb Criterion builder
    * @param sfd SearchFieldDefinition describing the search values
    * @param operator Search operator to use.
    * @param value Value to search for. Type should correspond to fieldDefinition specification.
    */
	public static final void addCriteria(Criteria c, CriterionBuilder cb,
	   SearchFieldDefinition sfd, SearchOperator operator, Object value)
   {
      String attributeName = sfd.getAttributeName();

      if(!sfd.isValidOperator(operator))
      {
         throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName);
      }

      c.add(operator.buildCriteria( cb, attributeName, new Object[] { value } ) );
   }

   /**
    * Creates an 'OR' search criteria.
    * @param c Criteria to use.
    * @param sfd1 First definition describing the search values.
    * @param cb1 CriterionBuilder used when creating sfd1
    * @param sfd2 Second definition describing the search values.
    * @param cb2 CriterionBuilder used when creating sfd2
    * @param operator Search operator to use.
    * @param value Value to search for. Type should correspond to definition specification.
    */
   public static final void addOrCriteria(Criteria c,
											    						 SearchFieldDefinition sfd1, CriterionBuilder cb1,
											    						 SearchFieldDefinition sfd2, CriterionBuilder cb2,
											    						 SearchOperator operator, Object value)
   {
      String attributeName1 = sfd1.getAttributeName();
      String attributeName2 = sfd2.getAttributeName();

      if(sfd1.getDataType() != sfd2.getDataType())
      {
         throw new IllegalArgumentException();
      }

      if(!sfd1.isValidOperator(operator))
      {
         throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName1);
      }
      if(!sfd2.isValidOperator(operator))
      {
         throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName2);
      }

		c.add( c.or(operator.buildCriteria(cb1, attributeName1, new Object[] { value }),
				      operator.buildCriteria(cb2, attributeName2, new Object[] { value })));
   }

   /**
    * Represents a partial set of a search parameters which may be used in the context of the 
    * 'SearchOperator' class for criteria building within the addCriteria() method.
    */
   public static final class SearchFieldDefinition
   {
      private final String _attributeName;
      private final DataType _dataType;

      public enum DataType { STRING, DATE, NUMERIC, BOOLEAN }

      public SearchFieldDefinition(String attributeName, DataType dataType)
      {
         if(null != attributeName && null != dataType)
         {
            _attributeName = attributeName;
            _dataType      = dataType;
         }
         else
         {
            throw new IllegalArgumentException();
         }
      }

      public String getAttributeName()
      {
         return _attributeName;
      }

      public DataType getDataType()
      {
         return _dataType;
      }

      public boolean isValidOperator(SearchOperator operator)
      {
         if(isString())
         {
            return operator.textOperator();
         }
         else if(isDate())
         {
            return operator.dateOperator();
         }
         else if(isNumeric())
         {
            return operator.numericOperator();
         }
         else if(isBoolean())
         {
            return operator.booleanOperator();
         }
         return true;
      }

      public boolean isString()
      {
         return _dataType == DataType.STRING;
      }

      public boolean isDate()
      {
         return _dataType == DataType.DATE;
      }

      public boolean isNumeric()
      {
         return _dataType == DataType.NUMERIC;
      }

      public boolean isBoolean()
      {
         return _dataType == DataType.BOOLEAN;
      }
   }
}
