package uz.netex.parser.db.table;

import java.sql.Timestamp;

/**
 * Persisted log row for one received packet: it records why the packet was dropped, where it came
 * from, and how far parsing got.
 */
public class LogProtocolHex extends DatabaseTable
{
	//Drop status
	public final static int DROP_UNKNOWN							= 0; // Noma'lum sabab
	public final static int DROP_PROTOCOL_NOT_DETERMINED			= 100; // Protokol niqlanmagan
	public final static int DROP_IMEI_ERROR							= 200; // GPS trekerda IMEI xato
	public final static int DROP_IMEI_NOT_IN_DB						= 220; // BAzada IMEI topilmadi
	public final static int DROP_IMEI_BLOCKED						= 250; // BAzada IMEI blocklangan
	public final static int DROP_ON_STOCK							= 260; // GPS tracker sotuvda turibdi
	public final static int DROP_ON_STOCK_EX						= 261; //Ombordaligi ma'lum emas
	public final static int DROP_HEX_HEADER							= 300; // HEX header xato
	public final static int DROP_HEX_HEADER_AVL						= 301; // HEX header AVL protocol xato
	public final static int DROP_DATA_INCORRECT						= 302; // UDP packet'da data xato
	public final static int DROP_HEX_LENGTH							= 330; // HEX Length xato
	public final static int DROP_HEX_CRC							= 350; // HEX CRC xato
	public final static int DROP_PARSING							= 400; // Parselashda xato
			public final static int DROP_PARSING_TO_TRACKPOINT			= 401; // Parselashda trackPointga parse qilishda xato
			public final static int DROP_PARSING_EXCEPTION				= 402; // Parselashda Exeception bo'lib parse qilishda xato
			public final static int DROP_PARSING_DB						= 410; //Parselashda bazaga yozishda xato...
	public final static int DROP_SOCKET_TIMEOUT						= 500; // Socketda Timeout bo'lib ajralgan
	public final static int DROP_SOCKET_IO_ERROR					= 550; // Socketda dastur I/O dan DROP qilgan
	public final static int DROP_CLOSED								= 600; // Socket serverni o'zi yopgan
	/**
	 * These values are meant for avlStatus, not dropCode. They overlap numerically with
	 * DROP_PROTOCOL_NOT_DETERMINED and DROP_IMEI_ERROR, so which field a value came from decides
	 * its meaning.
	 */
	public final static int AVL_PARSER_ERROR = 100;
	public final static int AVL_TRACK_POINT_ERROR = 200;
	
	/**
	 * Defaults to the moment the object is built. A row that never calls setTime records
	 * construction time, not receive time.
	 */
	private Timestamp time = new Timestamp(System.currentTimeMillis());
	private String ip = null;
	private String ipServer = null;
	
	
	private Long threadId = 0L;
	
	/**
	 * Holds one of the DROP_ constants. The default 0 equals DROP_UNKNOWN, so a row that never
	 * gets a code reads as unknown.
	 */
	private Integer dropCode = 0;  //0 - unknown, 100 - Parse protocol, 200 - Check DB IMEI unit error, 300 - Parse HEX, 400 - Parse trackpoint  
	
	private Integer protocol = 0;
	private String imei = null;
	private String hexData = null;
	private Integer hexStatus = 0;
	private Integer avlCount = 0;
	/**
	 * Holds AVL_PARSER_ERROR or AVL_TRACK_POINT_ERROR. The default 0 means no AVL status was set.
	 */
	private Integer avlStatus = 0;   // 0 - unknown, 100 - parse error, 200 - track point error
	
	/**
	 * Stays null until parsing finishes, so null marks a packet whose parse time was never
	 * recorded.
	 */
	private Timestamp timeParsed = null; //Time vaqtini o'zi Date yordamida qo'yamiz.
	
	private Long gpsUnitId = 0L;

	/**
	 * mobjectId is inherited from DatabaseTable. It is zeroed here so a freshly built row does not
	 * carry null for it.
	 */
	public LogProtocolHex()
	{
		mobjectId=0L;
	}
	
	public Long getThreadId() {
		return threadId;
	}

	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getHexData() {
		return hexData;
	}

	public void setHexData(String hexData) {
		this.hexData = hexData;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public Long getGpsUnitId() {
		return gpsUnitId;
	}

	public void setGpsUnitId(Long gpsUnitId) {
		this.gpsUnitId = gpsUnitId;
	}

	public Timestamp getTimeParsed() {
		return timeParsed;
	}

	public void setTimeParsed(Timestamp timeParsed) {
		this.timeParsed = timeParsed;
	}

	public String getIpServer() {
		return ipServer;
	}

	public void setIpServer(String ipServer) {
		this.ipServer = ipServer;
	}

	public Integer getDropCode() {
		return dropCode;
	}


	public void setDropCode(Integer dropCode) {
		this.dropCode = dropCode;
	}


	public Integer getProtocol() {
		return protocol;
	}


	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}


	public Integer getHexStatus() {
		return hexStatus;
	}


	public void setHexStatus(Integer hexStatus) {
		this.hexStatus = hexStatus;
	}


	public Integer getAvlCount() {
		return avlCount;
	}


	public void setAvlCount(Integer avlCount) {
		this.avlCount = avlCount;
	}


	public Integer getAvlStatus() {
		return avlStatus;
	}


	public void setAvlStatus(Integer avlStatus) {
		this.avlStatus = avlStatus;
	}
	
	@Override
	public String toString() {
		return "ProtocolTeltonikaHex{" +
				"time=" + time +
				", timeParsed=" + timeParsed +
				", threadId=" + threadId +
				", ip=" + ip +
				", ipServer=" + ipServer +
				", dropCode=" + dropCode +
				", imei=" + imei +
				", protocol=" + protocol +
				", hexData=" + hexData +
				", hexStatus=" + hexStatus +
				", avlCount=" + avlCount +
				", avlStatus=" + avlStatus +
				", gpsUnitId=" + gpsUnitId +
				", mobjectId=" + mobjectId +
				'}';
	}

}
