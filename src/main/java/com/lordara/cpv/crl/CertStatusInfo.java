/*
 * Holds the revocation outcome for one certificate as a status code plus a revocation date; the
 * protected setters let classes in this package fill it in after construction.
 */
package com.lordara.cpv.crl;

import java.util.Date;

public class CertStatusInfo {
	
	public static final int CERT_STATUS_UNREVOKED	= -1;
	public static final int CERT_STATUS_REVOKED		= 0;
	public static final int CERT_STATUS_UNDETERMINED		= 255;
	
	private int status = -1;
	private Date revokeDate = null;
	
	/**
	 * Starts as unrevoked with no revocation date.
	 */
	public CertStatusInfo(){
		this.status = CERT_STATUS_UNREVOKED;
	}
	
	public CertStatusInfo(int status, int revokeReason, Date revokeDate){
		this.status = status;
		this.revokeDate = revokeDate;
	}

	public Date getRevokeDate() {
		return revokeDate;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Only UNREVOKED and UNDETERMINED report false, so REVOKED or any other code reports true.
	 */
	public boolean isRevoked(){
		if(this.status == CERT_STATUS_UNREVOKED ||
				this.status == CERT_STATUS_UNDETERMINED){
			return false;
		}
		return true;
	}

	protected void setRevokeDate(Date revokeDate) {
		this.revokeDate = revokeDate;
	}

	protected void setStatus(int status) {
		this.status = status;
	}
	
	
}
