package uz.netex.parser.db.table;

import java.sql.Timestamp;

/**
 * Common columns of a table row handled by DBHelper: id, mobject id, status and the registration,
 * modification and expiry dates. Subclasses add their own columns; mobjectId is protected so a
 * subclass can give it a default in its constructor.
 */
public abstract class DatabaseTable
{
	/**
	 * Boxed so an unset id or mobjectId stays null instead of reading as 0.
	 */
	protected Long id = null;
	protected Long mobjectId = null;
	/**
	 * "A" for an active row, "D" for a deleted one.
	 */
	protected String status = null;
	/**
	 * regDate can only be set through this class. A subclass reads it through the protected field.
	 */
	protected Timestamp regDate = null;
	protected Timestamp modDate = null;
	protected Timestamp expDate = null;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMobjectId() {
		return mobjectId;
	}

	public void setMobjectId(Long mobjectId) {
		this.mobjectId = mobjectId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRegDate(Timestamp regDate) {
		this.regDate = regDate;
	}

	public Timestamp getModDate() {
		return modDate;
	}

	public void setModDate(Timestamp modDate) {
		this.modDate = modDate;
	}

	public Timestamp getExpDate() {
		return expDate;
	}

	public void setExpDate(Timestamp expDate) {
		this.expDate = expDate;
	}
}
