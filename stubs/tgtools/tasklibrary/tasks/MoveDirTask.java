// Stand-in for tgtools' MoveDirTask.
package tgtools.tasklibrary.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.Task;
import tgtools.tasks.TaskContext;
import tgtools.util.FileUtil;

public class MoveDirTask extends Task {
	private final String m_Source;
	private final String m_Target;

	public MoveDirTask(String p_Source, String p_Target) {
		m_Source = p_Source;
		m_Target = p_Target;
	}

	@Override
	public void run(TaskContext p_Param) {
		new File(m_Target).mkdirs();
		for (String file : FileUtil.listFiles(m_Source, null)) {
			Path path = Paths.get(file);
			try {
				Files.move(path, Paths.get(m_Target).resolve(path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				LogHelper.error("移动文件出错:" + file, e);
			}
		}
	}
}
