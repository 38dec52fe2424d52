package blackboard.platform.dataintegration;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.log.DataIntegrationLogger;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.log.Log;
import blackboard.platform.log.impl.QueuableLog;
import blackboard.platform.log.impl.RollableLogger;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for DataIntegration
 */
@PublicAPI
public class DataIntegrationUtil
{
  /**
   * Prefixes a non-empty id with the integration's batch uid prefix, so prefix "abc_" and id "42"
   * give "abc_42". A null or empty id is returned unchanged.
   */
  public static String constructBatchUid(String id, DataIntegration integration)
  {
    return StringUtil.notEmpty(id) ? integration.getBatchUidPrefix() + id : id;
  }

  /**
   * Returns the defaults whose Learn object type has no match in mappings (compared ignoring
   * case), followed by all of mappings. A supplied mapping therefore replaces the default of the
   * same type, and neither input list is changed.
   */
  public static List<DataIntegrationObjectMapping> mergeWithDefaultMappings(List<DataIntegrationObjectMapping> defaultMappings,
      List<DataIntegrationObjectMapping> mappings)
  {
    List<DataIntegrationObjectMapping> mappingsToAdd = new ArrayList<DataIntegrationObjectMapping>();
    for (DataIntegrationObjectMapping defaultMapping : defaultMappings)
    {
        boolean found = false;
        for (DataIntegrationObjectMapping mapping : mappings)
        {
            if (mapping.getLearnObjectType().equalsIgnoreCase(defaultMapping.getLearnObjectType()))
            {
                found = true;
            }
        }
        if (!found)
        {
            mappingsToAdd.add(defaultMapping);
        }
    }
    // Kept defaults come first, then the supplied mappings in their own order.
    mappingsToAdd.addAll(mappings);
    return mappingsToAdd;
  }
  
	/**
	 * Sets the given {@code dataSetUid} on the given logger, if the given logger delegates to a {@code DataIntegrationLogger}
	 * @param logger - The logger to set the {@code dataSetUid} on.
	 * @param dataSetUid
	 */
	public static void setLoggerDataSetUid(Log logger, String dataSetUid) {
		// Only a RollableLogger that delegates to a DataIntegrationLogger carries a data set uid.
		// Any other logger, or null, is left alone.
		if( null != logger && logger instanceof RollableLogger ) {
			QueuableLog delegate = ((RollableLogger)logger).getDelegate();
			if(delegate instanceof DataIntegrationLogger) {
				((DataIntegrationLogger)delegate).setDataSetUid(dataSetUid);
			}
		}
	}
	
	/**
	 * Returns null when the logger is null or does not delegate to a DataIntegrationLogger.
	 */
	public static String getLoggerDataSetUid(Log logger) {
		if( null != logger && logger instanceof RollableLogger ) {
			QueuableLog delegate = ((RollableLogger)logger).getDelegate();
			if(delegate instanceof DataIntegrationLogger) {
				return ((DataIntegrationLogger)delegate).getDataSetUid();
			}
		}
		return null;
	}
	
	
	private static Log getDILogger(DataIntegration dataIntegration) {
		return DataIntegrationLogFactory.getInstanceByDataIntegration(dataIntegration);
	}
	
	public static void setLoggerDataSetUid(DataIntegration dataIntegration, String dataSetUid) {
		//Get the logger for the dataIntegration
		Log l = getDILogger(dataIntegration);
		setLoggerDataSetUid(l, dataSetUid);
	}
	
	public static String getLoggerDataSetUid(DataIntegration dataIntegration) {
		//Get the logger for the dataIntegration
		Log l = getDILogger(dataIntegration);
		return  getLoggerDataSetUid(l);	
	}
	
	/**
	 * Method called by methods preparing to log data integration messages to ensure the logger has the data set UID set.  
	 * If the logger already has the data set UID set, that data set UID will be returned
	 * @param dataIntegration
	 * @return the data set UID of the logger
	 */
	public static String getOrCreateLoggerDataSetUid(DataIntegration dataIntegration) {
		Log l = getDILogger(dataIntegration);
		String ret = getLoggerDataSetUid(l);
		// An empty uid counts as unset, so a new UUID is made and stored on the logger. If the
		// logger cannot hold a uid, the store does nothing and each call returns a fresh UUID.
		if(StringUtil.isEmpty(ret)) {
			//generate data set uid
			ret = UuidFactory.createUuid();
			//save to logger
			setLoggerDataSetUid(l, ret);
		}
		return ret;
	}

}
