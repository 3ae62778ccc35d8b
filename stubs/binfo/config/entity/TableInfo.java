// Stand-in for binfo's TableInfo: a table configuration.
package binfo.config.entity;

public class TableInfo {
	private String m_StartName;
	private String m_Ext;
	private String m_Section;
	private String m_TableName;

	public String getStartName() {
		return m_StartName;
	}

	public String getExt() {
		return m_Ext;
	}

	public String getSection() {
		return m_Section;
	}

	public String getTableName() {
		return m_TableName;
	}
}
