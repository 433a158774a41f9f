package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * The data tag.   Used to denote the data for a row.  The trimmed body
 * of the tag is passed on to the enclosing <code>RowTag</code>.
 *
 */

public class DataTag
	extends BodyTagSupport {

	protected String data = null;

	/**
	* Sets the data to null in anticipation of the appearance of the
	* data element.
	*
	* @return EVAL_BODY_BUFFERED
	*
	* @exception JspException if an internal error occurs
	*/
	public int doStartTag() throws JspException{
		// Tag handlers may be reused, so the value is reset here. Without it, data from an earlier
		// use could be passed to the next row.
		data = null;
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	* Processes the data following the data element.
	*
	* @return SKIP_BODY
	*
	* @exception JspException if an internal error occurs
	*/
	public int doAfterBody() throws JspException {
		// The body is trimmed. An empty or whitespace-only body leaves data null, and null is what
		// the row receives.
		String data = this.bodyContent.getString();
		if (data != null){
			data = data.trim();
			if (data.length() > 0){
				this.data = data;
			}
		}
		return SKIP_BODY;
	}
	
	/**
	* Passes the data on to the enclosing row tag.
	*
	* @return EVAL_PAGE
	*
	* @exception JspException if the tag is not nested in a row tag
	*/
	public int doEndTag() throws JspException{
		Tag parent = this.getParent();
		// Only the direct parent is checked, so a RowTag further up does not count.
		if ((parent != null) && (parent instanceof RowTag)){
			RowTag row = (RowTag) parent;
			HttpServletResponse response = (HttpServletResponse) this.pageContext.getResponse();
			row.setData(this.data);
			return (EVAL_PAGE);
		}
		else{
			throw new JspException("Must be nested in a rowTag isntance");
		}
	}
	
	/**
	* Releases any resources we may have (or inherit).
	*/
	public void release() {
		this.data = null;
	}

}
