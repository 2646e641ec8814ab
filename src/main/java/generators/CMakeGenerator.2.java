package generators;

import convertor.Convertor;
import java.io.IOException;
import java.util.Map;
import javax.xml.xpath.XPathExpressionException;
import tool.Tool;

/**
 * The rest of CMakeGenerator: setLanguage asks tool.Tool whether the language is supported, and
 * comes into the class once tool.Tool is in the build.
 */
public class CMakeGenerator extends MakefileGenerator {


	
	/**
	 * Logs entry and exit. An XPathExpressionException from the support lookup ends the method
	 * without being rethrown.
	 */
	@Override
	public void setLanguage(final Map<String, String> language, final String projectFile) throws IOException
	{
		try {
	        Convertor.generateDebugInfoFile("CmakeGenerator::setLanguage: In\r\n");
	        if (language != null) {
	            final boolean languageSupported = Tool.isLanguageSupported("CMAKE", language.get("LanguageName"), language.get("LanguageVersion"));
	            if (languageSupported) {
					language.get("LanguageName").equals("Cpp");
				}
	        }
	        Convertor.generateDebugInfoFile("CMakeGenerator::setLanguage: Out\r\n");
	    } catch (final XPathExpressionException e) {}
	}
}
