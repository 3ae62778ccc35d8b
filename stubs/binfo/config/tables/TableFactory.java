// Stand-in for binfo's TableFactory: the *.config files of the config folder.
package binfo.config.tables;

import binfo.config.entity.TableInfo;

import java.util.ArrayList;
import java.util.List;

import tgtools.tasklibrary.util.LogHelper;
import tgtools.util.FileUtil;
import tgtools.util.XmlSerialize;

public class TableFactory {
	private static List<TableInfo> m_Tables = new ArrayList<>();

	public static void loadData(String p_Dir) {
		List<TableInfo> tables = new ArrayList<>();
		for (String file : FileUtil.listFiles(p_Dir, (dir, name) -> name.endsWith(".config"))) {
			try {
				tables.add((TableInfo) XmlSerialize.deserialize(FileUtil.readFile(file), "Table", TableInfo.class));
			} catch (Exception e) {
				LogHelper.error("表配置出错:" + file, e);
			}
		}
		m_Tables = tables;
	}

	public static List<TableInfo> getTables() {
		return m_Tables;
	}

	public static List<TableInfo> getTablesByStartName(String p_FileName, String p_Ext) {
		List<TableInfo> tables = new ArrayList<>();
		for (TableInfo table : m_Tables) {
			if (p_FileName.startsWith(table.getStartName()) && table.getExt().equalsIgnoreCase(p_Ext)) {
				tables.add(table);
			}
		}
		return tables;
	}

	public static boolean hasTablesByStartName(String p_FileName, String p_Ext) {
		return !getTablesByStartName(p_FileName, p_Ext).isEmpty();
	}
}
