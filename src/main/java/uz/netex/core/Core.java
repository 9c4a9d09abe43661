/*
 * Starts the core: loads log4j settings and the core settings, then puts them into the CoreMain
 * singleton. Some of these values come from configuration with inline defaults and the rest are
 * fixed constants. start() is called only after every setter has run. The main thread then never
 * returns. It loops forever, pausing ten seconds per pass, and on each pass connects to the
 * configured TCP host on the FM5500 port. It sends one identification frame and then the same data
 * frame twice, waiting for one reply byte after each send.
 */
package uz.netex.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import uz.netex.common.Config;
import uz.netex.emulator.SmartClient;

/**
 * Главный класс приложения
 * управляет работой всех остальных классов.
 */
public class Core {

	private static final Logger log = Logger.getLogger(Core.class);

	/**
	 * Command-line arguments are not read; every setting comes from Config or from a constant
	 * written here.
	 */
	public static void main(String[] args) {

		// загрузка настроек log4j
		PropertyConfigurator.configure(Core.class.getClassLoader().getResource("log4j.properties"));
		// загрузка настроек ядра (temp.properties: file system, then class path)
		Config config = new Config();

		CoreMain coreMain = CoreMain.getInstance();
		coreMain.setUseUdpServer(config.getBoolean("udp.use"));
		// getInt takes its default as a string, so when udp.port is absent the port is 15005.
		coreMain.setUdpPort(config.getInt("udp.port", "15005"));

		coreMain.setUseSmppClient(config.getBoolean("smpp.use"));
		coreMain.setSmppHost(config.get("smpp.host", "127.0.0.1"));
		coreMain.setSmppPort(config.getInt("smpp.port", "7070"));
		coreMain.setSmppSystemId(config.get("smpp.system.id", "nowsms"));
		coreMain.setSmppPassword(config.get("smpp.password", "password"));
		coreMain.setSmppSystemType(config.get("smpp.system.type", "systemtype"));
		// From here to the source address, the SMPP address range, bind type, interface version
		// and address type/plan bytes are fixed constants, not settings.
		coreMain.setSmppAddressRange("");
		coreMain.setSmppBindAddressNpi((byte) 0x01);
		coreMain.setSmppBindAddressTon((byte) 0x01);
		coreMain.setSmppBindingType(0x09);
		coreMain.setSmppInterfaceVersion((byte) 0x34);
		coreMain.setSmppSourceAddressNpi((byte) 0x01);
		coreMain.setSmppSourceAddressTon((byte) 0x01);
		coreMain.setSmppDestinationAddressNpi((byte) 0x01);
		coreMain.setSmppDestinationAddressTon((byte) 0x05);
		coreMain.setSmppSourceAddress(config.get("smpp.source.address", "895"));

		// The TCP server is switched on unconditionally, unlike UDP and SMPP, whose flags come
		// from configuration.
		coreMain.setUseTcpServer(true);
		// Kept in a local because the test loop below connects to this host.
		String tcpHost = config.get("tcp.host", "127.0.0.1");
		coreMain.setTcpHost(tcpHost);
		coreMain.setTcpPort(config.getInt("tcp.port", "7990"));
		coreMain.setTcpConnectionTimeout(config.getInt("tcp.connection.timeout", "50000"));

		// These database settings (pool size 25 unless the settings say otherwise) are handed to CoreMain as they
		// stand.
		coreMain.setJdbc_driver("org.postgresql.Driver");
		coreMain.setJdbc_url(config.get("jdbc.url", "jdbc:postgresql://127.0.0.1/uzgps0915"));
		coreMain.setJdbc_user_name(config.get("jdbc.user", "uzgps"));
		coreMain.setJdbc_password(config.get("jdbc.password", "DB_PASSWORD_PLACEHOLDER"));
		coreMain.setDb_conn_pool_size(config.getInt("db.pool.size", "25"));
		coreMain.setDb_conn_test_period(1000);
		coreMain.setDb_conn_test_on_checkin(true);
		coreMain.setDb_conn_close_autocommit(true);
		coreMain.setDb_conn_test_table("ConnectionTestTable");
		coreMain.setEmulatorTime(config.getInt("emulator.time", "20000"));
		coreMain.setEmulatorStart(config.getBoolean("emulator.start"));
		coreMain.setEmailTemplateFolder(config.get("email.template.folder", "templates/"));
		
		coreMain.setTcpPortFm1100(config.getInt("tcp.port.fm1100", "4011"));
		coreMain.setTcpPortFm1200(config.getInt("tcp.port.fm1200", "4012"));
		coreMain.setTcpPortFm4200(config.getInt("tcp.port.fm4200", "4042"));
		// Also kept in a local: the loop below sends its test frames to this port.
		int tcpPortFm5500 = config.getInt("tcp.port.fm5500", "4055");
		coreMain.setTcpPortFm5500(tcpPortFm5500);
		coreMain.setTcpPortMei(config.getInt("tcp.port.mei", "4100"));
		
		// Start core scheveduler threads.
		coreMain.start();

		log.info("========================================================================");

		// периодически отправляем тестовый пакет на порт FM5500
		while (true) {

			// The pause comes first, so the first test connection is made about ten seconds after
			// start(). An interrupt only cuts the pause short and the pass goes on.
			try {
				Thread.sleep(1000 * 10);
			} catch (InterruptedException e) {

			}

			// Each pass opens a new socket, closed at the end of the pass even when a write or
			// read throws.
			try (Socket s = new Socket(tcpHost, tcpPortFm5500)) {

				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				
				// Identification frame: a zero byte, one length byte, then the identifier bytes.
				// write(int) sends only the low eight bits, so the length byte is exact only while
				// the identifier is shorter than 256 bytes.
				out.write(0);
				byte[] dataImei = SmartClient.hexStringToByteArray("333536313733303632373233303938");
				out.write(dataImei.length);
				out.write(dataImei);
				// read() blocks until the peer sends one byte or closes the stream (returning -1),
				// so the data frame goes out only after the peer answers.
				int inByte = in.read();

				byte[] dataHex = SmartClient.hexStringToByteArray("0808000001550ac35770002947237b189b5ae001d401310b000d0012070100020016014703f0011505c80008432556440000b50015b6000c4249ff18000dcd2823ce09e203c700000000f10000a98c460000014d00000001550ac353880029472561189b596901d300de0b000d0012070100020016014703f0011505c80008432557440000b50015b6000c4249fe18000dcd2823ce09e203c700000000f10000a98c460000014d00000001550ac34bb8002947266e189b59e401d1007d0b00170012070100020016014703f0011505c80008432556440000b50015b6000c4249fd180016cd2823ce09e203c700000000f10000a98c460000014d00000001550ac28098002946f969189b6a0f01d201260900000012070100020016014703f0001505c80008432557440000b5001cb6000f424a01180000cd2823ce09e203c700000000f10000a98c460000014e00000001550ac105b0002946f969189b6a0f01d201260c00000012070100020016014703f0001504c80008432557440000b5000eb6000a4249fe180000cd2823ce09e203c700000000f10000a98c460000014f00000001550ac01b50002946f969189b6a0f01d301260d00000012070100020016044703f0001503c80008432557440000b5000cb60007424a01180000cd2823ce09e203c700000000f10000a98c460000015100000001550abdb220002946f969189b6a0f01dc01260d00000012070100020016044703f0001505c80008432557440000b5000eb600084249ff180000cd2823ce09e203c700000000f10000a98c460000015000000001550aba1c28002946f969189b6a0f01e001260c00000012070100020016014703f0001505c80008432558440000b5000fb6000a424a01180000cd2823ce09e203c700000000f10000a98c460000015200080000df4b");

				// Data frame: six zero bytes, then the payload length in two bytes, then the
				// payload, then four zero bytes.
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);

				// The length is split into a high byte and a low byte. For example, a 1000-byte
				// payload gives 1000 / 256 = 3 and 1000 % 256 = 232, and 3 * 256 + 232 = 1000.
				out.write(dataHex.length / 256);
				out.write(dataHex.length % 256);
				out.write(dataHex);

				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				inByte = in.read();
				
				// After three seconds the same frame is sent again on the same socket. If the
				// thread is interrupted during this sleep, the pass ends through the catch below.
				Thread.sleep(3000);
				
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);

				out.write(dataHex.length / 256);
				out.write(dataHex.length % 256);
				out.write(dataHex);

				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				inByte = in.read();

			} catch (Exception ex) {
				// A refused connection, a reset, an interrupt or any other failure is printed
				// here. The loop then pauses and tries again with a new socket.
				ex.printStackTrace();
			}
		}
	}
}
