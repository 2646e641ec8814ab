package generators;
import Util.Functions;

import convertor.Convertor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Generator for IAR Embedded Workbench projects. This class adjusts per-configuration debugger
 * options in the project's .ewd file.
 */
public class IARGenerator extends Generator {

    @Override
    public void setDebugOptions(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig,
            Map<String, String> debugOptionByConfig, Map<String, String> flasherByConfig, String projectFile,
            double version, String config) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setDebugOptions: In\r\n");

        String ext = Functions.getExtension(projectFile);
        // Only .ewd files are edited, and only when both device and debug-option maps are given.
        // Every other case goes straight to setFlashLoader.
        if (ext.equals(".ewd") && deviceByConfig != null && debugOptionByConfig != null) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try {
                // Do not resolve external entities or DTDs while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                // Config names go into single-quoted XPath literals unescaped. Any
                // XPathExpressionException ends the whole loop through the catch below, and then
                // nothing is written back.
                for (String configName : deviceByConfig.keySet()) {
                    String path2debugOption = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkInterfaceRadio']/state";
                    // Only the first matching node is edited. When the option is absent from the
                    // file, item(0) is null and the step is skipped.
                    Node CCSTLinkInterfaceRadio = ((NodeList) xPath.compile(path2debugOption).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (CCSTLinkInterfaceRadio != null) {
                        String debugprobe = "";
                        // A config with no probe entry keeps the empty string and falls to
                        // default, leaving the state as it was. Matching is case-insensitive, so
                        // "swd" maps to 1 and "jtag" to 0.
                        if (debugOptionByConfig.containsKey(configName)) {
                            debugprobe = debugOptionByConfig.get(configName).toUpperCase();
                        }

                        switch (debugprobe) {
                            case "SWD":
                                CCSTLinkInterfaceRadio.setTextContent("1");
                                break;
                            case "JTAG":
                                CCSTLinkInterfaceRadio.setTextContent("0");
                                break;
                            default:
                                break;
                        }
                    }

                    // This applies only to the secure project of a two-project TrustZone
                    // multi-project workspace. C-SPY is pointed at the other project's .out image
                    // and told to use it.
                    if (settings.getWorkspaceType().equals("Multi-project") && settings.getTrustZone().equals("1") && ((String) settings.getSecure().get(projectName)).equals("1") && settings.getProjects().size() == 2) {
                        String path2OCImagesPath = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='OCImagesPath1']/state";
                        Node OCImagesPathNode = ((NodeList) xPath.compile(path2OCImagesPath).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        String path2OCImagesUse = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='OCImagesUse1']/state";
                        Node OCImagesUseNode = ((NodeList) xPath.compile(path2OCImagesUse).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        String path2OCImagesSuppressCheck = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='OCImagesSuppressCheck1']/state";
                        Node OCImagesSuppressCheckNode = ((NodeList) xPath.compile(path2OCImagesSuppressCheck).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        if (OCImagesPathNode != null && OCImagesUseNode != null) {
                            // The other project of the secure/non-secure pair
                            String ns_Project = "";
                            // With exactly two projects, the first name that differs from
                            // projectName is the other project. If both names are equal,
                            // ns_Project stays empty.
                            Iterator projects = settings.getProjects().iterator();
                            while (projects.hasNext()) {
                                String proj = (String) projects.next();
                                if (!proj.equals(projectName)) {
                                    ns_Project = proj;
                                    break;
                                }
                            }

                            // This takes the "Exe" entry of whichever entry the other project's
                            // output-directory map yields first. Which configuration that is
                            // depends on the map's iteration order.
                            String ns_outputDir = (String) ((Map) ((Map.Entry) ((Map) settings.getOutputDirectory().get(ns_Project)).entrySet().iterator().next()).getValue()).get("Exe");
                            if (settings.getProjectStructure().equals("Multi-folder")) {
                                // In a multi-folder layout each project sits in a sibling folder
                                // named after its context. When the core map has no entry for this
                                // config, the secure flag picks "Secure" or "NonSecure".
                                String context = (String) ((Map) settings.getCpuCoreMap().get(ns_Project)).get(configName);
                                if (context == null && settings.getTrustZone().equals("1") && settings.getSecure().containsKey(ns_Project)) {
                                    if (((String) settings.getSecure().get(ns_Project)).equals("0")) {
                                        context = "NonSecure";
                                    } else {
                                        context = "Secure";
                                    }
                                }
                                // With a separator of "/", an output directory "Exe" and context
                                // "NonSecure", this gives "../NonSecure/Exe".
                                ns_outputDir = ".." + Functions.separator + context + Functions.separator + ns_outputDir;
                            }

                            // Continuing that example with an output name "Proj_NS", the state
                            // becomes "$PROJ_DIR$/../NonSecure/Exe/Proj_NS.out".
                            String ocImagePath = "$PROJ_DIR$" + Functions.separator + ns_outputDir + Functions.separator + (String) ((Map.Entry) ((Map) settings.getOutputName().get(ns_Project)).entrySet().iterator().next()).getValue() + ".out";
                            OCImagesPathNode.setTextContent(ocImagePath);
                            OCImagesUseNode.setTextContent("1");
                            // SuppressCheck is optional and is reset to 0 only when the option
                            // exists.
                            if (OCImagesSuppressCheckNode != null) {
                                OCImagesSuppressCheckNode.setTextContent("0");
                            }
                        }
                    }

                    // Because && binds before ||, the STM32N6 device check applies only to the
                    // _ExtMemLoader case. Any FSBL configuration qualifies on its name alone.
                    if (settings.getWorkspaceType().equals("Multi-project") && settings.getTrustZone().equals("1") && (configName.contains("FSBL") || configName.contains("_ExtMemLoader") && ((String) ((Map) settings.getDevice().get(projectName)).get(configName)).startsWith("STM32N6"))) {
                        String path2MacFile = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='MacFile']/state";
                        Node macFileNode = ((NodeList) xPath.compile(path2MacFile).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        String macFilePath = "";
                        Vector<String> mac = new Vector<>();
                        String projectPath = settings.getWorkspacePath() + "EWARM";
                        String ch = "";
                        // Only the first listed macro file is checked for existence on disk.
                        if (!((Vector) ((HashMap) settings.getmacFiles().get(projectName)).get(configName)).isEmpty()) {
                            ch = (String) ((Vector) ((HashMap) settings.getmacFiles().get(projectName)).get(configName)).elementAt(0);
                        }

                        if (settings.getmacFiles() != null && settings.getmacFiles().get(projectName) != null && (new File(ch)).exists()) {
                            mac = (Vector) ((HashMap) settings.getmacFiles().get(projectName)).get(configName);
                            if (mac != null && !mac.isEmpty()) {
                                // Only the file name after the last "/" is kept, behind a fixed
                                // backslash. For example, "a/b/boot.mac" becomes
                                // "$PROJ_DIR$\boot.mac".
                                macFilePath = "$PROJ_DIR$\\" + mac.get(0).substring(mac.get(0).lastIndexOf("/") + 1, mac.get(0).length());
                            }
                        }

                        // When no macro file was found, an empty path is written, which clears any
                        // previous MacFile value.
                        macFileNode.setTextContent(macFilePath);
                    }

                    // Families without a case below fall to default and keep their ST-LINK and
                    // C-SPY options unchanged.
                    String family = Families.getFamily(deviceByConfig.get(configName));
                    String path2STLinkVersion = "";
                    Node STLinkVersionNode = null;

                    // Family specific ST-LINK / C-SPY settings
                    switch (family) {
                        // STM32MP1 turns off download verification and the flash loader, sets
                        // reset list 1, and selects access port radio 1 with DAP number 2.
                        case "STM32MP1": {
                            String path2VerifyDowload = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='OCDownloadVerifyAll']/state";
                            Node verifyDownloadNode = ((NodeList) xPath.compile(path2VerifyDowload).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (verifyDownloadNode != null) {
                                verifyDownloadNode.setTextContent("0");
                            }

                            String path2UseFlashLoader = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='UseFlashLoader']/state";
                            Node useFlashLoaderNode = ((NodeList) xPath.compile(path2UseFlashLoader).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (useFlashLoaderNode != null) {
                                useFlashLoaderNode.setTextContent("0");
                            }

                            String path2LinkReset = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                            Node linkResetNode = ((NodeList) xPath.compile(path2LinkReset).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (linkResetNode != null) {
                                linkResetNode.setTextContent("1");
                            }

                            String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                            Node accessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort2Node != null) {
                                accessPort2Node.setTextContent("1");
                            }

                            String path2AccessPort1 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDAPNumber']/state";
                            Node accessPort1Node = ((NodeList) xPath.compile(path2AccessPort1).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort1Node != null) {
                                accessPort1Node.setTextContent("2");
                            }
                            break;
                        }
                        case "STM32WB0": {
                            String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                            Node accessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort2Node != null) {
                                accessPort2Node.setTextContent("0");
                            }

                            String path2LinkReset = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                            Node linkResetNode = ((NodeList) xPath.compile(path2LinkReset).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (linkResetNode != null) {
                                linkResetNode.setTextContent("0");
                            }
                            break;
                        }
                        case "STM32WBA":
                        case "STM32H5": {
                            String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                            Node accessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort2Node != null) {
                                accessPort2Node.setTextContent("1");
                            }

                            String path2AccessPort1 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDAPNumber']/state";
                            Node accessPort1Node = ((NodeList) xPath.compile(path2AccessPort1).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort1Node != null) {
                                accessPort1Node.setTextContent("1");
                            }
                            break;
                        }
                        case "STM32WL3":
                        case "STM32C0":
                        case "STM32U0":
                        case "STM32U3":
                        case "STM32WB": {
                            String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                            Node accessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort2Node != null) {
                                accessPort2Node.setTextContent("0");
                            }
                            break;
                        }
                        case "STM32G0": {
                            String path2LinkReset = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                            Node linkResetNode = ((NodeList) xPath.compile(path2LinkReset).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (linkResetNode != null) {
                                linkResetNode.setTextContent("4");
                            }
                            break;
                        }
                        case "STM32G4":
                        case "STM32U5": {
                            // The probe list is only forced to 2 when toolVersion is below 8.5.
                            // From 8.5 on, the file's existing value is kept.
                            if (toolVersion < 8.5) {
                                path2STLinkVersion = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkProbeList']/state";
                                STLinkVersionNode = ((NodeList) xPath.compile(path2STLinkVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (STLinkVersionNode != null) {
                                    STLinkVersionNode.setTextContent("2");
                                }
                            }

                            String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                            Node accessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessPort2Node != null) {
                                accessPort2Node.setTextContent("0");
                            }
                            break;
                        }
                        case "STM32H7": {
                            // These settings are only written when at least two cores are
                            // configured and this config has a core entry. A core naming neither
                            // CM7 nor CM4 leaves the reset list and DAP number unchanged, but
                            // still gets radio 1 and server select 1.
                            if (cpuCoreByConfig != null && cpuCoreByConfig.size() >= 2 && cpuCoreByConfig.containsKey(configName)) {
                                String core = cpuCoreByConfig.get(configName);
                                String path2LinkReset = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                                Node CCSTLinkResetNode = ((NodeList) xPath.compile(path2LinkReset).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (CCSTLinkResetNode != null) {
                                    // CM7 uses reset list 0 and DAP 0, and CM4 uses reset list 4
                                    // and DAP 3.
                                    if (core.contains("CM7")) {
                                        CCSTLinkResetNode.setTextContent("0");
                                    } else if (core.contains("CM4")) {
                                        CCSTLinkResetNode.setTextContent("4");
                                    }
                                }

                                String path2AccessPort2 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDebugAccessPortRadio']/state";
                                Node CCSTLinkAccessPort2Node = ((NodeList) xPath.compile(path2AccessPort2).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (CCSTLinkAccessPort2Node != null) {
                                    CCSTLinkAccessPort2Node.setTextContent("1");
                                }

                                String path2AccessPort1 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDAPNumber']/state";
                                Node CCSTLinkAccessPort1Node = ((NodeList) xPath.compile(path2AccessPort1).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (CCSTLinkAccessPort1Node != null) {
                                    if (core.contains("CM7")) {
                                        CCSTLinkAccessPort1Node.setTextContent("0");
                                    } else if (core.contains("CM4")) {
                                        CCSTLinkAccessPort1Node.setTextContent("3");
                                    }
                                }

                                String path2SharedMode = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkUseServerSelect']/state";
                                Node CCSTLinkServerNode = ((NodeList) xPath.compile(path2SharedMode).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (CCSTLinkServerNode != null) {
                                    CCSTLinkServerNode.setTextContent("1");
                                }
                            }

                            if (toolVersion < 8.5) {
                                path2STLinkVersion = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkProbeList']/state";
                                STLinkVersionNode = ((NodeList) xPath.compile(path2STLinkVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (STLinkVersionNode != null) {
                                    STLinkVersionNode.setTextContent("2");
                                }
                            }
                            break;
                        }
                        case "STM32N6": {
                            String path2UseFlashLoaderN6 = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='UseFlashLoader']/state";
                            Node useFlashLoaderNodeN6 = ((NodeList) xPath.compile(path2UseFlashLoaderN6).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (useFlashLoaderNodeN6 != null) {
                                // FSBL configurations run without the flash loader and without
                                // download verification, while all other STM32N6 configurations
                                // get both turned on.
                                if (configName.contains("FSBL")) {
                                    useFlashLoaderNodeN6.setTextContent("0");
                                } else {
                                    useFlashLoaderNodeN6.setTextContent("1");
                                }
                            }

                            // This path has no configuration name in it, so every configuration's
                            // ICCARM CCAllowList is overwritten, not only configName's. The loop
                            // repeats this once for each STM32N6 configuration, with the same
                            // result each time.
                            String path2trustzone = "/project/configuration/settings[name='ICCARM']/data/option[name='CCAllowList']/state";
                            NodeList trustzoneNodes = (NodeList) xPath.compile(path2trustzone).evaluate(xmlDocument, XPathConstants.NODESET);
                            if (trustzoneNodes != null && trustzoneNodes.getLength() > 0) {
                                for (int i = 0; i < trustzoneNodes.getLength(); ++i) {
                                    Node trustzoneNode = trustzoneNodes.item(i);
                                    trustzoneNode.setTextContent("01111110");
                                }
                            }

                            String path2LinkResetN6 = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                            Node linkResetNodeN6 = ((NodeList) xPath.compile(path2LinkResetN6).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (linkResetNodeN6 != null) {
                                linkResetNodeN6.setTextContent("3");
                            }

                            // Unlike the other families, STM32N6 sets the probe list to 3
                            // regardless of toolVersion.
                            path2STLinkVersion = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkProbeList']/state";
                            STLinkVersionNode = ((NodeList) xPath.compile(path2STLinkVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (STLinkVersionNode != null) {
                                STLinkVersionNode.setTextContent("3");
                            }

                            String path2SpeedList = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkJtagSpeedList']/state";
                            Node accessSpeedList = ((NodeList) xPath.compile(path2SpeedList).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (accessSpeedList != null) {
                                accessSpeedList.setTextContent("12");
                            }

                            String path2MacOverrideN6 = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='MacOverride']/state";
                            Node macOverrideNode = ((NodeList) xPath.compile(path2MacOverrideN6).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (macOverrideNode != null) {
                                // This condition is the negation of the one guarding the MacFile
                                // block above. MacOverride is therefore 1 exactly for the FSBL and
                                // STM32N6 _ExtMemLoader configurations.
                                if (!configName.contains("FSBL") && (!configName.contains("_ExtMemLoader") || !((String) ((Map) settings.getDevice().get(projectName)).get(configName)).startsWith("STM32N6"))) {
                                    macOverrideNode.setTextContent("0");
                                } else {
                                    macOverrideNode.setTextContent("1");
                                }
                            }

                            String path2VerifyDowloadN6 = "/project/configuration[name='" + configName + "']/settings[name='C-SPY']/data/option[name='OCDownloadVerifyAll']/state";
                            Node verifyDownloadNodeN6 = ((NodeList) xPath.compile(path2VerifyDowloadN6).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (verifyDownloadNodeN6 != null) {
                                if (configName.contains("FSBL")) {
                                    verifyDownloadNodeN6.setTextContent("0");
                                } else {
                                    verifyDownloadNodeN6.setTextContent("1");
                                }
                            }
                            break;
                        }
                        case "STM32WL": {
                            // The null check is on cpuCoreByConfig, but the size check and the
                            // iteration use the settings core map.
                            if (cpuCoreByConfig != null && settings.getCpuCoreMap().size() >= 2) {
                                // This loop writes every configuration named in the settings core
                                // map, not only configName, so it runs again for each STM32WL
                                // configuration. The core is read with configName1 as both the
                                // outer and the inner key.
                                for (String configName1 : settings.getCpuCoreMap().keySet()) {
                                    String core = (String) ((Map) settings.getCpuCoreMap().get(configName1)).get(configName1);
                                    String path2LinkReset = "/project/configuration[name='" + configName1 + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkResetList']/state";
                                    Node CCSTLinkResetNode = ((NodeList) xPath.compile(path2LinkReset).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                    if (CCSTLinkResetNode != null) {
                                        // CM0+ uses reset list 2 and DAP 1, and CM4 uses reset
                                        // list 4 and DAP 0. Server select is set to 1 for every
                                        // core.
                                        if (core.contains("CM0+")) {
                                            CCSTLinkResetNode.setTextContent("2");
                                        } else if (core.contains("CM4")) {
                                            CCSTLinkResetNode.setTextContent("4");
                                        }
                                    }

                                    String path2AccessPort1 = "/project/configuration[name='" + configName1 + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkDAPNumber']/state";
                                    Node CCSTLinkAccessPort1Node = ((NodeList) xPath.compile(path2AccessPort1).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                    if (CCSTLinkAccessPort1Node != null) {
                                        if (core.contains("CM4")) {
                                            CCSTLinkAccessPort1Node.setTextContent("0");
                                        } else if (core.contains("CM0+")) {
                                            CCSTLinkAccessPort1Node.setTextContent("1");
                                        }
                                    }

                                    String CCSTLinkServerSelect = "/project/configuration[name='" + configName1 + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkUseServerSelect']/state";
                                    Node CCSTLinkServerSelectNode = ((NodeList) xPath.compile(CCSTLinkServerSelect).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                    if (CCSTLinkServerSelectNode != null) {
                                        CCSTLinkServerSelectNode.setTextContent("1");
                                    }
                                }
                            }

                            if (toolVersion < 8.5) {
                                path2STLinkVersion = "/project/configuration[name='" + configName + "']/settings[name='STLINK_ID']/data/option[name='CCSTLinkProbeList']/state";
                                STLinkVersionNode = ((NodeList) xPath.compile(path2STLinkVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                                if (STLinkVersionNode != null) {
                                    STLinkVersionNode.setTextContent("2");
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                // The whole DOM is written back over projectFile. The input stream opened on that
                // same file is closed only in finally, after this write.
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(xmlDocument);
                StreamResult result = new StreamResult(new File(projectFile));
                transformer.transform(source, result);
            } catch (SAXException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParserConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (XPathExpressionException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // This runs for every extension and after any logged failure above, but not when an
        // IOException propagates.
        this.setFlashLoader(deviceByConfig, cpuCoreByConfig, flasherByConfig, projectFile, version, config);
        Convertor.generateDebugInfoFile("IARGenerator::setDebugOptions: Out\r\n");
    }

}
