// Stand-in for the platform's ServicesEntity.
package tgtools.web.services;

public class ServicesEntity {
	private final String m_PATH;

	public ServicesEntity(String p_PATH) {
		m_PATH = p_PATH;
	}

	public String getPATH() {
		return m_PATH;
	}
}
