/*
 * Holds the submitter's Id, which the user helper checks to refuse deleting the submitter.
 */
package blackboard.platform.batch.user;

import blackboard.persist.Id;

public class BatchUserExtraInfo {
  private Id submitterId;

  public BatchUserExtraInfo(Id submitterId) {
    this.submitterId = submitterId;
  }

  public Id getSubmitterId() {
    return submitterId;
  }
}
