package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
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

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import result.Result;

import selneRen.Families;

/**
 * Edits .ewp project files in place. Each method parses the file, changes the DOM and writes the
 * result back to the same path, logging parse and write errors instead of throwing them.
 */
public class IARGenerator extends Generator {

    public IARGenerator(Result res) {
        super(res);
    }

    public IARGenerator() {
    }

    /**
     * Sets, for every configuration of the EW project file, the device
     * name, the linker output file name and, for STM32C0 devices,
     * the printf/scanf library variants.
     *
     * @param deviceByConfig device name by configuration name
     * @param cpuCoreByConfig CPU core by configuration name, may be null
     * @param configs configuration names
     * @param path path of the project file that is rewritten
     */
    @Override
    public void setDeviceType(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, Vector<String> configs, String path) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setDeviceType: In\r\n");
        OutputStream fos = null;

        // The input is opened outside the try, so a missing project file reaches the caller as
        // FileNotFoundException instead of being logged.
        InputStream is1 = new FileInputStream(path);
        Reader r = new InputStreamReader(is1, "UTF-8");
        InputSource src = new InputSource(r);
        src.setEncoding("UTF-8");
        try {
            DOMParser parser = new DOMParser();
            try {
                // Do not resolve external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(src);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            DocumentImpl doc = (DocumentImpl) parser.getDocument();
            Node root = doc.getDocumentElement();
            AllNodes allNodes = new AllNodes();

            for (Map.Entry<String, String> entry : deviceByConfig.entrySet()) {
                // A fresh iterator is made per entry, so the whole document is walked once for
                // each configuration in deviceByConfig. Configurations in the file without an
                // entry are left unchanged.
                NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(root, Node.ELEMENT_NODE, allNodes, true);
                Node n = iterator.nextNode();
                while (n != null) {
                    Node parent = n.getParentNode();
                    String parentName = parent.getNodeName();
                    String name = n.getNodeName();
                    // Only configuration elements directly under project are considered. Their
                    // second child holds the configuration name compared with the map key.
                    if (name.equals("configuration") && parentName.equals("project")) {
                        Node node = n.getFirstChild();
                        Node sibling = node.getNextSibling();
                        String str = sibling.getTextContent();
                        if (str.equals(entry.getKey())) {
                            String device = entry.getValue();
                            // Child positions are counted on the assumption that the file is
                            // indented, so a whitespace text node sits before and between
                            // elements. The first element is the second child, and each next
                            // element is two siblings further on.
                            node = n.getFirstChild().getNextSibling();
                            // The loop stops before the last child. In an indented file that child
                            // is trailing whitespace, so the last element is still visited.
                            while (node.getNextSibling() != null) {
                                name = node.getNodeName();
                                if (name.equals("settings")) {
                                    Node sNode = node.getFirstChild();
                                    Node sib = sNode.getNextSibling();
                                    String str1 = sib.getTextContent();
                                    switch (str1) {
                                        case "General":
                                            while (sNode.getNextSibling() != null) {
                                                String nodeName = sNode.getNextSibling().getNodeName();
                                                if (nodeName.equals("data")) {
                                                    Node snode = sNode.getNextSibling().getFirstChild();
                                                    while (snode.getNextSibling() != null) {
                                                        nodeName = snode.getNextSibling().getNodeName();
                                                        if (nodeName.equals("option")) {
                                                            Node ssnode = snode.getNextSibling().getFirstChild();
                                                            Node sibb = ssnode.getNextSibling();
                                                            String st = sibb.getTextContent();
                                                            boolean chipSelect = false,
                                                             printfVariant = false,
                                                             scanfVariant = false;
                                                            if (st.equals("OGChipSelectEditMenu")) {
                                                                // From the leading text node, two steps reach the
                                                                // text after the name element, and sibb becomes the
                                                                // state element holding the device string.
                                                                ssnode = ssnode.getNextSibling();
                                                                ssnode = ssnode.getNextSibling();
                                                                sibb = ssnode.getNextSibling();
                                                                String s = sibb.getTextContent();
                                                                String d = "";
                                                                // A non-empty device name from settings is used as
                                                                // given. Clearing s forces it to be written below,
                                                                // even when the file already names a device.
                                                                if (fromsettings && !entry.getValue().equals("")) {
                                                                    d = entry.getValue();
                                                                    s = "";
                                                                } else {
                                                                    // For STM32G4 names ending in TxZ, every lowercase x
                                                                    // becomes 3, so STM32G4AxTxZ gives STM32G4A3T3Z.
                                                                    // Other names are mapped through the device
                                                                    // database.
                                                                    if (entry.getValue().endsWith("TxZ") && entry.getValue().startsWith("STM32G4")) {
                                                                        d = entry.getValue().replaceAll("x", "3");
                                                                    } else {
                                                                        d = Families.getIARFamily(entry.getValue(), devicedb);
                                                                    }
                                                                    // Append the CPU core of the configuration to the device name
                                                                    if (cpuCoreByConfig != null) {
                                                                        // The core is looked up by the name read from the
                                                                        // file, which equals the entry key at this point.
                                                                        if (cpuCoreByConfig.containsKey(str)) {
                                                                            String cpuCore = cpuCoreByConfig.get(str);
                                                                            // For STM32MP1 and STM32WL, every uppercase C is
                                                                            // dropped from the core, so a core CM4 is appended
                                                                            // as _M4.
                                                                            if (d.startsWith("STM32MP1") || d.startsWith("STM32WL")) {
                                                                                cpuCore = cpuCore.replace("C", "");
                                                                            }
                                                                              d = d + "_" + cpuCore;
                                                                        }
                                                                    }
                                                                }
                                                                // This runs in both branches and after any core
                                                                // suffix, so an STM32MP13 name always ends in _A7.
                                                                if (d.startsWith("STM32MP13")) {
                                                                    d += "_A7";
                                                                }
                                                                // The state holds the name, a tab, then the name
                                                                // again after "ST ". For example, X gives "X\tST X".
                                                                String deviceString = d + "\t" + "ST " + d;
                                                                //Set device
                                                                if (s.equals("") || s.contains("None")) {
                                                                    sibb.setTextContent(deviceString);
                                                                }
                                                                // Families.mcu is static and is overwritten for
                                                                // every matching configuration, so afterwards it
                                                                // holds the last one processed. An empty name
                                                                // becomes default.
                                                                Families.mcu = d;
                                                                if (Families.mcu == null || Families.mcu.isEmpty()) {
                                                                    Families.mcu = "default";
                                                                }
                                                                chipSelect = true;
                                                            } else if (st.equals("OGPrintfVariant")) {
                                                                if (device.startsWith("STM32C0")) {
                                                                    // Five steps from the leading text node land on the
                                                                    // sixth child, the second element after the name. It
                                                                    // is set only when the raw device name from the map
                                                                    // begins with STM32C0, not the adjusted name.
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode.setTextContent("3");
                                                                }
                                                                printfVariant = true;
                                                            } else if (st.equals("OGScanfVariant")) {
                                                                // This uses the same child position as the printf
                                                                // option above.
                                                                if (device.startsWith("STM32C0")) {
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode = ssnode.getNextSibling();
                                                                    ssnode.setTextContent("3");
                                                                }
                                                                scanfVariant = true;
                                                            }
                                                            if (chipSelect & printfVariant & scanfVariant) {
                                                                break;
                                                            }
                                                        }
                                                        snode = snode.getNextSibling();
                                                    }
                                                }
                                                sNode = sNode.getNextSibling();
                                            }
                                            break;
                                        case "ILINK":
                                            while (sNode.getNextSibling() != null) {
                                                String nodeName = sNode.getNextSibling().getNodeName();
                                                if (nodeName.equals("data")) {
                                                    Node snode = sNode.getNextSibling().getFirstChild();
                                                    while (snode.getNextSibling() != null) {
                                                        nodeName = snode.getNextSibling().getNodeName();
                                                        if (nodeName.equals("option")) {
                                                            Node ssnode = snode.getNextSibling().getFirstChild();
                                                            Node sibb = ssnode.getNextSibling();
                                                            String st = sibb.getTextContent();
                                                            // The linker output file is named after the
                                                            // configuration, so Debug gives Debug.out.
                                                            if (st.equals("IlinkOutputFile")) {
                                                                ssnode = ssnode.getNextSibling();
                                                                ssnode = ssnode.getNextSibling();
                                                                sibb = ssnode.getNextSibling();
                                                                String d = entry.getKey();
                                                                String newS = d + ".out";
                                                                sibb.setTextContent(newS);
                                                                // This leaves only the option loop; the remaining
                                                                // data nodes of the settings are still scanned.
                                                                break;
                                                            }
                                                        }
                                                        snode = snode.getNextSibling();
                                                    }
                                                }
                                                sNode = sNode.getNextSibling();
                                            }
                                    }
                                }
                                node = node.getNextSibling();
                            }
                        }
                    }
                    n = iterator.nextNode();

                }
            }
            XMLOutputter outputter = new XMLOutputter();
            // The project file is truncated here, only after every edit is made in memory. The DOM
            // is converted to JDOM for output.
            fos = new FileOutputStream(path);

            DOMBuilder builder = new DOMBuilder();
            Document jdomDoc = builder.build(doc);
            outputter.output(jdomDoc, fos);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // Closing r also closes is1 underneath it.
                r.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setDeviceType: Out\r\n");
    }

    /**
     * Adds the given C include paths to the ICCARM include option of each
     * configuration in an .ewp project file, skipping paths already present.
     */
    @Override
    public void setCIncludes(Map<String, Vector<String>> incls, String proj) throws IOException {
        
        Convertor.generateDebugInfoFile("IARGenerator::setCIncludes: In\r\n");

        // Only .ewp files are changed; any other extension returns without touching the file.
        String fileFormat = Functions.getExtension(proj);
        if (fileFormat.equals(".ewp")) {
            FileInputStream fis = new FileInputStream(new File(proj));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.w3c.dom.Document document = builder.parse(fis);

                String nodeName;
                for (Map.Entry<String, Vector<String>> entry : incls.entrySet()) {
                    String confName = entry.getKey();
                    
                    // The ICCARM include option of each configuration is located by the
                    // configuration and option names. Its state children are the current include
                    // paths.
                    nodeName = "/project/configuration[name='"+confName+"']/settings[name='ICCARM']/data/option[name='CCIncludePath2']";
                    Node includeNode = ((NodeList) xPath.compile(nodeName).evaluate(document, XPathConstants.NODESET)).item(0);
                    String statePath = nodeName + "/state";
                    NodeList nl = (NodeList) xPath.compile(statePath).evaluate(document, XPathConstants.NODESET);

                    // get old includes for current configuration
                    Vector<String> old_includes = new Vector<>();
                    Vector<Node> empty_nodes = new Vector<>();
                    for (int i = 0; i < nl.getLength(); i++) {
                        String s = nl.item(i).getTextContent();
                        if (s.equals("")) {
                            empty_nodes.add(nl.item(i));
                        } else {
                            s = Functions.changeFileStructure(s, '\\', Functions.getSeparator().charAt(0));
                            // Stored paths are converted to the platform separator and stripped of
                            // the $PROJ_DIR$ prefix, so they can be compared with new paths given
                            // in relative form.
                            if (s.contains("$PROJ_DIR$")) {
                                s = s.replace("$PROJ_DIR$" + Functions.separator, "");
                            }
                            old_includes.add(s);
                        }
                    }
                    
                    // Remove empty nodes
                    for (int i = 0; i < empty_nodes.size(); ++i) {
                        // Empty state elements are removed only from the first matching option,
                        // which is the one new paths are appended to.
                        if (includeNode.isSameNode(empty_nodes.elementAt(i).getParentNode())) {
                            includeNode.removeChild(empty_nodes.elementAt(i));
                        }
                    }
                    
                    // Add the new includes that are not present yet
                    for (int i = 0; i < entry.getValue().size(); ++i) {
                        String newInclude = entry.getValue().elementAt(i);
                        newInclude = Functions.changeFileStructure(newInclude, '\\', Functions.getSeparator().charAt(0));
                        // Check whether the newInclude was added earlier
                        boolean includePresents = false;
                        for (String strInclude : old_includes) {
                            // compareFiles also receives the directory containing the project
                            // file. Any match stops the search.
                            includePresents = compareFiles(strInclude, newInclude, Functions.getParent(proj));
                            if (includePresents) {
                                break;
                            }
                        }
                        if (!includePresents) {
                            // Relative paths are stored with a $PROJ_DIR$ prefix, so Inc becomes
                            // $PROJ_DIR$/Inc where the separator is /. Absolute paths are kept as
                            // given.
                            if (!new File(newInclude).isAbsolute()) {
                                newInclude = "$PROJ_DIR$" + Functions.getSeparator() + newInclude;
                            }
                            Node include = document.createElement("state");
                            include.setTextContent(newInclude);
                            
                            includeNode.appendChild(include);
                        }
                    }
                }

                // The whole document is written back over proj by a default transformer, after all
                // configurations are processed.
                Transformer tf = TransformerFactory.newInstance().newTransformer();
                tf.transform(new DOMSource(document),
                        new StreamResult(new File(proj)));

            } catch (ParserConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SAXException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (XPathExpressionException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerConfigurationException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setCIncludes: Out\r\n");

    }

}
