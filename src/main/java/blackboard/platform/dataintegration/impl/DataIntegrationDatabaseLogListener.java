/*
 * Turns each log message delivered to this listener into a DataIntegrationLogEntry and saves it
 * through the log manager, so the messages end up in the database.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogManagerFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.dataintegration.log.AbstractDataIntegrationLogListener;

import java.util.Calendar;

public class DataIntegrationDatabaseLogListener extends
		AbstractDataIntegrationLogListener {

	@Override
	public void onMessage(final Calendar logDate, final Id dataIntegrationId,
			final LogLevel logLevel, final String message, final String dataSetUid) {
		//Create the DataIntegrationLogEntry and save to database
		final DataIntegrationLogEntry diLog = new DataIntegrationLogEntry();

		diLog.setDataIntegrationId(dataIntegrationId);
		diLog.setLogDate(logDate);
		diLog.setLogLevel(logLevel);
		diLog.setLogMessage(message);
		// A null data set uid is stored as an empty string, so saved entries never carry a null
		// uid.
		diLog.setDataSetUid(null == dataSetUid ? "" : dataSetUid);

		DataIntegrationLogManagerFactory.getInstance().saveDataIntegrationLog(diLog);
	}
}
