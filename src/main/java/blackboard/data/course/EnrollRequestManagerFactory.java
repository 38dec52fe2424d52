package blackboard.data.course;

import blackboard.data.course.impl.EnrollRequestManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

/**
 * Factory for {@link EnrollRequest}. Use this factory to get an instance of the {@link EnrollRequestManager}.
 */
public class EnrollRequestManagerFactory {
	/**
	 * @return An instance of the {@link EnrollRequestManager}
	 */
	public static EnrollRequestManager getInstance() {
		// Each call wraps a new implementation; all of them share the one static DAO in
		// EnrollRequestManagerImpl.
		return TransactionInterfaceFactory.getInstance(EnrollRequestManager.class, new EnrollRequestManagerImpl());
	}
}
