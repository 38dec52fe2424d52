/*
 * Resolves a method name and attribute array to a string by looking up the Variable registered
 * under that method name and asking it for a value, giving null for unknown methods.
 * SimpleVariable fills a fixed format pattern with the attributes.
 */
package blackboard.util.resolver;

import java.util.HashMap;
import java.util.Map;

public class VariableResolver implements ResolverComponent {

    private final String[] _keys;
    private final Map<String, Variable> _variables;

    public VariableResolver(final String... keys) {
        _variables = new HashMap<String, Variable>();
        _keys = keys;
    }

    public Variable addVariable(Variable variable) {
        // Replaces any variable already registered under the same method name and returns the
        // replaced one, or null.
        return _variables.put(variable.getMethod(), variable);
    }

    public String[] getKeys() {
        return _keys;
    }

    public String resolve(final String method, final String[] attributes) {

        Variable variable = _variables.get(method);

        if (variable != null) {
            return variable.getValue(attributes);
        }

        return null;
    }

    public static interface Variable {
        public String getMethod();

        public String getValue(String[] attributes);
    }

    public static class SimpleVariable implements Variable {

        private final String _method;
        private final String _value;

        public SimpleVariable(final String method, String value) {
            _method = method;
            _value = value;
        }

        public String getMethod() {
            return _method;
        }

        @Override
        public String getValue(String[] attributes) {

            // The cast spreads the attributes as separate format arguments, so a value of "%s-%s"
            // with {"a","b"} gives "a-b".
            return String.format(_value, (Object[]) attributes);
        }
    }
}
