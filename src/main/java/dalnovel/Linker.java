/*
 * Builds an intermediate linker-data XML file for one project and parses it back into a LinkerData
 * record for linker-script generation. The constructor and setUserDataPath choose template URLs
 * from the settings' destinations, the MCU family, the static secure flag and the toolchain.
 * generateLinkerFile first runs generateLinkerDataFile, which copies the matching XML template
 * next to linkerFile and fills in the project name, regions, heap, stack and sections from fields
 * set beforehand. It then runs setLinkerData, which reads that file back by XPath into linkerData,
 * and deletes the file unless deleteTmpLinkerDataFile is false. The static fields secure, append,
 * projectStructure and mmtActivated are shared by every instance and must be set before
 * generation, because they steer file names, template choice, project lookup and size arithmetic.
 */
package dalnovel;

import Util.Functions;
import Util.Setting;

import convertor.Convertor;

import generators.Generator;
import generators.IARGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Subclasses supply the abstract update operations declared below. The methods in this class only
 * read the linkerFile path and never write the script; their result is the temp XML and
 * linkerData.
 */
public abstract class Linker {

    //Memory Regions
    //LinkedHashMap -> Key == region_name, Vector -> Values (element1->access, element2->start, element3->size)
    //Value can be set and get
    protected LinkedHashMap<String, Vector<String>> memoryRegions = new LinkedHashMap<>();

    /**
     * Written verbatim into the size attribute of the .heap section in the temp XML. It stays null
     * until set, and a null value empties that attribute.
     */
    protected String heapSize = null;
    /**
     * Handled the same way as heapSize, for the .stack section.
     */
    protected String stackSize = null;
    public Generator generator;
    public Convertor convertor_2;
    /**
     * Path of the linker script. Its parent directory receives the temporary linker-data XML, and
     * if the file exists after data generation, the run is marked as an update.
     */
    protected String linkerFile = "";
    protected String projectName = "";
    protected String configName = "";
    protected boolean removeIsrVector = false;
    protected boolean bootInfo = false;
    protected boolean ota = false;
    protected boolean openAmp = false;
    /**
     * generateLinkerDataFile reads this flag to choose how it finds the project node, but
     * generateLinkerFile only sets it after that step. So the first generation on a new object
     * uses the role-based lookup unless setUpdate(true) was called first.
     */
    protected boolean update = false;
    protected String toolchain = "";
    public Setting settings;
    protected String memoryAccessInterface = "";
    /**
     * Folder whose templates subfolder may hold override copies of some script templates; it is
     * null until setUserDataPath runs.
     */
    protected String userDataPath;
    /**
     * linkerSW_ and linkerTS_ are set by destination or toolchain. The last two URLs are the XML
     * templates copied for a secure-split project (linkerData_tz) and a single project
     * (linkerData_single).
     */
    protected URL linkerSW_, linkerTS_, linkerData_tz, linkerData_single;
    /**
     * Set by generateLinkerDataFile to a file beside linkerFile, then parsed by setLinkerData and
     * possibly deleted.
     */
    protected String tmp_linkerDataFile;
    protected Map<String, String> memoryUpdateInfo;
    /**
     * Holds the result of setLinkerData: regions, vector-table bounds, heap and stack sizes,
     * section placements and the grouping of execution regions under load regions.
     */
    LinkerData linkerData = new LinkerData();
    /**
     * Static and shared by every Linker. When true and projectStructure is none of the three
     * values tested in generateLinkerDataFile, the template is not copied again and the temp file
     * left by an earlier call is edited instead.
     */
    public static boolean append = false;
    /**
     * When false, the temp XML survives generateLinkerFile; the append path needs that file to
     * open it again.
     */
    public static boolean deleteTmpLinkerDataFile = true;
    /**
     * Project role. Empty means a single project; "0" makes the writer look for a project named
     * with app_ns, and "1" for one named with app_s. "1" also picks the secure script templates.
     */
    public static String secure = "";
    /**
     * In append mode, only "Multi-folder", "Single-folder" or an empty value still force a fresh
     * template copy.
     */
    public static String projectStructure = "";
    /**
     * When true, region sizes are taken as byte counts. Otherwise setLinkerData multiplies them by
     * 1024 before computing the vector-table end.
     */
    public static boolean mmtActivated = false;

    /**
     * Stores the script path, toolchain and settings, then selects templates at once. userDataPath
     * is still null at this point, so setUserDataPath repeats the selection once the folder is
     * known.
     */
    public Linker(String linkerFile, String toochain, boolean generateFromScratch, Setting settings) {
        this.linkerFile = linkerFile;
        this.toolchain = toochain;
        this.settings = settings;

        // setTemplates calls settings.getDestinations(), so settings must be non-null here.
        setTemplates(toolchain, settings);
    }

    /**
     * Copy failures surface as IOException and XPath compile errors in setLinkerData as
     * XPathExpressionException. Other XML errors are only logged or printed inside the helpers, so
     * a normal return does not prove linkerData was filled.
     */
    public void generateLinkerFile() throws IOException, FileNotFoundException, ParserConfigurationException,
            SAXException, XPathExpressionException {

        // The order is fixed: setLinkerData parses the file this call just wrote, so swapping the
        // two would read a stale or missing file.
        generateLinkerDataFile();
        setLinkerData();
        // Deletion comes after parsing, so linkerData keeps its values. Keeping the file instead
        // lets a later append-mode call reuse it.
        if (deleteTmpLinkerDataFile) {
            new File(tmp_linkerDataFile).delete();
        }

        // Because this is set after the data step, it changes the project lookup only for later
        // calls on this object.
        if (new File(linkerFile).exists()) {
            update = true;
        }
    }

    public String getLinkerFile() {
        return linkerFile;
    }

    public void setLinkerFile(String linkerFile) {
        this.linkerFile = linkerFile;
    }

    public String getHeapSize() {
        return heapSize;
    }

    public void setHeapSize(String heap) {
        this.heapSize = heap;
    }

    public String getStackSize() {
        return stackSize;
    }

    public void setStackSize(String stack) {
        this.stackSize = stack;
    }

    public LinkedHashMap<String, Vector<String>> getMemoryRegions() {
        return memoryRegions;
    }

    /**
     * Each value holds access, start and size, optionally followed by isDefaultReg and isThreadx
     * flags as "true" or "false". Size must be a plain decimal string, because setLinkerData reads
     * it with Long.valueOf. The map is stored as given, not copied.
     */
    public void setMemoryRegions(LinkedHashMap<String, Vector<String>> memoryRegions) {
        this.memoryRegions = memoryRegions;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * The writer matches projectName with contains() and the reader with exact equality; this
     * works because the writer first renames the matched project node to exactly projectName.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public boolean getRemoveIsrVector() {
        return removeIsrVector;
    }

    public void setRemoveIsrVector(boolean removeIsrVector) {
        this.removeIsrVector = removeIsrVector;
    }

    public boolean getbootInfo() {
        return bootInfo;
    }

    public void setBootInfo(boolean bootInfo) {
        this.bootInfo = bootInfo;
    }

    public boolean getOTA() {
        return ota;
    }

    public boolean getOpenAmp() {
        return openAmp;
    }

    public void setOTA(boolean ota) {
        this.ota = ota;
    }

    public void setOpenAmp(boolean openAmp) {
        this.openAmp = openAmp;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public Setting getSettings() {
        return settings;
    }

    public void setSettings(Setting settings) {
        this.settings = settings;
    }

    public String getToolchain() {
        return this.toolchain;
    }

    /**
     * Destinations are tested first, then the toolchain. Inside each destination branch, the MCU
     * family decides, and a secure value of "1" selects the secure variant only for families not
     * matched earlier. The linker-data XML templates at the end are chosen independently of all of
     * this.
     */
    private void setTemplates(String toolchain, Setting settings) {
        try {
            this.toolchain = toolchain;
            this.settings = settings;

            //SW4STM32
            if (settings.getDestinations().contains("Makefile") || settings.getDestinations().contains("SW4STM32")) {
                // Families.mcu is a static value shared across the program. Where a family branch
                // applies, a file of the same name under userDataPath/templates takes precedence
                // and getResource is only the fallback.
                if (Families.mcu.contains("STM32L4")) {
                    //it will be overwritten by specific mcu template
                    if (new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "SW4STM32L4Linker.txt").exists()) {
                        linkerSW_ = new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "SW4STM32L4Linker.txt").toURI().toURL();
                    } else {
                        linkerSW_ = getClass().getResource("/templates/SW4STM32L4Linker.txt");
                    }

                } else if (Families.mcu.contains("STM32MP")) {
                    if (new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LinkerScript_WildCat.txt").exists()) {
                        linkerSW_ = new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LinkerScript_WildCat.txt").toURI().toURL();
                    } else {
                        linkerSW_ = getClass().getResource("/templates/LinkerScript_WildCat.txt");
                    }
                } else if (secure.equals("1")) {
                    linkerSW_ = getClass().getResource("/templates/SW4STM32Linker - trustzone.txt");
                } else {
                    linkerSW_ = getClass().getResource("/templates/SW4STM32Linker.txt");
                }
            } else if (settings.getDestinations().contains("CMake")) {
                if (Families.mcu.contains("STM32L4")) {
                    if (new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LLVM-Linker_L4.txt").exists()) {
                        linkerSW_ = new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LLVM-Linker_L4.txt").toURI().toURL();
                    } else {
                        linkerSW_ = getClass().getResource("/templates/LLVM-Linker_L4.txt");
                    }
                } else if (Families.mcu.contains("STM32MP")) {
                    if (new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LinkerScript_WildCat_Cmake.txt").exists()) {
                        linkerSW_ = new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "LinkerScript_WildCat_Cmake.txt").toURI().toURL();
                    } else {
                        linkerSW_ = getClass().getResource("/templates/LinkerScript_WildCat_Cmake.txt");
                    }
                } else if (secure.equals("1")) {
                    linkerSW_ = getClass().getResource("/templates/LLVM_LINKER_TZ.txt");
                } else {
                    linkerSW_ = getClass().getResource("/templates/LLVM-Linker.txt");
                }
            } else if (toolchain.equals("TrueSTUDIO")) {
                //it will be overwritten by specific mcu template
                if (new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "TSLinker.txt").exists()) {
                    linkerTS_ = new File(userDataPath + Functions.getSeparator() + "templates" + Functions.getSeparator() + "TSLinker.txt").toURI().toURL();
                } else {
                    linkerTS_ = getClass().getResource("/templates/TSLinker.txt");
                }
            }
            // A separate if, not an else: the two linker-data templates are set on every call,
            // with a distinct pair for one toolchain value.
            if (this.toolchain.equals("MDK-ARM")) {

                linkerData_tz = getClass().getResource("/templates/LinkerData_TZProject_Keil.xml");
                linkerData_single = getClass().getResource("/templates/LinkerData_SingleProject_Keil.xml");

            } else {
                linkerData_tz = getClass().getResource("/templates/LinkerData_TZProject.xml");
                linkerData_single = getClass().getResource("/templates/LinkerData_SingleProject.xml");

            }

        } catch (MalformedURLException ex) {
            // Only building a URL from a file path can throw here. The error is logged and the
            // URLs assigned so far stay as they are.
            Logger.getLogger(Linker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Produces the temp XML. It copies the chosen template, or reuses the existing file in append
     * mode, fills it from this object's fields, and writes it back pretty-printed.
     */
    private void generateLinkerDataFile() throws FileNotFoundException, IOException {

        // The default name is for a secure-split project; the next block switches both the name
        // and the template for a single project, so secure must be set before this call.
        tmp_linkerDataFile = new File(linkerFile).getParent() + Functions.separator + "tmp_linkerData_tzProject.xml";
        URL linkerData_template = linkerData_tz;

        if (Linker.secure.equals("")) {//see if this is a single project
            tmp_linkerDataFile = new File(linkerFile).getParent() + Functions.separator + "tmp_linkerData_singleProject.xml";
            linkerData_template = linkerData_single;
        }

        // The copy is skipped only when append is true and projectStructure holds some other
        // value. In that case the file from an earlier call is parsed again, with its previous
        // edits kept.
        if (!append || projectStructure.equals("Multi-folder") || projectStructure.equals("Single-folder") || projectStructure.equals("")) {
            try (InputStream in
                        = linkerData_template.openStream();
                FileOutputStream out = new FileOutputStream(new File(tmp_linkerDataFile))) {

                int b;
                // Byte-by-byte copy through the URL stream. Any failure is printed and rethrown as
                // IOException, which stops generateLinkerFile before parsing.
                while ((b = in.read()) != -1) {
                    out.write(b);
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }

        }
        //XML Parser
        try {
            // fileIS is closed in the finally below; parse and transform errors inside are logged,
            // not thrown.
            FileInputStream fileIS = new FileInputStream(new File(tmp_linkerDataFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDocument = builder.parse(fileIS);

                //set <project> name with projectName selected
                String path2project = "";
                // With update set, the project is found by a name containing projectName.
                // Otherwise it is found by role: 'app' for a single project, 'app_ns' for "0",
                // 'app_s' for "1". contains() plus item(0) means the first match in document order
                // wins, so 'app' also matches a name such as app_ns if that comes first.
                if (update) {
                    path2project = "/LinkerData/projects/project[contains(@name,'" + projectName + "')]";

                } else {
                    switch (secure) {
                        case "":
                            path2project = "/LinkerData/projects/project[contains(@name,'app')]";
                            break;

                        case "0":
                            path2project = "/LinkerData/projects/project[contains(@name,'app_ns')]";
                            break;

                        case "1":
                            path2project = "/LinkerData/projects/project[contains(@name,'app_s')]";
                            break;

                        default:
                            break;
                    }
                }

                // Families.xPath is a shared XPath object. Renaming the node to projectName lets
                // the later heap, stack and section paths, which match on projectName, find this
                // project.
                Node projectNode = ((NodeList) Families.xPath.compile(path2project).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (projectNode != null) {
                    projectNode.getAttributes().getNamedItem("name").setTextContent(projectName);
                }

                //regions: clone the template region for each memory region
                Map<String, String> mappingRegionsNames = new HashMap<>(); //This map will keep the previous load region with the new one. new = old if default reg.
                // The first <region> under the project is a template: it is cloned once per memory
                // region and then removed after the loop, so its own values never reach the
                // output. projectNode must be present for this cast and lookup.
                Node regionNode = ((Element) projectNode).getElementsByTagName("region").item(0);

                // Clones are appended in insertion order, which LinkedHashMap keeps. Example:
                // "RAM" -> [rw, 0x20000000, 128, true] yields a region RAM with those attributes
                // and isDefaultReg="true", plus a RAM->RAM entry in mappingRegionsNames.
                for (String regionName : memoryRegions.keySet()) {
                    Vector<String> regInfo = memoryRegions.get(regionName);

                    Node regionNodeClone = regionNode.cloneNode(true);
                    //set <region> name
                    regionNodeClone.getAttributes().getNamedItem("name").setTextContent(regionName);
                    //set <region> access
                    regionNodeClone.getAttributes().getNamedItem("access").setTextContent(regInfo.elementAt(0));
                    //set <region> start address
                    regionNodeClone.getAttributes().getNamedItem("start").setTextContent(regInfo.elementAt(1));
                    //set <region> size
                    regionNodeClone.getAttributes().getNamedItem("size").setTextContent(regInfo.elementAt(2));

                    // The fourth element is written as isDefaultReg. Only "true" adds the region
                    // to the mapping used below to remap the template's sections.
                    if (regInfo.size() >= 4) {
                        ((Element) regionNodeClone).setAttribute("isDefaultReg", regInfo.elementAt(3));
                        if (regInfo.elementAt(3).equals("true")) {//this region is the associated to the load region .data
                            mappingRegionsNames.put(regionName, regionName);
                        }
                    }
                    // The fifth element is written as isThreadx; it is read back in the section
                    // loop below.
                    if (regInfo.size() >= 5) {
                        ((Element) regionNodeClone).setAttribute("isThreadx", regInfo.elementAt(4));
                    }
                    ((Element) projectNode).getElementsByTagName("regions").item(0).appendChild(regionNodeClone);
                }
                //remove the template region that was cloned
                ((Element) projectNode).getElementsByTagName("regions").item(0).removeChild(regionNode);

                //set <heap> size
                String path2heap = "/LinkerData/projects/project[contains(@name,'" + projectName + "')]/sections/section[contains(@name,'.heap')]";
                // Both the project and the section are matched with contains(), so the first
                // project containing projectName and the first section whose name contains .heap
                // are updated. The stack lookup below works the same way.
                Node heapNode = ((NodeList) Families.xPath.compile(path2heap).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (heapNode != null) {
                    heapNode.getAttributes().getNamedItem("size").setTextContent(heapSize);
                }
                //set <stack> size
                String path2stack = "/LinkerData/projects/project[contains(@name,'" + projectName + "')]/sections/section[contains(@name,'.stack')]";
                Node stackNode = ((NodeList) Families.xPath.compile(path2stack).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (stackNode != null) {
                    stackNode.getAttributes().getNamedItem("size").setTextContent(stackSize);
                }

                //map section with their new region
                String path2section = "/LinkerData/projects/project[contains(@name,'" + projectName + "')]/sections/section";
                // Each section's region is replaced by its mapping. A section naming a default
                // region keeps that name; any other name maps to null, which empties the
                // attribute, and setLinkerData then places that section nowhere.
                NodeList sectionNodes = (NodeList) Families.xPath.compile(path2section).evaluate(xmlDocument, XPathConstants.NODESET);
                for (int i = 0; i < sectionNodes.getLength(); i++) {
                    Node sectionNode = sectionNodes.item(i);
                    String defaultReg = sectionNode.getAttributes().getNamedItem("region").getTextContent();
                    sectionNode.getAttributes().getNamedItem("region").setTextContent(mappingRegionsNames.get(defaultReg));
                }

                //generate section for select user region not defaults in.data and .rodata
                Node sectionNode = ((Element) projectNode).getElementsByTagName("section").item(0);
                // The first section of the project is the pattern for new sections, and cloning
                // copies all of its attributes, including any load_from. Example: "SRAM2" -> [rw,
                // 0x20030000, 64, false] gets section .SRAM2 in region SRAM2 of type
                // userSection_data because access contains w; access r would give
                // userSection_rodata. Regions with fewer than four elements get no user section.
                for (String regionName : memoryRegions.keySet()) {
                    Vector<String> regInfo = memoryRegions.get(regionName);
                    if (regInfo.size() >= 4) {
                        String isDefaultReg = regInfo.elementAt(3);
                        if (isDefaultReg.equals("false")) {//region not associated to load region
                            Node sectionNodeClone = sectionNode.cloneNode(true);
                            sectionNodeClone.getAttributes().getNamedItem("name").setTextContent("." + regionName);
                            sectionNodeClone.getAttributes().getNamedItem("region").setTextContent(regionName);

                            String access = regInfo.elementAt(0);
                            if (access.contains("w")) {//data section
                                sectionNodeClone.getAttributes().getNamedItem("type").setTextContent("userSection_data");
                            } else {//rodata section
                                sectionNodeClone.getAttributes().getNamedItem("type").setTextContent("userSection_rodata");
                            }
                            sectionNode.getParentNode().appendChild(sectionNodeClone);
                        }
                    }

                    // A region with isThreadx "true" also gets a FREE_MEM section: type
                    // last_free_mem when it is a default region, free_mem otherwise. A non-default
                    // region with this flag therefore receives two sections.
                    if (regInfo.size() >= 5) {
                        String isThreadx = regInfo.elementAt(4);
                        if (isThreadx.equals("true")) {//region for ThreadX
                            Node sectionNodeClone = sectionNode.cloneNode(true);
                            String sectionName = "FREE_MEM";
                            String sectionType = "last_free_mem";

                            if (regInfo.elementAt(3).equals("false")) {//not default reg
                                sectionType = "free_mem";//EWARM: section FREE_MEM
                            }

                            sectionNodeClone.getAttributes().getNamedItem("name").setTextContent(sectionName);
                            sectionNodeClone.getAttributes().getNamedItem("region").setTextContent(regionName);

                            String access = regInfo.elementAt(0);
                            sectionNodeClone.getAttributes().getNamedItem("type").setTextContent(sectionType);
                            sectionNode.getParentNode().appendChild(sectionNodeClone);
                        }
                    }

                }

                //dump xml doc on file:
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The DOM is written once as-is and then overwritten below by the pretty-printed
                // JDOM copy; setLinkerData parses that final form.
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(tmp_linkerDataFile)));
                // re-read the file with JDOM and write it back pretty-printed
                SAXBuilder docBuilder = new SAXBuilder();    
                // JDOM reads the file fully before the FileWriter truncates the same path, so
                // reading and rewriting it in this order works.
                org.jdom.Document doc = docBuilder.build(new File(tmp_linkerDataFile));
                XMLOutputter exporter = new XMLOutputter();
                Format format =org.jdom.output.Format.getPrettyFormat();
                exporter.setFormat(format);    
                try (FileWriter fw = new FileWriter(tmp_linkerDataFile)) {
                    exporter.output(doc, fw);
                }

            } catch (SAXException ex) {
                // These failures are logged and the method returns normally, so generateLinkerFile
                // goes on to parse whatever file is on disk.
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParserConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (XPathExpressionException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JDOMException ex) {
                Logger.getLogger(Linker.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    fileIS.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (FileNotFoundException ex) {
            // Reached in append mode when no temp file is left from a previous run.
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getUserDataPath() {
        return userDataPath;
    }

    public void setUserDataPath(String userDataPath) {
        this.userDataPath = userDataPath;
        // Templates are selected again because the override lookups build their paths from
        // userDataPath.
        setTemplates(toolchain, settings);
    }

    public String getMemoryAccessInterface() {
        return memoryAccessInterface;
    }

    public void setMemoryAccessInterface(String memoryAccessInterface) {
        this.memoryAccessInterface = memoryAccessInterface;
    }

    public Map<String, String> getMemoryUpdateInfo() {
        return memoryUpdateInfo;
    }

    public void setMemoryUpdateInfo(Map<String, String> memoryUpdateInfo) {
        this.memoryUpdateInfo = memoryUpdateInfo;
    }

    /**
     * Abstract operations for subclasses. Each takes a map of string settings, and the two
     * user-region variants also take a region map laid out like memoryRegions.
     */
    public abstract void updateHeapAndStack(Map<String, String> info) throws IOException;

    public abstract void updateUserRegionProject(Map<String, String> info, LinkedHashMap<String, Vector<String>> regions) throws IOException;

    public abstract void updateMemoryRegions(Map<String, String> info) throws IOException;

    public abstract void updateUserRegionMMTBootpathProject(Map<String, String> info, LinkedHashMap<String, Vector<String>> regions) throws IOException;

    public abstract void updateMemoryRegionsforH7RS(Map<String, String> info) throws IOException;

    public abstract void updatesmakRegions(Map<String, String> info) throws IOException;

    //it reads tmp_linkerData.xml like a database to retrieve all information needed to generate the linkerFile
    private void setLinkerData() throws XPathExpressionException {
        //retrieve info from template file and put into linkerData fields
        XPath xPath = XPathFactory.newInstance().newXPath();
        // Reads the temp XML as a lookup table into linkerData, matching the project by exact
        // @name equality. If the file does not exist, nothing is read and linkerData keeps earlier
        // values.
        FileInputStream file = null;
        try {
            if (new File(tmp_linkerDataFile).isFile()) {
                file = new FileInputStream(new File(tmp_linkerDataFile));
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                builder = builderFactory.newDocumentBuilder();
                Document xmlDocument = builder.parse(file);

                //get memory regions access, start address and size attributes
                LinkedHashMap<String, Vector<String>> memRegions = new LinkedHashMap<String, Vector<String>>();
                // Region vectors here start as [access, start, size], the same first three
                // positions as memoryRegions.
                String path2regions = "/LinkerData/projects/project[@name='" + projectName + "']/regions/region";
                NodeList regionNodes = (NodeList) xPath.compile(path2regions).evaluate(xmlDocument, XPathConstants.NODESET);
                // After access, start and size, a "true" is appended for each of isDefaultReg and
                // isThreadx that is true, and a false flag adds nothing. So index 3 holds
                // whichever flag is true first, unlike the fixed positions used by the writer.
                if ((regionNodes != null) & (regionNodes.getLength() > 0)) {
                    for (int i = 0; i < regionNodes.getLength(); i++) {
                        Node regionNode = regionNodes.item(i);
                        String regionName = regionNode.getAttributes().getNamedItem("name").getTextContent();
                        Vector<String> memInfo = new Vector<String>();
                        String access = regionNode.getAttributes().getNamedItem("access").getTextContent();
                        memInfo.add(access);
                        String start = regionNode.getAttributes().getNamedItem("start").getTextContent();
                        memInfo.add(start);
                        String size = regionNode.getAttributes().getNamedItem("size").getTextContent();
                        memInfo.add(size);
                        if (regionNode.getAttributes().getNamedItem("isDefaultReg") != null) {
                            if (regionNode.getAttributes().getNamedItem("isDefaultReg").getTextContent().equals("true")) {
                                memInfo.add("true");
                            }
                        }
                        if (regionNode.getAttributes().getNamedItem("isThreadx") != null) {

                            if (regionNode.getAttributes().getNamedItem("isThreadx").getTextContent().equals("true")) {
                                memInfo.add("true");

                            }
                        }
                        memRegions.put(regionName, memInfo);
                    }
                }
                // This replaces, rather than merges with, the regions from an earlier call.
                linkerData.memoryRegions = memRegions;

                //set linkerData.int_vec_start and linkerData.int_vec_end
                String path2IsrVector = "/LinkerData/projects/project[@name='" + projectName + "']/sections/section[@name='.intvec']";
                // The vector table is given the whole region that holds .intvec, from its start to
                // its last byte.
                Node isrVectorNode = ((NodeList) xPath.compile(path2IsrVector).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (isrVectorNode != null) {
                    String isrVector_Region = isrVectorNode.getAttributes().getNamedItem("region").getTextContent();
                    for (String regName : memRegions.keySet()) {
                        if (isrVector_Region.equals(regName)) {
                            linkerData.int_vec_start = memRegions.get(regName).elementAt(1);
                            // Long.valueOf needs a plain decimal size, while Long.decode also
                            // accepts a 0x start. Example: start 0x08000000, size 512,
                            // mmtActivated false gives 512*1024 = 524288 = 0x80000; the end is
                            // 0x08000000 + 0x80000 - 1, stored as "0x807FFFF" with no zero
                            // padding.
                            Long mem_Size = Long.valueOf(memRegions.get(regName).elementAt(2));
                            if (!mmtActivated) {
                                mem_Size *= 1024;
                            }
                            String endAddress = Long.toHexString(Long.decode(linkerData.int_vec_start) + mem_Size - 1);
                            endAddress = "0x" + endAddress.toUpperCase();
                            linkerData.int_vec_end = endAddress;
                            break;
                        }
                    }
                }
                //set linkerData.heap_size
                String path2heap = "/LinkerData/projects/project[@name='" + projectName + "']/sections/section[@name='.heap']";
                // Heap and stack sizes are copied as the strings found in the file, with no unit
                // conversion.
                Node heapNode = ((NodeList) xPath.compile(path2heap).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (heapNode != null) {
                    String heap_Size = heapNode.getAttributes().getNamedItem("size").getTextContent();
                    linkerData.heap_size = heap_Size;
                }
                //set linkerData.stack_size
                String path2stack = "/LinkerData/projects/project[@name='" + projectName + "']/sections/section[@name='.stack']";
                Node stackNode = ((NodeList) xPath.compile(path2stack).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (stackNode != null) {
                    String stack_Size = stackNode.getAttributes().getNamedItem("size").getTextContent();
                    linkerData.stack_size = stack_Size;
                }

                //the load region of .data is the default load region
                String path2defaultLoadRegion = "/LinkerData/projects/project[@name='" + projectName + "']/sections/section[@name='.data']";
                // Requires a section named exactly .data that has a load_from attribute. Its load
                // region later receives the writable regions of sections that have no load_from.
                String defaultLoadRegion = ((NodeList) xPath.compile(path2defaultLoadRegion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0).getAttributes().getNamedItem("load_from").getTextContent();

                //set linkerData.section_placements and linkerData.loadRegion_executionRegions
                String path2section = "/LinkerData/projects/project[@name='" + projectName + "']/sections/section";
                // Each section is handled twice: first it adds toolchain-specific placement
                // directives to its region, then it files its region under a load region.
                NodeList sectionNodes = (NodeList) xPath.compile(path2section).evaluate(xmlDocument, XPathConstants.NODESET);
                if ((sectionNodes != null) & (sectionNodes.getLength() > 0)) {
                    for (int j = 0; j < sectionNodes.getLength(); j++) {
                        Node sectionNode = sectionNodes.item(j);
                        String section_Region = sectionNode.getAttributes().getNamedItem("region").getTextContent();

                        // Only a section whose region is one of the parsed regions gets
                        // placements, and the break after the switch stops at that match. An
                        // emptied region name matches nothing.
                        for (String regName : memRegions.keySet()) {
                            if (!section_Region.equals(regName)) {
                                continue;
                            }

                            if (!linkerData.section_placements.containsKey(regName)) {
                                Vector<String> attr = new Vector<>();
                                linkerData.section_placements.put(regName, attr);
                            }

                            // Most cases add a directive only if it is missing, so several
                            // sections of one type in a region produce it once. The stack, heap,
                            // cmse, free-memory and one toolchain's user-section cases add it
                            // without that check.
                            String section_type = sectionNode.getAttributes().getNamedItem("type").getTextContent();
            
                            // Toolchains other than the two tested values get only the cmse
                            // directive from this switch.
                            switch (section_type) {
                                case "vtable":
                                    if (toolchain.equals("MDK-ARM")) {
                                        linkerData.section_placements.get(regName).add("*.o (RESET, +First)");
                                    }
                                    break;

                                case "data":
                                    if (toolchain.equals("EWARM")) {
                                        if (!linkerData.section_placements.get(regName).contains("readwrite")) {
                                            linkerData.section_placements.get(regName).add("readwrite");
                                        }
                                    } else if (toolchain.equals("MDK-ARM")) {
                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+RW +ZI)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+RW +ZI)");
                                        }
                                    }
                                    break;

                                // rodata and rocode share placements; for one toolchain, three
                                // directives are added in a fixed order.
                                case "rodata":
                                case "rocode":
                                    if (toolchain.equals("EWARM")) {
                                        if (!linkerData.section_placements.get(regName).contains("readonly")) {
                                            linkerData.section_placements.get(regName).add("readonly");
                                        }
                                    } else if (toolchain.equals("MDK-ARM")) {
                                        if (!linkerData.section_placements.get(regName).contains("*(InRoot$$Sections)")) {
                                            linkerData.section_placements.get(regName).add("*(InRoot$$Sections)");
                                        }

                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+XO)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+XO)");
                                        }

                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+RO)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+RO)");
                                        }

                                    }
                                    break;

                                case "stack":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("block CSTACK");
                                    }
                                    break;

                                case "heap":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("block HEAP");
                                    }
                                    break;

                                case "cmse":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("section Veneer$$CMSE");
                                    } else {
                                        linkerData.section_placements.get(regName).add("*(Veneer$$CMSE)");
                                    }
                                    break;

                                case "userSection_rodata":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("section " + regName + "_section");
                                    } else if (toolchain.equals("MDK-ARM")) {

                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+XO)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+XO)");
                                        }

                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+RO)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+RO)");
                                        }

                                    }
                                    break;

                                case "userSection_data":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("section " + regName + "_section");
                                    } else if (toolchain.equals("MDK-ARM")) {
                                        if (!linkerData.section_placements.get(regName).contains(".ANY (+RW +ZI)")) {
                                            linkerData.section_placements.get(regName).add(".ANY (+RW +ZI)");
                                        }
                                    }
                                    break;

                                case "free_mem":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("section FREE_MEM");
                                    }
                                    break;

                                case "last_free_mem":
                                    if (toolchain.equals("EWARM")) {
                                        linkerData.section_placements.get(regName).add("last section FREE_MEM");
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        // Sections with load_from group their region under that load region. A new
                        // list starts with the load region itself.
                        Node section_load = sectionNode.getAttributes().getNamedItem("load_from");
                        String regionName = sectionNode.getAttributes().getNamedItem("region").getTextContent();
                        // Example: .data in region RAM with load_from FLASH gives FLASH -> [FLASH,
                        // RAM]; a second section in RAM adds nothing new.
                        if (section_load != null) {
                            String load_region = section_load.getTextContent();
                            String associated_execution_region = sectionNode.getAttributes().getNamedItem("region").getTextContent();
                            if (!linkerData.loadRegion_executionRegions.containsKey(load_region)) {
                                Vector<String> execution_regions = new Vector<>();
                                execution_regions.add(load_region);
                                linkerData.loadRegion_executionRegions.put(load_region, execution_regions);
                            }
                            //every region won't have an associated section, then associated_execution_region will be an empty string
                            if (!associated_execution_region.equals("")) {
                                //i can use the same region for associated to more than one section
                                if (!linkerData.loadRegion_executionRegions.get(load_region).contains(associated_execution_region)) {
                                    linkerData.loadRegion_executionRegions.get(load_region).add(associated_execution_region);
                                }

                            }

                        } else//for the case of a region that is not in.data nor not in.rodata
                        {
                            // Without load_from, a section with a region is grouped by its
                            // region's access: writable regions join the .data load region, and
                            // read-only ones become a load region of their own. The region must
                            // exist in memRegions, or the lookup fails.
                            if ((regionName != null) && !regionName.equals("")) {
                                if (memRegions.get(regionName).elementAt(0).contains("w")) {//regions for data 
                                    Vector<String> execution_regions = null;

                                    // If the default load region has no entry yet, the new list
                                    // starts with the execution region rather than the load
                                    // region, unlike the load_from branch above.
                                    if (!linkerData.loadRegion_executionRegions.containsKey(defaultLoadRegion)) {
                                        execution_regions = new Vector<>();
                                        execution_regions.add(regionName);
                                    } else {
                                        execution_regions = linkerData.loadRegion_executionRegions.get(defaultLoadRegion);
                                        if (!execution_regions.contains(regionName)) {
                                            execution_regions.add(regionName);
                                        }
                                    }
                                    linkerData.loadRegion_executionRegions.put(defaultLoadRegion, execution_regions);
                                }
                                else {//regions for rodata
                                    // Example: read-only region QSPI with no load_from becomes
                                    // QSPI -> [QSPI].
                                    if (!linkerData.loadRegion_executionRegions.containsKey(regionName)) {
                                        Vector<String> execution_regions = new Vector<>();
                                        execution_regions.add(regionName);
                                        linkerData.loadRegion_executionRegions.put(regionName, execution_regions);

                                    }
                                }                                                          
                            }
                        }
                    }
                }

            }

        } catch (FileNotFoundException e) {
            // Parse and I/O errors are printed and swallowed, so linkerData may be only partly
            // filled; the stream is still closed in finally.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
