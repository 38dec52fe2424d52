/*
 * Timer task that, on each run, builds an all-rules user status and refreshes it.
 */
package blackboard.ls.ews;

import java.util.TimerTask;

public class NotificationRunAllRulesTask extends TimerTask{

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() 
	{
		NotificationRuleRefresher.newAllRulesUserStatus().refresh();
	}

}
