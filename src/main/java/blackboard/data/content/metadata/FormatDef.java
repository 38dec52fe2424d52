/*
 * The single attribute key under which Format stores its value string.
 */
package blackboard.data.content.metadata;

import blackboard.data.BbObjectDef;

public interface FormatDef extends BbObjectDef {
	
    public static final String VALUE = "Value";
    
}
