// Stand-in for tgtools' SFtpDownloadTask: JSch.
package tgtools.tasklibrary.tasks;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;

import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.TaskContext;
import tgtools.util.StringUtil;

public class SFtpDownloadTask extends AbstractFTPDownLoadTask {
	@Override
	public void run(TaskContext p_Param) {
		super.run(p_Param);
		Session session = null;
		try {
			session = new JSch().getSession(m_Username, m_FtpIP, m_Port);
			session.setPassword(m_Password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			String path = StringUtil.isNullOrEmpty(m_FtpPath) ? "." : m_FtpPath;
			for (ChannelSftp.LsEntry entry : sftp.ls(path)) {
				String name = entry.getFilename();
				if (entry.getAttrs().isDir() || isCancel(name, false)) {
					continue;
				}
				String remote = path + "/" + name;
				sftp.get(remote, new File(m_LocalPath, name).getPath());
				LogHelper.info("下载的文件:" + name);
				if (!isCancel(name, true)) {
					sftp.rm(remote);
				}
			}
		} catch (Exception e) {
			LogHelper.error("下载文件出错", e);
		} finally {
			if (null != session) {
				session.disconnect();
			}
		}
	}
}
