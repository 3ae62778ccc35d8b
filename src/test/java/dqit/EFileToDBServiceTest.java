/*
 * Integration tests for the E-file import, run against a local in-memory database and local FTP
 * and SFTP servers. start() runs once: it points AnalysisAllFileTask.main at an H2 database
 * through system properties, then starts an FTP server on port 21 and an SFTP server, both serving
 * REMOTE to user u with password pw. clean() empties REMOTE and both tables before each test. Each
 * test then builds a new service folder with service(), puts copies of the sample E file on disk
 * or on the server, and runs a service, task or main once. It checks row counts and which files
 * moved or stayed. The database, the servers, the base.path property and the static config fields
 * are shared by all tests.
 */
package dqit;

import static org.junit.jupiter.api.Assertions.*;

import binfo.config.config.config;

import dqit.runner.EFileToDBService;
import dqit.runner.EFileToDBService_TS;
import dqit.tasks.AnalysisAllFileTask;
import dqit.test.fda;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tgtools.db.DataBaseFactory;
import tgtools.service.BaseService;
import tgtools.tasklibrary.listeners.IFtpDownloadListeners;
import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;
import tgtools.tasks.TaskContext;
import tgtools.util.FileUtil;
import tgtools.web.services.ServicesEntity;

class EFileToDBServiceTest {
	/**
	 * Checked-in service folder that holds the schema script for the database URL, the config/
	 * files that service() copies and sample/OMS_20261211.txt.
	 */
	private static final Path SAMPLE = Paths.get("Services/efileservice");
	/**
	 * The remote side for both servers: it is the FTP user's home and the SFTP virtual root, so
	 * Ftp_path / names the same files over either protocol.
	 */
	private static final Path REMOTE = Paths.get("target/remote").toAbsolutePath();
	/**
	 * Kept in a field so that tests can read back the port the SFTP server listens on.
	 */
	private static SshServer m_Sftp;

	@BeforeAll
	static void start() throws Exception {
		// the database from the settings, as AnalysisAllFileTask.main takes them (target/none: no config.xml)
		System.setProperty("db.url", "jdbc:h2:mem:t;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '" + SAMPLE + "/schema.sql'");
		System.setProperty("base.path", "target/none");
		// This runs once here so the default database that clean() and count() use exists before
		// any test.
		AnalysisAllFileTask.main(new String[0]);
		Files.createDirectories(REMOTE);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// A fixed port, because ftp(21, ...) and the fda test expect port 21.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("pw");
		user.setHomeDirectory(REMOTE.toString());
		// Write permission lets a client delete files, and the download tests check exactly that
		// when a sample leaves REMOTE.
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		factory.createServer().start();
		// No port is set here, so tests pass m_Sftp.getPort() into the config after start instead
		// of a fixed number.
		m_Sftp = SshServer.setUpDefaultServer();
		m_Sftp.setHost("127.0.0.1");
		m_Sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Any user name passes with password pw, so the errors test gets a refused login by
		// changing only the password.
		m_Sftp.setPasswordAuthenticator((p_User, p_Password, p_Session) -> "pw".equals(p_Password));
		m_Sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		m_Sftp.setFileSystemFactory(new VirtualFileSystemFactory(REMOTE));
		m_Sftp.start();
	}

	@BeforeEach
	void clean() throws Exception {
		// Empties REMOTE and both tables before each test, so every count and file check starts
		// from nothing an earlier test left behind.
		for (String file : FileUtil.listFiles(REMOTE.toString(), null)) {
			Files.delete(Paths.get(file));
		}
		try (Connection conn = DataBaseFactory.getDefault().getConnection()) {
			conn.createStatement().execute("DELETE FROM BREAKER; DELETE FROM LINE");
		}
	}

	/**
	 * Builds a new folder target/<p_Name><random> with file/, config/, the three sample config
	 * files and a config.xml whose body is p_Config. Every %s in p_Config becomes the folder path,
	 * so a literal percent sign must be written as %%.
	 */
	private static Path service(String p_Name, String p_Config) throws Exception {
		Path base = Files.createTempDirectory(Paths.get("target"), p_Name);
		Files.createDirectories(base.resolve("file"));
		Files.createDirectories(base.resolve("config"));
		for (String name : new String[] { "breaker.config", "line.config", "datavalid.properties" }) {
			Files.copy(SAMPLE.resolve("config").resolve(name), base.resolve("config").resolve(name));
		}
		// Example: with base target/movedir123, <TargetDir>%s/file</TargetDir> becomes
		// <Config><TargetDir>target/movedir123/file</TargetDir></Config>.
		Files.writeString(base.resolve("config/config.xml"), "<Config>" + String.format(p_Config, base) + "</Config>");
		return base;
	}

	/**
	 * Connection elements for the local servers: user u, password pw and path /. The tests give
	 * p_Type as ftp, sftp or empty.
	 */
	private static String ftp(int p_Port, String p_Type) {
		return "<Ftp_ip>127.0.0.1</Ftp_ip><Ftp_port>" + p_Port + "</Ftp_port><Ftp_username>u</Ftp_username>"
				+ "<Ftp_password>pw</Ftp_password><Ftp_path>/</Ftp_path><Ftp_type>" + p_Type + "</Ftp_type>";
	}

	private static void sample(Path p_Target) throws Exception {
		// Files.copy without options throws if the target already exists, so each target must be a
		// new name in a folder that clean() or service() left empty.
		Files.copy(SAMPLE.resolve("sample/OMS_20261211.txt"), p_Target);
	}

	private static void run(BaseService p_Service, Path p_Base) {
		TaskContext context = new TaskContext();
		// The service folder is passed under the key info in a fresh context for every call, and
		// the service runs one pass.
		context.put("info", new ServicesEntity(p_Base.toString()));
		p_Service.run(context);
	}

	/**
	 * p_Table is pasted into the SQL as is, so a WHERE clause may follow the table name, as in the
	 * first test.
	 */
	private static int count(String p_Table) throws Exception {
		try (Connection conn = DataBaseFactory.getDefault().getConnection();
				ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + p_Table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void serviceParsesFilesMatchingStartNameAndExtension() throws Exception {
		Path base = service("parse", "");
		// The matching file is re-encoded as GBK, so the run must read a file that is not UTF-8.
		Files.write(base.resolve("file/OMS_1.txt"), Files.readString(SAMPLE.resolve("sample/OMS_20261211.txt")).getBytes("GBK"));
		// X_1.txt has the wrong start name and OMS_1.dat the wrong extension, so both are expected
		// to stay in file/ unread.
		sample(base.resolve("file/X_1.txt"));
		sample(base.resolve("file/OMS_1.dat"));
		run(new EFileToDBService(), base);
		assertEquals(1, count("BREAKER WHERE NAME='开关甲'"));
		assertEquals(1, count("LINE"));
		// A parsed file is expected to have moved into file/back/.
		assertTrue(Files.exists(base.resolve("file/back/OMS_1.txt")));
		assertTrue(Files.exists(base.resolve("file/X_1.txt")));
		assertTrue(Files.exists(base.resolve("file/OMS_1.dat")));
	}

	@Test
	void tsServiceDownloadsByFtpUntilAFileIsNotLarger() throws Exception {
		sample(REMOTE.resolve("OMS_1.txt"));
		// OMS_2 holds only the line <!x!>, and it sits between two full samples.
		Files.writeString(REMOTE.resolve("OMS_2.txt"), "<!x!>");
		sample(REMOTE.resolve("OMS_3.txt"));
		Files.writeString(REMOTE.resolve("X_1.txt"), "<!not an E file!>");
		run(new EFileToDBService_TS(), service("ftp", ftp(21, "ftp")));
		// Only OMS_1 is expected to be fetched and parsed, giving the two breaker rows of one
		// sample. OMS_2, OMS_3 and X_1 stay on the server.
		assertEquals(2, count("BREAKER"));
		assertFalse(Files.exists(REMOTE.resolve("OMS_1.txt")));
		assertTrue(Files.exists(REMOTE.resolve("OMS_2.txt")));
		assertTrue(Files.exists(REMOTE.resolve("OMS_3.txt")));
		assertTrue(Files.exists(REMOTE.resolve("X_1.txt")));
	}

	@Test
	void serviceDownloadsBySftp() throws Exception {
		sample(REMOTE.resolve("OMS_1.txt"));
		sample(REMOTE.resolve("X_1.txt"));
		// The same flow runs over SFTP through EFileToDBService, and X_1 with its other start name
		// is expected to stay on the server.
		run(new EFileToDBService(), service("sftp", ftp(m_Sftp.getPort(), "sftp")));
		assertEquals(2, count("BREAKER"));
		assertFalse(Files.exists(REMOTE.resolve("OMS_1.txt")));
		assertTrue(Files.exists(REMOTE.resolve("X_1.txt")));
	}

	@Test
	void mainParsesIntoTheDatabaseOfTheSettings() throws Exception {
		Path base = service("main", "");
		// The sample lies in "my file", a folder whose name has a space, not in file/. Two breaker
		// rows are still expected.
		Files.createDirectories(base.resolve("my file"));
		sample(base.resolve("my file/OMS_1.txt"));
		// System properties last for the whole JVM, so this base.path stays set for every test
		// that runs after this one.
		System.setProperty("base.path", base.toString());
		AnalysisAllFileTask.main(new String[0]);
		assertEquals(2, count("BREAKER"));
	}

	@Test
	void fdaDownloadsByFtpOnPort21() throws Exception {
		sample(REMOTE.resolve("OMS_1.txt"));
		sample(REMOTE.resolve("X_1.txt"));
		// An empty Ftp_type on port 21; the test expects a download into file/ and the remote copy
		// to be deleted.
		Path base = service("fda", ftp(21, ""));
		System.setProperty("base.path", base.toString());
		fda.main(new String[0]);
		assertTrue(Files.exists(base.resolve("file/OMS_1.txt")));
		assertFalse(Files.exists(REMOTE.resolve("OMS_1.txt")));
		assertTrue(Files.exists(REMOTE.resolve("X_1.txt")));
	}

	@Test
	void sourceDirIsMovedInAndFileThreadLimitsARun() throws Exception {
		Path source = Files.createTempDirectory(Paths.get("target"), "source");
		for (int i = 0; i < 3; i++) {
			sample(source.resolve("OMS_" + i + ".txt"));
		}
		// Example: source holds three files and FileThread is 2. All three are expected to leave
		// source, but only two are parsed, giving 2 × 2 = 4 breaker rows.
		Path base = service("movedir", "<SourceDir>" + source + "</SourceDir><TargetDir>%s/file</TargetDir><FileThread>2</FileThread>");
		run(new EFileToDBService(), base);
		assertEquals(4, count("BREAKER"));
		assertEquals(0, source.toFile().list().length);
	}

	@Test
	void givenListenerCanKeepFilesOnTheServer() throws Exception {
		sample(REMOTE.resolve("OMS_1.txt"));
		Path base = service("listener", ftp(m_Sftp.getPort(), "sftp"));
		// The task runs without a service here, so the static config fields are filled by hand:
		// base/file/ as the download folder and the config folder with a trailing slash.
		config.base_path = base.toString();
		config.config_path = base + "/config/";
		config.ftp_backpath = base + "/file/";
		TaskContext context = new TaskContext();
		// The listener goes into the context under Ftp_Listeners. Cancelling in deleteFile asks
		// for the remote file to stay on the server after download.
		context.put("Ftp_Listeners", new IFtpDownloadListeners() {
			@Override
			public void beforeDownload(FtpDownloadEvent p_Event) {
			}

			@Override
			public void deleteFile(FtpDownloadEvent p_Event) {
				p_Event.setCancel(true);
			}
		});
		new AnalysisAllFileTask().run(context);
		assertEquals(2, count("BREAKER"));
		assertTrue(Files.exists(REMOTE.resolve("OMS_1.txt")));
	}

	@Test
	void wrongPasswordAndMissingPropertiesAreLoggedAndTheRunGoesOn() throws Exception {
		// Only the password element changes, from <Ftp_password>pw</Ftp_password> to
		// <Ftp_password>bad</Ftp_password>, so the SFTP server refuses the login.
		Path base = service("errors", ftp(m_Sftp.getPort(), "sftp").replace(">pw<", ">bad<"));
		// datavalid.properties is removed as well, and a local sample is placed in file/. The run
		// is still expected to parse it into two breaker rows.
		Files.delete(base.resolve("config/datavalid.properties"));
		sample(base.resolve("file/OMS_1.txt"));
		run(new EFileToDBService_TS(), base);
		assertEquals(2, count("BREAKER"));
	}
}
