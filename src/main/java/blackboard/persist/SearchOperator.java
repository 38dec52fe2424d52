package blackboard.persist;

import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.List;

public enum SearchOperator
{
	GreaterThan("searchoperator.greaterthan" ,true),
	LessThan("searchoperator.lessthan" ,true),
	GreaterOrEquals("searchoperator.greaterorequals" ,true),
	/**
	 * Shares the "like" label with Like, so both show the same text in the interface.
	 */
	ClobEquals("searchoperator.like", true),
	Equals("searchoperator.equals" ,true),
	NotEquals("searchoperator.notequals" ,true),
	Contains("searchoperator.contains" ,true),
	NotContains("searchoperator.notcontains" ,true),
	StartsWith("searchoperator.startswith" ,true),
	Like("searchoperator.like" ,true),
	Between("searchoperator.between" ,true),
	In("searchoperator.in" ,true),
	/**
	 * These operators take no value, so requiresInput is false.
	 */
	IsNull("searchoperator.isnull" ,false),
	IsNotNull("searchoperator.isnotnull" ,false),
	NotBlank("searchoperator.notblank" ,false);

	private String _labelBundleKey;
	private boolean _requiresInput;
	/**
	 * Enum constants are shared JVM-wide, so setting this flag on one use affects every later use
	 * of that operator.
	 */
	private boolean _onlob = false;

	private SearchOperator(String label, boolean requiresInput) {
		_labelBundleKey = label;
		_requiresInput = requiresInput;
	}

	public String getLabel()
	{
		return LocalizationUtil.getBundleString("common" ,_labelBundleKey);
	}

	public static List<SearchOperator> getDefaultSearchBarOperators() {
		List<SearchOperator> ops = new ArrayList<SearchOperator>();
		ops.add(SearchOperator.Contains);
		ops.add(SearchOperator.Equals);
		ops.add(SearchOperator.StartsWith);
		ops.add(SearchOperator.NotBlank);
		return ops;
	}

	/**
	 * Wildcards are added without escaping; a "%" or "_" in the input still acts as a pattern
	 * character.
	 */
	public String formatValue(String in) {
		switch(this) {
			case StartsWith:
			case Like:
				return in + "%";
			case Contains:
			case NotContains:
				return "%" + in + "%";
			default:
				return in;
		}
	}

	/** Determine if the operator is valid for a text parameters.
	 * @return true if valid, false if not.
	 */
	public boolean textOperator(){
		switch(this){
			case Like:
			case StartsWith:
			case Contains:
			case NotContains:
			case NotBlank:
			case IsNull:
			case IsNotNull:
			case Equals:
			case NotEquals:
			case GreaterThan:
			case LessThan:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Determine if the operator is valid for a clob parameters.
	 * @return true if valid, false if not.
	 */
	public boolean clobOperator(){
		switch(this){
			case Like:
			case StartsWith:
			case Contains:
			case NotContains:
			case NotBlank:
			case IsNull:
			case IsNotNull:
			case ClobEquals: //explicit case for clob equals - no binary comparison
				return true;
			default:
				return false;
		}
	}

	/** Determine if the operator is valid for a date parameters.
	 * @return true if valid, false if not.
	 */
	public boolean dateOperator(){
		switch(this){
			case IsNull:
			case IsNotNull:
			case Equals:
			case NotEquals:
			case GreaterThan:
			case LessThan:
				return true;
			default:
				return false;
		}
	}

	/** Determine if the operator is valid for a boolean parameters.
	 * @return true if valid, false if not.
	 */
	public boolean booleanOperator(){
		switch(this){
			case IsNull:
			case IsNotNull:
			case Equals:
			case NotEquals:
				return true;
			default:
				return false;
		}

	}

	/** Determine if the operator is valid for numeric parameters.
	 * @return true if valid, false if not.
	 */
	public boolean numericOperator(){
		switch(this){
			case IsNull:
			case IsNotNull:
			case Equals:
			case NotEquals:
			case GreaterThan:
			case LessThan:
				return true;
			default:
				return false;
		}
	}

	/** Build a search criterion using the specified criterion builder.  The calling code supplies
	 * the criterion builder, so it stays generic with respect to the implementation that builds
	 * the criterion.
	 *
	 * @param builder The criterion builder to use to build the criterion.
	 * @param name The name (e.g. a table column name) that will be an operand in the search criterion.
	 * @param values The values that will be operands in the search criterion.
	 * @return The criterion object that is created.
	 */
	public Criterion buildCriteria(CriterionBuilder builder, String name, Object... values)
	{
		switch(this){
			case Contains:
			case Like:
			case StartsWith:
				// Only the first value is used, and it must be a String; other types throw
				// ClassCastException.
				return builder.like(name, formatValue((String)values[0]) ,true ,_onlob);
			case NotContains:
				Criterion e = builder.like(name, formatValue((String)values[0]) ,true ,_onlob);
				return builder.not(e);
			case NotBlank:
				if(!_onlob) {
					Criterion c = builder.isNotNull(name);
					// A single space is treated as blank; other whitespace is not excluded.
					Criterion d = builder.notEqual(name ," ");
					return builder.and(c ,d);
				} else
					return builder.clobIsNotNull(name);

			case IsNull:
				return builder.isNull(name);
			case IsNotNull:
				return builder.isNotNull(name);
			case Equals:
				return builder.equal(name, values[0]);
			case NotEquals:
				Criterion f = builder.equal(name, values[0]);
				return builder.not(f);
			case GreaterThan:
				return builder.greaterThan(name, values[0]);
			case LessThan:
				return builder.lessThan(name, values[0]);
			case ClobEquals:
				// The value is passed unformatted, so it matches exactly unless it contains its
				// own wildcards.
				return builder.like(name,((String)values[0]),true,_onlob);
			case Between:
				// Needs at least two values; fewer throws ArrayIndexOutOfBoundsException.
				return builder.between(name,values[0],values[1]);
			case In:
				// Every value passed becomes a member of the set.
				return builder.in(name,values);
			default:
				throw new RuntimeException("Unrecognized SearchOperator.");
		}
	}

	/**
	 * @return whether user input is required when this operator is used.
	 */
	public boolean requiresInput() {
		return _requiresInput;
	}

	/**
	 * Flag this operator as occurring on a CLOB field.
	 * @param onlob
	 */
	public void setOnlob(boolean onlob){
		this._onlob = onlob;
	}

	/**
	 * @return whether this operator is flagged as occurring on a CLOB field.
	 */
	public boolean getOnlob(){
		return _onlob;
	}

}
