// Stand-in for binfo's ConfigInfo: config.xml.
package binfo.config.config;

public class ConfigInfo {
	private String m_SourceDir;
	private String m_TargetDir;
	private String m_Ftp_ip;
	private int m_Ftp_port;
	private String m_Ftp_username;
	private String m_Ftp_password;
	private String m_Ftp_path;
	private String m_Ftp_type;
	private int m_FileThread;

	public String getSourceDir() {
		return m_SourceDir;
	}

	public String getTargetDir() {
		return m_TargetDir;
	}

	public String getFtp_ip() {
		return m_Ftp_ip;
	}

	public int getFtp_port() {
		return m_Ftp_port;
	}

	public String getFtp_username() {
		return m_Ftp_username;
	}

	public String getFtp_password() {
		return m_Ftp_password;
	}

	public String getFtp_path() {
		return m_Ftp_path;
	}

	public String getFtp_type() {
		return m_Ftp_type;
	}

	public int getFileThread() {
		return m_FileThread;
	}
}
