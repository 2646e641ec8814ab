package com.st.microxplorer.mcufinder.db;

/**
 * An MCU as the finder lists it: reference name, part number (RPN), family, line, package and
 * the commercial part number (CPN) to order.
 */
public class McuInfo {

	private final String mRefName;
	private final String mRPN;
	private final String mFamily;
	private final String mLine;
	private final String mPackage;
	private final String mCPN;

	public McuInfo(String refName, String rpn, String family, String line, String packageName, String cpn) {
		mRefName = refName;
		mRPN = rpn;
		mFamily = family;
		mLine = line;
		mPackage = packageName;
		mCPN = cpn;
	}

	public String getRefName() {
		return mRefName;
	}

	public String getRPN() {
		return mRPN;
	}

	public String getFamily() {
		return mFamily;
	}

	public String getLine() {
		return mLine;
	}

	public String getPackage() {
		return mPackage;
	}

	public String getCPN() {
		return mCPN;
	}

	@Override
	public String toString() {
		return mRefName;
	}
}
