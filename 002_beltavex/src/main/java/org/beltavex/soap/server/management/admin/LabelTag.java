package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * The label tag.  The is used to denote the data for an attribute's label.
 * This information is passed on to the enclosing <code>RowTag</code>.
 *
 */

public class LabelTag
	extends BodyTagSupport {
	
	//------------------------------------------------------------ Properties
	
	/**
	 * The name of the label.
	 */
	protected String label = null;	
    
	
	//--------------------------------------------------------- Public Methods
	
	/**
	 * Sets the label to null in anticipation of the apperanced of the
	 * label element.
	 *
	 * @return EVAL_BODY_BUFFERED
	 *
	 * @exception JspException if an internal error occurs
	 */
	public int doStartTag() throws JspException{
		// Tag handlers may be reused, so the value is reset here. Without it, a label from an
		// earlier use could be handed to the next row.
		label = null;
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 * Processes the data following and within the label element.
	 *
	 * @return SKIP_BODY
	 *
	 * @exception JspException if an internal error occurs
	 */
	public int doAfterBody() throws JspException {
		// The body is trimmed. An empty or whitespace-only body leaves the label null, and that
		// null is passed to the row.
		String label = this.bodyContent.getString();
		if (label != null){
			label = label.trim();
			if (label.length() > 0){
				this.label = label;
			}
		}
		return SKIP_BODY;
	}
	
	/**
	 * Passes the label on to the enclosing row tag.
	 *
	 * @return EVAL_PAGE
	 *
	 * @exception JspException if the tag is not nested in a row tag
	 */
	public int doEndTag() throws JspException{
		Tag parent = this.getParent();
		// Only the immediate parent is accepted. A LabelTag inside another tag within a RowTag
		// fails with a JspException.
		if ((parent != null) && (parent instanceof RowTag)){
			RowTag row = (RowTag) parent;
			HttpServletResponse response = (HttpServletResponse) this.pageContext.getResponse();
			row.setLabel(this.label);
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
		this.label = null;
	}

}
