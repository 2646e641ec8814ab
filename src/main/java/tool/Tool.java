package tool;

import Util.Functions;

import builders.Builder;
import builders.IarBuilder;
import builders.KeilBuilder;
import builders.STM32CubeIDEBuilder;
import builders.SW4STM32Builder;
import builders.TrueStudioBuilder;

import convertor.Convertor;

import generators.Generator;
import generators.IARGenerator;
import generators.KeilGenerator;
import generators.STM32CubeIDEGenerator;
import generators.SysWbgenerator;
import generators.TrueStudioGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import parsers.FromScratchParser;
import parsers.IARParser;
import parsers.KeilParser;
import parsers.Parser;
import parsers.STM32CubeIDEParser;
import parsers.SysWbParser;
import parsers.TrueStudioParser;

import result.Result;

import selneRen.Families;

public class Tool {

    /**
     * name : IAR or keil or TrueSTUDIO or STM32CubeIDE or make (Toolchain name)
     */
    private String toolName;

    /**
     * The version of the toolchain
     */
    private double toolVersion;

    /**
     * path to Project file -Includefie (IAR) , .UvProj(Keil) uvopt file in
     * (same directory) .cproject (makefile system)
     */
    private String projectFile = "";

    /**
     * path to .cfg , .cproject in IAR (this file generated from installpath to
     * description path), in makefile system (it's \) best place to put it in
     * ..../MkfConfig/BinProject/
     */
    private String cfgFile;

    /**
     * The folder where the jar file is running (to be used for relative path
     * used by the builder class)
     */
    private String jarLocation = "";

    /**
     * This is a reference to parser concerned with the tool. Parser Responsible
     * on parsing project file with information like project name, device family
     * and subfamily, processors names and LD script file, macros, source files
     * and script file path or embedded in the file.
     */
    private Parser parser;

    /**
     * contain tool class that is responsible for generation responsibilities.
     * Generate project file, Generate source list, generates LD files,
     * generate symbolic link. Add Macros. Get settings.
     */
    private Generator generator;

    /**
     * Instance of builder to do ( Clean, Make, All)
     */
    private Builder builder;

    /**
     * the name of the selected configuration
     */
    private String config = "";

    /**
     * a list of configurations in project
     */
    private Vector<String> configs;

    /**
     * Shared with the parser and generator; its status decides whether configs are read and
     * whether buildInit runs at all.
     */
    private Result result;

    /**
     * Loaction for open ocd in etools Load Directory
     */
    private String openocdLocation;
    private String openocdScriptsLocation;
    private String gdbLocation;

    /**
     * The document of ProjectNature File
     */
    private static Document projectNatureDocument;

	/**
	 * One XPath instance serves every static query; javax.xml.xpath.XPath is not thread-safe, so
	 * these queries must not run concurrently.
	 */
	protected static XPath xPath = XPathFactory.newInstance().newXPath();

    /**
     * Only loads the nature document; initToolchain and buildInit are left to the caller.
     */
    public Tool() throws Exception {
        this.result = new Result();
        setProjectNatureDocument();
    }

    public Tool(Result res) throws Exception {
        this.result = res;
        setProjectNatureDocument();
    }

    /**
     *
     * @param projectFile
     * @param configPath
     * @param jarFolder folder where the jar file running the program is found
     * @throws IOException
     */
    public Tool(String projectFile, String configPath, String jarFolder) throws IOException, Exception {
        this.result = new Result();
        setProjectNatureDocument();
        initToolchain(projectFile, configPath, jarFolder);
        // Must follow initToolchain, which sets toolName, configs and the builder that buildInit
        // reads.
        buildInit();
    }

    /**
     *
     * @param projectFile
     * @param configPath
     * @param configName
     * @param jarFolder folder where the jar file running the program is found
     * @throws IOException
     */
    public Tool(String projectFile, String configPath, String configName, String jarFolder) throws IOException, Exception {
        this.result = new Result();
        setProjectNatureDocument();
        initToolchain(projectFile, configPath, configName, jarFolder);
        buildInit();
    }

    /**
     * Initialize the Tool for PC
     *
     * @param _projectfile
     * @param _MainPath
     * @param jarFolder folder where the jar file running the program is found
     * @throws IOException
     */
    public void initToolchain(String _projectfile, String _MainPath, String jarFolder) throws IOException, Exception {
        projectFile = _projectfile;
        cfgFile = _MainPath;//Install PAth
        String previousTool = toolName;
        this.jarLocation = jarFolder;
        //Get Tool from Project File	
        toolName = getToolFromProject();
        //Set Tool parser accordingly
        setParser();
        //Set Tool Generator Accordingly.
        setGenerator();
        //Set the builder only if none is set yet or the toolchain changed.
        if (builder == null || !toolName.equals(previousTool)) {
            setBuilder();
        }

        // Configs are filled only when parsing left the status neither "sError" nor "notDone".
        if ((!result.getStatus().equals("sError")) && (!result.getStatus().equals("notDone"))) {
            // These toolchains take their configurations from the project groups on disk instead
            // of from the parser.
            if (toolName.equals("TrueSTUDIO") || toolName.equals("SW4STM32")) {
                setTSConfigs(_projectfile);
            } else {
                // Uses only the value of the first map entry; an empty map makes next() throw
                // NoSuchElementException.
                setConfigs(parser.getConfigs().entrySet().iterator().next().getValue());
            }
        }
    }

    /**
     * Initialize the Tool for PC
     *
     * @param projectFile
     * @param jarFolder folder where the jar file running the program is found
     * @param mainPath
     * @param config
     * @throws IOException
     */
    public void initToolchain(String projectFile, String mainPath, String config, String jarFolder) throws IOException, Exception {
        this.projectFile = projectFile;
        this.cfgFile = mainPath;
        this.jarLocation = jarFolder;
        this.config = config;
        //Get Tool from Project File
        toolName = getToolFromProject();
        //Set Tool parser accordingly
        setParser();
        //Set Tool Generator Accordingly.
        setGenerator();
        //Set the builderfor PC
        setBuilder();

        if ((!result.getStatus().equals("sError")) && (!result.getStatus().equals("notDone"))) {
            if (toolName.equals("TrueSTUDIO") || toolName.equals("SW4STM32")) {
                setTSConfigs(projectFile);
            } else {
                setConfigs(parser.getConfigs().entrySet().iterator().next().getValue());
            }
        }

    }

    /**
     * Get Tool From given project file
     *
     * @return
     * @throws IOException
     */
    private String getToolFromProject() throws IOException, Exception {
        String Type;
        if (Functions.isFile(projectFile)) {
            String ext = Functions.getExtension(projectFile);
            // contains rather than equals, so both ".uvproj" and ".uvprojx" map to MDK-ARM.
            if (ext.contains(".uvproj")) {
                Type = "MDK-ARM";
            } else if (ext.equals(".ewp")) {
                Type = "EWARM";
            } else if (ext.equals(".rprj")) {
                Type = "RIDE";
            } else if (ext.equals(".cproject") || ext.equals(".project")) {
                Type = searchForType(projectFile);
            } else {
                // An unknown extension gives "", which falls to FromScratchParser and leaves
                // generator and builder unset.
                Type = "";
            }
        } else {
            // A path that is not a file, such as a project directory, is typed by scanning its
            // .cproject.
            Type = searchForType(projectFile);
        }
        return Type;

    }

    /**
     * Search inside the cproject file for stm32 or truestudio string, to
     * determine tool type.
     *
     * @param projectfile
     * @return
     */
    private String searchForType(String projectfile) throws Exception {
        Convertor.generateDebugInfoFile("searchForType: In" + "\r\n");
        // Stays empty when no keyword is found; setParser then takes the file as a ScratchFile, as
        // it does a file of unknown extension.
        String type = "";
        String cproject_file = projectfile;
        if (new File(projectfile).isDirectory()) {
            // A directory is replaced by the .cproject found inside it; null skips the scan.
            cproject_file = Functions.getCprojectFile(projectfile);
        }

        if (cproject_file != null) {
            BufferedReader in = new BufferedReader(new FileReader(cproject_file));
            try {
            while (in.ready()) {
                String ligne = in.readLine();
                // Empty lines are skipped; a keyword after one is still seen.
                if (ligne.isEmpty()) {
                    continue;
                }
                // Checks run per line in this order; the first line containing any keyword
                // decides, and stm32cube beats truestudio, ac6 and tasking on the same line.
                // Matching is case-sensitive.
                if (ligne.contains("stm32cube")) {
                    type = "STM32CubeIDE";
                    break;
                } else if (ligne.contains("truestudio")) {
                    type = "TrueSTUDIO";
                    break;

                } else if (ligne.contains("ac6")) {
                    type = "SW4STM32";
                    break;

                } else if (ligne.contains("tasking")) {
                    type = "TASKING";
                    break;

                }

            }
            } finally {
                in.close();
            }
        }
        Convertor.generateDebugInfoFile("searchForType: Out" + "\r\n");
        return type;
    }

    /**
     * Set The corresponding Tool to Parser.
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws java.io.IOException
     */
    private void setParser() throws ParserConfigurationException, SAXException, IOException {
        switch (toolName) {
            case "STM32CubeIDE":
                this.parser = new STM32CubeIDEParser(this.projectFile, this.result);
                ((STM32CubeIDEParser) this.parser).setJarFolder(this.jarLocation);
                try {
                    ((STM32CubeIDEParser) this.parser).setProjectSettings();
                } catch (NoSuchMethodException ex) {
                    // Reflection failures while reading project settings are only logged;
                    // initialisation continues with whatever the parser holds.
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(Tool.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "TrueSTUDIO":
                this.parser = new TrueStudioParser(this.projectFile, this.result);
                break;
            case "MDK-ARM":
                this.parser = new KeilParser(this.projectFile, this.result);
                break;
            case "SW4STM32":
                this.parser = new SysWbParser(this.projectFile, this.result);
                break;
            case "EWARM":
                this.parser = new IARParser(this.projectFile, this.result);
                break;
            // "RIDE", "" and TASKING all fall here; setGenerator and setBuilder have no case for
            // them and leave their fields as they were.
            default:
                this.parser = new FromScratchParser(this.projectFile, result);
                break;
        }

    }

    /**
     * Set The corresponding Generator class to the tool.
     *
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void setGenerator() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        switch (toolName) {
            case "STM32CubeIDE":
                this.generator = new STM32CubeIDEGenerator(this.result);
                break;
            case "TrueSTUDIO":
                this.generator = new TrueStudioGenerator(this.result);
                break;
            case "MDK-ARM":
                this.generator = new KeilGenerator(this.result);
                break;
            case "SW4STM32":
                this.generator = new SysWbgenerator(this.result);
                break;
            case "EWARM":
                this.generator = new IARGenerator(this.result);
                break;

        }

    }

    /**
     * Set The corresponding Builder Class to Tool.
     */
    private void setBuilder() {
        switch (toolName) {
            case "STM32CubeIDE":
                this.builder = new STM32CubeIDEBuilder();
                break;
            case "TrueSTUDIO":
                this.builder = new TrueStudioBuilder();
                break;
            case "MDK-ARM":
                this.builder = new KeilBuilder();
                break;
            case "SW4STM32":
                this.builder = new SW4STM32Builder();
                break;
            case "EWARM":
                this.builder = new IarBuilder();
                break;

        }
    }

    /**
     * Set Information for each builder.
     *
     * @throws IOException
     */
    public void buildInit() throws IOException {
        if ((!result.getStatus().equals("sError")) && (!result.getStatus().equals("notDone"))) {
            // Skipped on "sError" or "notDone", so the builder is only configured after a usable
            // parse.
            builder.setProjectConfigs(configs);
            builder.setConfig(config);
            builder.setToolchainName(toolName);
            builder.setInput(projectFile);

            // The cast relies on setBuilder having created an STM32CubeIDEBuilder for this name.
            if (toolName.equals("STM32CubeIDE")) {
                ((STM32CubeIDEBuilder) builder).setJarFolder(jarLocation);
            }

            try {
                // A missing install path is only printed; setup continues.
                builder.setInstallPath(cfgFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            builder.setInput(projectFile);
            // Input and output are both the project file.
            builder.setOutput(projectFile);
            // Resets status to "initial" once the builder is configured.
            setResult();

        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return toolName;
    }

    /**
     * @return the builder
     */
    public Builder getBuilder() {
        return this.builder;
    }

    /**
     * @return the parser
     */
    public Parser getParser() {
        return this.parser;
    }

    /**
     * @return the generator
     */
    public Generator getGenerator() {
        return this.generator;
    }

    /**
     * @return the projectFile
     */
    public String getProjectFile() {
        return projectFile;
    }

    /**
     * @return the configs
     */
    public Vector<String> getConfigs() {
        return configs;
    }

    /**
     * @param configs the configs to set
     */
    public void setConfigs(Vector<String> configs) {
        this.configs = configs;
    }

    /**
     * @return the cfg
     */
    public String getCfgfile() {
        return cfgFile;
    }

    /**
     * Set the result status to initial.
     */
    public void setResult() {
        result.setStatus("initial");
    }

    /**
     * @return The Result
     */
    public Result getResult() {
        return this.result;
    }

    /**
     *
     * @return the tool version
     */
    public double getVersion() {
        return toolVersion;
    }

    /**
     *
     * @param version the version to set
     */
    public void setVersion(double version) {
        this.toolVersion = version;
    }

    public String getJarLocation() {
        return this.jarLocation;
    }

    /**
     *
     * @param jarFolder the folder containing the jar file
     */
    public void setVersion(String jarFolder) {
        this.jarLocation = jarFolder;
    }

    /**
     * Get the List of group that are TSS projects. and extract only the file
     * name.
     *
     * @param project
     */
    private void setTSConfigs(String project) throws IOException {
        //check if the project string is file.
        if (Functions.isFile(project)) {
            //get the project parent.
            project = Functions.getParent(Functions.getParent(project));
        }
        Vector<String> gout = Functions.getTTSGroups(project);
        Vector<String> config = new Vector<>();
        //get The file name
        for (int i = 0; i < gout.size(); i++) {
            // Configuration names are the file names of the groups, in the order returned.
            config.add(Functions.getFileName(gout.elementAt(i)));
        }
        // Configs are stored before the .cproject files of the groups are rewritten.
        setConfigs(config);
        //change The file structure in For ALL in gout.
        for (int i = 0; i < gout.size(); i++) {
            String cproject_file = Functions.getCprojectFile(gout.elementAt(i));
            Functions.changeFileStructure(cproject_file, '\\', '/');
        }
    }

    /**
     *
     * @param path the path of the openocd location in etools dir
     */
    public void setOpenOcdLocation(String path) {
        this.openocdLocation = path;
    }

    /**
     *
     * @return the openocd location
     */
    public String getOpenOcdLocation() {
        return this.openocdLocation;
    }

    /**
     *
     * @param path the path of the openocd scripts location in etools dir
     */
    public void setOpenOcdScriptsLocation(String path) {
        this.openocdScriptsLocation = path;
    }

    /**
     *
     * @param path the path of the gdb location in the etools dir
     */
    public void setGdbLocation(String path) {
        this.gdbLocation = path;
    }

    /**
     *
     * @return the openocd scripts location
     */
    public String getOpenOcdScriptsLocation() {
        return this.openocdScriptsLocation;
    }

    /**
     *
     * @return the gdb location
     */
    public String getGdbLocation() {
        return this.gdbLocation;
    }

	/**
	 * Verify if the mentioned language version is supported by the tool version
	 *
	 * @param toolName
	 * @param languageName name of the language
	 * @param languageVersion version of the language
	 * @return whether the version of the language is supported by the tool
	 * @throws XPathExpressionException
	 */
	public static boolean isLanguageSupported(String toolName, String languageName, String languageVersion) throws XPathExpressionException {

		// Query to find the language in the supported languages in the toolchain
		String path2Language = "/ProjectNatureFile/Toolchains/" +
								"Toolchain[contains(@name,\'" + toolName + "\')]/" +
								"SupportedLanguages/Language[Name=\'" + languageName + "\']";
		// A version given must be one the toolchain lists for the language.
		if ((languageVersion != null) && (!languageVersion.equals("")))
			path2Language += "[Version=\'" + languageVersion + "\']";
		// contains() matches the toolchain name by substring, and only the first hit is used;
		// item(0) is null when nothing matches.
		Node languageNode = ((NodeList)xPath.compile(path2Language).evaluate(projectNatureDocument, XPathConstants.NODESET)).item(0);

		if (languageNode != null)
			return true;
		else
			return false;

	}

	/**
	 * Verify if the mentioned compiler version is supported by the tool version
	 *
	 * @param toolName
	 * @param compilerName name of the compiler
	 * @param compilerVersion version of the compiler
	 * @return whether the version of the compiler is supported by the tool
	 * @throws XPathExpressionException
	 */
	public static boolean isCompilerSupported(String toolName, String compilerName, String compilerVersion) throws XPathExpressionException {

		// Query to find the compiler in the supported compilers in the toolchain
		String path2Compiler = "/ProjectNatureFile/Toolchains/" +
								"Toolchain[contains(@name,\'" + toolName + "\')]/" +
								"SupportedCompilers/Compiler[Name=\'" + compilerName + "\']";
		// A version given must be one the toolchain lists for the compiler.
		if ((compilerVersion != null) && (!compilerVersion.equals("")))
			path2Compiler += "[Version=\'" + compilerVersion + "\']";
		Node compilerNode = ((NodeList)xPath.compile(path2Compiler).evaluate(projectNatureDocument, XPathConstants.NODESET)).item(0);

		if (compilerNode != null)
			return true;
		else
			return false;

	}

	/**
	 * Get the default language for the tool version and device
	 *
	 * @param toolName
	 * @param toolVersion
	 * @param deviceName
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getDefaultLanguageName(String toolName, String toolVersion, String deviceName) throws XPathExpressionException {

		String defaultLanguageName = "";

		// Query to find the default language name
		String path2DefaultLangName = "/ProjectNatureFile/Toolchains/" +
									"Toolchain[contains(@name,\'" + toolName + "\')]/" +
									"DefaultConfiguration[Version=\'" + toolVersion + "\']/Language/Name";
		Node defaultLangNameNode = ((NodeList)xPath.compile(path2DefaultLangName).evaluate(projectNatureDocument, XPathConstants.NODESET)).item(0);
		// Returns "" both when no node matches and when the node is empty; callers cannot tell the
		// two apart.
		if (defaultLangNameNode != null)
			defaultLanguageName = defaultLangNameNode.getTextContent();

		return defaultLanguageName;

	}

	/**
	 * Get the default language version for the tool version and device
	 *
	 * @param toolName
	 * @param toolVersion
	 * @param deviceName
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getDefaultLanguageVersion(String toolName, String toolVersion, String deviceName) throws XPathExpressionException {

		String defaultLanguageVersion = "";

		// Query to find the default language version
		String path2DefaultLangVersion = "/ProjectNatureFile/Toolchains/" +
										"Toolchain[contains(@name,\'" + toolName + "\')]/" +
										"DefaultConfiguration[Version=\'" + toolVersion + "\']/Language/Version";
		Node defaultLangVersionNode = ((NodeList)xPath.compile(path2DefaultLangVersion).evaluate(projectNatureDocument, XPathConstants.NODESET)).item(0);
		if (defaultLangVersionNode != null)
			defaultLanguageVersion = defaultLangVersionNode.getTextContent();

		return defaultLanguageVersion;

	}

	/**
	 * Get the default compiler name for the tool version and device
	 *
	 * @param toolName
	 * @param toolVersion
	 * @param deviceName
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getDefaultCompilerName(String toolName, String toolVersion, String deviceName) throws XPathExpressionException {

		String defaultCompilerName = "";

		// Query to find the default compiler name
		String path2DefaultCompilerName = "/ProjectNatureFile/Toolchains/" +
										"Toolchain[contains(@name,\'" + toolName + "\')]/" +
										"DefaultConfiguration[Version=\'" + toolVersion + "\']/Compiler/Name";
		Node defaultCompilerNameNode = ((NodeList)xPath.compile(path2DefaultCompilerName).evaluate(projectNatureDocument, XPathConstants.NODESET)).item(0);
		if (defaultCompilerNameNode != null)
			defaultCompilerName = defaultCompilerNameNode.getTextContent();

		return defaultCompilerName;

	}

	/**
	 * Get the default compiler version for the tool version and device
	 *
	 * @param toolName
	 * @param toolVersion
	 * @param deviceName
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getDefaultCompilerVersion(String toolName, String toolVersion, String deviceName) throws XPathExpressionException {

		String defaultCompilerVersion = "";

		// Query to find the default compiler version
		String path2DefaultCompilerVersion = "/ProjectNatureFile/Toolchains/" +
											"Toolchain[contains(@name,\'" + toolName + "\')]/" +
											"DefaultConfiguration[Version=\'" + toolVersion + "\']/Compiler/Version";

		// A version matching the device wins, otherwise the last unrestricted version found is used
		NodeList defaultCompilerVersionNodes = (NodeList)xPath.compile(path2DefaultCompilerVersion).evaluate(projectNatureDocument, XPathConstants.NODESET);

		// Example: nodes A (no devices), B (devices="X,Y"), C (no devices); device "Y" gives B
		// because the loop stops there, device "Z" gives C as the last unrestricted node. No node
		// gives "".
		if ((defaultCompilerVersionNodes != null) && (defaultCompilerVersionNodes.getLength() > 0)) {

			for (int i = 0 ; i < defaultCompilerVersionNodes.getLength() ; i++) {

				Node defaultCompilerVersionNode = defaultCompilerVersionNodes.item(i);

				// If the compiler version is restricted to certain devices, verify if the corresponding device is present
				if (((Element)defaultCompilerVersionNode).hasAttribute("devices")) {

					String condition = defaultCompilerVersionNode.getAttributes().getNamedItem("devices").getNodeValue();

					// Substring test on the attribute text, so an empty deviceName matches any
					// restricted node, and a null deviceName throws NullPointerException.
					if (condition.contains(deviceName)) {
						defaultCompilerVersion = defaultCompilerVersionNode.getTextContent();
						break;
					}

				} else
					defaultCompilerVersion = defaultCompilerVersionNode.getTextContent();

			}

		}

		return defaultCompilerVersion;

	}

	/**
	 * Get the default compiler option for the tool version and device family.
	 * The first option restricted to the device family is returned; otherwise
	 * the last unrestricted option extracted from the xml is returned.
	 *
	 * @param toolName
	 * @param toolVersion
	 * @param deviceName
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getDefaultCompilerOption(String toolName, String toolVersion, String deviceName) throws XPathExpressionException {

		String defaultCompilerOption = "";

		// Query to find the default compiler Option
		String path2DefaultCompilerOption = "/ProjectNatureFile/Toolchains/" +
											"Toolchain[contains(@name,\'" + toolName + "\')]/" +
											"DefaultConfiguration/Version[contains(@name,\'" + toolVersion + "\')]/" +
											"Compiler/Option";

		// An option matching the device family wins, otherwise the last unrestricted option found is used
		NodeList defaultCompilerOptionNodes = (NodeList)xPath.compile(path2DefaultCompilerOption).evaluate(projectNatureDocument, XPathConstants.NODESET);

		if ((defaultCompilerOptionNodes != null) && (defaultCompilerOptionNodes.getLength() > 0)) {

			for (int i = 0 ; i < defaultCompilerOptionNodes.getLength() ; i++) {

				Node defaultCompilerOptionNode = defaultCompilerOptionNodes.item(i);

				// If the compiler option is restricted to certain devices, verify if the corresponding device family is present
				if (((Element)defaultCompilerOptionNode).hasAttribute("devices")) {

					String condition = defaultCompilerOptionNode.getAttributes().getNamedItem("devices").getNodeValue();
					// Restricted options are compared against the device family rather than the
					// full device name used for compiler versions.
					String family = Families.getFamily(deviceName);

					if (condition.contains(family)) {
						defaultCompilerOption = defaultCompilerOptionNode.getTextContent();
						break;
					}

				} else
					defaultCompilerOption = defaultCompilerOptionNode.getTextContent();

			}

		}

		return defaultCompilerOption;

	}
	/**
	 * Parse the Project nature document.
	 * @throws java.io.IOException when this function cannot read the xml file.
	 * @throws org.xml.sax.SAXException
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *
	  */
	private void setProjectNatureDocument() throws IOException, SAXException, ParserConfigurationException {

        //Create a Document Builder factory.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        //Get a Document builder instance.
        DocumentBuilder builder = builderFactory.newDocumentBuilder();

		// Get a resource as a stream
		URL projectNatureFile = getClass().getResource("/templates/ProjectNature.xml");

		// Parse the XML
		projectNatureDocument = builder.parse(projectNatureFile.openStream());
		// Merges adjacent text nodes so getTextContent in the queries returns the whole value.
		projectNatureDocument.getDocumentElement().normalize();

	}

}
