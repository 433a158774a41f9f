package org.beltavex.soap.server.management.admin.Engine;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the engine configuration page.
 */

public class EngineForm extends ActionForm {
  /*发动机名称*/
  private String engineName;
  private String engineDesc;
  private int maxProcessors;   // 发动机最大容量
  private String deployDir;  // 发动机部署服务的搜索目录
  private String workingDir;  // 发动机运行的工作目录
  private long deployerUpdateInterval;  // 发动机检索部署目录的时间间隔

  //发动机的状态
  private String engineStateStr; // 状态描述

  /**
   * Struts fills these setters from request parameters whose names match the property names, such
   * as engineName and maxProcessors.
   */
  public void setEngineName(String engineName) {
    this.engineName = engineName;
  }

  public void setEngineDesc(String engineDesc) {
    this.engineDesc = engineDesc;
  }

  public void setMaxProcessors(int maxProcessors) {
    this.maxProcessors = maxProcessors;
  }

  public void setDeployDir(String deployDir) {
    this.deployDir = deployDir;
  }

  public void setWorkingDir(String workingDir) {
    this.workingDir = workingDir;
  }

  public void setDeployerUpdateInterval(long deployerUpdateInterval) {
    this.deployerUpdateInterval = deployerUpdateInterval;
  }

  public String getEngineName() {
    return engineName;
  }

  public String getEngineDesc() {
    return engineDesc;
  }

  public int getMaxProcessors() {
    return maxProcessors;
  }

  public String getDeployDir() {
    return deployDir;
  }

  public String getWorkingDir() {
    return workingDir;
  }

  public long getDeployerUpdateInterval() {
    return deployerUpdateInterval;
  }

  /**
   * The property name is engineStateStr, taken from this setter's name; the parameter name does
   * not matter.
   */
  public void setEngineStateStr(String stateStr) {
    this.engineStateStr = stateStr;
  }


  // 返回发动机状态描述
  public String getEngineStateStr() {
    return this.engineStateStr;
  }

  //  -------------------------------------------------------- Public Methods


  /**
   * <p>No bean properties are reset.</p>
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
  }


  /**
   * <p>No validation is performed; always returns <code>null</code>.</p>
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    // Struts treats a null result as no errors, so every submitted value reaches the action as is.
    return null;

  }

  // override to string
  public String toString() {
    // engineStateStr is not written here. A string field that was never set prints as "null", and
    // the numeric fields print 0, for example "maxProcessors: 0".
    StringBuffer buf = new StringBuffer();
    buf.append("engineName: ").append(engineName).append("\n");
    buf.append("engineDesc: ").append(engineDesc).append("\n");
    buf.append("maxProcessors: ").append(maxProcessors).append("\n");
    buf.append("deployDir: ").append(deployDir).append("\n");
    buf.append("workingDir: ").append(workingDir).append("\n");
    buf.append("deployerUpdateInterval: ").append(deployerUpdateInterval).append("\n");
    return buf.toString();

  }

}
