package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * 
 * Container for IMSMD field:  technical:format <br />
 *
 */
public class Format extends BbObject {
	
	/**
	 * Single-value object, referenced from Metadata both by FORMAT_ID and as the embedded FORMAT
	 * object.
	 */
	public static DataType DATA_TYPE = new DataType(Format.class);
	
	public Format(){
        // Registers the key; the value stays null until set, and getValue hides the null.
        _bbAttributes.setString(FormatDef.VALUE, null);
	}

    /**
     * @return String Format value.
     */
    public String getValue()
    {
        return _bbAttributes.getSafeString(FormatDef.VALUE);
    }

    /**
     * @param String Format value.
     */
    public void setValue(String strValue)
    {
        _bbAttributes.setString(FormatDef.VALUE, strValue);
    }   
    
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
