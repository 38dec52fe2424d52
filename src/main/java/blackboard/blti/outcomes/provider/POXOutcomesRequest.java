/*
 * Builds the three outcome operations: read, replace and delete a result. Each operation fills an
 * XML template with the sourced id, any score and a fresh message identifier. It posts the text
 * through an HttpOutcomesConnection, parses the reply as a POXResponse and throws
 * POXFailureException unless the status is success. Identifiers come from one static factory
 * shared by every request, which defaults to random UUIDs.
 */
package blackboard.blti.outcomes.provider;

import blackboard.blti.outcomes.NoPOXDataException;
import blackboard.blti.outcomes.templates.OutcomeTemplate;
import blackboard.blti.outcomes.templates.OutcomesTemplates;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.UUID;

import net.oauth.OAuthException;

public class POXOutcomesRequest {

	public interface MessageIdentifierFactory {
		public String getNextIdentifier();
	}

	public static class UUIDMessageIdentifierFactory implements MessageIdentifierFactory {

		@Override
		public String getNextIdentifier() {
			return UUID.randomUUID().toString();
		}

	}

	/**
	 * The factory is static, so replacing it affects every request sent afterwards, not just new
	 * ones built after this call.
	 */
	public static void setMessageIdentifierFactory(MessageIdentifierFactory msgIdFactory) {
		// note: null would be a valid implementation of message Id factory,
		// but not very useful.
		assert(null != msgIdFactory);
		_messageIdentifierFactory = msgIdFactory;
	}

	/**
	 * The request constructors are private, so these factory methods are the only way to create
	 * requests; the sourced id is stored as given and only used at send time.
	 */
	public static ReadResultRequest newReadResult(String sourcedId) {
		return new ReadResultRequest(sourcedId);
	}

	public static ReplaceResultRequest newReplaceResult(String sourceId, double score)
			throws IllegalArgumentException {
		return new ReplaceResultRequest(sourceId, score);
	}

	public static DeleteResultRequest newDeleteResult(String sourcedId) {
		return new DeleteResultRequest(sourcedId);
	}
	
	/**
	 * Called after the other fields are set, so each send gets a new identifier even when the same
	 * request object is sent twice.
	 */
	protected void setMessageIdentifier(OutcomeTemplate template) {
		template.set("messageIdentifier", _messageIdentifierFactory.getNextIdentifier());;
	}
	
	/**
	 * Any status other than SUCCESS throws, including UNSUPPORTED and UNKNOWN, the latter covering
	 * a reply with a missing or unrecognised code.
	 */
	protected void checkResponse(POXResponse poxResponse)  throws POXFailureException {
		if (!POXResponse.Status.SUCCESS.equals(poxResponse.getStatus())) {
			throw new POXFailureException(poxResponse.getStatus(), poxResponse.getStatusDescription());
		}

	}

	public final static class ReadResultRequest extends POXOutcomesRequest {

		private ReadResultRequest(String sourcedId) {
			_sourcedId = sourcedId;
		}

		/**
		 * Sends a readResult request and returns the score uploaded by the tool consumer, or null, if none was
		 * uploaded
		 */
		public Double send(HttpOutcomesConnection connection) throws IOException, OAuthException,
				POXFailureException, NoPOXDataException {
			OutcomeTemplate readResult = OutcomesTemplates.get().getReadResultTemplate();
			readResult.set("sourcedId", _sourcedId);
			setMessageIdentifier(readResult);
			// The whole template text is the request body; connection and parsing errors propagate
			// as IOException or NoPOXDataException before the status is checked.
			POXResponse poxResponse = new POXResponse(connection.send(readResult.toString()));
			checkResponse(poxResponse);
			BigDecimal score = poxResponse.getScore();
			return null == score ? null : score.doubleValue();
		}

		private String _sourcedId;
	}

	public final static class ReplaceResultRequest extends POXOutcomesRequest {

		private ReplaceResultRequest(String sourcedId, double score) {
			_sourcedId = sourcedId;
			_score = score;
		}

		/**
		 * Uploads a score. It is the caller's responsibility to ensure that the score is between 0 an 1.
		 * The score the tool consumer assigned (which should be the same as the score you uploaded)
		 * will subsequently be returned.
		 * 
		 */
		public Double send(HttpOutcomesConnection connection) throws IOException, OAuthException,
				POXFailureException, NoPOXDataException {
			OutcomeTemplate replaceResult = OutcomesTemplates.get().getReplaceResultTemplate();
			replaceResult.set("sourcedId", _sourcedId);
			// The score is written with Double.toString, so 0.85 becomes "0.85" in the template.
			replaceResult.set("score", Double.toString(_score));
			setMessageIdentifier(replaceResult);
			POXResponse poxResponse = new POXResponse(connection.send(replaceResult.toString()));
			checkResponse(poxResponse);
			BigDecimal score = poxResponse.getScore();
			// If the reply carries no score, the score that was sent is returned instead, so the
			// result is never null.
			return null == score ? _score : score.doubleValue();
		}

		private String _sourcedId;
		private double _score;
	}

	public final static class DeleteResultRequest extends POXOutcomesRequest {

		private DeleteResultRequest(String sourcedId) {
			_sourcedId = sourcedId;
		}

		/**
		 * Deletes the score for this launch
		 * 
		 */
		public void send(HttpOutcomesConnection connection) throws IOException, OAuthException,
				POXFailureException, NoPOXDataException {
			OutcomeTemplate deleteResult = OutcomesTemplates.get().getDeleteResultTemplate();
			deleteResult.set("sourcedId", _sourcedId);
			setMessageIdentifier(deleteResult);
			POXResponse poxResponse = new POXResponse(connection.send(deleteResult.toString()));
			// Success is shown only by the absence of an exception; the reply's contents are
			// otherwise ignored.
			checkResponse(poxResponse);
		}

		private String _sourcedId;

	}

	/**
	 * Initialised once at class load and shared by every request subclass through the protected
	 * static field.
	 */
	protected static MessageIdentifierFactory _messageIdentifierFactory = new UUIDMessageIdentifierFactory();

}
