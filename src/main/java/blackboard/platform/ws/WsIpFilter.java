/*
 * Holds one stored IP filter row in the ws_ipfilter table. A row records the owning web service
 * and client ids, the start and end address text, a range flag, an include or exclude flag, and a
 * priority position. IpFilter.getDbObject fills these rows from parsed filters, writing INCLUDE
 * for allow rules and EXCLUDE for block rules. IpFilter's constructor reads them back the same
 * way.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("ws_ipfilter")
public class WsIpFilter extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WsIpFilter.class);

  public Id getWsServiceId()
  {
    return _wsServiceId;
  }

  public void setWsServiceId(Id wsServiceId)
  {
    _wsServiceId = wsServiceId;
  }

  public Id getWsClientId()
  {
    return _wsClientId;
  }

  public void setWsClientId(Id wsClientId)
  {
    _wsClientId = wsClientId;
  }

  public String getStartRange()
  {
    return _startRange;
  }

  public void setStartRange(String startRange)
  {
    _startRange = startRange;
  }

  public String getEndRange()
  {
    return _endRange;
  }

  public void setEndRange(String endRange)
  {
    _endRange = endRange;
  }

  public boolean getRangeFlag()
  {
    return _rangeFlag;
  }

  public void setRangeFlag(boolean rangeFlag)
  {
    _rangeFlag = rangeFlag;
  }

  public EIType getExcludeFlag()
  {
    return _excludeFlag;
  }

  public void setExcludeFlag(EIType excludeFlag)
  {
    _excludeFlag = excludeFlag;
  }

  public int getPriorityOrder()
  {
    return _priorityOrder;
  }

  public void setPriorityOrder(int priorityOrder)
  {
    _priorityOrder = priorityOrder;
  }

  @EnumValueMapping(values={ "E", "I"})
  public static enum EIType
  {
    EXCLUDE, INCLUDE
  }

  /**
   * Foreign key to the owning WsService row.
   */
  @Column(value="ws_service_pk1",
      def="ws_service_pk1")
  @RefersTo(WsService.class)
  private Id _wsServiceId;
  
  /**
   * Foreign key to the WsClient row the filter applies to.
   */
  @Column(value="ws_client_pk1",
      def="ws_client_pk1")
  @RefersTo(WsClient.class)
  private Id _wsClientId;
  
  @Column(value="start_range",
      def="start_range",
      multiByte=false)
  private String _startRange;
  
  @Column(value="end_range",
      def="end_range",
      multiByte=false)
  private String _endRange;
  
  @Column(value="range_ind",
      def="range")
  private Boolean _rangeFlag;
  
  @Column(value="exclude_ind",
      def="exclude")
  private EIType _excludeFlag;
  
  /**
   * Set from the order argument passed to IpFilter.getDbObject, recording where the filter sat in
   * the list it was saved from.
   */
  @Column(value="priority_order",
      def="priority_order")
  private int _priorityOrder;
}
