/*
 * Base timer task; TaskDescriptor calls init with itself right after creating one.
 */
package blackboard.platform.impl.services.task;

import java.util.TimerTask;

public abstract class BbTimerTask extends TimerTask {

  public abstract void init(TaskDescriptor td);

}
