package blackboard.platform.dataintegration;

/**
 * Storage for various helper constants.
 */

public class DataIntegrationLuceneConstants
{	
	/**
	 * Field used for keeping track of the entry key
	 */
	public static final String FIELD_PK1 = "pk1"; 

	/**
	 * Field used for keeping track of the entry log date.
	 */
	public static final String FIELD_LOG_DATE = "log_date"; 
	
	/**
	 * Field used for keeping track of the entry data integration id.
	 */	
	public static final String FIELD_DATA_INTGR_PK1 = "data_intgr_pk1"; 
	
	/**
	 * Field used for keeping track of the entry log level.
	 */	
	public static final String FIELD_LOG_LEVEL = "log_level";
	
	/**
	 * Field used for keeping track of the entry log message.
	 */		
	public static final String FIELD_LOG_MESSAGE = "log_message";
	
	/**
	 * Field used for keeping track of the entry data set uid.
	 */		
	public static final String FIELD_DATA_SET_UID = "data_set_uid";
	
	/**
	 * Value used in the Lucene index for when a data integration ID isn't available/applicable
	 */
	public static final String FIELD_NULL_DATA_INTEGRATION_PK = "NULLDI";

	/**
	 * Name of the Lucene directory for the data integration log index
	 */
	public static final String DATA_INTEGRATION_LOG_INDEX_NAME = "data_integration_log_b";
	
	/**
	 * Batch size for when populating the index.
	 */
	public static final int POPULATE_INDEX_CHUNK_SIZE = 500;
	
	/**
	 * Identifies the number of cycles to execute during the populate index cycle
	 */
	public static final int POPULATE_INDEX_CYCLES = 50;
	
	/**
	 * Define the maximum number of results to fetch for the count query.  For performance reasons 
	 * we only retrieve the max number of results up to this limit.  
	 */
	public static final int MAX_RESULTS_FOR_COUNT_QUERY = 1000;
}
