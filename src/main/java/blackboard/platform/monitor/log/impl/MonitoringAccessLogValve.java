package blackboard.platform.monitor.log.impl;

import java.io.PrintWriter;

import org.apache.catalina.valves.AccessLogValve;

/**
 * Simple override to setup the Writer in the superclass, for it to be monitored.
 *
 */
public class MonitoringAccessLogValve extends AccessLogValve
{
  //------------------------------ Overridden from AccessLogValve --------------------------------------------------
   /**
     * Open the new log file for the date specified by <code>dateStamp</code>.
     */
    protected synchronized void open() {

        // The superclass opens the file and sets writer, which is wrapped only afterwards; each
        // reopen creates a fresh MonitoringWriter and a monitor named "access".
        super.open();
        //Wrap the file writer, if one was opened, so that written lines are monitored
        if(writer != null)
        {
          writer =  new PrintWriter(new MonitoringWriter("access", writer));
        }
    }
}
