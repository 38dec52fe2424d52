/*
 * Contract for a writer that drains a QueuedLogger: initLogSink first, then start, stop to finish,
 * flush on request.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.PropertiesReader;

public interface LogSink
{
  void initLogSink(QueuedLogger logger, PropertiesReader logDefProps, ConfigurationService configService)
                   throws InitializationException;

  void start();

  void stop();

  void flush();


}
