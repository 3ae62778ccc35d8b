// Stand-in for tgtools' FtpDownloadTask: edtFTPj.
package tgtools.tasklibrary.tasks;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import tgtools.tasklibrary.util.FtpUtil;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.TaskContext;

public class FtpDownloadTask extends AbstractFTPDownLoadTask {
	@Override
	public void run(TaskContext p_Param) {
		super.run(p_Param);
		FTPClient client = FtpUtil.ftpLogin(m_FtpIP, m_Port, m_Username, m_Password);
		if (null == client) {
			return;
		}
		try {
			for (FTPFile file : client.dirDetails(m_FtpPath)) {
				String name = file.getName();
				String remote = new File(m_FtpPath, name).getPath();
				if (file.isDir() || isCancel(name, false)) {
					continue;
				}
				Files.write(Paths.get(m_LocalPath, name), client.get(remote));
				LogHelper.info("下载的文件:" + name);
				if (!isCancel(name, true)) {
					client.delete(remote);
				}
			}
		} catch (Exception e) {
			LogHelper.error("下载文件出错", e);
		}
		FtpUtil.closeFtp(client);
	}
}
