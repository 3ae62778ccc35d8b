// Stand-in for tgtools' AnalysisSomeFileTask: an E file's rows into its tables, then the file into back/.
package tgtools.tasklibrary.tasks;

import binfo.config.entity.TableInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import tgtools.db.DataBaseFactory;
import tgtools.exceptions.APPErrorException;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.Task;
import tgtools.tasks.TaskContext;
import tgtools.util.FileUtil;

public class AnalysisSomeFileTask extends Task {
	private final String m_File;
	private final String m_BackDir;
	private final List<TableInfo> m_Tables;

	public AnalysisSomeFileTask(String p_File, String p_BackDir, List<TableInfo> p_Tables) {
		m_File = p_File;
		m_BackDir = p_BackDir;
		m_Tables = p_Tables;
	}

	@Override
	public void run(TaskContext p_Param) {
		DataSource source = DataBaseFactory.getDefault();
		if (null == source) {
			LogHelper.error("解析文件出错:" + m_File, new APPErrorException("没有设置数据库"));
			return;
		}
		try (Connection conn = source.getConnection()) {
			conn.setAutoCommit(false);
			insert(conn, FileUtil.readFile(m_File));
			conn.commit();
			new File(m_BackDir).mkdirs();
			Files.move(Paths.get(m_File), Paths.get(m_BackDir, new File(m_File).getName()), StandardCopyOption.REPLACE_EXISTING);
			LogHelper.info("解析完成:" + m_File);
		} catch (Exception e) {
			LogHelper.error("解析文件出错:" + m_File, e);
		}
	}

	private void insert(Connection p_Conn, String p_Text) throws SQLException {
		List<TableInfo> tables = new ArrayList<>();
		String[] columns = null;
		for (String line : p_Text.split("\\R")) {
			line = line.trim();
			String[] fields = line.split("\\s+");
			if (line.startsWith("</")) {
				tables = new ArrayList<>();
			} else if (line.startsWith("<") && !line.startsWith("<!")) {
				String section = line.substring(1).split("[:\\s>]")[0];
				tables = m_Tables.stream().filter(t -> section.equalsIgnoreCase(t.getSection())).collect(Collectors.toList());
			} else if (line.startsWith("@")) {
				columns = Arrays.copyOfRange(fields, 1, fields.length);
			} else if (line.startsWith("#")) {
				for (TableInfo table : tables) {
					String sql = "INSERT INTO " + table.getTableName() + " (" + String.join(",", columns) + ") VALUES (?"
							+ ",?".repeat(columns.length - 1) + ")";
					try (PreparedStatement stmt = p_Conn.prepareStatement(sql)) {
						for (int i = 1; i < fields.length; i++) {
							stmt.setString(i, fields[i]);
						}
						stmt.executeUpdate();
					}
				}
			}
		}
	}
}
