package blackboard.platform.rest.publicapi.v1.content;

public class AssignmentTOPubV1 extends DefaultContentHandlerTOPubV1 {


    /**
     * Overrides without calling super, so the inherited check never runs here.
     */
    @Override
    public void verifyAllowsAttemptOperations(){
        return;   // Assignments allow attempt operations, so there is nothing to reject
    }

}
