/*
 * Reads the status code, description and score from an outcomes reply, relying on POXDocument to
 * parse the text and look up tag values.
 */
package blackboard.blti.outcomes.provider;

import blackboard.blti.outcomes.NoPOXDataException;
import blackboard.blti.outcomes.POXDocument;

import java.math.BigDecimal;

public class POXResponse extends POXDocument {
	public POXResponse(String pox) throws NoPOXDataException {
		super(pox);
	}

	public enum Status {
		SUCCESS, FAILURE, UNSUPPORTED, UNKNOWN
	};

	public Status getStatus() {
		// Matching is exact and case-sensitive, so "Success" or a missing tag both give UNKNOWN.
		String status = getTagValue("imsx_codeMajor", false);
		if ("success".equals(status)) {
			return Status.SUCCESS;
		} else if ("failure".equals(status)) {
			return Status.FAILURE;
		} else if ("unsupported".equals(status)) {
			return Status.UNSUPPORTED;
		} else {
			return Status.UNKNOWN;
		}
	}

	public String getStatusDescription() {
		String statusDescription = getTagValue("imsx_description", false);
		return null == statusDescription ? "" : statusDescription;
	}

	public BigDecimal getScore() throws NumberFormatException {
		String score = getTagValue("textString", false);
		// A missing or empty tag means no score; any other text goes to BigDecimal unchanged, so
		// text that is not numeric, such as "0.5 " with a trailing space, throws
		// NumberFormatException.
		if (null == score || score.length() <= 0) {
			return null;
		} else {
			return new BigDecimal(score);
		}
	}
}
