package com.cyrefen.mobilebank.account;

/**
 * One label/value row of the account, branch and profile cards; the label is the name of the
 * string resource that reads it out.
 */
public class AccountItem {
	/**
	 * The name of a string resource. When no resource has that name, AccountAdapter shows the name
	 * as it is.
	 */
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
