package blackboard.platform.common.instrument.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.InstrumentType;

import java.sql.Connection;

/**
 * Subscribers registered through InstrumentEventHandlerFactory. Each hook is given the caller's
 * Connection, so its work runs on that connection rather than opening its own.
 */
public interface InstrumentEventHandler
{

  /**
   * This hook is called whenever a course or org imports a deployed instrument.
   * 
   * @param deployment
   * @param sogId
   * @param instrumentType
   * @param conn
   * @throws Exception
   */
  void copyDeployedInstrument(Deployment deployment, Id sogId, InstrumentType instrumentType,
      Connection conn) throws Exception;

  /**
   * This hook is called whenever instruments, deployed instruments, instrument version
   *  are removed.
   * 
   * @param sogId
   *          course or org id
   * @param instrumentType
   *          type of an instrument
   * @param conn
   *          database connection
   * @throws Exception
   */
  void deleteSogAssociation(Id sogId, InstrumentType instrumentType, Connection conn)
      throws Exception;
}
