package blackboard.platform.deployment;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;

import java.util.Calendar;

/**
 * Abstract interface needed for generic survey instrument responses.
 */
public interface Response {

        /**
         * Each constant is paired by position with a code in the values list: Pending with "PD"
         * and Received with "RE". Reordering the constants or the codes changes which code each
         * status maps to.
         */
        @EnumValueMapping(values = {"PD", "RE"})
        public static enum Status
        {
            Pending,
            Received;
        }

            /**
             * Gets the ID of this response
             */
            Id getId();

            /**
             * The returned ids are used as they are. Nothing here checks them against each other.
             */
            Id getBaseId();

            Id getDeploymentId();
            
            Id getParentMaterializedListId();

            /**
             * Gets the e-mail of the respondent to a deployment.
             */
            String getEmailAddress();

            /**
             * Gets the name of the respondent to a deployment.
             */
            String getPersonName();

            /**
             * Gets the system user name of the respondent to a deployment.
             */
            String getLSUserName();

            /**
             * Gets the user's system ID.
             */
            Id getUserId();

            /**
             * Gets the status for this response.
             */
            Status getStatus();

            /**
             * Gets the calendar instance of the date and time the data was received.
             */
            Calendar getReceivedDate();

            /**
             * Sets the date the data was received from the user.
             */
            void setReceivedDate(Calendar receivedDate);

            /**
             * Gets the token of this response.
             */
            String getToken();

            /**
             * Gets the human-readable name of the owner of this deployable instrument.
             *
             * @return Owner's title.
             * @throws blackboard.persist.KeyNotFoundException
             * @throws blackboard.persist.PersistenceException
             */
            String getOwnerTitle(InstrumentType type) throws KeyNotFoundException, PersistenceException;

            /**
             * Whether or not to include this response in reports.
             */
            boolean getIncludeInReports();

}
