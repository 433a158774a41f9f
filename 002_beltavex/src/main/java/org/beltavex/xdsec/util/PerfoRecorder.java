/*
 * Records wall-clock millisecond timestamps per module name in two maps, one for starts and one
 * for ends. Calling a setter again for the same name overwrites the earlier time. Totals are end
 * minus start, computed on request.
 */
package org.beltavex.xdsec.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PerfoRecorder implements Serializable {

  private HashMap startMap = null;
  private HashMap stopMap = null;

  public PerfoRecorder() {
	startMap = new HashMap();
	stopMap = new HashMap();
  }
  public HashMap getStartMap() {
	return startMap;
  }
  public HashMap getEndMap() {
	return stopMap;
  }
  public void setStartTime(String moduleName) {
	startMap.put(moduleName, new Long(System.currentTimeMillis()));
  }
  public void setEndTime(String moduleName) {
	stopMap.put(moduleName, new Long(System.currentTimeMillis()));
  }  
  public Long getStartTime(String moduleName) {
	return (Long)startMap.get(moduleName);
  }
  public Long getEndTime(String moduleName) {
	return (Long)stopMap.get(moduleName);
  }
  /**
   * Returns 0 when either time is missing; e.g. start 1000 and end 1250 give 250. An end recorded
   * before its start gives a negative value.
   */
  public Long getTotalTime(String moduleName) {
	long total = 0;
	Long start = (Long)startMap.get(moduleName);
	Long end = (Long)stopMap.get(moduleName);
	if( start != null && end != null ) {
	  total = end.longValue() - start.longValue();
	}
	return new Long(total);
  }
  /**
   * Builds one two-element vector [name, total] for each module that has a start time, in HashMap
   * iteration order; modules with only an end time are left out.
   */
  public Vector getAllModuleTime() {
	Vector vect = new Vector();
	Iterator startiter = startMap.keySet().iterator();
	while(startiter.hasNext()) {
	  String name = null;
	  name = (String)startiter.next();
	  Long time = getTotalTime(name);
	  if( time != null ) {
		Vector v = new Vector();
		v.addElement(name);
		v.addElement(time);
		vect.addElement(v);
	  }
	}
	return vect;
  }
}
