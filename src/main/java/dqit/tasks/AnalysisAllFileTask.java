/*
 * One pass here reads config.xml into a `ConfigInfo` and loads the table definitions. It then
 * optionally moves a source directory to a target, optionally downloads over FTP or SFTP, and
 * finally parses the files found in ftp_backpath. Each file whose name and extension match table
 * definitions gets an `AnalysisSomeFileTask`, up to the configured file-thread count. The queued
 * tasks run through a `TaskRunner` that shares one context, which holds the `ConfigInfo` under
 * "config". The pass relies on the static `config` paths being set beforehand, either by the
 * services or by main.
 */
package dqit.tasks;

import binfo.config.config.ConfigInfo;
import binfo.config.config.config;
import binfo.config.entity.TableInfo;
import binfo.config.tables.TableFactory;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import tgtools.db.DataBaseFactory;
import tgtools.tasklibrary.listeners.IFtpDownloadListeners;
import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;
import tgtools.tasklibrary.tasks.AbstractFTPDownLoadTask;
import tgtools.tasklibrary.tasks.AnalysisSomeFileTask;
import tgtools.tasklibrary.tasks.MoveDirTask;
import tgtools.tasklibrary.tasks.SFtpDownloadTask;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.Task;
import tgtools.tasks.TaskContext;
import tgtools.tasks.TaskRunner;
import tgtools.util.FileUtil;
import tgtools.util.StringUtil;
import tgtools.util.XmlSerialize;

public class AnalysisAllFileTask extends Task {
	/**
	 * dowork replaces this with a fresh empty queue at the start of every call.
	 */
	private Queue<Task> m_Tasks;
	/**
	 * This is filled by dowork and also put into the context, so the move, download and parse
	 * tasks all read the same settings.
	 */
	private ConfigInfo m_Config;

	@Override
	protected boolean canCancel(){
		return false;
	}

	@Override
	public void run(TaskContext p_Param) {
		try {
			dowork(p_Param);
		} catch (Exception e) {
			LogHelper.error("服务运行出错",e);
		}
	}
	
	private void dowork(TaskContext p_Param){
		m_Tasks = new ConcurrentLinkedQueue<>();
		// A null context is replaced so that the put calls below have a map to write into.
		if(null==p_Param){
			p_Param=new TaskContext();
		}
		m_Config=getConfigInfo();
		LogHelper.info("加载配置文件结束");
		// If config.xml is missing or cannot be parsed, the pass ends before any move, download or
		// parse.
		if(null==m_Config){
			LogHelper.error("解析配置文件出错",new Exception("找不到配置文件，请检查目录："+config.base_path));
			return;
		}
		p_Param.put("config", m_Config);
		
		// The tables must be loaded before the FTP step, because both `FtpListener` and the file
		// loop match names through `TableFactory`.
		TableFactory.loadData(config.config_path);
		LogHelper.info("加载E配置文件结束,配置文件:"+TableFactory.getTables().size()+";路径："+config.config_path);
		
		
		// The move needs both directories to be set, and it runs before the download and the scan.
		if(!StringUtil.isNullOrEmpty(m_Config.getSourceDir())&&!StringUtil.isNullOrEmpty(m_Config.getTargetDir())){
			//移动目录
			MoveDirTask movetask=new MoveDirTask(m_Config.getSourceDir(),m_Config.getTargetDir());
			movetask.run(p_Param);
		}
		
		// The FTP step runs only when the IP, username and password are all non-empty. The port is
		// passed along, but only ftp_type picks the task.
		if(!StringUtil.isNullOrEmpty(m_Config.getFtp_ip())&&
				!StringUtil.isNullOrEmpty(m_Config.getFtp_username())&&
				!StringUtil.isNullOrEmpty(m_Config.getFtp_password())){
			
			//ftp下载
			AbstractFTPDownLoadTask downloadtask=createFTPTask(m_Config.getFtp_port(),m_Config.getFtp_type());
			if(null!=downloadtask){
				FtpListener listener=new FtpListener();
				// When the context already holds "Ftp_Listeners", no name filter is set on the
				// task here.
				if(!p_Param.containsKey("Ftp_Listeners"))//以防使用者给出ftp监听器
				{
					downloadtask.setDownloadListeners(listener);
				}
				downloadtask.run(p_Param);
			}
		}

		
		// The scan runs after the move and download steps in the same pass.
		String[] files= FileUtil.listFiles(config.ftp_backpath,null );
		LogHelper.info("发现文件："+files.length);
		// Since the services end ftp_backpath with "/", a value of "/srv/app/file/" gives
		// "/srv/app/file//back/".
		String backdir=config.ftp_backpath+"/back/";
		int filethread=0;
		TaskRunner<AnalysisSomeFileTask> runner=new TaskRunner();
		for(String file:files){
			File datafile=new File(file);
			String name=datafile.getName();
			String ext=FileUtil.getExtensionName(name);
			List<TableInfo> tables=TableFactory.getTablesByStartName(datafile.getName(),ext);
			// Files with no matching table definition are skipped and do not count toward the
			// thread limit.
			if(null==tables||tables.size()<1){
				continue;
			}
			LogHelper.info("正在解析文件："+file);
			LogHelper.info(datafile.getName()+" 文件匹配表配置："+tables.size());
			AnalysisSomeFileTask task=new AnalysisSomeFileTask(file,backdir,tables);
			runner.add(task);
			LogHelper.info("开启线程解析");
			
			filethread++;
			// The count is checked after each queued file. With FileThread 3 and five matching
			// files, only the first three in listing order are parsed this pass. A FileThread of 0
			// or less still queues one file, since 1 >= 0.
			if(filethread>=m_Config.getFileThread()){
				break;
			}
		}
		// The shared context, holding "config", is handed to every queued parse task.
		runner.runThreanTillEnd(p_Param);
		LogHelper.info("任务结束");
	}
	private void attachListen(TaskContext p_Source,TaskContext p_Target){
		
	}
	/**
	 * This reads base_path + "/config/config.xml" in its detected encoding and deserializes the
	 * root "Config" element. It returns null on a wrong type or a deserialize error, and logs the
	 * XML text in that case. Read errors before the try propagate to run, which logs them.
	 */
	private ConfigInfo getConfigInfo(){
		String path=config.base_path+"/config/config.xml";
		String encode=FileUtil.getFileEncode(path);
		String xmlstr=FileUtil.readFile(path, encode);
		try {
			Object obj=XmlSerialize.deserialize(xmlstr,"Config" , ConfigInfo.class);
			if(null==obj||!( obj instanceof ConfigInfo)){
				return null;
			}else {
				return (ConfigInfo)obj;
			}
			
		} catch (Exception e) {
			LogHelper.error("解析配置文件出错:"+xmlstr, e);
			return null;
		}
	} 
	@SuppressWarnings("unused")
	private static AbstractFTPDownLoadTask createFTPTask(int p_Port,String p_FtpType) {

		// "ftp" in any case gives `MyFtpDownloadTask`; any other value, null included, gives
		// `SFtpDownloadTask`, so the result is never null.
		return "ftp".equalsIgnoreCase(p_FtpType) ? new MyFtpDownloadTask() : new SFtpDownloadTask();

	}

	/**
	 * The download filter keeps only remote files that some table definition matches. deleteFile
	 * leaves the event's cancel flag false, so `MyFtpDownloadTask` deletes each saved file from
	 * the server.
	 */
	private class FtpListener implements IFtpDownloadListeners {

		@Override
		public void beforeDownload(FtpDownloadEvent ftpDownloadEvent) {
			// 判断文件是否需要下载
			boolean res= TableFactory.hasTablesByStartName(ftpDownloadEvent.getFileName(), ftpDownloadEvent.getFileExt());
			ftpDownloadEvent.setCancel(!res);
		}

		@Override
		public void deleteFile(FtpDownloadEvent ftpDownloadEvent) {

		}
	}
	
	/**
	 * This is a standalone run. It registers a default DBCP data source from db.url, db.user and
	 * db.password only when none exists, and takes the base path from base.path. Here ftp_backpath
	 * uses "/my file/" rather than the services' "/file/".
	 */
	public static void main(String[] args) {
		try{
			if(null==DataBaseFactory.getDefault()){
			DataBaseFactory.add("DBCP",new Object[]{System.getProperty("db.url", "jdbc:dm://192.168.88.128:5235"),
					System.getProperty("db.user", "SYSDBA"), System.getProperty("db.password", "<db_password>")});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		config.base_path=System.getProperty("base.path", "C:\\Works\\DQ\\javademos\\efiletodb");
		config.config_path=config.base_path+"/config/";
		config.ftp_backpath=config.base_path+"/my file/";
		new AnalysisAllFileTask().run(new TaskContext());
		LogHelper.info("测试结束");
	}
	
	
}
