/*
 * Keeps column names in one list and rows as lists of cells indexed by that list's positions; name
 * lookups resolve to an index and then use the index methods. getXML and setXML round-trip the
 * grid, with setXML clearing it first and rebuilding columns in the order names first appear.
 */
package com.mobile.cbiepassbook.common;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A grid of string cells addressed by row and column index or column name, carried inside a
 * ValueTransferBean or DTObject. Rows and columns grow on demand; its XML form is
 * &lt;ROWS&gt;&lt;ROW&gt;&lt;column&gt;value&lt;/column&gt;...&lt;/ROW&gt;...&lt;/ROWS&gt;, a column
 * set only by index being named C&lt;index&gt;.
 */
public class ValueTransferDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<String> columns = new ArrayList<String>();
	private final ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();

	public String getValue(int row, int col) {
		// Rows may be shorter than the column list; a cell past a row's end reads as null, while a
		// negative index throws.
		if (row >= rows.size() || col >= rows.get(row).size())
			return null;
		return rows.get(row).get(col);
	}

	/**
	 * On an empty grid, setValue(2, 1, x) adds columns C0 and C1 and rows 0 to 2, leaving row 2 as
	 * [null, x].
	 */
	public void setValue(int row, int col, String value) {
		while (columns.size() <= col)
			columns.add("C" + columns.size());
		while (rows.size() <= row)
			rows.add(new ArrayList<String>());
		ArrayList<String> cells = rows.get(row);
		while (cells.size() <= col)
			cells.add(null);
		cells.set(col, value);
	}

	public String getValue(int row, String colKey) {
		int col = columns.indexOf(colKey);
		return col < 0 ? null : getValue(row, col);
	}

	public void setValue(int row, String colKey, String value) {
		int col = columns.indexOf(colKey);
		if (col < 0) {
			// A new name goes after existing columns, so after C0 and C1 it takes index 2.
			col = columns.size();
			columns.add(colKey);
		}
		setValue(row, col, value);
	}

	public void setColumn(int col, String colKey) {
		while (columns.size() <= col)
			columns.add("C" + columns.size());
		// Renames in place, so cells already in that column are then read and written under the
		// new name.
		columns.set(col, colKey);
	}

	public void addRow() {
		rows.add(new ArrayList<String>());
	}

	public void clear() {
		columns.clear();
		rows.clear();
	}

	public String getXML() {
		StringBuilder xml = new StringBuilder("<ROWS>");
		for (ArrayList<String> cells : rows) {
			xml.append("<ROW>");
			for (int col = 0; col < cells.size(); col++) {
				String name = columns.get(col);
				String value = cells.get(col);
				// Null cells are written empty, and each ]]> is split across two CDATA sections so
				// the text survives; column names go out unescaped as element names.
				xml.append('<').append(name).append("><![CDATA[").append(value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>"))
						.append("]]></").append(name).append('>');
			}
			xml.append("</ROW>");
		}
		return xml.append("</ROWS>").toString();
	}

	public void setXML(String xml) throws Exception {
		columns.clear();
		rows.clear();
		NodeList rowNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("ROW");
		for (int row = 0; row < rowNodes.getLength(); row++) {
			NodeList cells = rowNodes.item(row).getChildNodes();
			for (int i = 0; i < cells.getLength(); i++) {
				Node cell = cells.item(i);
				// Text nodes between cells are skipped; an empty element comes back as an empty
				// string rather than null.
				if (cell instanceof Element)
					setValue(row, cell.getNodeName(), cell.getTextContent());
			}
		}
	}
}
