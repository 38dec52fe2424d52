package blackboard.db.schema;

/**
 * Names one sequence in a schema definition.
 */
public class SequenceDefinition
{
	String _seqName = null;
	
	public SequenceDefinition(String seqName){
		_seqName = seqName;
	}
	
	public String getSequenceName(){
		return _seqName;
	}
}
