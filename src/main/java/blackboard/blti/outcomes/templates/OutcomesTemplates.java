/*
 * Supplies the XML templates for outcome requests and replies from one shared instance. Each
 * template is read from a class-path resource beside this class on first use, and its text is then
 * cached for the life of the instance. Callers always get a new OutcomeTemplate wrapping the
 * cached text, so filling one in never changes the cache or another caller's copy.
 */
package blackboard.blti.outcomes.templates;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class OutcomesTemplates {

	/**
	 * Returns the single instance created when the class loads; the private constructor prevents
	 * any other.
	 */
	public static OutcomesTemplates get() {
		return templates;
	}

	private OutcomesTemplates() {
	}

	public OutcomeTemplate getReadResultTemplate() {
		if (null == _readResultTemplate) {
			_readResultTemplate = loadTemplate("readResult.xml");
		}
		// Because OutcomeTemplate.set replaces its own copy of the text, the cached string stays
		// unfilled for the next caller.
		return new OutcomeTemplate(_readResultTemplate);
	}

	public OutcomeTemplate getReadResultResponseTemplate() {
		if (null == _readResultResponseTemplate) {
			_readResultResponseTemplate = loadTemplate("readResultResponse.xml");
		}
		return new OutcomeTemplate(_readResultResponseTemplate);
	}

	public OutcomeTemplate getReplaceResultTemplate() {
		if (null == _replaceResultTemplate) {
			_replaceResultTemplate = loadTemplate("replaceResult.xml");
		}
		return new OutcomeTemplate(_replaceResultTemplate);
	}

	public OutcomeTemplate getDeleteResultTemplate() {
		if (null == _deleteResultTemplate) {
			_deleteResultTemplate = loadTemplate("deleteResult.xml");
		}
		return new OutcomeTemplate(_deleteResultTemplate);
	}

	public OutcomeTemplate getSuccessResponseTemplate() {
		if (null == _successResponseTemplate) {
			_successResponseTemplate = loadTemplate("success.xml");
		}
		return new OutcomeTemplate(_successResponseTemplate);
	}

	public OutcomeTemplate getFailureResponseTemplate() {
		if (null == _failureResponseTemplate) {
			_failureResponseTemplate = loadTemplate("failureResponse.xml");
		}
		return new OutcomeTemplate(_failureResponseTemplate);
	}

	public OutcomeTemplate getNotSupportedResponseTemplate() {
		if (null == _notSupportedResponseTemplate) {
			_notSupportedResponseTemplate = loadTemplate("notSupported.xml");
		}
		return new OutcomeTemplate(_notSupportedResponseTemplate);
	}

	private String loadTemplate(String string) {
		// The name is relative, so it resolves inside this class's package; a read error becomes
		// an unchecked exception and the stream is closed quietly either way.
		InputStream stream = getClass().getResourceAsStream(string);
		try {
			return IOUtils.toString(stream, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Created eagerly, so every caller shares one set of cached template strings.
	 */
	private static OutcomesTemplates templates = new OutcomesTemplates();
	private String _readResultTemplate;
	private String _readResultResponseTemplate;
	private String _replaceResultTemplate;
	private String _deleteResultTemplate;
	private String _successResponseTemplate;
	private String _failureResponseTemplate;
	private String _notSupportedResponseTemplate;

}
