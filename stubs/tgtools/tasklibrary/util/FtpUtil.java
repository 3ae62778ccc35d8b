// Stand-in for tgtools' FtpUtil: edtFTPj.
package tgtools.tasklibrary.util;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

public class FtpUtil {
	public static FTPClient ftpLogin(String p_Ip, int p_Port, String p_Username, String p_Password) {
		FTPClient client = new FTPClient();
		try {
			client.setRemoteHost(p_Ip);
			client.setRemotePort(p_Port);
			client.connect();
			client.login(p_Username, p_Password);
			client.setType(FTPTransferType.BINARY);
			client.setConnectMode(FTPConnectMode.PASV);
			return client;
		} catch (Exception e) {
			LogHelper.error("FTP登录出错:" + p_Ip + ":" + p_Port, e);
			return null;
		}
	}

	public static void closeFtp(FTPClient p_Client) {
		try {
			p_Client.quit();
		} catch (Exception e) {
			LogHelper.error("关闭FTP出错", e);
		}
	}
}
