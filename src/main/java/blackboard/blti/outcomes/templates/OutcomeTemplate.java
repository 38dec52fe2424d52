/*
 * Fills placeholders: set("sourcedId", "a$b") replaces every literal "$sourcedId" with "a$b",
 * quoting both sides so neither '$' is read as a regex or group reference.
 */
package blackboard.blti.outcomes.templates;

import java.util.regex.Matcher;

public class OutcomeTemplate {

	public OutcomeTemplate(String template) {
		_template = template;
	}

	public void set(String key, String value) {
		key = Matcher.quoteReplacement("$" + key);
		_template = _template.replaceAll(key, Matcher.quoteReplacement(value));
	}

	@Override
	public String toString() {
		return _template;

	}

	private String _template;
}
