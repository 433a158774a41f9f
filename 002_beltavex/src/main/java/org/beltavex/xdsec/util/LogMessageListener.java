/*
 * Callbacks that Log uses to hand messages to an output and to shut it down.
 */
package org.beltavex.xdsec.util;

public interface LogMessageListener {

  public void start();

  public void close();

  public void setMsg(String msg);

  public void setMsg(String sclassfunc, int depth, String msg);

}
