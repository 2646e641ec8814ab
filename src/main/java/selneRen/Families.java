package selneRen;

import Util.AllNodes;
import Util.Functions;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.SAXException;

import result.Result;

/**
 * Every member is static, so the cached document, the shared XPath object and the option flags are
 * seen by all callers in the process; a setter call changes the behaviour of every later lookup
 * until reset() or another setter runs. The board field is also written as a side effect of
 * getSw4Stm32Family and read back by getDeviceBoard.
 */
public class Families {

    /** The mcu. */
    public static String mcu = "";

    /** The board. */
    public static String board = "custom";

    /** The mxboard. */
    public static Map<String, String> mxboard;

    /** The toolversion. */
    public static double toolversion = 0.0;

    /** The result. */
    public static Result result;

    /** The trustzone project. */
    public static boolean trustzoneProject = false;

    /** The secure project. */
    public static boolean secureProject = false;

    /** The dual as single. */
    public static boolean dualAsSingle = false;

    /** The memory interface. */
    public static String memoryInterface = "1";

    /** The x path. */
    public static XPath xPath = XPathFactory.newInstance().newXPath();

    /** The xml document. */
    public static Document xmlDocument;

    /**
     * Sets the tool version.
     *
     * @param version the new tool version
     */
    public static void setToolVersion(double version) {
        // Only getKeilFamily reads this value: above 4.0 it appends the matched variant suffix to
        // the part name for most families, so the version must be set before that lookup to get
        // the longer name.
        toolversion = version;
    }

    /**
     * Sets the Trustzone project.
     *
     * @param tz the new Trustzone project
     */
    public static void setTrustZoneProject(boolean tz) {
        // When true, the linker and flasher lookups insert "_s" or "_ns" in front of the file
        // extension, except for the subFamilies each of those lookups exempts by name;
        // secureProject picks which of the two suffixes is used.
        trustzoneProject = tz;
    }

    /**
     * Sets the secure project.
     *
     * @param secure the new secure project
     */
    public static void setSecureProject(boolean secure) {
        // Consulted only while trustzoneProject is true: true selects the "_s" suffix and false
        // the "_ns" suffix in linker and flasher paths.
        secureProject = secure;
    }

    /**
     * Sets the dual as single.
     *
     * @param dAs the new dual as single
     */
    public static void setDualAsSingle(boolean dAs) {
        // When true, the core-aware macro, linker and flasher lookups accept only entries whose
        // parent element is named "dualAsSingle" instead of the core or container element, and the
        // macro and four-argument linker lookups append "_DUALASSINGLE_" plus the entry's name
        // attribute to each path.
        dualAsSingle = dAs;
    }

    /**
     * Sets the memory interface.
     *
     * @param memInterface the new memory interface
     */
    public static void setMemoryInterface(String memInterface) {
        // The value "2" makes the memory region lookups without a context parameter read
        // memoryITCM elements instead of memory elements; any other value, including the default
        // "1", keeps memory. The overloads that take a context ignore this field.
        memoryInterface = memInterface;
    }

    /**
     * Sets the result.
     *
     * @param res the new result
     */
    public static void setResult(Result res) {
        // Must be called with a non-null Result before any lookup that can warn, since those
        // methods call result.getWarnings() unchecked and a null result ends in a
        // NullPointerException. The same instance collects warnings across all calls, which is
        // what lets the contains checks suppress repeated messages.
        result = res;
    }

    /**
     * Reset.
     */
    public static void reset() {
        // Restores each option and the board, mcu and mxboard values to the same defaults as their
        // declarations, so a later project starts from a known state. The cached xmlDocument and
        // the XPath object are left untouched, so a later lookup with the same db still reuses the
        // parsed document.
        mcu = "";
        board = "custom";
        mxboard = null;
        toolversion = 0.0;
        result = null;
        trustzoneProject = false;
        secureProject = false;
        dualAsSingle = false;
        memoryInterface = "1";
    }

    /**
     * Gets the thread safe IDEC file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the thread safe IDEC file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getThreadSafeIDECFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        return null;
    }

    /**
     * Gets the thread safe IDEH file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the thread safe IDEH file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getThreadSafeIDEHFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        return null;
    }

    /**
     * Gets the thread safe user inc H file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the thread safe user inc H file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getThreadSafeUserIncHFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        return null;
    }

    /**
     * Gets the startup file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the startup file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getStartupFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        Vector<String> startup = new Vector<String>();

        // A null or empty device returns the empty vector before the database is opened, so no
        // parse is attempted and no warning is added.
        if (userDevice == null || userDevice.isEmpty())
            return startup;

        // The three build systems share the database entries written under SW4STM32, and this
        // comparison ignores case. Any other name is used unchanged as an element tag name further
        // down and must match the database spelling exactly, since getElementsByTagName is
        // case-sensitive.
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        try {
            // Loads or reuses the cached document; a parse or I/O failure jumps to the catch at
            // the end, which swallows it, so the caller just receives the empty vector without a
            // warning.
            getXmlDocument(db);
            // The subFamily key is the device name cut to nine characters, or ten for names
            // containing STM32MP or STM32WBA; for example STM32F407VGT6 becomes STM32F407.
            String userDevice_subFamily = getSubFamily(userDevice);

            // The device-derived key is pasted into an XPath string literal, so a key containing
            // an apostrophe makes the expression invalid; compile then throws
            // XPathExpressionException, which this catch does not cover and which reaches the
            // caller. Only the first matching subFamily in document order is used.
            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                // getElementsByTagName returns every device descendant in document order, not only
                // direct children, so devices are tried from top to bottom.
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");
                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    // Each device element is expected to have PN and variants children; their text
                    // is read further down without a null check.
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    // foundDevice returns the variant index on a match and 1000 when neither a
                    // plain part number nor any part-number-plus-variant equals the requested
                    // device.
                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    // A matching device without an element named after the toolchain does not end
                    // the search; the loop moves on, so a later device entry matching the same
                    // name can still supply the files.
                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    NodeList startupNodes = ((Element) toolchainNode).getElementsByTagName("startup");

                    if (startupNodes == null)
                        continue;

                    // All startup descendants of the toolchain element are collected in document
                    // order, their text kept as stored without the changeFileStructure pass used
                    // for linker paths, and the method returns on this first device that has the
                    // toolchain.
                    for (int j = 0; j < startupNodes.getLength(); j++) {
                        Node startupNode = startupNodes.item(j);
                        String startupPath = startupNode.getTextContent();
                        startup.add(startupPath);
                    }
                    return startup;
                }

                // Reached when no device in the subFamily matched or none of the matches had the
                // toolchain element. The warning text is compared exactly, so each device name is
                // reported once per Result even across repeated calls; this branch prints to
                // standard error while the missing-subFamily branch below prints to standard
                // output.
                if (!result.getWarnings().contains("Unable to return startup file, the specified device " + userDevice
                        + " is not supported")) {
                    System.err.println(
                            "Unable to return startup file, the specified device " + userDevice + " is not supported");
                    result.AddWarning("Unable to return startup file, the specified device " + userDevice
                            + " is not supported");
                }
            } else {
                // A subFamily absent from the database gets the same message text, so both failure
                // cases share one deduplicated warning.
                if (!result.getWarnings().contains("Unable to return startup file, the specified device " + userDevice
                        + " is not supported")) {
                    System.out.println(
                            "Unable to return startup file, the specified device " + userDevice + " is not supported");
                    result.AddWarning("Unable to return startup file, the specified device " + userDevice
                            + " is not supported");
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return startup;
    }

    /**
     * Gets the mac file.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param bootMode      the boot mode
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the mac file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getmacFile(String userDevice, String context, String bootMode, String destToolchain,
            String db) throws IOException, XPathExpressionException {
        // Normalisation runs before the device check in this overload, so destToolchain must be
        // non-null even when the device is empty.
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Vector<String> macFiles = new Vector<String>();

        // A null or empty device gives the empty vector without opening the database or adding a
        // warning.
        if (userDevice == null || userDevice.isEmpty())
            return macFiles;

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");
                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    // A matched device that has the toolchain but no macs element ends the search
                    // at once with an empty vector; unlike a missing toolchain element, it does
                    // not fall through to later devices and adds no warning.
                    Node macsNode = ((Element) toolchainNode).getElementsByTagName("macs").item(0);
                    if (macsNode == null)
                        return macFiles;

                    String parentNodeName = "macs";
                    // Core names are mapped to the database tag names: anything containing M4,
                    // such as Cortex-M4 or CM4, becomes CM4, and anything containing CM0+ becomes
                    // CM0PLUS. Any other value, for example CM7, is used as the tag name
                    // unchanged.
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";

                    NodeList macNodes = null;
                    // If macs has a child element for the core, only MAC entries under it are
                    // taken and the required parent becomes the core name. Otherwise every MAC
                    // below macs is listed, but only those directly under macs survive the parent
                    // check, so entries filed under some other core are skipped.
                    Node coreNode = ((Element) macsNode).getElementsByTagName(context).item(0);
                    if (coreNode != null) {
                        macNodes = ((Element) coreNode).getElementsByTagName("MAC");
                        parentNodeName = context;
                    } else {
                        macNodes = ((Element) macsNode).getElementsByTagName("MAC");
                    }

                    String bootMac = "";
                    for (int j = 0; j < macNodes.getLength(); j++) {
                        Node macNode = macNodes.item(j);
                        // With dualAsSingle set, the required parent is replaced on each pass, so
                        // only MAC elements sitting directly inside a dualAsSingle element under
                        // the chosen node are kept and plain entries are dropped.
                        if (dualAsSingle)
                            parentNodeName = "dualAsSingle";
                        if (!macNode.getParentNode().getNodeName().equals(parentNodeName))
                            continue;

                        String macPath = macNode.getTextContent();
                        macPath = Functions.changeFileStructure(macPath, '/',
                                Functions.getSeparator().charAt(0));
                        macPath = Functions.changeFileStructure(macPath, '\\',
                                Functions.getSeparator().charAt(0));
                        Functions.getExtension(macPath);

                        if (dualAsSingle) {
                            // The suffix goes after the whole path, extension included: with name
                            // attribute A, a path P becomes P_DUALASSINGLE_A. An entry without the
                            // attribute, or with an empty one, keeps its path.
                            String dualAsSingleName = "";
                            if (((Element) macNode).hasAttribute("name"))
                                dualAsSingleName = ((Element) macNode).getAttribute("name");
                            if (!dualAsSingleName.equals(""))
                                macPath += "_DUALASSINGLE_" + dualAsSingleName;
                        }

                        // An entry whose bootmode attribute equals bootMode is held back instead
                        // of added; if several match, the last one wins and the earlier ones are
                        // dropped. Entries with no bootmode, or a different one, are added in
                        // document order.
                        if (macNode.getAttributes().getNamedItem("bootmode") == null
                                || !macNode.getAttributes().getNamedItem("bootmode").getTextContent().equals(bootMode))
                            macFiles.add(macPath);
                        else
                            bootMac = macPath;

                    }
                    // The boot-mode entry, if any, goes first: for entries X without bootmode, Y
                    // with a matching bootmode and Z without bootmode, the result is Y, X, Z.
                    if (!bootMac.equals(""))
                        macFiles.add(0, bootMac);
                    return macFiles;
                }
            } else {
                // Only a missing subFamily is reported here; when the subFamily exists but no
                // device matches, the loop ends and the empty vector is returned with no warning.
                if (!result.getWarnings().contains("Unable to return macro file, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return macro file, the specified device " + userDevice + " is not supported");

            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return macFiles;
    }

    /**
     * Gets the startup file.
     *
     * @param userDevice    the user device
     * @param cpuCore       the cpu core
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the startup file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getStartupFile(String userDevice, String cpuCore, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        Vector<String> startupFiles = new Vector<String>();

        // A null or empty device returns at once; the toolchain is normalised only afterwards, so
        // an empty device with a null toolchain still returns normally.
        if (userDevice == null || userDevice.isEmpty())
            return startupFiles;

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    // A startups container means the files are split per core; without it, startup
                    // entries sit under the toolchain element directly and the else branch lists
                    // them all.
                    Node startupsNode = ((Element) toolchainNode).getElementsByTagName("startups").item(0);
                    if (startupsNode != null) {
                        // This overload tests for M0+ rather than CM0+, so a core string such as
                        // Cortex-M0+ also maps to CM0PLUS; anything containing M4 becomes CM4 and
                        // other values are kept.
                        if (cpuCore.contains("M4"))
                            cpuCore = "CM4";
                        else if (cpuCore.contains("M0+"))
                            cpuCore = "CM0PLUS";

                        Node coreNode = ((Element) startupsNode).getElementsByTagName(cpuCore).item(0);
                        // If the core tag is absent and the name starts with C, the tag without
                        // its first letter is tried, so CM7 falls back to M7 and CM0PLUS to
                        // M0PLUS.
                        if (coreNode == null && cpuCore.startsWith("C"))
                            coreNode = ((Element) startupsNode).getElementsByTagName(cpuCore.substring(1)).item(0);

                        // A per-core layout with no entry for this core returns the empty vector
                        // immediately, without a warning and without trying later devices.
                        if (coreNode == null)
                            return startupFiles;

                        NodeList startupNodes = ((Element) coreNode).getElementsByTagName("startup");

                        for (int j = 0; j < startupNodes.getLength(); j++) {
                            Node startupNode = startupNodes.item(j);
                            String startupPath = startupNode.getTextContent();
                            startupFiles.add(startupPath);
                        }
                        return startupFiles;
                    } else {
                        // Without a per-core layout, every startup descendant of the toolchain
                        // element is returned, whatever core was asked for.
                        NodeList startupNodes = ((Element) toolchainNode).getElementsByTagName("startup");

                        if (startupNodes == null)
                            return startupFiles;

                        for (int j = 0; j < startupNodes.getLength(); j++) {
                            Node startupNode = startupNodes.item(j);
                            String startupPath = startupNode.getTextContent();
                            startupFiles.add(startupPath);
                        }
                        return startupFiles;
                    }

                }
                // Uses the same warning text as the three-argument startup lookup, so the two
                // overloads share one entry per device in result.
                if (!result.getWarnings().contains("Unable to return startup file, the specified device " + userDevice
                        + " is not supported")) {
                    System.err.println(
                            "Unable to return startup file, the specified device " + userDevice + " is not supported");
                    result.AddWarning("Unable to return startup file, the specified device " + userDevice
                            + " is not supported");
                }
            } else {
                if (!result.getWarnings().contains("Unable to return startup file, the specified device " + userDevice
                        + " is not supported")) {
                    System.out.println(
                            "Unable to return startup file, the specified device " + userDevice + " is not supported");
                    result.AddWarning("Unable to return startup file, the specified device " + userDevice
                            + " is not supported");
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return startupFiles;
    }

    /**
     * Gets the header file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @param path          the path
     * @return the header file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getHeaderFile(String userDevice, String destToolchain, String db, String path)
            throws IOException, XPathExpressionException {
        // Unlike most file lookups this one has no null-device guard: userDevice must be non-null
        // because getSubFamily reads its length before the try block.
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Vector<String> headerFiles = new Vector<String>();
        String cmsispath;
        // A non-empty path becomes a prefix ending in the platform separator, so for path Drivers
        // and separator / each header comes back as Drivers/ followed by the converted database
        // entry; an empty or null path leaves entries unprefixed.
        if (path != null && !path.equals(""))
            cmsispath = path + Functions.getSeparator();
        else
            cmsispath = "";

        String userDevice_subFamily = getSubFamily(userDevice);
        try {
            getXmlDocument(db);
            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                // The family header is the first header element anywhere under the family in
                // document order, so if the family element has none of its own before its
                // subFamilies, a device header is picked up instead. It is added before any device
                // is matched, so it is present even when the device is not found.
                Node familyNode = subFamilyNode.getParentNode();
                Node familyHeaderNode = ((Element) familyNode).getElementsByTagName("header").item(0);
                String familyHeader = Functions.changeFileStructure(familyHeaderNode.getTextContent(),
                        '/', Functions.getSeparator().charAt(0));
                familyHeader = Functions.changeFileStructure(familyHeader, '\\',
                        Functions.getSeparator().charAt(0));
                headerFiles.add(cmsispath + familyHeader);

                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);

                    if (foundPN == 1000)
                        continue;

                    // The first matching device adds its own header second and ends the search,
                    // giving a two-element vector of family header then device header, both
                    // prefixed. Each device is expected to have a header element, read unchecked.
                    Node headerNode = ((Element) deviceNode).getElementsByTagName("header").item(0);
                    String header = headerNode.getTextContent();

                    String deviceHeader = Functions.changeFileStructure(header, '/',
                            Functions.getSeparator().charAt(0));
                    deviceHeader = Functions.changeFileStructure(deviceHeader, '\\',
                            Functions.getSeparator().charAt(0));
                    headerFiles.add(cmsispath + deviceHeader);
                    return headerFiles;
                }

            } else {
                // A subFamily miss leaves the vector empty with a warning; a device miss inside an
                // existing subFamily returns just the family header, with no warning.
                if (!result.getWarnings().contains("Unable to return header file, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return header file, the specified device " + userDevice + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return headerFiles;
    }

    /**
     * Gets the mac file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the mac file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getmacFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        Vector<String> Macfiles = new Vector<String>();

        // A null or empty device returns the empty vector before the toolchain string is examined.
        if (userDevice == null || userDevice.isEmpty())
            return Macfiles;
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    // This overload ignores cores, boot mode and dual-as-single: every MAC
                    // descendant of the toolchain element is returned with its text unchanged, in
                    // document order, and the first device with the toolchain ends the search.
                    NodeList macNodes = ((Element) toolchainNode).getElementsByTagName("MAC");

                    if (macNodes == null)
                        continue;

                    for (int j = 0; j < macNodes.getLength(); j++) {
                        Node macNode = macNodes.item(j);
                        String macPath = macNode.getTextContent();
                        Macfiles.add(macPath);
                    }
                    return Macfiles;
                }
                // Reached when the subFamily exists but no device supplied the toolchain; the
                // message is printed and recorded once per device name.
                if (!result.getWarnings().contains("Unable to return mac file, the specified device " + userDevice
                        + " is not supported")) {
                    System.err.println(
                            "Unable to return mac file, the specified device " + userDevice + " is not supported");
                    result.AddWarning(
                            "Unable to return mac file, the specified device " + userDevice + " is not supported");
                }
            } else {
                if (!result.getWarnings().contains("Unable to return mac file, the specified device " + userDevice
                        + " is not supported")) {
                    System.out.println(
                            "Unable to return mac file, the specified device " + userDevice + " is not supported");
                    result.AddWarning(
                            "Unable to return mac file, the specified device " + userDevice + " is not supported");
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return Macfiles;
    }

    /**
     * Gets the linker file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the linker file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getLinkerFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Vector<String> linkerFiles = new Vector<String>();

        // A null or empty device returns the empty vector, but the toolchain normalisation above
        // has already run, so destToolchain must be non-null.
        if (userDevice == null || userDevice.isEmpty())
            return linkerFiles;

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    // A missing linkers element ends the lookup with an empty vector and no
                    // warning, even if a later device could have supplied one.
                    Node linkersNode = ((Element) toolchainNode).getElementsByTagName("linkers").item(0);
                    if (linkersNode == null)
                        return linkerFiles;

                    // All linker descendants are taken, including any nested in per-core or
                    // dualAsSingle groups, because this overload applies no parent filter.
                    NodeList linkNodes = ((Element) linkersNode).getElementsByTagName("linker");

                    for (int j = 0; j < linkNodes.getLength(); j++) {
                        Node linkNode = linkNodes.item(j);
                        String linkerPath = linkNode.getTextContent();

                        linkerPath = Functions.changeFileStructure(linkerPath, '/',
                                Functions.getSeparator().charAt(0));
                        linkerPath = Functions.changeFileStructure(linkerPath, '\\',
                                Functions.getSeparator().charAt(0));

                        // For TrustZone projects a secure or non-secure suffix is inserted in
                        // front of the extension text given by Functions.getExtension.
                        // String.replace changes every occurrence of that text in the path, not
                        // only the final one.
                        if (trustzoneProject) {
                            String linkerFileExtension = Functions.getExtension(linkerPath);
                            linkerPath = linkerPath.replace(linkerFileExtension, "" + linkerFileExtension);

                            // The else belongs to the secureProject test, not the subFamily test,
                            // so subFamilies containing STM32N6 or STM32MP13 get neither suffix,
                            // while for a path P plus extension E the others become P_sE or P_nsE.
                            if (!userDevice_subFamily.contains("STM32N6")
                                    && !userDevice_subFamily.contains("STM32MP13"))
                                if (secureProject)
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_s" + linkerFileExtension);
                                else
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_ns" + linkerFileExtension);
                        }

                        linkerFiles.add(linkerPath);
                    }
                    return linkerFiles;
                }
            } else {
                // Only a missing subFamily warns; a device that matches but lacks linkers returns
                // empty silently.
                if (!result.getWarnings().contains("Unable to return linker file, the specified device " + userDevice
                        + " is not supported")) {
                    result.AddWarning(
                            "Unable to return linker file, the specified device " + userDevice + " is not supported");
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return linkerFiles;
    }

    /**
     * Gets the linker file.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the linker file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getLinkerFile(String userDevice, String context, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Vector<String> linkerFiles = new Vector<String>();

        if (userDevice == null || userDevice.isEmpty())
            return linkerFiles;

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {

                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    Node linkersNode = ((Element) toolchainNode).getElementsByTagName("linkers").item(0);
                    // A matched device without a linkers element stops the search with an empty
                    // vector instead of trying later devices.
                    if (linkersNode == null) {
                        return linkerFiles;
                    }
                    String parentNodeName = "linkers";
                    // Same core mapping as the macro lookup: any context containing M4 becomes
                    // CM4, containing CM0+ becomes CM0PLUS, anything else is used as the tag name.
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";

                    NodeList linkNodes = null;
                    // A per-core element under linkers restricts the entries to that core and
                    // makes the core name the required parent; without one, only linkers directly
                    // under linkers are kept.
                    Node coreNode = ((Element) linkersNode).getElementsByTagName(context).item(0);
                    if (coreNode != null) {
                        linkNodes = ((Element) coreNode).getElementsByTagName("linker");
                        parentNodeName = context;
                    } else {
                        linkNodes = ((Element) linkersNode).getElementsByTagName("linker");
                    }

                    for (int j = 0; j < linkNodes.getLength(); j++) {
                        Node linkNode = linkNodes.item(j);
                        // With dualAsSingle set, only linker elements directly inside a
                        // dualAsSingle element under the chosen node pass the parent check.
                        if (dualAsSingle)
                            parentNodeName = "dualAsSingle";

                        if (!linkNode.getParentNode().getNodeName().equals(parentNodeName))
                            continue;
                        String linkerPath = linkNode.getTextContent();

                        linkerPath = Functions.changeFileStructure(linkerPath, '/',
                                Functions.getSeparator().charAt(0));
                        linkerPath = Functions.changeFileStructure(linkerPath, '\\',
                                Functions.getSeparator().charAt(0));
                        // The extension is taken after the separator rewrite. In this overload
                        // only subFamilies containing STM32N6 are exempt from the TrustZone
                        // suffix, so STM32MP13 parts get one here, unlike in the three-argument
                        // overload.
                        String linkerFileExtension = Functions.getExtension(linkerPath);
                        if (trustzoneProject) {
                            linkerPath = linkerPath.replace(linkerFileExtension, "" + linkerFileExtension);
                            if (!userDevice_subFamily.contains("STM32N6")) {
                                if (secureProject) {
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_s" + linkerFileExtension);
                                } else
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_ns" + linkerFileExtension);
                            }
                        }
                        // The dual-as-single tag is appended after the TrustZone suffix, so path P
                        // with extension E, TrustZone on, secure off and name A becomes
                        // P_nsE_DUALASSINGLE_A.
                        if (dualAsSingle) {
                            String dualAsSingleName = "";
                            if (((Element) linkNode).hasAttribute("name"))
                                dualAsSingleName = ((Element) linkNode).getAttribute("name");
                            if (!dualAsSingleName.equals(""))
                                linkerPath += "_DUALASSINGLE_" + dualAsSingleName;
                        }
                        linkerFiles.add(linkerPath);
                    }
                    return linkerFiles;
                }
            } else {
                // A device miss inside an existing subFamily falls out of the loop and returns the
                // empty vector with no warning; only the missing subFamily is reported.
                if (!result.getWarnings().contains("Unable to return linker file, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return linker file, the specified device " + userDevice + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return linkerFiles;
    }

    /**
     * Gets the linker file.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param bootMode      the boot mode
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the linker file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getLinkerFile(String userDevice, String context, String bootMode, String destToolchain,
            String db) throws IOException, XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Vector<String> linkerFiles = new Vector<String>();

        if (userDevice == null || userDevice.isEmpty())
            return linkerFiles;

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {

                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    Node linkersNode = ((Element) toolchainNode).getElementsByTagName("linkers").item(0);
                    // No linkers element under the matched toolchain ends the lookup with an empty
                    // vector.
                    if (linkersNode == null)
                        return linkerFiles;

                    // Maps M4 variants to CM4 and CM0+ variants to CM0PLUS before the core element
                    // is looked up.
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";

                    Node coreNode = ((Element) linkersNode).getElementsByTagName(context).item(0);

                    // This overload requires a per-core element under linkers; without one it
                    // returns empty, rather than falling back to linkers as the four-argument
                    // overload does.
                    if (coreNode == null)
                        return linkerFiles;

                    NodeList linkNodes = ((Element) coreNode).getElementsByTagName("linker");

                    String bootLinker = "";
                    for (int j = 0; j < linkNodes.getLength(); j++) {
                        Node linkNode = linkNodes.item(j);
                        // The required parent is recomputed for each entry as the core tag, or
                        // dualAsSingle when that flag is set, so linkers nested deeper under the
                        // core element are skipped.
                        String parentNodeName = context;
                        if (dualAsSingle)
                            parentNodeName = "dualAsSingle";
                        if (!linkNode.getParentNode().getNodeName().equals(parentNodeName))
                            continue;
                        String linkerPath = linkNode.getTextContent();

                        linkerPath = Functions.changeFileStructure(linkerPath, '/',
                                Functions.getSeparator().charAt(0));
                        linkerPath = Functions.changeFileStructure(linkerPath, '\\',
                                Functions.getSeparator().charAt(0));

                        // Same TrustZone rule as the four-argument overload: only subFamilies
                        // containing STM32N6 keep the plain name.
                        if (trustzoneProject) {
                            String linkerFileExtension = Functions.getExtension(linkerPath);
                            linkerPath = linkerPath.replace(linkerFileExtension, "" + linkerFileExtension);
                            if (!userDevice_subFamily.contains("STM32N6")) {
                                if (secureProject) {
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_s" + linkerFileExtension);
                                } else
                                    linkerPath = linkerPath.replace(linkerFileExtension,
                                            "_ns" + linkerFileExtension);
                            }
                        }
                        // An entry whose bootmode equals bootMode is held back and, after the
                        // loop, moved to the front; with several such entries only the last
                        // survives, and the rest keep document order.
                        if (linkNode.getAttributes().getNamedItem("bootmode") == null
                                || !linkNode.getAttributes().getNamedItem("bootmode").getTextContent().equals(bootMode))
                            linkerFiles.add(linkerPath);
                        else
                            bootLinker = linkerPath;

                    }
                    if (!bootLinker.equals(""))
                        linkerFiles.add(0, bootLinker);
                    return linkerFiles;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return linker file, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return linker file, the specified device " + userDevice + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return linkerFiles;
    }

    /**
     * Gets the flasher file.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param boardName     the board name
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the flasher file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getFlasherFile(String userDevice, String context, String boardName,
            String destToolchain, String db) throws IOException, XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        // Collects at most one flasher path; the vector form keeps the signature in line with the
        // other file lookups.
        Vector<String> flahserFiles = new Vector<String>();

        if (userDevice == null || userDevice.isEmpty())
            return flahserFiles;

        try {

            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (toolchainNode == null)
                        continue;

                    // A missing flashers element, no core given or a missing core element ends the
                    // lookup with an empty list.
                    Node flashersNode = ((Element) toolchainNode).getElementsByTagName("flashers").item(0);
                    if (flashersNode == null || context == null) {
                        return flahserFiles;
                    }

                    // Maps any context containing M4 to CM4 and containing CM0+ to CM0PLUS; other
                    // names must match a child of flashers exactly.
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";

                    Node coreNode = ((Element) flashersNode).getElementsByTagName(context).item(0);

                    if (coreNode == null)
                        return flahserFiles;

                    NodeList flasherNodes = ((Element) coreNode).getElementsByTagName("flasher");

                    // Only the flasher whose boardName attribute equals boardName is returned, so
                    // the result holds at most one path. Entries without the attribute, or for
                    // other boards, are discarded after their suffix is computed, and with several
                    // matches the last one wins.
                    String boardFlasher = "";
                    for (int j = 0; j < flasherNodes.getLength(); j++) {
                        Node flasherNode = flasherNodes.item(j);
                        String parentNodeName = context;
                        if (dualAsSingle)
                            parentNodeName = "dualAsSingle";
                        // Only flasher elements directly under the core element, or under a
                        // dualAsSingle element when that flag is set, are considered.
                        if (!flasherNode.getParentNode().getNodeName().equals(parentNodeName))
                            continue;
                        // Flasher text is used as stored, without the changeFileStructure pass
                        // applied to linker and macro paths.
                        String flasherPath = flasherNode.getTextContent();
                        // TrustZone handling matches the core-aware linker lookups: subFamilies
                        // containing STM32N6 are exempt, all others get the _s or _ns suffix
                        // before the extension text.
                        if (trustzoneProject) {
                            String flasherFileExtension = Functions.getExtension(flasherPath);
                            flasherPath = flasherPath.replace(flasherFileExtension, "" + flasherFileExtension);
                            if (!userDevice_subFamily.contains("STM32N6")) {
                                if (secureProject) {
                                    flasherPath = flasherPath.replace(flasherFileExtension,
                                            "_s" + flasherFileExtension);
                                } else
                                    flasherPath = flasherPath.replace(flasherFileExtension,
                                            "_ns" + flasherFileExtension);
                            }
                        }
                        if (flasherNode.getAttributes().getNamedItem("boardName") != null
                                && flasherNode.getAttributes().getNamedItem("boardName").getTextContent().equals(boardName))
                            boardFlasher = flasherPath;

                    }
                    if (!boardFlasher.isEmpty())
                        flahserFiles.add(0, boardFlasher);
                    return flahserFiles;
                }
            } else {
                // A missing subFamily is the only case that adds a warning; a missing flashers
                // element, core element or board match returns the empty vector silently.
                if (!result.getWarnings().contains("Unable to return flasher file, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return flasher file, the specified device " + userDevice + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return flahserFiles;
    }

    /**
     * Gets the icf file.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the icf file
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getIcfFile(String userDevice, String destToolchain, String db)
            throws IOException, XPathExpressionException {
        // Delegates to the three-argument linker lookup, so TrustZone suffixes and the STM32N6 and
        // STM32MP13 exemptions apply identically.
        return getLinkerFile(userDevice, destToolchain, db);
    }

    /**
     * Gets the standard device.
     *
     * @param toolchainName the toolchain name
     * @param deviceName    the device name
     * @param db            the db
     * @return the standard device
     * @throws IOException
     */
    public static String getStandardDevice(String toolchainName, String deviceName, String db) throws IOException {
        // Maps the toolchain to the lookup that reads the PN field naming the part for it. The
        // switch is case-sensitive after normalisation, so for example ewarm reaches the default
        // and yields an empty string, whereas a failed lookup in a branch yields null.
        if (toolchainName.toUpperCase().equals("MAKEFILE") || toolchainName.toUpperCase().equals("CMAKE")
                || toolchainName.toUpperCase().equals("STM32CUBEIDE"))
            toolchainName = "SW4STM32";

        switch (toolchainName) {
            case "EWARM":
                return getIARFamily(deviceName, db);

            case "MDK-ARM":
                return getKeilFamily(deviceName, db);

            case "TrueSTUDIO":
                return getTrueSTUDIOFamily(deviceName, db);

            case "RIDE":
                return getRideFamily(deviceName, db);
            case "SW4STM32":
                return getSw4Stm32Family(deviceName, db);
            default:
                return "";

        }
    }

    /**
     * Gets the IAR family.
     *
     * @param deviceName the device name
     * @param db         the db
     * @return the IAR family
     * @throws IOException
     */
    public static String getIARFamily(String deviceName, String db) throws IOException {
        // The four-character string "null" counts as missing, like null and the empty string; all
        // three add a single Empty device field warning and return null.
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty()) {
            if (!result.getWarnings().contains("Empty device field"))
                result.AddWarning("Empty device field");
            return null;
        }
        String deviceIar = null;
        // The family key is the first seven characters, or eight for a few series, so STM32F407VG
        // gives STM32F4.
        String targetFamily = getFamily(deviceName);
        // Each call builds a new parser with external general and parameter entities disabled and
        // parses db from scratch; this path neither uses nor updates the cached xmlDocument.
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A parse failure is only printed; without a document or root element, null is returned.
            parser.parse(db);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        // The cast assumes the Xerces document implementation; a missing document or root element
        // returns null without adding a warning.
        DocumentImpl document = (DocumentImpl) parser.getDocument();
        if (document == null || document.getDocumentElement() == null)
            return null;
        Node current, root = document.getDocumentElement();
        AllNodes allelements = new AllNodes();

        // The iterator walks elements from the root in document order, filtered through AllNodes,
        // with entity references expanded.
        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                allelements, true);

        current = iterator.nextNode();

        while (current != null) // traverse tree to find the branch and get PartNumber
        {

            String family = current.getNodeName();
            if (family.equals("family")) {
                // Every family element must carry a name attribute, which is read without a null
                // check.
                String familyName = current.getAttributes().getNamedItem("name").getNodeValue();
                // Only this lookup passes the computed family through Functions.toUpper before
                // comparing; the other toolchain-name lookups compare it as is.
                if (familyName.equals(Functions.toUpper(targetFamily))) {

                    NodeList deviceNodes = ((Element) current).getElementsByTagName("device");
                    for (int i = 0; i < deviceNodes.getLength(); i++) {
                        Node deviceNode = deviceNodes.item(i);

                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                        int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), deviceName);

                        if (foundPN == 1000)
                            continue;
                        // The first comma-separated PN field is this toolchain's name, the same
                        // index 0 that getDeviceByToolName uses for EWARM; for PN text a,b,c,d,e,f
                        // it returns a, with no variant appended.
                        deviceIar = pnNode.getTextContent().split(",")[0];
                        break;
                    }
                    // The walk stops at the first family with the right name whether or not a
                    // device matched, so a second family element with the same name is never
                    // searched.
                    break;
                }
            }

            current = iterator.nextNode();

        }

        // Null here means no device matched; the warning names the device once per Result.
        if (deviceIar == null) {
            if (!result.getWarnings().contains("Device not supported: " + deviceName))
                result.AddWarning("Device not supported: " + deviceName);
        }
        return deviceIar;
    }

    /**
     * Gets the keil family.
     *
     * @param deviceName the device name
     * @param db         the db
     * @return the keil family
     * @throws IOException
     */
    public static String getKeilFamily(String deviceName, String db) throws IOException {

        // Treats null, the string "null" and the empty string alike: one Empty device field
        // warning and a null result.
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty()) {
            if (!result.getWarnings().contains("Empty device field"))
                result.AddWarning("Empty device field");

            return null;
        }
        String deviceKeil = null;

        String targetFamily = getFamily(deviceName);
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(db);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl) parser.getDocument();
        if (document == null || document.getDocumentElement() == null)
            return null;

        Node current, root = document.getDocumentElement();
        AllNodes allelements = new AllNodes();

        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                allelements, true);

        current = iterator.nextNode();

        while (current != null) // traverse tree to find the branch and get PartNumber
        {

            String family = current.getNodeName();
            if (family.equals("family")) {
                String familyName = current.getAttributes().getNamedItem("name").getNodeValue();
                // The family name is compared case-sensitively, without the toUpper call used by
                // the EWARM lookup.
                if (familyName.equals(targetFamily)) {

                    NodeList deviceNodes = ((Element) current).getElementsByTagName("device");
                    for (int i = 0; i < deviceNodes.getLength(); i++) {
                        Node deviceNode = deviceNodes.item(i);

                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        String variantContent = null;

                        // Here the variants element is optional: when it is missing, null goes to
                        // foundDevice, which then accepts only an exact PN match.
                        NodeList variantsNodes = ((Element) deviceNode).getElementsByTagName("variants");
                        boolean exist = variantsNodes != null;
                        exist &= variantsNodes.getLength() > 0;
                        if (exist)
                            variantContent = variantsNodes.item(0).getTextContent();

                        int foundPN = foundDevice(pnNode.getTextContent(), variantContent, deviceName);

                        if (foundPN == 1000)
                            continue;
                        // Field 1 of the PN list is this toolchain's name, the same index
                        // getDeviceByToolName uses for MDK_ARM.
                        deviceKeil = pnNode.getTextContent().split(",")[1];

                        // Above tool version 4.0, and outside STM32F1, STM32L1 and STM32W, the
                        // variant at the matched index is appended. With PN field K, variants
                        // Tx,Hx and a match on Hx, foundPN is 1 and the result is KHx; an exact PN
                        // match gives 0, so Tx is appended then. At 4.0 or below the bare field is
                        // returned.
                        if (toolversion > 4.0) {
                            if (!(targetFamily.equals("STM32F1") || targetFamily.equals("STM32L1")
                                    || targetFamily.equals("STM32W"))) {
                                if (variantContent != null) {
                                    String variant = variantContent.split(",")[foundPN];
                                    deviceKeil += variant;
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
            }

            current = iterator.nextNode();

        }

        if (deviceKeil == null) {
            if (!result.getWarnings().contains("Device not supported: " + deviceName))
                result.AddWarning("Device not supported: " + deviceName);
        }
        return deviceKeil;
    }

    /**
     * Gets the true STUDIO family.
     *
     * @param deviceName the device name
     * @param db         the db
     * @return the true STUDIO family
     */
    public static String getTrueSTUDIOFamily(String deviceName, String db) {
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty()) {
            if (!result.getWarnings().contains("Empty device field"))
                result.AddWarning("Empty device field");
            return null;
        }
        // Same structure as the other toolchain-name lookups, reading PN field 2; the variants
        // element must exist here because its text is read unchecked.
        String deviceTs = null;
        String targetFamily = getFamily(deviceName);
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(db);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl) parser.getDocument();
        if (document == null || document.getDocumentElement() == null)
            return null;

        Node current, root = document.getDocumentElement();
        AllNodes allelements = new AllNodes();

        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                allelements, true);

        current = iterator.nextNode();

        while (current != null) // traverse tree to find the branch and get PartNumber
        {
            String family = current.getNodeName();
            if (family.equals("family")) {
                String familyName = current.getAttributes().getNamedItem("name").getNodeValue();
                if (familyName.equals(targetFamily)) {
                    NodeList deviceNodes = ((Element) current).getElementsByTagName("device");
                    for (int i = 0; i < deviceNodes.getLength(); i++) {
                        Node deviceNode = deviceNodes.item(i);

                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                        int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), deviceName);

                        if (foundPN == 1000)
                            continue;
                        // Field 2 of PN is returned with no variant suffix, matching index 2 for
                        // TrueSTUDIO in getDeviceByToolName.
                        deviceTs = pnNode.getTextContent().split(",")[2];
                        break;
                    }
                    break;

                }
            }
            current = iterator.nextNode();

        }

        if (deviceTs == null) {
            if (!result.getWarnings().contains("Device not supported: " + deviceName))
                result.AddWarning("Device not supported: " + deviceName);
        }
        return deviceTs;
    }

    /**
     * Gets the ride family.
     *
     * @param deviceName the device name
     * @param db         the db
     * @return the ride family
     */
    public static String getRideFamily(String deviceName, String db) {
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty()) {
            if (!result.getWarnings().contains("Empty device field"))
                result.AddWarning("Empty device field");
            return null;
        }
        // Same structure as the other toolchain-name lookups, reading PN field 3.
        String deviceRide = null;
        String targetFamily = getFamily(deviceName);
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(db);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl) parser.getDocument();
        if (document == null || document.getDocumentElement() == null)
            return null;

        Node current, root = document.getDocumentElement();
        AllNodes allelements = new AllNodes();

        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                allelements, true);

        current = iterator.nextNode();

        while (current != null) // traverse tree to find the branch and get PartNumber
        {
            String family = current.getNodeName();
            if (family.equals("family")) {
                String familyName = current.getAttributes().getNamedItem("name").getNodeValue();
                if (familyName.equals(targetFamily)) {
                    NodeList deviceNodes = ((Element) current).getElementsByTagName("device");
                    for (int i = 0; i < deviceNodes.getLength(); i++) {
                        Node deviceNode = deviceNodes.item(i);

                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                        int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), deviceName);

                        if (foundPN == 1000)
                            continue;
                        // Field 3 of PN is returned with no variant suffix, matching index 3 for
                        // RIDE in getDeviceByToolName.
                        deviceRide = pnNode.getTextContent().split(",")[3];
                        break;
                    }
                    break;
                }
            }
            current = iterator.nextNode();

        }
        if (deviceRide == null) {
            if (!result.getWarnings().contains("Device not supported: " + deviceName))
                result.AddWarning("Device not supported: " + deviceName);
        }
        return deviceRide;
    }

    /**
     * Gets the sw4\stm32 family.
     *
     * @param deviceName the device name
     * @param db         the db
     * @return the sw4\stm32 family
     * @throws IOException
     */
    public static String getSw4Stm32Family(String deviceName, String db) throws IOException {
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty()) {
            if (!result.getWarnings().contains("Empty device field"))
                result.AddWarning("Empty device field");
            return null;
        }
        // Same structure as the other toolchain-name lookups, but this one also writes the static
        // board field.
        String deviceSw = null;
        String targetFamily = getFamily(deviceName);
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(db);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl) parser.getDocument();
        if (document == null || document.getDocumentElement() == null)
            return null;

        Node current, root = document.getDocumentElement();
        AllNodes allelements = new AllNodes();

        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                allelements, true);

        current = iterator.nextNode();

        while (current != null) // traverse tree to find the branch and get PartNumber
        {
            String family = current.getNodeName();
            if (family.equals("family")) {
                String family_Name = current.getAttributes().getNamedItem("name").getNodeValue();
                if (family_Name.equals(targetFamily)) {
                    NodeList deviceNodes = ((Element) current).getElementsByTagName("device");
                    for (int i = 0; i < deviceNodes.getLength(); i++) {
                        Node deviceNode = deviceNodes.item(i);

                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                        int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), deviceName);

                        if (foundPN == 1000)
                            continue;
                        // Field 5 of PN plus the variant at the matched index: for PN field X,
                        // variants Tx,Hx and a match on Hx the result is XHx, and an exact PN
                        // match gives index 0, appending Tx.
                        deviceSw = pnNode.getTextContent().split(",")[5];
                        String variant = variantsNode.getTextContent().split(",")[foundPN];
                        deviceSw += variant;

                        // As a side effect the static board becomes the board-list entry at the
                        // same index, which getDeviceBoard later returns; with boards B0,B1 and
                        // foundPN 1 it becomes B1. A missing board element, or a list too short
                        // for the index, leaves board at its previous value, which may come from
                        // an earlier call.
                        Node boardNode = ((Element) deviceNode).getElementsByTagName("board").item(0);
                        if (boardNode != null) {
                            String[] boards = boardNode.getTextContent().split(",");
                            if (boards.length >= foundPN + 1)
                                board = boards[foundPN];
                        }

                        break;
                    }
                    break;
                }
            }
            current = iterator.nextNode();

        }
        if (deviceSw == null) {
            if (!result.getWarnings().contains("Device not supported: " + deviceName))
                result.AddWarning("Device not supported: " + deviceName);
        }
        return deviceSw;
    }

    /**
     * Gets the CPU familiy.
     *
     * @param userDevice the user device
     * @param db         the db
     * @return the CPU familiy
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getCPUFamiy(String userDevice, String db) throws XPathExpressionException {
        // Works on the family, not the subFamily, and reads the first CPUcore descendant of that
        // family element.
        String cpu = null;
        String userFamily = getFamily(userDevice);

        try {
            getXmlDocument(db);

            String path2Family = "/project/family[@name='" + userFamily + "']";
            Node familyNode = ((NodeList) xPath.compile(path2Family).evaluate(xmlDocument, XPathConstants.NODESET))
                    .item(0);

            if (familyNode != null) {
                Node cpuNode = ((Element) familyNode).getElementsByTagName("CPUcore").item(0);

                cpu = cpuNode.getTextContent();

                // Keeps the text after the last space: core text a b c yields c. The text must
                // contain a space, because lastIndexOf returns -1 otherwise and substring(-1)
                // throws StringIndexOutOfBoundsException.
                cpu = cpu.substring(cpu.lastIndexOf(' '));
                cpu = cpu.substring(1);
            } else {
                // Only a family missing from the database warns; the null initial value is
                // returned in that case.
                if (!result.getWarnings().contains("Unable to return CPU value, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return CPU value, the specified device " + userDevice + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return cpu;
    }

    /**
     * Gets the system init.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @param CMSIS_path    the CMSI s path
     * @return the system init
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getSystemInit(String userDevice, String destToolchain, String db, String CMSIS_path)
            throws XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        String systemFile = "";
        String cmsis;
        // CMSIS_path must be non-null; an empty value adds no prefix, and any other value is
        // joined with the platform separator.
        if (CMSIS_path.equals(""))
            cmsis = "";
        else
            cmsis = CMSIS_path + Functions.getSeparator();
        String userFamily = getFamily(userDevice);
        try {
            getXmlDocument(db);

            String path2SystemFile = "/project/family[@name='" + userFamily + "']/file";
            Node systemFileNode = ((NodeList) xPath.compile(path2SystemFile).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            // The first file element under the family supplies the path. Only backslashes go
            // through changeFileStructure here, whereas linker and macro paths pass through it for
            // both slash styles. A swallowed parse failure leaves systemFile as the empty string.
            systemFile = systemFileNode.getTextContent();
            systemFile = Functions.changeFileStructure(systemFile, '\\',
                    Functions.getSeparator().charAt(0));
            systemFile = cmsis + systemFile;
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return systemFile;
    }

    /**
     * Gets the default files.
     *
     * @param userDevice    the user device
     * @param conf          the conf
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the default files
     * @throws XPathExpressionException the x path expression exception
     */
    public static Map<String, Vector<Vector<String>>> getDefaultFiles(String userDevice, Vector<String> conf,
            String destToolchain, String db) throws XPathExpressionException {
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        Map<String, Vector<Vector<String>>> m1 = new HashMap<String, Vector<Vector<String>>>();
        Vector<String> exc;

        exc = new Vector<String>();
        Vector<String> defaultFiles = new Vector<String>();
        Vector<Vector<String>> def = new Vector<Vector<String>>();
        exc.add("NotExcluded");
        def.add(exc);
        for (int j = 0; j < conf.size(); j++)
            for (int i1 = 0; i1 < defaultFiles.size(); i1++)
                if (!defaultFiles.elementAt(i1).equals("")) {
                    String grp = "Drivers\\CMSIS\\" + defaultFiles.elementAt(i1) + "_" + conf.elementAt(j);
                    m1.put(grp, def);
                }
        return m1;
    }

    /**
     * Gets the default defines.
     *
     * @param userDevice the user device
     * @param db         the db
     * @return the default defines
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getDefaultDefines(String userDevice, String db)
            throws IOException, XPathExpressionException {
        Vector<String> defaultDefines = new Vector<String>();
        // The family key decides whether any defines are returned; the device-level defines are
        // read only if the family has a define element.
        String userFamily = getFamily(userDevice);

        try {
            getXmlDocument(db);

            String path2familyDefine = "/project/family[@name='" + userFamily + "']/define";
            Node familyDefineNode = ((NodeList) xPath.compile(path2familyDefine).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            // With no family define element, the empty vector is returned and no warning is added.
            if (familyDefineNode != null) {
                String familyDefine = familyDefineNode.getTextContent();
                defaultDefines.add(familyDefine);

                String userDevice_subFamily = getSubFamily(userDevice);

                String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";

                Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                        XPathConstants.NODESET)).item(0);

                if (subFamilyNode != null) {
                    NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");
                    for (int i = 0; i < devicesNodes.getLength(); i++) {
                        Node deviceNode = devicesNodes.item(i);
                        Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                        Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                        int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                        if (foundPN == 1000)
                            continue;
                        Node deviceDefineNode = ((Element) deviceNode).getElementsByTagName("define").item(0);
                        String deviceDefine = deviceDefineNode.getTextContent();
                        // Device define text is split on commas and appended after the family
                        // define, so family define FD with device text A,B gives FD, A, B. The
                        // first matching device ends the lookup, and no match returns just the
                        // family define.
                        String[] defines = deviceDefine.split(",");
                        // Retrieving the already defined destination device define
                        for (String define : defines)
                            defaultDefines.add(define);

                        return defaultDefines;
                    }
                } else {
                    // The warning covers only a missing subFamily; a device miss in an existing
                    // subFamily returns the family define alone.
                    if (!result.getWarnings().contains("Unable to return default defines, the specified device "
                            + userDevice + " is not supported"))
                        result.AddWarning("Unable to return default defines, the specified device " + userDevice
                                + " is not supported");
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return defaultDefines;
    }

    /**
     * Loads the xml document unless it is already loaded from the same db.
     *
     * @param db the db
     * @throws ParserConfigurationException the parser configuration excpetion
     * @throws SAXException                 the SAX excpetion
     * @throws IOException                  Signals that an I/O exception has
     *                                      occurred.
     */
    private static void getXmlDocument(String db) throws ParserConfigurationException, SAXException, IOException {
        // The cached document is reused while its document URI equals db exactly; any other db
        // string triggers a fresh parse that replaces the cache, with external entities disabled
        // on the factory. If parsing throws, the exception reaches the caller and xmlDocument
        // keeps the previously loaded document.
        if (xmlDocument == null || !xmlDocument.getDocumentURI().contentEquals(db)) {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            xmlDocument = builder.parse(db);
        }
    }

    /**
     * Gets the default includes.
     *
     * @param userDevice the user device
     * @param db         the db
     * @param CMSIS_path the CMSI s path
     * @return the default includes
     * @throws XPathExpressionException the x path expression exception
     */
    public static Vector<String> getDefaultIncludes(String userDevice, String db, String CMSIS_path)
            throws XPathExpressionException {
        Vector<String> defaultIncludes = new Vector<String>();
        String userFamily = getFamily(userDevice);

        try {
            getXmlDocument(db);
            String path2familyInclude = "/project/family[@name='" + userFamily + "']/include";
            Node familyIncludeNode = ((NodeList) xPath.compile(path2familyInclude).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (familyIncludeNode != null) {
                String familyInclude = familyIncludeNode.getTextContent();
                // The family include is joined to CMSIS_path with the separator even when
                // CMSIS_path is empty, so include Inc with an empty path and / as separator
                // becomes /Inc.
                familyInclude = CMSIS_path + Functions.getSeparator() + familyInclude;
                defaultIncludes.add(familyInclude);
            }
            //subFamily include
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";

            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            // The subFamily lookup runs even when the family had no include element, so device
            // includes can be returned alone.
            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    Node deviceIncludeNode = ((Element) deviceNode).getElementsByTagName("include").item(0);
                    if (deviceIncludeNode != null) {
                        String deviceInclude = deviceIncludeNode.getTextContent();
                        // Comma-separated device includes are each prefixed the same way as the
                        // family include and appended after it in their listed order.
                        String[] includes = deviceInclude.split(",");
                        for (String include : includes) {
                            include = CMSIS_path + Functions.getSeparator() + include;
                            defaultIncludes.add(include);
                        }
                        return defaultIncludes;
                    }
                    // The first matching device ends the lookup whether or not it had an include
                    // element, so later devices with the same name are never consulted.
                    return defaultIncludes;
                }
            } else {
                // Only a missing subFamily warns; a device miss or a missing family include just
                // leaves fewer entries.
                if (!result.getWarnings().contains("Unable to return default includes, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return default includes, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return defaultIncludes;
    }

    /**
     * Found device.
     *
     * @param pnDatabase    the pn database
     * @param variantDatase the variant database
     * @param userDevice    the user device
     * @return the variant index, 0 for a plain PN match, 1000 if not found
     */
    public static int foundDevice(String pnDatabase, String variantDatase, String userDevice) {
        // PN text is split on commas without trimming, so an entry with spaces around a comma
        // keeps those spaces and must match them exactly.
        String[] pnArray = pnDatabase.split(",");
        Vector<String> pnList = new Vector<>(Arrays.asList(pnArray));

        String[] variantArray;
        Vector<String> variantList = null;
        // With a null variant list, only an exact PN match can succeed.
        if (variantDatase != null) {
            variantArray = variantDatase.split(",");
            variantList = new Vector<>(Arrays.asList(variantArray));
        }

        // An exact match on any PN field returns 0, the same value as a match on the first
        // variant, so callers that index the variant list with the result then treat it as the
        // first variant.
        if (pnList.contains(userDevice))
            return 0;

        if (variantList == null)
            return 1000;

        // Every PN is tried with every variant in order: for PN STM32F407VG and variants Tx,Hx,
        // the device STM32F407VGHx matches at Hx and returns 1. indexOf returns the first position
        // of an equal string, so a repeated variant reports its earliest index.
        for (String pn : pnList) {
            for (String variant : variantList) {
                if (pn.concat(variant).equals(userDevice))
                    return variantList.indexOf(variant);
                // for WB0 parts the last two characters of the user device are ignored
                else if (pn.contains("WB0")
                        && pn.concat(variant)
                        .equals(userDevice.substring(0, userDevice.length() - 2).concat(variant))) {
                    // Because the same variant is appended to both sides, this test reduces to the
                    // PN equalling the device minus its last two characters, so it succeeds on the
                    // first variant tried: PN STM32WB05KZ and device STM32WB05KZV6 return 0.
                    return variantList.indexOf(variant);
                }
            }
        }

        // 1000 signals no match, and every caller in this class compares against exactly that
        // value.
        return 1000;
    }

    /**
     * Gets the memory regions.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the memory regions
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static LinkedHashMap<String, Vector<String>> getMemRegions(String userDevice, String destToolchain,
            String db) throws IOException, XPathExpressionException {
        // Only the first whitespace-separated word of the toolchain is kept, so a value such as
        // EWARM X is looked up as EWARM.
        destToolchain = destToolchain.split("\\s")[0];

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        LinkedHashMap<String, Vector<String>> memRegion = new LinkedHashMap<String, Vector<String>>();
        String tag = "memory";

        // memoryInterface "2" switches to memoryITCM elements; every other value reads memory
        // elements.
        if (memoryInterface.equals("2"))
            tag = "memoryITCM";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");
                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    // get the device other info
                    String path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                            + "' and variants='" + variantsNode.getTextContent() + "']/" + destToolchain + "/memories";

                    // The memories element is found again by XPath on the matched device's PN and
                    // variants text, searched across the whole document, so the first device
                    // anywhere with identical PN and variants text supplies it.
                    Node memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                            XPathConstants.NODESET)).item(0);

                    // If there is no such tag for the requested destToolchain, will get it using default tag
                    if (memoriesNode == null) {
                        path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                                + "' and variants='" + variantsNode.getTextContent() + "']/memories";
                        memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                                XPathConstants.NODESET)).item(0);
                    }

                    // Each element with the chosen tag must carry name, access, start and size
                    // attributes, all read without null checks.
                    NodeList memoryNodes = ((Element) memoriesNode).getElementsByTagName(tag);

                    for (int j = 0; j < memoryNodes.getLength(); j++) {
                        Node memoryNode = memoryNodes.item(j);
                        // Only direct children of memories count, so regions grouped under a
                        // per-core element are left out of this overload.
                        if (!memoryNode.getParentNode().getNodeName().equals("memories"))
                            continue;
                        String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                        String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                        String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                        String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();

                        // Each region maps to access, start, size and the string true, in that
                        // order; a later region with the same name replaces the value but keeps
                        // the first one's position in the LinkedHashMap.
                        Vector<String> memInfo = new Vector<String>();
                        memInfo.add(memAccess);
                        memInfo.add(memStart);
                        memInfo.add(memSize);
                        memInfo.add("true");

                        memRegion.put(memName, memInfo);
                    }
                    // The first matching device ends the lookup; a device miss returns an empty
                    // map with no warning.
                    return memRegion;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return memories regions, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return memories regions, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return memRegion;
    }

    /**
     * Gets the reserved mem regions.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the reserved mem regions
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static LinkedHashMap<String, Vector<String>> getReservedMemRegions(String userDevice, String destToolchain,
            String db) throws IOException, XPathExpressionException {
        // Keeps only the first word of the toolchain, then normalises it as the other lookups do.
        destToolchain = destToolchain.split("\\s")[0];

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";
        LinkedHashMap<String, Vector<String>> memRegion = new LinkedHashMap<String, Vector<String>>();
        String tag = "memory";

        if (memoryInterface.equals("2"))
            tag = "memoryITCM";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    // get the device other info
                    String path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                            + "' and variants='" + variantsNode.getTextContent() + "']/" + destToolchain
                            + "/reservedmemories";
                    // Same lookup as getMemRegions but on reservedmemories, with the device-level
                    // reservedmemories element as fallback when the toolchain has none.
                    Node memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                            XPathConstants.NODESET)).item(0);

                    // If there is no such tag for the requested destToolchain, will get it using default tag
                    if (memoriesNode == null) {
                        path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                                + "' and variants='" + variantsNode.getTextContent() + "']/reservedmemories";
                        memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                                XPathConstants.NODESET)).item(0);
                    }

                    NodeList memoryNodes = ((Element) memoriesNode).getElementsByTagName(tag);

                    for (int j = 0; j < memoryNodes.getLength(); j++) {
                        Node memoryNode = memoryNodes.item(j);
                        // Only direct children of reservedmemories count, so per-core groups
                        // inside it are skipped.
                        if (!memoryNode.getParentNode().getNodeName().equals("reservedmemories"))
                            continue;
                        String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                        String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                        String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                        String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();

                        // Each entry holds access, start, size and the string true; duplicate
                        // names overwrite the value but keep the first insertion position.
                        Vector<String> memInfo = new Vector<String>();
                        memInfo.add(memAccess);
                        memInfo.add(memStart);
                        memInfo.add(memSize);
                        memInfo.add("true");

                        memRegion.put(memName, memInfo);
                    }
                    return memRegion;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return memories regions, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return memories regions, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return memRegion;
    }

    /**
     * Gets the mem regionsforquickstep.
     *
     * @param userDevice    the user device
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the mem regionsforquickstep
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static LinkedHashMap<String, Vector<String>> getMemRegionsforquickstep(String userDevice,
            String destToolchain, String db) throws IOException, XPathExpressionException {
        // Same first-word trimming and normalisation as the other memory lookups.
        destToolchain = destToolchain.split("\\s")[0];

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";
        LinkedHashMap<String, Vector<String>> memRegion = new LinkedHashMap<String, Vector<String>>();
        String tag = "memory";
        if (memoryInterface.equals("2"))
            tag = "memoryITCM";
        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    // get the device other info
                    String path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                            + "' and variants='" + variantsNode.getTextContent() + "']/" + destToolchain + "/memories";

                    Node memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                            XPathConstants.NODESET)).item(0);

                    // If there is no such tag for the requested destToolchain, will get it using default tag
                    if (memoriesNode == null) {
                        path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                                + "' and variants='" + variantsNode.getTextContent() + "']/memories";
                        memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                                XPathConstants.NODESET)).item(0);
                    }

                    NodeList memoryNodes = ((Element) memoriesNode).getElementsByTagName(tag);

                    for (int j = 0; j < memoryNodes.getLength(); j++) {
                        Node memoryNode = memoryNodes.item(j);
                        // Only direct children of memories count, as in getMemRegions.
                        if (!memoryNode.getParentNode().getNodeName().equals("memories"))
                            continue;

                        String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                        String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                        String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                        String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();
                        // Unlike getMemRegions, the value holds only access, start and size, with
                        // no trailing true entry, so consumers must not expect a fourth element
                        // here.
                        Vector<String> memInfo = new Vector<String>();
                        memInfo.add(memAccess);
                        memInfo.add(memStart);
                        memInfo.add(memSize);

                        memRegion.put(memName, memInfo);
                    }
                    return memRegion;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return memories regions, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return memories regions, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return memRegion;
    }

    /**
     * Gets the memory regions.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the memory regions
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static LinkedHashMap<String, Vector<String>> getMemRegions(String userDevice, String context,
            String destToolchain, String db) throws IOException, XPathExpressionException {
        destToolchain = destToolchain.split("\\s")[0];

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        LinkedHashMap<String, Vector<String>> memRegion = new LinkedHashMap<String, Vector<String>>();
        String tag = "memory";

        // In this overload ITCM memory is chosen by passing MemITCM as the toolchain word and
        // memoryInterface is not read; that word is then also the element name searched under the
        // device.
        if (destToolchain.equals("MemITCM"))
            tag = "memoryITCM";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    // get the device other info
                    String path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                            + "' and variants='" + variantsNode.getTextContent() + "']/" + destToolchain + "/memories";
                    Node memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                            XPathConstants.NODESET)).item(0);

                    // If there is no such tag for the requested destToolchain, will get it using default tag
                    if (memoriesNode == null) {
                        path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                                + "' and variants='" + variantsNode.getTextContent() + "']/memories";
                        memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                                XPathConstants.NODESET)).item(0);
                    }

                    // Check if there is a specific memory region per core
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("M7"))
                        context = "CM7";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";
                    // The mapping here also turns any context containing M7 into CM7; a core
                    // element under memories, if present, holds the regions for that core.
                    Node coreNode = ((Element) memoriesNode).getElementsByTagName(context).item(0);

                    NodeList memoryNodes = null;

                    // With a core element only its regions are read; without one, every matching
                    // tag below memories is read, including those inside other cores' groups,
                    // since no parent filter applies here.
                    if (coreNode != null) {
                        memoryNodes = ((Element) coreNode).getElementsByTagName(tag);
                    } else {
                        memoryNodes = ((Element) memoriesNode).getElementsByTagName(tag);
                    }

                    for (int j = 0; j < memoryNodes.getLength(); j++) {
                        Node memoryNode = memoryNodes.item(j);
                        String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                        String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                        String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                        String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();

                        Vector<String> memInfo = new Vector<String>();
                        memInfo.add(memAccess);
                        memInfo.add(memStart);
                        memInfo.add(memSize);
                        memInfo.add("true");

                        // Each region maps to access, start, size and true; a repeated name keeps
                        // its first position and the last value.
                        memRegion.put(memName, memInfo);
                    }
                    return memRegion;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return memories regions, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return memories regions, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return memRegion;
    }

    /**
     * Gets the reserved mem regions.
     *
     * @param userDevice    the user device
     * @param context       the context
     * @param destToolchain the dest toolchain
     * @param db            the db
     * @return the reserved mem regions
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static LinkedHashMap<String, Vector<String>> getReservedMemRegions(String userDevice, String context,
            String destToolchain, String db) throws IOException, XPathExpressionException {
        destToolchain = destToolchain.split("\\s")[0];

        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        LinkedHashMap<String, Vector<String>> memRegion = new LinkedHashMap<String, Vector<String>>();
        String tag = "memory";

        // As in the other context overload, MemITCM as toolchain word selects memoryITCM and
        // memoryInterface is ignored.
        if (destToolchain.equals("MemITCM"))
            tag = "memoryITCM";

        try {
            getXmlDocument(db);
            String userDevice_subFamily = getSubFamily(userDevice);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";// /device
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);

            if (subFamilyNode != null) {
                NodeList devicesNodes = ((Element) subFamilyNode).getElementsByTagName("device");

                for (int i = 0; i < devicesNodes.getLength(); i++) {
                    Node deviceNode = devicesNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;
                    // get the device other info
                    String path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                            + "' and variants='" + variantsNode.getTextContent() + "']/" + destToolchain
                            + "/reservedmemories";
                    Node memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                            XPathConstants.NODESET)).item(0);

                    // If there is no such tag for the requested destToolchain, will get it using default tag
                    if (memoriesNode == null) {
                        path2memories = "/project/family/subFamily/device[PN='" + pnNode.getTextContent()
                                + "' and variants='" + variantsNode.getTextContent() + "']/reservedmemories";
                        memoriesNode = ((NodeList) xPath.compile(path2memories).evaluate(xmlDocument,
                                XPathConstants.NODESET)).item(0);
                    }

                    // Check if there is a specific memory region per core
                    if (context.contains("M4"))
                        context = "CM4";
                    else if (context.contains("CM0+"))
                        context = "CM0PLUS";
                    // This overload maps only M4 and CM0+, so a context such as Cortex-M7 is
                    // searched under that exact tag name and usually falls back to all regions.
                    Node coreNode = ((Element) memoriesNode).getElementsByTagName(context).item(0);

                    NodeList memoryNodes = null;

                    if (coreNode != null) {
                        // A core element restricts the entries to that core; otherwise every
                        // matching tag below reservedmemories is read with no parent filter.
                        memoryNodes = ((Element) coreNode).getElementsByTagName(tag);
                    } else {
                        memoryNodes = ((Element) memoriesNode).getElementsByTagName(tag);
                    }

                    for (int j = 0; j < memoryNodes.getLength(); j++) {
                        Node memoryNode = memoryNodes.item(j);
                        String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                        String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                        String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                        String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();

                        Vector<String> memInfo = new Vector<String>();
                        memInfo.add(memAccess);
                        memInfo.add(memStart);
                        memInfo.add(memSize);
                        memInfo.add("true");

                        memRegion.put(memName, memInfo);
                    }
                    return memRegion;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return memories regions, the specified device "
                        + userDevice + " is not supported"))
                    result.AddWarning("Unable to return memories regions, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return memRegion;
    }

    /**
     * Gets the flash algo.
     *
     * @param userDevice       the user device
     * @param destToolchain    the dest toolchain
     * @param db               the db
     * @param toolchainVersion the toolchain version
     * @return the flash algo
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getFlashAlgo(String userDevice, String destToolchain, String db, double toolchainVersion)
            throws IOException, XPathExpressionException {
        // A null or empty device gives the empty string, while a device that is not found or has
        // no flash entry gives null, so callers see two different empty results.
        if (userDevice == null || userDevice.isEmpty()) {
            return "";
        }
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        String userFamily = getFamily(userDevice);
        String flashAlgo = null;

        String tag = "flash";

        // Versions below 5.0 read flash elements; from 5.0 on they read flashv5, or flashITCM when
        // the toolchain argument is literally flashITCM. For example 4.9 gives flash and 5.0 gives
        // flashv5.
        if (toolchainVersion >= 5.0) {
            tag = "flashv5";
            if (destToolchain.equals("flashITCM"))
                tag = "flashITCM";
        }

        try {
            getXmlDocument(db);
            String path2Family = "/project/family[@name='" + userFamily + "']";

            Node familyNode = ((NodeList) xPath.compile(path2Family).evaluate(xmlDocument, XPathConstants.NODESET))
                    .item(0);

            if (familyNode != null) {
                // Devices are searched under the whole family element, not a subFamily, so all
                // subFamilies of the family are scanned in document order.
                NodeList deviceNodes = ((Element) familyNode).getElementsByTagName("device");
                for (int i = 0; i < deviceNodes.getLength(); i++) {
                    Node deviceNode = deviceNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    // The matched device must have the toolchain element, since it is used without
                    // a null check. The first matched device decides the result: its first flash
                    // entry, or null at once when it has none.
                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);
                    if (((Element) toolchainNode).getElementsByTagName(tag).getLength() > 0) {
                        Node flashNode = ((Element) toolchainNode).getElementsByTagName(tag).item(0);
                        flashAlgo = flashNode.getTextContent();
                        break;
                    }
                    return null;
                }
            } else {
                // Only a missing family warns; a device miss falls out of the loop and returns
                // null without a warning.
                if (!result.getWarnings().contains("Unable to return flash algo, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning("Unable to return flash algo, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return flashAlgo;
    }

    /**
     * Gets the flash algo.
     *
     * @param userDevice       the user device
     * @param cpuCore          the cpu core
     * @param destToolchain    the dest toolchain
     * @param db               the db
     * @param toolchainVersion the toolchain version
     * @return the flash algo
     * @throws IOException
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getFlashAlgo(String userDevice, String cpuCore, String destToolchain, String db,
            double toolchainVersion) throws IOException, XPathExpressionException {
        if (userDevice == null || userDevice.isEmpty()) {
            return "";
        }
        if (destToolchain.toUpperCase().equals("MAKEFILE") || destToolchain.toUpperCase().equals("CMAKE")
                || destToolchain.toUpperCase().equals("STM32CUBEIDE"))
            destToolchain = "SW4STM32";

        String userFamily = getFamily(userDevice);
        String flashAlgo = null;

        String tag = "flash";

        if (toolchainVersion >= 5.0) {
            tag = "flashv5";
            if (destToolchain.equals("flashITCM"))
                tag = "flashITCM";
        }

        try {
            getXmlDocument(db);
            String path2Family = "/project/family[@name='" + userFamily + "']";

            Node familyNode = ((NodeList) xPath.compile(path2Family).evaluate(xmlDocument, XPathConstants.NODESET))
                    .item(0);

            if (familyNode != null) {
                NodeList deviceNodes = ((Element) familyNode).getElementsByTagName("device");
                for (int i = 0; i < deviceNodes.getLength(); i++) {
                    Node deviceNode = deviceNodes.item(i);
                    Node pnNode = ((Element) deviceNode).getElementsByTagName("PN").item(0);
                    Node variantsNode = ((Element) deviceNode).getElementsByTagName("variants").item(0);

                    int foundPN = foundDevice(pnNode.getTextContent(), variantsNode.getTextContent(), userDevice);
                    if (foundPN == 1000)
                        continue;

                    Node toolchainNode = ((Element) deviceNode).getElementsByTagName(destToolchain).item(0);

                    // Maps any core containing M4 to CM4 and containing CM0+ to CM0PLUS before the
                    // per-core element is looked up.
                    if (cpuCore.contains("M4"))
                        cpuCore = "CM4";
                    else if (cpuCore.contains("CM0+"))
                        cpuCore = "CM0PLUS";
                    Node coreNode = ((Element) toolchainNode).getElementsByTagName(cpuCore).item(0);
                    Node flashNode = null;

                    // A core element under the toolchain takes priority; otherwise the first tag
                    // anywhere under the toolchain is used, which may sit inside another core's
                    // element.
                    if (coreNode != null)
                        flashNode = ((Element) coreNode).getElementsByTagName(tag).item(0);
                    else
                        flashNode = ((Element) toolchainNode).getElementsByTagName(tag).item(0);

                    // The first matched device decides: its flash text is returned, or null at
                    // once when no flash element was found.
                    if (flashNode != null) {
                        flashAlgo = flashNode.getTextContent();
                    } else {
                        return null;
                    }
                    break;
                }
            } else {
                if (!result.getWarnings().contains("Unable to return flash algo, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning("Unable to return flash algo, the specified device " + userDevice
                            + " is not supported");
            }
        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return flashAlgo;
    }

    /**
     * Gets the tpl ver from src.
     *
     * @param s    the s
     * @param tool the tool
     * @return the tpl ver from src
     */
    public static String getTplVerFromSrc(String s, String tool) {
        return "1.0";
    }

    /**
     * Gets the FPU.
     *
     * @param userDevice the user device
     * @param cpuCore    the cpu core
     * @param db         the db
     * @return the FPU
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getFPU(String userDevice, String cpuCore, String db) throws XPathExpressionException {
        // userDevice must be non-null because getSubFamily reads its length before the try block.
        String userDevice_subFamily = getSubFamily(userDevice);
        try {
            getXmlDocument(db);
            String path2FPU = null;
            Node fpuNode = null;
            // A null core skips the per-core FPU entry and goes straight to the subFamily
            // attribute.
            if (cpuCore != null) {
                // Maps M4 variants to CM4 and M0+ variants to CM0PLUS, so Cortex-M0+ also reaches
                // CM0PLUS here.
                if (cpuCore.contains("M4"))
                    cpuCore = "CM4";
                else if (cpuCore.contains("M0+"))
                    cpuCore = "CM0PLUS";

                // core specific FPU entry: /project/family/subFamily[@name=...]/FPU/<core>
                path2FPU = "/project/family/subFamily[@name='" + userDevice_subFamily + "']/FPU/" + cpuCore;
                fpuNode = ((NodeList) xPath.compile(path2FPU).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);

                // A per-core FPU element wins over the subFamily's fpu attribute.
                if (fpuNode != null) {
                    return fpuNode.getTextContent();
                }
            }

            // fall back to the fpu attribute of the subFamily
            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);
            // A missing subFamily, a missing fpu attribute and a swallowed parse failure all
            // produce the string None rather than null; only the first adds a warning.
            if (subFamilyNode == null) {
                if (!result.getWarnings().contains("Unable to return FPU value, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return FPU value, the specified device " + userDevice + " is not supported");
                return "None";
            }
            if (subFamilyNode.getAttributes().getNamedItem("fpu") == null) {
                return "None";
            }

            return subFamilyNode.getAttributes().getNamedItem("fpu").getTextContent();

        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return "None";
    }

    /**
     * Gets the FPU.
     *
     * @param userDevice the user device
     * @param db         the db
     * @return the FPU
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getFPU(String userDevice, String db) throws XPathExpressionException {
        // Reads only the fpu attribute of the subFamily, with the same None fallbacks as the
        // core-aware overload; userDevice must be non-null.
        String userDevice_subFamily = getSubFamily(userDevice);
        try {
            getXmlDocument(db);

            String path2SubFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";
            Node subFamilyNode = ((NodeList) xPath.compile(path2SubFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);
            if (subFamilyNode == null) {
                if (!result.getWarnings().contains("Unable to return FPU value, the specified device " + userDevice
                        + " is not supported"))
                    result.AddWarning(
                            "Unable to return FPU value, the specified device " + userDevice + " is not supported");
                return "None";
            }
            if (subFamilyNode.getAttributes().getNamedItem("fpu") == null) {
                return "None";
            }

            return subFamilyNode.getAttributes().getNamedItem("fpu").getTextContent();

        } catch (SAXException | ParserConfigurationException | IOException e) {
        }
        return "None";
    }

    /**
     * Gets the clock.
     *
     * @param userDevice the user device
     * @param db         the db
     * @return the clock
     * @throws XPathExpressionException the x path expression exception
     */
    public static String getClock(String userDevice, String db) throws XPathExpressionException {
        // Same lookup as getFPU but for the clock attribute, and absence is reported as null
        // instead of None.
        String userDevice_subFamily = getSubFamily(userDevice);
        try {
            getXmlDocument(db);

            String path2subFamily = "/project/family/subFamily[@name='" + userDevice_subFamily + "']";
            Node subFamilyNode = ((NodeList) xPath.compile(path2subFamily).evaluate(xmlDocument,
                    XPathConstants.NODESET)).item(0);
            if (subFamilyNode == null) {
                if (!result.getWarnings().contains("Unable to return clock, the specified device " + userDevice + " is not supported"))
                    result.AddWarning("Unable to return clock, the specified device " + userDevice + " is not supported");

                return null;
            }

            if (subFamilyNode.getAttributes().getNamedItem("clock") == null)
                return null;

            return subFamilyNode.getAttributes().getNamedItem("clock").getTextContent();

        } catch (SAXException | ParserConfigurationException | IOException e) {
        }

        return null;
    }

    /**
     * Gets the device board.
     *
     * @param config the config
     * @return the device board
     */
    public static String getDeviceBoard(String config) {
        // A null or empty mxboard map falls back to the single board value last stored by
        // getSw4Stm32Family, or custom after reset; a non-empty map without the config key returns
        // null.
        if (mxboard == null || mxboard.isEmpty())
            return board;
        else
            return mxboard.get(config);
    }

    /**
     * Gets the device by tool name.
     *
     * @param PN        the pn
     * @param toolchain the toolchain
     * @return the device by tool name
     */
    public static String getDeviceByToolName(String PN, String toolchain) {
        if (toolchain.toUpperCase().equals("MAKEFILE") || toolchain.toUpperCase().equals("CMAKE")
                || toolchain.toUpperCase().equals("STM32CUBEIDE"))
            toolchain = "SW4STM32";

        // MDK-ARM is rewritten to MDK_ARM so it matches the case label below; other names must
        // match the labels exactly, including case.
        if (toolchain.equals("MDK-ARM"))
            toolchain = toolchain.replace('-', '_');

        String[] parts = PN.split(",");
        // Only PN text with exactly six comma-separated fields is mapped: fields 0 to 5 belong to
        // EWARM, MDK_ARM, TrueSTUDIO, RIDE, TASKING and SW4STM32. For a,b,c,d,e,f and TASKING the
        // result is e; String.split drops trailing empty fields, so a,b,c,d,e, has five fields and
        // gives null.
        if (parts.length == 6) {
            switch (toolchain) {
                case "EWARM":
                    return parts[0];

                case "MDK_ARM":
                    return parts[1];

                case "TrueSTUDIO":
                    return parts[2];

                case "RIDE":
                    return parts[3];
                case "TASKING":
                    return parts[4];

                case "SW4STM32":
                    return parts[5];

                default:
                    return null;

            }
        }

        return null;
    }

    /**
     * Gets the all mcu by toolchain.
     *
     * @param toolchain the toolchain
     * @param db        the db
     * @return the all mcu by toolchain
     */
    public static Map<String, Map<String, Vector<String>>> getAllMcuByToolchain(String toolchain, String db) {
        // Builds family name, then subFamily name, then device names for one toolchain from the
        // cached document; both maps are HashMaps, so iteration order does not follow the database
        // order.
        Map<String, Map<String, Vector<String>>> mcuList = new HashMap<>();
        String PN = null;
        String variants = null;
        Vector<String> var = null;

        try {
            getXmlDocument(db);

            // Every family element anywhere in the document is visited; two families with the same
            // name leave only the later one's subFamilies in the map.
            NodeList nFamilyList = xmlDocument.getElementsByTagName("family");
            for (int j = 0; j < nFamilyList.getLength(); j++) {

                Node familyNode = nFamilyList.item(j);
                String familyName = familyNode.getAttributes().getNamedItem("name").getNodeValue();
                Map<String, Vector<String>> subFamilies = new HashMap<>();
                Element eFamilyElement = (Element) familyNode;
                NodeList nList = eFamilyElement.getElementsByTagName("subFamily");
                for (int i = 0; i < nList.getLength(); i++) {
                    Node subFamilyNode = nList.item(i);
                    String subFamilyName = subFamilyNode.getAttributes().getNamedItem("name").getNodeValue();
                    Vector<String> devices = new Vector<>();
                    Element eSubFamilyElement = (Element) subFamilyNode;
                    // get the device PN and Variants
                    NodeList nDevList = eSubFamilyElement.getElementsByTagName("device");
                    for (int l = 0; l < nDevList.getLength(); l++) {
                        Node deviceNode = nDevList.item(l);
                        if (deviceNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElement = (Element) deviceNode;
                            // PN, variants and var are declared outside the loops, so a device
                            // lacking one of them reuses the value from the previous device.
                            if (eElement.getElementsByTagName("PN").getLength() != 0)
                                PN = eElement.getElementsByTagName("PN").item(0).getTextContent();
                            if (eElement.getElementsByTagName("variants").getLength() != 0) {
                                variants = eElement.getElementsByTagName("variants").item(0).getTextContent();
                                var = new Vector<String>(Arrays.asList(variants.split(",")));
                            }

                        }
                        String device = getDeviceByToolName(PN, toolchain);
                        // After the first device the toolchain variable stays MDK_ARM;
                        // getDeviceByToolName accepts both spellings, so later calls read the same
                        // field.
                        if (toolchain.equals("MDK-ARM"))
                            toolchain = "MDK_ARM";
                        // EWARM and TrueSTUDIO names carry no variant, so each device gives one
                        // entry, while MDK_ARM and SW4STM32 give one entry per variant, name plus
                        // variant. Any other toolchain, including names that getDeviceByToolName
                        // normalises such as MAKEFILE, adds nothing and leaves empty device lists.
                        switch (toolchain) {
                            case "EWARM":
                            case "TrueSTUDIO":
                                devices.add(device);
                                break;

                            case "MDK_ARM":
                            case "SW4STM32":
                                for (String v : var)
                                    devices.add(device + v);
                                break;
                        }
                    }

                    // A repeated subFamily name within one family replaces the earlier device
                    // list.
                    subFamilies.put(subFamilyName, devices);

                }
                mcuList.put(familyName, subFamilies);

            }
            return mcuList;

        } catch (Exception e) {
            // Any exception is printed and the partly filled map is returned, so callers cannot
            // tell a failure from a short database.
            e.printStackTrace();
        }
        return mcuList;
    }

    /**
     * Gets the family.
     *
     * @param deviceName the device name
     * @return the family
     */
    public static String getFamily(String deviceName) {
        // The string "null" counts as missing and yields the empty string, as do names of seven
        // characters or fewer.
        if (deviceName == null || deviceName.equals("null") || deviceName.isEmpty())
            return "";
        // For the series listed the family takes eight characters: STM32MP157C gives STM32MP1 and
        // STM32WBA55 gives STM32WBA. The length must exceed 8, so an eight-character name falls
        // through to the seven-character rule.
        if ((deviceName.contains("STM32MP")
                || deviceName.contains("STM32WBA")
                || deviceName.contains("STM32WB0")
                || deviceName.contains("STM32WL3"))
                && deviceName.length() > 8)
            return deviceName.substring(0, 8);
        if (deviceName.length() > 7) {
            String prefix = deviceName.substring(0, 7);
            // Every other name gives its first seven characters, e.g. STM32F407VG gives STM32F4,
            // except that the prefix STM32GB is filed under the STM32G4 family.
            if (prefix.equals("STM32GB"))
                return "STM32G4";
            else
                return prefix;
        } else
            return "";
    }

    /**
     * Gets the sub family.
     *
     * @param deviceName the device name
     * @return the sub family
     */
    public static String getSubFamily(String deviceName) {
        // The subFamily takes nine characters, or ten for STM32MP and STM32WBA names:
        // STM32F407VGT6 gives STM32F407 and STM32WBA55CG gives STM32WBA55. Names of nine
        // characters or fewer are returned whole, and a null name throws NullPointerException
        // since there is no null guard.
        if (deviceName.length() > 9) {
            if (deviceName.contains("STM32MP")
                    || deviceName.contains("STM32WBA"))
                return deviceName.substring(0, 10);
            else
                return deviceName.substring(0, 9);
        } else
            return deviceName;
    }

}
