// Stand-in for tgtools' XmlSerialize: Jackson XML, an element for each m_ field.
package tgtools.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class XmlSerialize {
	public static Object deserialize(String p_Xml, String p_RootName, Class<?> p_Class) throws Exception {
		XmlMapper mapper = new XmlMapper();
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setPropertyNamingStrategy(new PropertyNamingStrategy() {
			@Override
			public String nameForField(MapperConfig<?> p_Config, AnnotatedField p_Field, String p_Name) {
				return p_Name.substring(2);
			}
		});
		return mapper.readValue(p_Xml, p_Class);
	}
}
