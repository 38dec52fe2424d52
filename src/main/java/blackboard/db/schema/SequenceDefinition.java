package blackboard.db.schema;

import org.w3c.dom.Element;

/**
 * Names one sequence in a schema definition, with the number of values the database caches.
 */
public class SequenceDefinition
{
	private static final String XML_SEQUENCE = "sequence";
	private static final String XML_SEQUENCE_CACHE = "sequence-cache";
	private static final String SEQUENCE_SUFFIX = "_seq";

	String _seqName = null;
	String _seqCache = null;
	
	public SequenceDefinition(String seqName){
		_seqName = seqName;
	}
	
	public SequenceDefinition(String seqName, String seqCache){
		_seqName = seqName;
		_seqCache = seqCache;
	}
	
	public String getSequenceName(){
		return _seqName;
	}

	/**
	 * The cache size, or null when the database default applies.
	 */
	public String getSequenceCache(){
		return _seqCache;
	}

	/**
	 * The sequence of a column: the name given, else "<table>_seq" for an identity column; null
	 * when the column has none.
	 */
	public static String getSequenceNameFor(String seqName, String tableName, boolean isIdentity){
		if (seqName != null && seqName.length() > 0)
			return seqName;
		return isIdentity ? tableName + SEQUENCE_SUFFIX : null;
	}

	/**
	 * Reads the sequence of a column element: its "sequence" and "sequence-cache" attributes.
	 */
	public static SequenceDefinition parse(Element element, TableDefinition tableDef, boolean isIdentity){
		String seqName = getSequenceNameFor(element.getAttribute(XML_SEQUENCE), tableDef.getTableName(), isIdentity);
		if (seqName == null)
			return null;
		String seqCache = element.getAttribute(XML_SEQUENCE_CACHE);
		return new SequenceDefinition(seqName, seqCache.length() == 0 ? null : seqCache);
	}
}
