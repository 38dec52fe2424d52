/*
 * Bridges extension lifecycle to topic subscriptions: when an extension under the
 * ActiveMQTopicSubscriber extension point is registered, its subscriber is looked up by id and
 * registered, and on unregistration it is looked up again and unregistered.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.extension.AbstractExtensionLifecycleListener;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

public class ActiveMQTopicSubscriberListener extends AbstractExtensionLifecycleListener {

	@Override
	public void extensionRegistered(String extensionPoint, String extensionId) {
		// Events for any other extension point are ignored.
		if (ActiveMQTopicSubscriber.EXTENSION_POINT.equals(extensionPoint)) {
			ActiveMQTopicSubscriber handler = (ActiveMQTopicSubscriber) ExtensionRegistryFactory.getInstance().getExtension(extensionId);
			handler.register();
		}
	  }

  public void extensionUnregistered(String extensionPoint, String extensionId) {
    if (ActiveMQTopicSubscriber.EXTENSION_POINT.equals(extensionPoint)) {
      ActiveMQTopicSubscriber handler = (ActiveMQTopicSubscriber) ExtensionRegistryFactory.getInstance().getExtension(extensionId);
      handler.unregister();
    }
  }
}
