/*
 * Resolves a data integration's placeholders under the single key "data_integration": method "id"
 * yields the integration id's external string, "name" its name, and any other method yields null.
 */
package blackboard.platform.dataintegration;

import blackboard.util.resolver.ResolverComponent;

public class DataIntegrationResolver implements ResolverComponent {

	private DataIntegration _di;
	
	public DataIntegrationResolver(DataIntegration di) {
		_di = di;
	}
	
	@Override
	public String[] getKeys() {
		return new String[] { "data_integration" };
	}

	@Override
	public String resolve(String method, String[] attributes) {
		if ("id".equals(method))
			return _di.getId().toExternalString();
		if ("name".equals(method))
			return _di.getName();
		return null;
	}

}
