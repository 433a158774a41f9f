package org.beltavex.xdsec.core.com;

import java.io.InputStream;

import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to transfer data(octets)
 */
public class DataObject {

	/**
	 * The type tag tells which one of the four data fields is in use; each setter below replaces
	 * it, so the type follows the last field set.
	 */
	private String type;

	private InputStream dataStream;

	private Node dataNode;

	private NodeList nodeList;

	private byte[] bytes;

	/**
	 * Constructor of DataObject without data; type is <code>null</code>
	 */
	public DataObject() {
		this.type = null;

		this.dataStream = null;

		this.dataNode = null;

		this.nodeList = null;

		this.bytes = null;
	}

	public DataObject(InputStream data) {
		// The setter sets the type tag, so the fields set after it are only cleared, which keeps
		// exactly one data field non-null.
		setDataStream(data);

		this.dataNode = null;

		this.nodeList = null;

		this.bytes = null;
	}

	public DataObject(byte[] data) {

		setBytes(data);

		this.dataStream = null;

		this.dataNode = null;

		this.nodeList = null;
	}

	public DataObject(Node data) {

		setDataNode(data);

		this.dataStream = null;

		this.nodeList = null;

		this.bytes = null;
	}

	public DataObject(NodeList data) {

		setNodeList(data);

		this.dataStream = null;

		this.dataNode = null;

		this.bytes = null;
	}

	/**
	 * Get type of current data object
	 * 
	 * @return type of current data object
	 */
	public final String getType() {
		return this.type;
	}

	/**
	 * Set type of this data object
	 * 
	 * @param iType -
	 *            new type of data object
	 */
	public final void setType(String iType) {
		this.type = iType;
	}

	/**
	 * Set data of this data object
	 * 
	 * @param data -
	 *            new data of data object
	 */
	public final void setDataStream(InputStream data) {
		this.dataStream = data;

		setType(Constant.DAT_TYPE_STREAM);
	}

	/**
	 * Setting a new kind of data does not clear the field set before, so an old stream or node can
	 * remain next to the new one; readers must check the type first.
	 */
	public final void setBytes(byte[] data) {

		this.bytes = data;

		setType(Constant.DAT_TYPE_BYTE);
	}
	public final void setDataNode(Node data) {
		this.dataNode = data;

		setType(Constant.DAT_TYPE_NODE);
	}

	public final void setNodeList(NodeList data) {

		this.nodeList = data;

		setType(Constant.DAT_TYPE_NODELIST);
	}

	public final InputStream getDataStream() {
		return this.dataStream;
	}

	public final Node getDataNode() {
		return this.dataNode;
	}

	public final NodeList getNodeList() {
		return this.nodeList;
	}

	public final byte[] getBytes() {
		return this.bytes;
	}
}
