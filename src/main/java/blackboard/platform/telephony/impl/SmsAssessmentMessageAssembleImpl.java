package blackboard.platform.telephony.impl;

import blackboard.persist.Id;

/**
 * When students take an assessment and submit the assessment, notification in nautilus will be
 * generated, this class is used to generate a link for users to jump to assessment list after they receive
 * the sms alerts.
 *
 */
public class SmsAssessmentMessageAssembleImpl extends BaseSmsMessageAssembleImpl {

    /**
     * Assessment sms message bundle name
     */
    private static final String SMS_MESSAGE_BUNDLE = "assessment";

    /**
     * Assessment event source code (module code).
     */
    private static final String SMS_MESSAGE_ASSEMBLER_TYPE = "TE";

    /**
     * Message prefix
     */
    private static final String SMS_MESSAGE_KEY = "sms.assessment.submitted.ultra.tx2";


    @Override
    public String generateSmsLinkMessage(final Id courseId) {
        // The link is wrapped in the assessment bundle's message. If localization fails, the bare
        // link is returned.
        return super.generateSmsLinkMessage(courseId, SMS_MESSAGE_BUNDLE, SMS_MESSAGE_KEY);
    }

    @Override
    public boolean isSupported(final String sourceType) {
        // Only source type "TE" is handled. A null type gives false.
        return SMS_MESSAGE_ASSEMBLER_TYPE.equals(sourceType);
    }

}
