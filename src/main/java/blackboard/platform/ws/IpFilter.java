package blackboard.platform.ws;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IpFilter
{
  // This is an IPv4 filter.
  // Widly easier than IPv6.
  
  // The filters are pattern matching against an existing regimin.
  // There are two basic types of filters you order in a list.
  
  // Broad filters:  A.B.C.D or
  //                 A.B.C
  //                 A.B
  //                 A
  //                 Ex:
  //                     1.2.3.4 (a single IP)
  //                     5.6 (captures 5.6.0.0 to 5.6.255.255)
  //                     66 (captures 66.0.0.0 to 66.255.255.255)
  // Ranges:         A.B.C.D/A2.B2.C2.D2
  //                 A.B.C/A2.B2.C2
  //                 etc
  //                 Ex:
  //                     1.2.3.4/1.2.4.4 (IPs between 1.2.3.4 and 1.2.4.4)
  //                     33.33.33/33.33.34 (IPs between 33.33.33.0 and 33.33.34.255)
  
  // You can pattern match with * (within a part), such as:
  // 33.12.34.5/33.12.*.6, or 33.12.34.5/33.12.*.*

  public enum IpStatus
  {
    GOOD, // This is a valid IP, according to this filter. Continue to IP test succeeded.
    BAD, // This is an INVALID IP, according to this filter.  Denied a connection from this IP.
    MAYBE; // Keep trying other filters to see if there's a definite answer.
  }

  public IpFilter()
  {
  }
  
  /**
   * Rebuilds a filter from its stored row. A null exclude flag counts as a block, like EXCLUDE.
   */
  public IpFilter(WsIpFilter dbFilter)
  {
    _start = dbFilter.getStartRange();
    _end = dbFilter.getEndRange();
    if(_start != null) _start = _start.trim();
    if(_end != null) _end = _end.trim();
    
    WsIpFilter.EIType excl = dbFilter.getExcludeFlag(); // 'E' 'I' null
    _range = dbFilter.getRangeFlag();
    if(excl == WsIpFilter.EIType.INCLUDE)
    {
      _inclusionFilter = true;
    }
    else
    {
      _inclusionFilter = false;
    }
    
  }

  /**
   * Input is upper-cased, so "allow" and "block" match in any case. Blank input returns early with
   * all flags false, so parseFilterList drops it.
   */
  public IpFilter(String filter)
  {
    filter = filter.trim();
    filter = filter.toUpperCase();

    if(filter.length() == 0) return;
    
    // The input can look like this:
    // +   123.45.67.88  (with space)
    // -   123.45.67.88  (with space)
    // allow 123.45.67.88  (space)
    // block 123.45.67.88   (space)
    // 123.45.67.88   (just an IP)
    // +99.4
    // -202.33
    
    String[] parts = filter.split(" ", 2);
    String type;
    String ips;
    
    // just an IP without a space?
    if(parts.length == 1)
    {
      // A leading + or - marks the type only when there is no space; anything else is taken as the
      // address and defaults to BLOCK.
      String first = filter.substring(0,1);
      if(first.equals("+") || first.equals("-"))
      {
        type = first;
        ips = filter.substring(1);
      }
      else  // just an IP, so the default is BLOCK
      {
        type = "BLOCK";
        ips = parts[0]; // IPs are in there.
      }
    }
    else
    {
      type = parts[0];
      ips = parts[1].trim();
    }
    
  	// Unknown words still reach parseFilterType and become allows; this flag lets parseFilterList
  	// discard them.
  	_knownFilterType = verifyFilterType(type);
    
    _inclusionFilter = parseFilterType(type);
    
    int rangeIndOffset = ips.indexOf('/');
    if(rangeIndOffset == -1)
    {
      // Capture a single IP
      IpParts ip_start = new IpParts(ips);
      // Stored in IpParts' normal form, e.g. "5.6" is kept as "5.6.*".
      _start = ip_start.toString();
      _end = null;
      _range = false;
    }
    else
    {
      // Capture a range of IPs.
      IpParts ip_start = new IpParts(ips.substring(0, rangeIndOffset));
      IpParts ip_end = new IpParts(ips.substring(rangeIndOffset+1, ips.length()));
      
      // start should always be less than or equal to end.
      // If they are reversed, swap them to keep things well ordered.
      //   192.168.5/192.168.2
      // gets turned into a 192.168.2 to 192.168.5 range.
      if(ip_start.greaterEqual(ip_end))
      {
        // Copies start before it is overwritten by the swap.
        IpParts temp = new IpParts(ip_start.toString());
        ip_start = ip_end;
        ip_end = temp; // swap.
      }
      _start = ip_start.toString();
      _end = ip_end.toString();
      _range = true;
    }
  }
  
  private boolean verifyFilterType(String type)
  {
    if(type.equals("ALLOW") || type.equals("+") || type.equals("BLOCK") || type.equals("-"))
    {
      return true;
    }
    return false;
  }
  
  private boolean parseFilterType(String type)
  {
    if(type.equals("BLOCK") || type.equals("-"))
    {
      return false;
    }
    return true;
    // Any other type is treated as an allow.
  }

  /**
   * Inclusion filters are stored as INCLUDE and all others as EXCLUDE. The order argument becomes
   * the priority.
   */
  public WsIpFilter getDbObject(int order, Id wsId, Id clientId)
  {
    WsIpFilter wsIpFilter = new WsIpFilter();
    wsIpFilter.setStartRange(_start);
    wsIpFilter.setEndRange(_end);
    wsIpFilter.setRangeFlag(_range);
    wsIpFilter.setExcludeFlag(_inclusionFilter ? WsIpFilter.EIType.INCLUDE : WsIpFilter.EIType.EXCLUDE);
    wsIpFilter.setPriorityOrder(order);
    wsIpFilter.setWsServiceId(wsId);
    wsIpFilter.setWsClientId(clientId);
    return wsIpFilter;
  }

  public static class IpParts
  {
    /**
     * Missing trailing octets become wildcards, so "5.6" is 5.6.*.*. The limit of 4 keeps any
     * extra dots in the fourth part. That part then fails to parse and is also a wildcard, e.g.
     * "1.2.3.4.5" gives 1.2.3.*.
     */
    public IpParts(String ip)
    {
      String[] parts = ip.split("\\.", 4);
      if(parts.length == 1)
      {
        p1 = parsePart(parts[0]);
        p2 = WILDCARD;
        p3 = WILDCARD;
        p4 = WILDCARD;
      }
      if(parts.length == 2)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = WILDCARD;
        p4 = WILDCARD;
      }
      if(parts.length == 3)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = parsePart(parts[2]);
        p4 = WILDCARD;
      }
      if(parts.length == 4)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = parsePart(parts[2]);
        p4 = parsePart(parts[3]);
      }
    }

    public int p1, p2, p3, p4;

    private int parsePart(String p)
    {
      try
      {
        if(p.equals("*")) return WILDCARD;
        if(p.equals("x")) return WILDCARD;
        return Integer.valueOf(p);
      }
      catch(NumberFormatException nfe) // anything unparseable is a wildcard
      {
        return WILDCARD;
      }
    }

    /**
     * This sentinel lies above every octet value 0-255. A literal 999 in the input reads the same
     * as *.
     */
    private static final int WILDCARD = 999;

    public boolean allWild()
    {
      return p1 == WILDCARD && p2 == WILDCARD && p3 == WILDCARD && p4 == WILDCARD;
    }

    /**
     * A wildcard in the filter compares equal to any real octet, so it never raises or lowers a
     * bound. Ex: compare(200, *) = 0, compare(200, 5) = 1.
     */
    private int compare(int real, int filter)
    {
      if(filter == real) return 0;
      if(filter == WILDCARD) return 0; // doesn't matter.
      if(real > filter) return 1; // filter is less than real - wildcard is NOT greater.
      return -1; // filter is GREATER than real. wildcard does NOT max this.
    }

    private boolean compareB(int real, int filter)
    {
      int ires = compare(real, filter);
      return(ires == 0);
    }

    public boolean matches(IpParts filter) // am I filter?
    {
      boolean result = compareB(p1, filter.p1) && compareB(p2, filter.p2) && compareB(p3, filter.p3) && compareB(p4, filter.p4);
      return result;
    }

    public boolean greaterEqual(IpParts filter) // am I greater than the filter?
    {
      // start at the top, and immediately return as soon as something is greater or less.
      int d1 = compare(p1, filter.p1);
      int d2 = compare(p2, filter.p2);
      int d3 = compare(p3, filter.p3);
      int d4 = compare(p4, filter.p4);
      if(d1 == 1) return true;
      if(d1 == -1) return false;
      if(d2 == 1) return true;
      if(d2 == -1) return false;
      if(d3 == 1) return true;
      if(d3 == -1) return false;
      if(d4 == 1) return true;
      if(d4 == -1) return false;
      return true; // it is.
    }
    
    /**
     * Mirror of greaterEqual. A full tie, wildcards included, counts as <=.
     */
    public boolean lessEqual(IpParts filter) // am I less than the filter?
    {
      int d1 = compare(p1, filter.p1);
      int d2 = compare(p2, filter.p2);
      int d3 = compare(p3, filter.p3);
      int d4 = compare(p4, filter.p4);
      if(d1 == 1) return false;
      if(d1 == -1) return true;
      if(d2 == 1) return false;
      if(d2 == -1) return true;
      if(d3 == 1) return false;
      if(d3 == -1) return true;
      if(d4 == 1) return false;
      if(d4 == -1) return true;
      return true; // it is.
    }

    /**
     * Keeps one trailing ".*" and drops the rest, so the text parses back to the same parts. Ex:
     * 5.6.*.* prints "5.6.*", 66.*.*.* prints "66.*", and all wildcards print "*".
     */
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append((p1 == WILDCARD ? "*" : p1));
      if(!allWild())
      {
        sb.append((p2 == WILDCARD ? ".*" : "." + p2));
        if(p2 == WILDCARD && p3 == WILDCARD && p4 == WILDCARD) return sb.toString();
        sb.append((p3 == WILDCARD ? ".*" : "." + p3));
        if(p3 == WILDCARD && p4 == WILDCARD) return sb.toString();
        sb.append((p4 == WILDCARD ? ".*" : "." + p4));
      }
      return sb.toString();
    }
  }
  
  /**
   * Both range ends are inclusive, and their wildcards match anything. Ex: 33.33.33/33.33.34
   * matches 33.33.34.200.
   */
  private boolean doesIpMatch(IpParts ip)
  {
    IpParts st = new IpParts(_start);
    if(_range)
    {
      IpParts en = new IpParts(_end);
      return ip.greaterEqual(st) && ip.lessEqual(en);
    }
    else
    {
      return ip.matches(st);
    }
  }
  
  /**
   * Only a matching filter gives a verdict. A non-match returns MAYBE so a later filter decides.
   */
  public IpStatus isIpOk(IpParts ip)
  {
    boolean ipMatches = doesIpMatch(ip);
    if(ipMatches)
    {
      if(_inclusionFilter)
      {
        return IpStatus.GOOD;
      }
      else
      {
        return IpStatus.BAD;
      }
    }
    // otherwise
    return IpStatus.MAYBE;
  }
  
  private String _start;
  private String _end;
  private boolean _range;
  private boolean _inclusionFilter; // true means allow. False means deny.
  private boolean _knownFilterType; // make sure it's known.

  public String getStart()
  {
    return _start;
  }

  /**
   * Trimmed the same way as in the stored-row constructor.
   */
  public void setStart(String newStart)
  {
    if(newStart != null)
      newStart = newStart.trim();
    _start = newStart;
  }

  public String getEnd()
  {
    return _end;
  }

  public void setEnd(String newEnd)
  {
    if(newEnd != null)
      newEnd = newEnd.trim();
    _end = newEnd;
  }

  public boolean isRange()
  {
    return _range;
  }

  public void setRange(boolean range)
  {
    _range = range;
  }

  public boolean isInclusionFilter()
  {
    return _inclusionFilter;
  }

  public void setInclusionFilter(boolean inclusionFilter)
  {
    _inclusionFilter = inclusionFilter;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(_inclusionFilter ? "ALLOW " : "BLOCK ");
    sb.append(_start);
    if(_range)
    {
      sb.append("/");
      sb.append(_end);
    }
    return sb.toString();
  }
  
  /**
   * A range never counts as a catch-all, even when both ends are wildcards.
   */
  private boolean isAllWild()
  {
    if(_range) return false;
    IpParts ip = new IpParts(_start);
    return ip.allWild();
  }
  
  /**
   * True for an empty list as well.
   */
  private static boolean allBlocks(List<IpFilter> filters)
  {
    Iterator<IpFilter> i = filters.iterator();
    boolean foundAllow = false;
    IpFilter filter = null;
    while(i.hasNext())
    {
      filter = i.next(); // check them all.
      if(filter._inclusionFilter) foundAllow = true;
    }
    
    if(foundAllow) return false; // found an ALLOW.
    return true; // everything was a block
  }
  
  private static boolean allAllows(List<IpFilter> filters)
  {
    Iterator<IpFilter> i = filters.iterator();
    boolean foundBlock = false;
    IpFilter filter = null;
    while(i.hasNext())
    {
      filter = i.next(); // check them all.
      if(!filter._inclusionFilter) foundBlock = true;
    }
    
    if(foundBlock) return false; // found a BLOCK.
    return true; // everything was an allow.
  }

  /**
   * Entries are split on newline, comma or semicolon. Blank entries and entries with an unknown
   * type are dropped. Null or blank input returns null.
   */
  public static List<IpFilter> parseFilterList(String full)
  {
    if(full == null || full.trim().length() == 0) return null;
    String[] parts = full.split("[\n,;]");
    if(parts.length == 0) return null;
    List<IpFilter> filters = new ArrayList<IpFilter>(parts.length);
    
    for(String part : parts)
    {
      if(part.trim().length() > 0)
      {
        IpFilter filter = new IpFilter(part);
        if(filter._knownFilterType)
        {
        	filters.add(new IpFilter(part));
        }
      }
    }

    // Without a trailing catch-all, the default is ALLOW * when every entry blocks, BLOCK * when
    // every entry allows, and ALLOW * when they are mixed.
    IpFilter last = filters.isEmpty() ? null : filters.get(filters.size()-1);
    boolean lastWild = last != null && last.isAllWild();
    // A final bare wildcard already decides every address, so nothing is appended.
    if(lastWild) return filters;
    
    // no catch-all filter at the end, so append one
    if(allBlocks(filters)) filters.add(new IpFilter("ALLOW *"));
    else if(allAllows(filters)) filters.add(new IpFilter("BLOCK *"));
    else filters.add(new IpFilter("ALLOW *"));
    
    return filters;
  }
  
  /**
   * Writes one filter per line in "ALLOW a" or "BLOCK a/b" form, which parseFilterList reads back.
   * Null or empty input returns null.
   */
  public static String getTextFilterList(List<IpFilter> list)
  {
    if(list == null || list.size() == 0) return null;
    StringBuilder sb = new StringBuilder();
    Iterator<IpFilter> i = list.iterator();
    while(i.hasNext())
    {
      IpFilter filter = i.next();
      sb.append(filter.toString());
      if(i.hasNext()) sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * _knownFilterType is left out of both hashCode and equals, so filters differing only in it are
   * equal.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_end == null) ? 0 : _end.hashCode());
    result = prime * result + (_inclusionFilter ? 1231 : 1237);
    result = prime * result + (_range ? 1231 : 1237);
    result = prime * result + ((_start == null) ? 0 : _start.hashCode());
    return result;
  }


  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IpFilter other = (IpFilter) obj;
    if (_end == null)
    {
      if (other._end != null)
        return false;
    }
    else if (!_end.equals(other._end))
      return false;
    if (_inclusionFilter != other._inclusionFilter)
      return false;
    if (_range != other._range)
      return false;
    if (_start == null)
    {
      if (other._start != null)
        return false;
    }
    else if (!_start.equals(other._start))
      return false;
    return true;
  }
}
