// Stand-in for tgtools' DataBaseFactory: a DBCP pool.
package tgtools.db;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class DataBaseFactory {
	private static DataSource m_Default;

	public static void add(String p_Type, Object[] p_Params) {
		BasicDataSource source = new BasicDataSource();
		source.setUrl((String) p_Params[0]);
		source.setUsername((String) p_Params[1]);
		source.setPassword((String) p_Params[2]);
		m_Default = source;
	}

	public static DataSource getDefault() {
		return m_Default;
	}
}
