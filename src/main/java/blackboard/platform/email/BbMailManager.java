package blackboard.platform.email;

/**
 * Factory for BbMail; it can be swapped via BbMailManagerFactory.setManager.
 */
public class BbMailManager {

  /**
   * Returns an empty Bb Mail object.
   * 
   * @return
   */
  public BbMail createMessage() {
    return new BbMail();
  }
}
