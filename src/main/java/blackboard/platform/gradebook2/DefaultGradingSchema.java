package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Collections;
import java.util.List;

/**
 * An object that represents a predefined grading schema and its symbols.
 *
 */
@Table ("predefined_gb_translator")
public class DefaultGradingSchema extends BaseGradingSchema {
	// Data type that identifies this persisted class, mapped to predefined_gb_translator.
	public static final DataType DATA_TYPE = new DataType (DefaultGradingSchema.class);

	/**
	 * Boolean flag indicating whether this grading schema is user defined or built in.
	 **/
	@Column("user_defined_ind")
	private boolean _userDefined = true;

	/**
	 * Gets a value indicating whether this grading schema is user defined or not.
	 * @return True if this grading schema is user defined, false if it is built in.
	 */
	public boolean isUserDefined()
	{
		return _userDefined;
	}

	/**
	 * Sets a value indicating whether this grading schema is user defined or not.
	 * @param userDefined True if this is the user defined grading scheme, false if built in.
	 */
	public void setUserDefined(boolean userDefined)
	{
		// New instances start as user defined, so built-in schemas must set this to false.
		_userDefined = userDefined;
	}

	/**
	 * The symbols associated with this grading schema 
	 */
	private List<DefaultGradingSchemaSymbol> _symbols = Collections.emptyList();

	/**
	 * Gets the symbols associated with this grading schema. 
	 * @return The symbols associated with this grading schema.
	 */
	public List<DefaultGradingSchemaSymbol> getSymbols() {
		// Returns the held list itself; the default empty list is immutable, so adding to it fails
		// until setSymbols supplies another list.
		return _symbols;
	}

	/**
	 * Sets the symbols associated with this grading schema.
	 * @param inSymbols The symbols associated with this grading schema.
	 */
	public void setSymbols(List<DefaultGradingSchemaSymbol> inSymbols) {
		// Stores the reference as given, with no copy and no null check.
		this._symbols = inSymbols;
	}
	
}
