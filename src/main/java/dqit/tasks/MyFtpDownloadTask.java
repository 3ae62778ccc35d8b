/*
 * This task downloads every eligible entry in one remote FTP directory into a local directory and
 * deletes each one remotely after it is saved. For each listed entry a listener may cancel the
 * download. Names that contain path separators, and the "." and ".." entries, are skipped. The
 * loop stops at the first fetched file that is not larger than the "filesize" value read from
 * `MyConfig`. A failure is logged and ends the run without being thrown.
 */
package dqit.tasks;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPFile;

import dqit.util.MyConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tgtools.exceptions.APPErrorException;
import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;
import tgtools.tasklibrary.tasks.AbstractFTPDownLoadTask;
import tgtools.tasklibrary.util.FileUtil;
import tgtools.tasklibrary.util.FtpUtil;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.TaskContext;
import tgtools.util.StringUtil;

public class MyFtpDownloadTask extends AbstractFTPDownLoadTask {
	public MyFtpDownloadTask() {
	}

	/**
	 * The default constructor sets no fields. In that case run connects only if the IP, local
	 * path, username and password are non-empty after super.run.
	 */
	public MyFtpDownloadTask(String p_FtpIP, int p_Port, String p_Username, String p_Password, String p_FtpPath,
			String p_LocalPath) {
		m_FtpIP = p_FtpIP;
		m_Port = p_Port;
		m_FtpPath = p_FtpPath;
		m_LocalPath = p_LocalPath;
		m_Username = p_Username;
		m_Password = p_Password;
	}
	@Override
	protected boolean canCancel(){
		return false;
	}
	@Override
	public void run(TaskContext p_Param) {
		super.run(p_Param);
		if (StringUtil.isNullOrEmpty(m_FtpIP) || StringUtil.isNullOrEmpty(m_LocalPath)
				|| StringUtil.isNullOrEmpty(m_Username) || StringUtil.isNullOrEmpty(m_Password)) {
			return;
		}
		try {
			FTPClient ftpClient = FtpUtil.ftpLogin(m_FtpIP, m_Port, m_Username, m_Password);
			if (ftpClient != null) {
				LogHelper.info("正在获取文件信息");
				FTPFile[] ftpFiles = ftpClient.dirDetails(m_FtpPath);
				LogHelper.info("获取文件数："+ftpFiles.length);
				for (FTPFile ftpFile : ftpFiles) {
					// The listener is consulted before the name check, and a cancelled entry is
					// neither fetched nor deleted.
					if (null != m_DownloadListeners) {
						FtpDownloadEvent e = new FtpDownloadEvent();
						String ext = FileUtil.getFileExt(ftpFile.getName());
						e.setFileName(ftpFile.getName());
						e.setFileExt(ext);
						e.setCancel(false);
						m_DownloadListeners.beforeDownload(e);
						if (e.getCancel()) {
							continue;
						}
					}
					// A skipped name cannot add directory parts to m_LocalPath + name.
					if (!isPlainFileName(ftpFile.getName())) {
						LogHelper.info("跳过文件:" + ftpFile.getName());
						continue;
					}
					// For example, "data" becomes "data/" and the file is fetched as "data/a.txt".
					// "data/" stays unchanged, and an empty path fetches the bare name.
					String path = StringUtil.isNullOrEmpty(m_FtpPath) == true ? "" : m_FtpPath;
					if(path.length()>0&&'/'!=path.charAt(path.length()-1)&&'\\'!=path.charAt(path.length()-1)){
						path+="/";
					}
					byte[] data = ftpClient.get(StringUtil.isNullOrEmpty(path) == true ? ftpFile.getName() : (path+ftpFile.getName()));
					// Breaking here leaves every later entry in the listing untouched this run.
					// With filesize 100 and sizes 500, 80 and 300, only the first file is saved
					// and deleted.
					if (valid(data) == false) {
						//文件不大于配置的大小时停止下载
						break;
					}
					// m_LocalPath is joined without a separator, so it needs a trailing one:
					// "/tmp/in/" + "a.txt".
					saveFile(data, m_LocalPath + ftpFile.getName());
					LogHelper.info("下载的文件:" + ftpFile.getName());
					// The remote copy is deleted only after a successful save. A listener can keep
					// it by setting cancel; without a listener it is always deleted.
					if (null != m_DownloadListeners) {
						FtpDownloadEvent e = new FtpDownloadEvent();
						String ext = FileUtil.getFileExt(ftpFile.getName());
						e.setFileName(ftpFile.getName());
						e.setFileExt(ext);
						e.setCancel(false);
						m_DownloadListeners.deleteFile(e);
						if (!e.getCancel()) {
							ftpClient.delete(StringUtil.isNullOrEmpty(path) == true ? ftpFile.getName() : (path+ftpFile.getName()));
						}
					}else{
						ftpClient.delete(StringUtil.isNullOrEmpty(path) == true ? ftpFile.getName() : (path+ftpFile.getName()));
					}
				}
				FtpUtil.closeFtp(ftpClient);
			} else {
				LogHelper.error("FTP客户端登录失败", new APPErrorException("FTP客户端登录失败"));
			}
		} catch (Exception e) {
			// A saveFile or FTP failure lands here and ends the loop for the remaining entries.
			tgtools.util.LogHelper.error("", "下载文件出错", "FileToDBService.FtpDownloadTask", e);
		}
	}

	private static boolean isPlainFileName(String p_Name) {
		return !StringUtil.isNullOrEmpty(p_Name) && p_Name.indexOf('/') < 0 && p_Name.indexOf('\\') < 0
				&& !".".equals(p_Name) && !"..".equals(p_Name);
	}

	/**
	 * This reads "filesize" in bytes on every call. It returns true only when the data is strictly
	 * larger, so with 1024 a 1024-byte file fails and a 1025-byte file passes. A missing or
	 * non-numeric value makes parseInt throw, and run catches that.
	 */
	private boolean valid(byte[] p_Data) {
		String sizestr=MyConfig.Config.getProperty("filesize");
		int size=Integer.parseInt(sizestr);
		//单位：字节
		if (p_Data.length >size) {
			return true;
		}
		return false;
	}

	/**
	 * Any existing file is deleted first and then the whole array is written. An open failure
	 * becomes "文件不存在", a write failure becomes "文件写入失败", and errors from close are ignored.
	 */
	private void saveFile(byte[] p_Data, String p_Path) throws APPErrorException {
		File file = new File(p_Path);
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream os = null;
		try {

			os = new FileOutputStream(file);
			os.write(p_Data);
		} catch (FileNotFoundException e) {
			throw new APPErrorException("文件不存在", e);
		} catch (IOException e) {
			throw new APPErrorException("文件写入失败", e);
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {

				}
			}
		}
	}
}
