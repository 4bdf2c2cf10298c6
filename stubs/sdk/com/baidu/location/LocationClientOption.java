// Stand-in for the Baidu location SDK's LocationClientOption: what a LocationClient uses and how often it reports.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept as asked; the fixes stay in the coordinates Android gives. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** "all" makes each fix carry a city. */
	@Deprecated
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** Milliseconds between reports while started; 0 reports only on start and on request. */
	public void setScanSpan(int scanSpan) {
		// Spans under 1000 ms repeat here; the real SDK locates once for them.
		this.scanSpan = scanSpan;
	}
}
