package blackboard.platform.telephony.impl;

import blackboard.persist.Id;

/**
 * When students submit a thread and then teacher grades it, if teacher's notification is still
 * unseen by the client, a notification in nautilus will be generated. this class is used to generate
 * a link for users to jump to thread list after they receive the sms alerts.
 *
 */
public class SmsDiscussionMessageAssembleImpl extends BaseSmsMessageAssembleImpl {
    /**
     * Discussion sms message bundle name
     */
    private static final String SMS_MESSAGE_BUNDLE = "discussion_board";

    /**
     * Discussion event source code (module code).
     */
    private static final String SMS_MESSAGE_ASSEMBLER_TYPE = "DT";

    /**
     * Message prefix
     */
    private static final String SMS_MESSAGE_KEY = "sms.thread.needs.grading.ultra.tx2";


    @Override
    public String generateSmsLinkMessage(final Id courseId) {
        // The link is wrapped in the discussion board bundle's thread message. If localization
        // fails, the bare link is returned.
        return super.generateSmsLinkMessage(courseId, SMS_MESSAGE_BUNDLE, SMS_MESSAGE_KEY);
    }

    @Override
    public boolean isSupported(final String sourceType) {
        // Only source type "DT" is handled. A null type gives false.
        return SMS_MESSAGE_ASSEMBLER_TYPE.equals(sourceType);
    }
}
