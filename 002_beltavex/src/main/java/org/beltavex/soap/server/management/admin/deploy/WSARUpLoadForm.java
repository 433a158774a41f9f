package org.beltavex.soap.server.management.admin.deploy;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Form bean for a Struts application.
 * Users submit this form by uploading a file.
 */

public class WSARUpLoadForm extends ActionForm {
  /**
   * Filled from the multipart part named wsarFile; the request must be sent as multipart/form-data
   * for Struts to set it.
   */
  private FormFile wsarFile;   // 所上传的wsar包的文件句柄
  private String serviceName;  // 所上传的WebService 名


  public void setWsarFile(FormFile wsarFile) {
    this.wsarFile = wsarFile;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public FormFile getWsarFile() {
    return wsarFile;
  }

  public String getServiceName() {
    return serviceName;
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
    // A null result means no errors, so the action receives wsarFile and serviceName without any
    // check and must handle null or empty values itself.
    return null;
  }

}
