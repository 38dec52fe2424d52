package blackboard.platform.telephony.impl;

import blackboard.persist.Id;

/**
 * When students submit a forum and then teacher grades it, if teacher's notification is still
 * unseen by the client, a notification in nautilus will be generated. this class is used to generate
 * a link for users to jump to forum list after they receive the sms alerts.
 *
 */
public class SmsDiscussionForumMessageAssembleImpl extends BaseSmsMessageAssembleImpl {
    /**
     * Discussion forum sms message bundle name
     */
    private static final String SMS_MESSAGE_BUNDLE = "discussion_board";

    /**
     * Discussion forum event source code (module code).
     */
    private static final String SMS_MESSAGE_ASSEMBLER_TYPE = "DF";

    /**
     * Message prefix
     */
    private static final String SMS_MESSAGE_KEY = "sms.forum.needs.grading.ultra.tx2";


    @Override
    public String generateSmsLinkMessage(final Id courseId) {
        // The link is wrapped in the discussion board bundle's forum message. If localization
        // fails, the bare link is returned.
        return super.generateSmsLinkMessage(courseId, SMS_MESSAGE_BUNDLE, SMS_MESSAGE_KEY);
    }

    @Override
    public boolean isSupported(final String sourceType) {
        // Only source type "DF" is handled. A null type gives false.
        return SMS_MESSAGE_ASSEMBLER_TYPE.equals(sourceType);
    }
}
