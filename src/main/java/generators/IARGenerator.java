package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import optimizations.Optimizations;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import parsers.IARParser;
import project.IFile;
import project.IGroup;

import result.Result;

import selneRen.Families;

import tool.Tool;

/**
 * Edits .ewp project files in place. Each method parses the file, changes the DOM and writes the
 * result back to the same path, logging parse and write errors instead of throwing them.
 * <p>
 * Implementation of metod for setting Generator parent object dependent
 * <p>
 * Edits project XML files in place: the ADefines of each configuration, file-level settings and
 * the file groups.
 * <p>
 * Builds and updates the group and file entries of a project XML document from IGroup and IFile
 * trees.
 * <p>
 * Edits IAR project and workspace XML files.
 * <p>
 * Generator that edits IAR EWARM project files in place: it parses the XML, changes nodes and
 * writes the whole document back to the same path.
 * <p>
 * Edits an XML project file in place: each public method parses the file at path, changes the DOM
 * and writes the whole document back to the same path.
 * <p>
 * Edits an IAR project file in place. It parses the XML, walks each project-level configuration,
 * changes selected option values under a named tool's settings, and writes the document back to
 * the same path.
 * <p>
 * Generator for IAR Embedded Workbench projects. This class adjusts per-configuration debugger
 * options in the project's .ewd file.
 * <p>
 * Edits .ewd project files in place, changing option values per build configuration.
 * <p>
 * Edits IAR Embedded Workbench project files in place: each method parses the file, changes option
 * state values per build configuration, and writes the whole document back to the same path.
 * <p>
 * Edits an existing project in place. Linker .icf symbols are rewritten line by line. Project XML
 * options are changed through the DOM and written back over the same file.
 * <p>
 * Generator that edits an existing project file in place. It sets per-configuration output
 * conversion, pre-build and post-build options by rewriting the XML of that file.
 * <p>
 * Edits project files with the .ewp extension in place. Each method parses the file into a DOM
 * tree, changes it through XPath queries and writes the whole tree back over the same path.
 * <p>
 * Generator for project files ending in ".ewp". Each editing method parses the XML, changes option
 * or file nodes, and writes the document back to the same path. The extension is compared
 * case-sensitively, and other files are left untouched. Hooks this toolchain does not need are
 * empty.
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

    /**
     * This metod will change the optimization level
     *
     * @param entries Map elements vith information about optimization level
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    @SuppressWarnings("empty-statement")
    public void setOptimization(Map<String, String> entries, String path) throws IOException {
        // Parses the project file, sets the CCOptStrategy and CCOptLevel states under ICCARM for
        // each configuration named by a map key, then writes the whole document back to the same
        // path. The file is rewritten even when no configuration matches.
        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: In\r\n");
        DocumentImpl doc;
        DocumentImpl doc_;
        OutputStream out = null;
        // This is opened before the try, so a missing file throws FileNotFoundException to the
        // caller rather than reaching the catch below.
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //do not resolve external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            doc = (DocumentImpl) parser.getDocument();
            doc_ = doc;
            Node root = doc.getDocumentElement();
            Vector<String> optionValues = null;
            for (Map.Entry<String, String> entry : entries.entrySet()) {

                if (!entry.getValue().equals("")) {
                    optionValues = Optimizations.setIAROptimization(entry.getValue());
                }
                // An entry is skipped while no option values have been computed, for example when
                // the first entry has an empty value.
                if (optionValues == null) {
                    continue;
                }
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl nodeIterator;
                // A new iterator is made for every entry because the previous one has already
                // walked the whole tree.
                nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = nodeIterator.nextNode();
                //iterate over all nodes
                while (current != null) {
                    //get node elements
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    if ((config).equals("configuration") && (parentName).equals("project")) { //pass all elements which have tag configuration and parent project
                        // Children are reached with getFirstChild().getNextSibling() throughout.
                        // The first child is taken to be the whitespace text before the first
                        // element, and the element after it carries the name. A file without that
                        // whitespace would shift every lookup by one node.
                        Node n5 = current.getFirstChild();
                        String value;
                        String conf = n5.getNextSibling().getTextContent();
                        if ((conf).equals(entry.getKey())) { //get configuration name and then check the correct one
                            // The loop stops while node still has a next sibling, so the last
                            // child of the configuration is never examined.
                            for (Node node = current.getFirstChild().getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                value = node.getNodeName();

                                if (value.equals("settings")) { //get setting 
                                    Node node1 = node.getFirstChild();
                                    String nameVal = node1.getNextSibling().getTextContent();
                                    if (nameVal.equals("ICCARM")) { //get tool name
                                        while (node1.getNextSibling() != null) { //go trough internal settings of specific tool
                                            value = node1.getNextSibling().getNodeName();
                                            if (value.equals("data")) {
                                                for (Node node2 = node1.getNextSibling().getFirstChild(); node2.getNextSibling() != null; node2 = node2.getNextSibling()) {
                                                    value = node2.getNextSibling().getNodeName();
                                                    if (value.equals("option")) {
                                                        Node node3 = node2.getNextSibling().getFirstChild();
                                                        String option = node3.getNextSibling().getTextContent();
                                                        // Both options are looked for in the same data
                                                        // element. After a match the scan goes on with the
                                                        // remaining options.
                                                        switch (option) {
                                                            case "CCOptStrategy":
                                                                // node3 starts at the option's first child and walks
                                                                // every sibling, so every state element under the
                                                                // option is set, not only the first.
                                                                while (node3 != null) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) { //change optimization level
                                                                        String val2;
                                                                        // A level of "0" is written to the strategy as is.
                                                                        // Any other level writes element 1, so optionValues
                                                                        // then needs at least two elements.
                                                                        if (optionValues.elementAt(0).equals("0")) {
                                                                            val2 = optionValues.elementAt(0);
                                                                        } else {
                                                                            val2 = optionValues.elementAt(1);
                                                                        }
                                                                        node3.setTextContent(val2);
                                                                    }
                                                                    node3 = node3.getNextSibling(); //go to next node on same level
                                                                }
                                                                break;
                                                            case "CCOptLevel":
                                                                while (node3 != null) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) {
                                                                        node3.setTextContent(optionValues.elementAt(0));
                                                                    }
                                                                    node3 = node3.getNextSibling();
                                                                }
                                                                break;
                                                        }

                                                    }
                                                }
                                            }
                                            node1 = node1.getNextSibling(); //go to next node on same level
                                        }
                                        // Only the first ICCARM settings block of a configuration
                                        // is changed.
                                        break;
                                    }
                                }
                            }

                        }
                    }

                    current = nodeIterator.nextNode();
                }
            }
            XMLOutputter outputter = new XMLOutputter(); //output DOM doc to file by using JOM outputer
            // Opening this stream truncates the file, so it happens only after the whole document
            // has been parsed and modified.
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            // The Xerces DOM is converted to JDOM only so that XMLOutputter can serialise it.
            Document jdomDoc = builder.build(doc); //convert DOM to JDOM
            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close(); //close output stream for modified file
                }
                // Closing the reader also closes the FileInputStream beneath it.
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: Out\r\n");

    }

    /**
     * This metod will change C definitions
     *
     * @param entries Map elements vith information about C definitions values
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    public void setCDefines(Map<String, Vector<String>> entries, String path) throws IOException {
        // Adds the requested C defines to the CCDefines option under ICCARM for each configuration
        // named by a map key. Defines that are present but not requested are kept. A requested
        // define that is already present has its state rewritten with the requested text. A
        // missing file throws to the caller because the stream is opened before the try.
        Convertor.generateDebugInfoFile("IARGenerator::setCDefines: In\r\n");
        int index = 0;
        DocumentImpl doc;
        DocumentImpl doc_;
        OutputStream out = null;
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //do not resolve external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            doc = (DocumentImpl) parser.getDocument();
            doc_ = doc;
            Node root = doc.getDocumentElement();
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl nodeIterator;
            for (Map.Entry<String, Vector<String>> entry : entries.entrySet()) {
                nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true); //create node iterator for specific document and root element
                Node current = nodeIterator.nextNode(); //go to first node in root element
                while (current != null) { //iterate over all nodes in document structure
                    Node parent = current.getParentNode(); //get node parent element
                    String parentName = parent.getNodeName(); //get it name
                    String config = current.getNodeName();
                    if ((config).equals("configuration") && (parentName).equals("project")) { //if parent is project and current is configuration
                        Node n5 = current.getFirstChild();
                        String value;
                        String conf = n5.getNextSibling().getTextContent();
                        if ((conf).equals(entry.getKey())) {
                            Node node = current.getFirstChild();
                            // Here the element examined is node's next sibling, whereas
                            // setOptimization examines node itself.
                            for (node = node.getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                value = node.getNextSibling().getNodeName();
                                if (value.equals("settings")) { //go to setting options
                                    Node node1 = node.getNextSibling().getFirstChild(); //get setting first child
                                    String nameVal = node1.getNextSibling().getTextContent(); //get name value
                                    if (nameVal.equals("ICCARM")) { //if tool is compiler
                                        while (node1.getNextSibling() != null) { //go to next node
                                            value = node1.getNextSibling().getNodeName(); //check it name
                                            if (value.equals("data")) { //if it is node you are looking for
                                                Node node2 = node1.getNextSibling().getFirstChild(); //get first data sibling
                                                while (node2.getNextSibling() != null) { //get next sibling while there is siblings
                                                    value = node2.getNextSibling().getNodeName(); //take sibling setting
                                                    if (value.equals("option")) {
                                                        Node node3 = node2.getNextSibling().getFirstChild(); //get option first child
                                                        String option = node3.getNextSibling().getTextContent(); //get first option parameter
                                                        if (option.equals("CCDefines")) { //if it is node you are looking for
                                                            // definesdone records defines written during this
                                                            // pass, so one define fills at most one empty state.
                                                            // alldefines holds the defines present before any
                                                            // change.
                                                            Vector<String> definesdone = new Vector<String>();
                                                            Vector<String> alldefines = new Vector<String>();
                                                            Node node_ = node3;
                                                            while (node_ != null) {
                                                                value = node_.getNodeName();
                                                                if (value.equals("state")) { //collect content of all nodes contained in CCDefines tag
                                                                    String currdef = node_.getTextContent();
                                                                    // Any define containing STM32_THREAD_SAFE_STRATEGY
                                                                    // is compared by that bare name. So a requested
                                                                    // STM32_THREAD_SAFE_STRATEGY=4 rewrites an existing
                                                                    // STM32_THREAD_SAFE_STRATEGY=2 instead of being
                                                                    // written as a second define.
                                                                    if (currdef.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                        currdef = "STM32_THREAD_SAFE_STRATEGY";
                                                                    }
                                                                    alldefines.add(currdef);
                                                                }
                                                                node_ = node_.getNextSibling(); //go to next sibling
                                                            }
                                                            // index is shared with the loops below and must
                                                            // start at 0 here.
                                                            index = 0;
                                                            //add an empty state for every define not yet present
                                                            while (index < entry.getValue().size()) {
                                                                if (!alldefines.contains(entry.getValue().elementAt(index))) {
                                                                    Node aNode = doc.createElement("state");
                                                                    // New states are appended after the option's
                                                                    // existing children and start empty. The loop below
                                                                    // fills them.
                                                                    node2.getNextSibling().appendChild(aNode);
                                                                }
                                                                index++;
                                                            }
                                                            // node3 still points at the option's first child, so
                                                            // this loop also visits the states appended just
                                                            // above.
                                                            while (node3 != null) {
                                                                index = 0;
                                                                value = node3.getNodeName();
                                                                if (value.equals("state")) {
                                                                    while (index < entry.getValue().size()) {
                                                                        String getdefine = entry.getValue().elementAt(index);
                                                                        String getdefine_transformed = getdefine;
                                                                        if (getdefine_transformed.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                            getdefine_transformed = "STM32_THREAD_SAFE_STRATEGY";
                                                                        }
                                                                        // This is read again for every requested define.
                                                                        // Once an empty state is filled, it only changes
                                                                        // again for a matching define.
                                                                        String currdefine = node3.getTextContent();
                                                                        String currdefine_transformed = currdefine;
                                                                        if (currdefine_transformed.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                            currdefine_transformed = "STM32_THREAD_SAFE_STRATEGY";
                                                                        }
                                                                        // Example: with states A and B and a request of [B,
                                                                        // C], C is missing, so one empty state is appended.
                                                                        // B matches its own state and is rewritten, then the
                                                                        // empty state receives C, giving A, B, C.
                                                                        if (currdefine_transformed.equals("") && ((!definesdone.contains(getdefine_transformed)) && (!alldefines.contains(getdefine_transformed)))) {
                                                                            definesdone.add(getdefine_transformed);
                                                                            node3.setTextContent(getdefine);
                                                                        } else {
                                                                            if (getdefine_transformed.equals(currdefine_transformed)) {
                                                                                definesdone.add(getdefine_transformed);
                                                                                node3.setTextContent(getdefine);
                                                                            }
                                                                        }
                                                                        index++;
                                                                    }
                                                                }
                                                                node3 = node3.getNextSibling();
                                                            }
                                                            // Only the first CCDefines option in the data
                                                            // element is processed.
                                                            break;
                                                        }
                                                    }
                                                    node2 = node2.getNextSibling(); //go to next sibling
                                                }
                                            }
                                            node1 = node1.getNextSibling();
                                        }
                                        // Only the first ICCARM settings block of a configuration
                                        // is changed.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    current = nodeIterator.nextNode(); //go to next node
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            Document jdomDoc = builder.build(doc);
            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        Convertor.generateDebugInfoFile("IARGenerator::setCDefines: Out\r\n");

    }

    /**
     * This metod will change values of assembler includes
     *
     * @param entries Map elements vith information about Assembler includes
     * values
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    @SuppressWarnings("empty-statement")
    public void setAIncludes(Map<String, Vector<String>> entries, String path) throws IOException {
        // Writes the requested paths, in order, into the AUserIncludes states under AARM for each
        // configuration named by a map key. A null map leaves the file untouched and unopened.
        Convertor.generateDebugInfoFile("IARGenerator::setAIncludes: In\r\n");

        int index = 0;

        if (entries != null) {
            DocumentImpl doc;
            DocumentImpl doc_;
            OutputStream out = null;
            // This is opened before the try, so a missing file throws FileNotFoundException to the
            // caller.
            InputStream inputStream = new FileInputStream(path);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource source = new InputSource(reader);
            source.setEncoding("UTF-8");

            try {

                DOMParser parser = new DOMParser();
                try {
                    //do not resolve external entities or DTDs
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    parser.parse(source);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }
                doc = (DocumentImpl) parser.getDocument();
                doc_ = doc;
                Node root = doc.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl nodeIterator;
                for (Map.Entry<String, Vector<String>> entry : entries.entrySet()) {
                    nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                    Node current = nodeIterator.nextNode();

                    while (current != null) {
                        // index counts the next path to write and restarts for every node visited.
                        index = 0;
                        String config = current.getNodeName();
                        Node parent = current.getParentNode(); //Parent node of config node
                        String parentName = parent.getNodeName();
                        if ((config).equals("configuration") && (parentName).equals("project")) {
                            Node n5 = current.getFirstChild();
                            String value;
                            String conf = n5.getNextSibling().getTextContent();
                            if ((conf).equals(entry.getKey())) {
                                Node node = current.getFirstChild();
                                for (node = node.getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                    value = node.getNextSibling().getNodeName();
                                    if (value.equals("settings")) {

                                        Node node1 = node.getNextSibling().getFirstChild();
                                        String nameVal = node1.getNextSibling().getTextContent();
                                        if (nameVal.equals("AARM")) {
                                            while (node1.getNextSibling() != null) {
                                                value = node1.getNextSibling().getNodeName();
                                                if (value.equals("data")) {
                                                    Node node2 = node1.getNextSibling().getFirstChild();
                                                    while (node2.getNextSibling() != null) {
                                                        value = node2.getNextSibling().getNodeName();
                                                        if (value.equals("option")) {
                                                            Node node3 = node2.getNextSibling().getFirstChild();
                                                            String option = node3.getNextSibling().getTextContent();
                                                            if (option.equals("AUserIncludes")) {

                                                                NodeList children = node2.getNextSibling().getChildNodes();
                                                                int childCount = children.getLength();
                                                                // With whitespace text between elements, an option
                                                                // holding k elements has 2k+1 children, so halfCount
                                                                // - 1 is the number of states beside the name.
                                                                // Example: 7 children give halfCount 3 and two
                                                                // states, and five requested paths add 5 - 3 + 1 = 3
                                                                // states.
                                                                int halfCount = childCount / 2;
                                                                if ((halfCount - 1) < entry.getValue().size()) {

                                                                    for (int i = 0; i < entry.getValue().size() - halfCount + 1; i++) {
                                                                        Node aNode = doc.createElement("state");
                                                                        node2.getNextSibling().appendChild(aNode);
                                                                    }
                                                                }
                                                                // States are filled in document order. When fewer
                                                                // paths are requested than states exist, the surplus
                                                                // states keep their previous text.
                                                                while (node3 != null && index < entry.getValue().size()) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) {
                                                                        String stateValue = entry.getValue().elementAt(index);
                                                                        node3.setTextContent(stateValue);
                                                                        index++;
                                                                    }
                                                                    node3 = node3.getNextSibling();
                                                                }
                                                                // Only the first AUserIncludes option in the data
                                                                // element is changed.
                                                                break;
                                                            }
                                                        }
                                                        node2 = node2.getNextSibling();
                                                    }
                                                }
                                                node1 = node1.getNextSibling();
                                            }
                                            // Only the first AARM settings block of a
                                            // configuration is changed.
                                            break;
                                        }

                                    }
                                }

                            }
                        }
                        current = nodeIterator.nextNode();
                    }

                }

                XMLOutputter outputter = new XMLOutputter();
                // Opening this stream truncates the file, so it happens only after the document
                // has been parsed and modified.
                out = new FileOutputStream(path);
                DOMBuilder builder = new DOMBuilder();
                Document jdomDoc = builder.build(doc);
                outputter.output(jdomDoc, out);

            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }

        Convertor.generateDebugInfoFile("IARGenerator::setAIncludes: Out\r\n");

    }    
   
    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public void setADefines(Map<String, Vector<String>> defines, String path) throws IOException{          
        Convertor.generateDebugInfoFile("IARGenerator::setADefines: In\r\n");
        if(defines!=null){   
               
            DOMParser parser;                        
           
            DocumentImpl doc;
            Node nodeTemp,nodeTemp_,node_;
            Iterator<Map.Entry<String,Vector<String>>> itDefines_;
            Map.Entry<String,Vector<String>> mapElement;  
            AllNodes allelements;
            // The file is opened before the try, so a missing file propagates to the caller as
            // FileNotFoundException instead of being logged below.
            InputStream is = new FileInputStream(path);                        
            Reader r = new InputStreamReader(is, "UTF-8");    
            InputSource inputSource = new InputSource(r);    
            inputSource.setEncoding("UTF-8");   
            OutputStream outFile=null;
            try{                                
                parser = new DOMParser();
                try {                            
                    // With both features off, the parser does not load external entities that the
                    // file refers to.
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.parse(inputSource);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }                
                doc = (DocumentImpl)parser.getDocument();
                nodeTemp = doc.getDocumentElement();
                allelements = new AllNodes();                
                for(itDefines_ = defines.entrySet().iterator();itDefines_.hasNext();){
                    mapElement = itDefines_.next(); 
                    // A fresh iterator for each map entry, because every configuration name needs
                    // a full pass over the document.
                    NodeIteratorImpl nodeIterator = (NodeIteratorImpl)doc.createNodeIterator(nodeTemp, NodeFilter.SHOW_ELEMENT, allelements, true);                   
                    for(Node currentNode = nodeIterator.nextNode(); currentNode != null;currentNode = nodeIterator.nextNode()) {
                        int i=0;
                        String name = currentNode.getNodeName();
                        Node node = currentNode.getParentNode();
                        String nodeName = node.getNodeName();  
                        if(name.equals("configuration")){
                            if(nodeName.equals("project")){                                                                
                                // The DOM keeps whitespace text nodes, so the first child is
                                // indentation and its next sibling is the first element, which is
                                // read here as the configuration name.
                                Node node1 = currentNode.getFirstChild();                              
                                name = node1.getNextSibling().getTextContent();
                                if(name.equals(mapElement.getKey())){                                        
                                    node1 = currentNode.getFirstChild(); 
                                    // The loop looks one sibling ahead, so node1 trails the
                                    // element being tested and the loop ends when nothing follows
                                    // it.
                                    for(node1 = node1.getNextSibling();node1.getNextSibling()!=null; node1=node1.getNextSibling()){
                                        nodeName = node1.getNextSibling().getNodeName();
                                        if(nodeName.equals("settings")){                                                   
                                            node_ = node1.getNextSibling().getFirstChild();  
                                            name = node_.getNextSibling().getTextContent();
                                            if(name.equals("AARM")){  
                                                for(;node_.getNextSibling()!=null; node_=node_.getNextSibling()){
                                                    nodeName = node_.getNextSibling().getNodeName();
                                                    if(nodeName.equals("data")){
                                                        for(nodeTemp_=node_.getNextSibling().getFirstChild();nodeTemp_.getNextSibling()!=null;nodeTemp_=nodeTemp_.getNextSibling()){
                                                            nodeName = nodeTemp_.getNextSibling().getNodeName();
                                                            if(nodeName.equals("option")){
                                                                Node optionChild=nodeTemp_.getNextSibling().getFirstChild();  
                                                                name = optionChild.getNextSibling().getTextContent();
                                                                if(name.equals("ADefines")){
                                                                    // Children alternate whitespace text and elements,
                                                                    // so n elements give 2n+1 nodes, and halving yields
                                                                    // n: the name element plus n-1 state elements. For
                                                                    // example, a name and 2 states make 7 nodes, so size
                                                                    // is 3; with 4 values, 4-3+1 = 2 states are
                                                                    // appended.
                                                                    NodeList lista = nodeTemp_.getNextSibling().getChildNodes ();
                                                                    int size = lista.getLength();
                                                                    size/=2;
                                                                    if((size-1)<mapElement.getValue().size()){
                                                                        Node nodeTemp1;
                                                                        for(int j=0;j<(mapElement.getValue().size()-size+1);j++){
                                                                            nodeTemp1 = doc.createElement("state");
                                                                            // New states are appended after the trailing
                                                                            // whitespace. The fill loop below still reaches them
                                                                            // because it walks to the last sibling.
                                                                            nodeTemp_.getNextSibling().appendChild(nodeTemp1);
                                                                        }
                                                                    }
                                                                    // Starts at the first child and writes only state
                                                                    // elements, so the name element and the text nodes
                                                                    // keep their content. i starts at 0 for every
                                                                    // visited element.
                                                                    for(;optionChild!=null&&(i<mapElement.getValue().size());optionChild=optionChild.getNextSibling()){
                                                                        nodeName =optionChild.getNodeName();
                                                                        if(nodeName.equals("state")){                                                                        
                                                                            String p = mapElement.getValue().elementAt(i);
                                                                            optionChild.setTextContent(p);
                                                                            i++;
                                                                        }
                                                                    }
                                                                    // Only the first ADefines option in a data block is
                                                                    // written.
                                                                    break;
                                                                }
                                                            }                                                    
                                                        }
                                                    }
                                                }
                                                // Stops after the first AARM settings block of a
                                                // matched configuration.
                                                break;
                                            }                                        
                                        }                                    
                                    }                               
                                }
                            }
                        }
                    }                
                } 
                XMLOutputter xmlOutputter = new XMLOutputter();         
                // Opening the stream truncates the source file, so this happens only after the
                // whole document has been read and edited.
                outFile = new FileOutputStream(path);
                DOMBuilder builder = new DOMBuilder();
                org.jdom.Document document = builder.build(doc);
                xmlOutputter.output(document, outFile);      
            }
            catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);        
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if(outFile!=null) outFile.close();
                    // Closing the reader also closes the underlying stream is.
                    r.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }   
        Convertor.generateDebugInfoFile("IARGenerator::setADefines: Out\r\n");
    }  
    
    /**
     * Backslashes become the platform separator, then both paths are resolved against basePath.
     * The result is true only when the resolved strings are equal.
     */
    private boolean compareFiles(String filePath1, String filePath2, String basePath) throws IOException{        
        String newFilePath1 = Functions.changeFileStructure(filePath1,'\\',Functions.getSeparator().charAt(0));
        String newFilePath2 = Functions.changeFileStructure(filePath2,'\\',Functions.getSeparator().charAt(0));
        String absolute_path1 = findAbsolutePath(basePath, newFilePath1);
        String absolute_path2 = findAbsolutePath(basePath, newFilePath2);
        if(absolute_path1.equals(absolute_path2))
        {
            return true;        
        }
        return false;
    }
    
    /**
     * The file names must match. Identical normalized paths match. When exactly one path is
     * absolute, the relative one is resolved against basePath and compared with it. Two differing
     * paths that are both absolute or both relative never match.
     */
    private boolean compareFiles_(String filePath1, String filePath2, String basePath) throws IOException{     
        String file1Name;
        boolean files_name_the_same;
        filePath1 = Functions.changeFileStructure(filePath1,'\\',Functions.getSeparator().charAt(0));
        filePath2 = Functions.changeFileStructure(filePath2,'\\',Functions.getSeparator().charAt(0));
        file1Name = Functions.getFileName(filePath1);    
        files_name_the_same = file1Name.equals(Functions.getFileName(filePath2));   
        if(files_name_the_same){
            if(filePath1.equals(filePath2))return true;
            else{
                if(new File(filePath1).isAbsolute()&&new File(filePath2).isAbsolute())return false;                
                else if(!new File(filePath1).isAbsolute()&&!new File(filePath2).isAbsolute())return false;                
                else{
                    if(new File(filePath1).isAbsolute()){
                        String absoluteFileName = findAbsolutePath(basePath, filePath2);
                        if(absoluteFileName.equals(filePath1))return true;
                    }
                    else{
                       String absoluteFileName = findAbsolutePath(basePath, filePath1);
                       if(absoluteFileName.equals(filePath2))return true; 
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Layout of fileSettings' value: the first entry of element 0 may be the marker "excluded",
     * element 1 holds the values for CCDefines and element 2 those for CCIncludePath2. The key and
     * configurations go to Functions.getConfig to produce the configuration text.
     */
    private void setFileProperties(DocumentImpl doc, Node nodeToAppend, Node configurationTag, Map.Entry<String, Vector<Vector<String>>> fileSettings, Vector<String> configurations) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setFileProperties: In\r\n");
        int indexVector=0;  
        // Set once the first configuration element of an excluded tag has been reused in place;
        // every later exclusion is appended as a clone.
        boolean flag = false;
        Node toolTag;
        String toolName,tag,tag_;       
        for(toolTag = nodeToAppend.getFirstChild();toolTag!=null;toolTag=toolTag.getNextSibling()){
            toolName = toolTag.getNodeName();                     
            String excludeConfig = null;       
            if(!fileSettings.getValue().isEmpty()){
                if(fileSettings.getValue().elementAt(0).elementAt(0)!=null){
                    excludeConfig= fileSettings.getValue().elementAt(0).elementAt(0); 
                }
            }
            if(excludeConfig!=null&&toolName.equals("excluded")&&excludeConfig.equals("excluded")){
                Node combineTemp;                
                // The clone keeps the element name and layout of the excluded tag's first element;
                // only its text is replaced.
                combineTemp = toolTag.getFirstChild().getNextSibling().cloneNode(true);                
                tag = Functions.getConfig(fileSettings.getKey(), configurations);               
                tag_ = tag;                
                combineTemp.setTextContent(tag_);
                String nodeName = toolTag.getFirstChild().getNextSibling().getNodeName();  
                if(!nodeName.equals("configuration")||flag){                                    
                    toolTag.appendChild(combineTemp);
                }
                else{
                    toolTag.getFirstChild().getNextSibling().setTextContent(tag_);
                    flag = true;
                }
            }        
        }  
        // A per-file configuration is built only when more than the exclusion entry is present. It
        // is cloned from configurationTag, so the template node is never edited, and it is
        // appended to nodeToAppend at the end.
        if(fileSettings.getValue().size()>1){                                                            
            Node settingsTag;       
            Node newNode = configurationTag.cloneNode(true);
            settingsTag=newNode;
            tag = Functions.getConfig(fileSettings.getKey(),configurations);
            toolName = settingsTag.getNodeName();
            if(toolName.equals("configuration")){
                tag_ = tag;  
                // The second child is the name element of the cloned configuration.
                settingsTag.getFirstChild().getNextSibling().setTextContent(tag_);                  
                for(settingsTag = settingsTag.getFirstChild();settingsTag!=null;settingsTag=settingsTag.getNextSibling()){
                    Node toolData;                    
                    toolName = settingsTag.getNodeName();
                    if(toolName.equals("settings")){
                        toolData = settingsTag.getFirstChild(); 
                        tag = toolData.getNextSibling().getTextContent();
                        if(tag.equals("ICCARM")){
                        for(;toolData!=null;toolData=toolData.getNextSibling()){
                            toolName = toolData.getNodeName();
                            if(toolName.equals("data")){
                                for(Node optionData=toolData.getFirstChild();optionData!=null;optionData=optionData.getNextSibling()){
                                    if(optionData.getNextSibling()!=null){ 
                                    String optionTag;
                                        Node nodeTemp3,nodeTemp1;
                                        toolName = optionData.getNextSibling().getNodeName();
                                        if(toolName.equals("option")){
                                            nodeTemp3=optionData.getNextSibling().getFirstChild();
                                        
                                            tag = nodeTemp3.getNextSibling().getTextContent();                               
                                            switch (tag) {
                                                case "CCDefines":
                                                    // The same halving as in setADefines: the node count
                                                    // divided by 2 is the name element plus the existing
                                                    // state elements.
                                                    NodeList listDef = optionData.getNextSibling().getChildNodes ();
                                                    int size = listDef.getLength();
                                                    size/=2;
                                                    if((size-1)<fileSettings.getValue().elementAt(1).size()){
                                                        for(int j=0;j<(fileSettings.getValue().elementAt(1).size()-size+1);j++){
                                                            nodeTemp1 = doc.createElement("state");
                                                            optionData.getNextSibling().appendChild(nodeTemp1);
                                                        }
                                                    }
                                                    for(;nodeTemp3!=null&&(indexVector<fileSettings.getValue().elementAt(1).size());nodeTemp3=nodeTemp3.getNextSibling()){
                                                        optionTag =nodeTemp3.getNodeName();
                                                        if(optionTag.equals("state")){                                                                        
                                                            String p = fileSettings.getValue().elementAt(1).elementAt(indexVector);
                                                            nodeTemp3.setTextContent(p);
                                                            indexVector++;                                                                   
                                                        }
                                                    }
                                                    // Reset so that the next option starts from its
                                                    // first value.
                                                    indexVector=0;                                                                
                                                break;
                                                case "CCIncludePath2":
                                                    NodeList listIP = optionData.getNextSibling().getChildNodes ();
                                                    int size2 = listIP.getLength();
                                                    size2/=2;
                                                    if((size2-1)<fileSettings.getValue().elementAt(1).size()){
                                                        for(int j=0;j<(fileSettings.getValue().elementAt(2).size()-size2+1);j++){
                                                            nodeTemp1 = doc.createElement("state");
                                                            optionData.getNextSibling().appendChild(nodeTemp1);
                                                        }
                                                    }                                            
                                                    for(;nodeTemp3!=null&&(indexVector<fileSettings.getValue().elementAt(2).size());nodeTemp3=nodeTemp3.getNextSibling()){
                                                        optionTag =nodeTemp3.getNodeName();
                                                        if(optionTag.equals("state")){                                                                        
                                                            String p = fileSettings.getValue().elementAt(2).elementAt(indexVector);
                                                            nodeTemp3.setTextContent(p);
                                                            indexVector++;                                                                    
                                                        }
                                                    }
                                                    // Reset so that the next option starts from its
                                                    // first value.
                                                    indexVector=0;                                                             
                                                    break;
                                                }                                                    
                                            }
                                    }
                                } 
                            }
                        }    
                        // Only the first ICCARM settings block of the clone is filled.
                        break;
                        }                         
                    }
                }
            }
            nodeToAppend.appendChild(newNode);                                                                                                                
        }
        Convertor.generateDebugInfoFile("IARGenerator::setFileProperties: Out\r\n");
    }
    
    @SuppressWarnings("CallToThreadDumpStack")
  	@Override
    public void setGroups(Vector<IGroup> groups, Vector<String> configurations, String path) throws IOException {
        // Files with the .ewd extension are left unchanged.
        Convertor.generateDebugInfoFile("IARGenerator::setGroups: In\r\n");
        String extension = Functions.getExtension(path);
        if(extension.equals(".ewd")) return;
        // The first group and its first file in the ewp_ template serve as patterns for
        // generateGroupNode.
        InputStream is = ewp_.openStream();
        FileInputStream fis = new FileInputStream(new File(path));        
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();  
        try { 
            documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();           
            org.w3c.dom.Document xmlTemplate = documentBuilder.parse(is);
            Node organizerNode = ((NodeList)xPath.compile("/project/group").evaluate(xmlTemplate, XPathConstants.NODESET)).item(0);
            Node fileTemplateTag = ((NodeList)xPath.compile("/project/group/file").evaluate(xmlTemplate, XPathConstants.NODESET)).item(0);
            org.w3c.dom.Document xmlDocument = documentBuilder.parse(fis);
            // New groups are appended as siblings under the parent of the target's first group,
            // after the existing content.
            Node groupNode = ((NodeList)xPath.compile("/project/group").evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            for(IGroup g : groups){
                Node groupToAppend;
                groupToAppend=generateGroupNode(g, xmlDocument,organizerNode,fileTemplateTag);
                // A group for which generateGroupNode returns null is skipped.
                if(groupToAppend!=null)groupNode.getParentNode().appendChild(groupToAppend);
            }
            // Removal comes after the loop because groupNode's parent is the append target. The
            // original first group is kept when updating, except on the first generation of a
            // multi-context project.
            if(!update||multiContextProject_firstGeneration){
                groupNode.getParentNode().removeChild(groupNode);
            }   
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The document is written back to the same path. Parse, XPath and transform errors are
            // logged rather than thrown.
            t.transform(new DOMSource(xmlDocument), new StreamResult(new File(path)));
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
                is.close();
            } catch(IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

	/**
	 * Builds the node for group, its files and its subgroups, or in update mode refreshes the node
	 * already in xmlDocument. Returns a new node for the caller to append, or null when the group
	 * is empty or already present.
	 */
	private Node generateGroupNode(
		IGroup group,
		org.w3c.dom.Document xmlDocument,
		Node groupNodeClone,
		Node fileNodeClone
	) throws XPathExpressionException {

		boolean emptySubGroup = false;
		// Nothing to generate when there are neither files nor subgroups.
		if (group.getSubGroups() == null 
		  & group.getFiles() == null) {
			return null;
		}

		String groupName = group.getName();
		String groupID = group.getGroupID();
		boolean groupExist = false;
		Node newGroupNode = groupNodeClone.cloneNode(true);
		newGroupNode = xmlDocument.importNode(newGroupNode, true);
		String path2group = "project";
		if (!groupID.equals(groupName)) {
			// Example: ID "a/b/c" and name "c" give ["a","b"], because split drops the trailing
			// empty string. The path becomes
			// project/group[name='a']/group[name='b']/group[name='c'].
			String[] ss = groupID.replaceAll(groupName + "$", "").split("/");
			for(String grName : ss) {
				path2group += "/group[name='" + grName + "']";
			}
		}
		path2group += "/group[name='" + groupName + "']";
		if (update & !multiContextProject_firstGeneration) {
			newGroupNode = ((NodeList) xPath.compile(
				path2group
			).evaluate(
				xmlDocument,
				XPathConstants.NODESET
			)).item(0);
			if (newGroupNode == null) {
				newGroupNode = groupNodeClone.cloneNode(true);
				newGroupNode = xmlDocument.importNode(newGroupNode, true);
			} else {
				groupExist = true;
			}
		}
		((Element) newGroupNode).getElementsByTagName("name").item(0).setTextContent(groupName);
		if (group.getExcludedConfigs() != null) {
			Node configNode = ((Element) newGroupNode).getElementsByTagName("configuration").item(0);
			// An existing group may lack the excluded/configuration pair that the template
			// supplies, so it is created here to serve as the clone source.
			if (update & !multiContextProject_firstGeneration & configNode == null) {
				Node excludedNode = ((Element) newGroupNode).getElementsByTagName("excluded").item(0);
				if (excludedNode == null) {
					excludedNode = xmlDocument.createElement("excluded");
					newGroupNode.appendChild(excludedNode);
				}
				configNode = xmlDocument.createElement("configuration");
				excludedNode.appendChild(configNode);
			}
			for (String excludedCfg : group.getExcludedConfigs()) {
				Node newConfigNode = configNode.cloneNode(true);
				if (update & !multiContextProject_firstGeneration) {
					// The predicate selects the excluded element that already lists this
					// configuration; null means it still has to be added.
					String path2config = path2group + "/excluded[configuration='" + excludedCfg + "']";
					newConfigNode = ((NodeList) xPath.compile(
						path2config
					).evaluate(
						xmlDocument,
						XPathConstants.NODESET
					)).item(0);
					if (newConfigNode == null) {
						newConfigNode = configNode.cloneNode(true);
						newConfigNode.setTextContent(excludedCfg);
						configNode.getParentNode().appendChild(newConfigNode);
					}
				} else {
					newConfigNode.setTextContent(excludedCfg);
					configNode.getParentNode().appendChild(newConfigNode);
				}
			}
			if (update & !multiContextProject_firstGeneration) {
				String path2config = path2group + "/excluded/configuration";
				NodeList exitingConfigNodes = (NodeList) xPath.compile(
					path2config
				).evaluate(
					xmlDocument,
					XPathConstants.NODESET
				);
				for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
					Node existingConfigNode = exitingConfigNodes.item(i);
					// Removes exclusions for configurations the project defines but this group no
					// longer excludes. Names outside the project's configurations are left
					// untouched.
					if (
						((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
						(group.getExcludedConfigs() == null ||
						 !group.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
					) {
						existingConfigNode.getParentNode().removeChild(existingConfigNode);
					}
				}
			}
		} else {
			if (update & !multiContextProject_firstGeneration) {
				String path2config = path2group + "/excluded/configuration";
				NodeList exitingConfigNodes = (NodeList) xPath.compile(
					path2config
				).evaluate(
					xmlDocument,
					XPathConstants.NODESET
				);
				if (exitingConfigNodes.getLength() > 0) {
					for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
						Node existingConfigNode = exitingConfigNodes.item(i);
						String existingConfigName = existingConfigNode.getTextContent();
						if (
							((Vector) settings.getConfigs().get(projectName)).contains(existingConfigName) &
							(group.getExcludedConfigs() == null ||
							 !group.getExcludedConfigs().contains(existingConfigName))
						) {
							existingConfigNode.getParentNode().removeChild(existingConfigNode);
						}
					}
				}
			}
		}
		if (group.getFiles() != null) {
			for (IFile grpFile : group.getFiles()) {
				Node newFileNode = fileNodeClone.cloneNode(true);
				newFileNode = xmlDocument.importNode(newFileNode, true);
				String filePath = grpFile.getPath();
				filePath = Functions.changeFileStructure(filePath, '\\', Functions.separator.charAt(0));
				filePath = Functions.changeFileStructure(filePath, '/', Functions.separator.charAt(0));
				if (!Functions.isAbsolute(filePath)) {
					filePath = "$PROJ_DIR$" + Functions.getSeparator() + filePath;
				}
				String filePath2 = Functions.changeFileStructure(
					filePath,
					Functions.separator.charAt(0),
					'\\'
				);
				// Matches an existing file whether its name was stored with the platform separator
				// or with backslashes.
				String path2file = path2group + "/file[name='" + filePath + "' or name='" + filePath2 + "']";
				if (update & !multiContextProject_firstGeneration) {
					newFileNode = ((NodeList) xPath.compile(
						path2file
					).evaluate(
						xmlDocument,
						XPathConstants.NODESET
					)).item(0);
					if (newFileNode == null) {
						newFileNode = fileNodeClone.cloneNode(true);
						newFileNode = xmlDocument.importNode(newFileNode, true);
					} else {
						// Keeps the name exactly as stored, so an existing entry written in the
						// other separator style is not rewritten.
						filePath = ((Element) newFileNode
						).getElementsByTagName("name"
						).item(0
						).getTextContent();
					}
				}
				((Element) newFileNode).getElementsByTagName("name").item(0).setTextContent(filePath);
				if (grpFile.getExcludedConfigs() != null) {
					Node configNode_f = ((Element) newFileNode).getElementsByTagName("configuration").item(0);
					// Same as for groups: an existing file may lack the excluded/configuration
					// pair used as the clone source.
					if (update & !multiContextProject_firstGeneration & configNode_f == null) {
						Node excludedNode_f = ((Element) newFileNode).getElementsByTagName("excluded").item(0);
						if (excludedNode_f == null) {
							excludedNode_f = xmlDocument.createElement("excluded");
							newFileNode.appendChild(excludedNode_f);
						}
						configNode_f = xmlDocument.createElement("configuration");
						excludedNode_f.appendChild(configNode_f);
					}
					for (String excludedCfg_f : grpFile.getExcludedConfigs()) {
						Node newConfigNode_f = configNode_f.cloneNode(true);
						if (update & !multiContextProject_firstGeneration) {
							String path2config_f = path2file + "/excluded[configuration='" + excludedCfg_f + "']";
							newConfigNode_f = ((NodeList) xPath.compile(
								path2config_f
							).evaluate(
								xmlDocument,
								XPathConstants.NODESET
							)).item(0);
							if (newConfigNode_f == null) {
								newConfigNode_f = configNode_f.cloneNode(true);
								newConfigNode_f.setTextContent(excludedCfg_f);
								configNode_f.getParentNode().appendChild(newConfigNode_f);
							}
						} else {
							newConfigNode_f.setTextContent(excludedCfg_f);
							configNode_f.getParentNode().appendChild(newConfigNode_f);
						}
					}
					if (update & !multiContextProject_firstGeneration) {
						String path2config = path2file + "/excluded/configuration";
						NodeList exitingConfigNodes = (NodeList) xPath.compile(
							path2config
						).evaluate(
							xmlDocument,
							XPathConstants.NODESET
						);
						for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
							Node existingConfigNode = exitingConfigNodes.item(i);
							// Same rule as for groups: only exclusions of known project
							// configurations that this file no longer excludes are removed.
							if (
								((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
								(grpFile.getExcludedConfigs() == null ||
								!grpFile.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
							) {
								existingConfigNode.getParentNode().removeChild(existingConfigNode);
							}
						}
					}
				} else {
					if (update & !multiContextProject_firstGeneration) {
						String path2config = path2file + "/excluded/configuration";
						NodeList exitingConfigNodes = (NodeList) xPath.compile(
							path2config
						).evaluate(
							xmlDocument,
							XPathConstants.NODESET
						);
						if (exitingConfigNodes.getLength() > 0) {
							for (int i = 0; i < exitingConfigNodes.getLength(); i ++) {
								Node existingConfigNode = exitingConfigNodes.item(i);
								if (
									((Vector) settings.getConfigs().get(projectName)).contains(existingConfigNode.getTextContent()) &
									(grpFile.getExcludedConfigs() == null ||
									!grpFile.getExcludedConfigs().contains(existingConfigNode.getTextContent()))
								) {
									existingConfigNode.getParentNode().removeChild(existingConfigNode);
								}
							}
						}
					}
				}
				// A file node found in the document is moved to the end of the group rather than
				// duplicated.
				newGroupNode.appendChild(newFileNode);
			}
		} else {
			// A group without files is dropped unless some subgroup yields a new node. A subgroup
			// that already existed returns null and does not count.
			emptySubGroup = true;
		}
		if (group.getSubGroups() != null) {
			for (IGroup subGrp : group.getSubGroups()) {
				Node subGrpNode = generateGroupNode(subGrp, xmlDocument, groupNodeClone, fileNodeClone);
				if ((subGrpNode != null) & (newGroupNode != null)) {
					emptySubGroup = false;
					newGroupNode.appendChild(subGrpNode);
				}
			}
		}
		if (emptySubGroup) {
			return null;
		}
		// Clears leftover empty template children, such as an unused configuration or excluded
		// element, before the node is returned.
		removeEmptyNodes(newGroupNode);
		// An existing group was updated in place and is already in the document; returning null
		// keeps the caller from appending it a second time.
		if (groupExist) {
			return null;
		}
		return newGroupNode;
	}

	private void removeEmptyNodes(
		Node node
	) {


		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i ++) {
			Node curentChild = nodeList.item(i);
			// Drops whitespace text nodes and any element with no text anywhere in its subtree,
			// such as a template configuration that was never filled in.
			if (curentChild.getTextContent().trim().equals("")) {
				curentChild.getParentNode().removeChild(curentChild);
				// getChildNodes is live, so a removal shifts the next child to index i; stepping
				// back keeps it from being skipped.
				i --;
			}
			removeEmptyNodes(curentChild);
		}
	}

	/**
	 * Tells whether the project file at ewarmPath contains a group whose backslash-joined path
	 * equals group. Parse errors are printed, not thrown.
	 */
	private boolean findEwarmGroup (String group,String ewarmPath) throws IOException {
		Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: In\r\n");
		DOMParser  parser = new DOMParser();
		InputStream inputStream = new FileInputStream(ewarmPath);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		try {
			// external entities and DTDs are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}

		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getLastChild();

		AllNodes allelements = new AllNodes();
		NodeIteratorImpl iterator =
			(NodeIteratorImpl) document.createNodeIterator(
			root,
			NodeFilter.SHOW_ELEMENT,
			allelements,
			true);

		for (Node current = iterator.nextNode(); current != null; current = iterator.nextNode()) {
			String grpnode = current.getNodeName();

			if(grpnode.equals("group"))
			{
			// Assumes pretty-printed layout: the first child is whitespace and the second is the
			// group's name element.
			String grpname = current.getFirstChild().getNextSibling().getTextContent();
			String parent = "";
			Node node_parent = current.getParentNode();
			String curr_par = "";
			Node grp_parent = node_parent;
			// Walks outward from the nearest ancestor, prepending each group name, so the result
			// runs outermost first. Example: c inside b inside a gives "a\b\c".
			for (;grp_parent!=null;grp_parent=grp_parent.getParentNode())
			{
				String name1 = grp_parent.getNodeName();

				if (name1.equals("group"))
				{
					curr_par = grp_parent.getFirstChild().getNextSibling().getTextContent();
					if(!curr_par.equals("") && !parent.equals(""))
					{
						parent = curr_par + "\\" + parent;
					}
					if(!curr_par.equals("") && parent.equals(""))
					{
						parent = curr_par;
					}
				}
			}
			if(!parent.equals(""))
			{
				grpname = parent + "\\" + grpname;
			}
			if(grpname.equals(group))
			{
				Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: Out\r\n");
				return true;
			}
		}
		}
		Convertor.generateDebugInfoFile("IARGenerator::findEwarmGroup: Out\r\n");
		return false;
	}

	/**
	 * For each entry of m whose key has an underscore and resolves to group grp, writes its
	 * excluded configurations into clone1. When the entry carries settings, it also appends a
	 * configuration cloned from node_config with the ICCARM CCIncludePath2 states set from
	 * elementAt(1).
	 */
	private void setSubGroupProperties(DocumentImpl doc1, Node clone1, Node node_config, Map <String,Vector <Vector<String>>> m, Vector<String> configs, String grp) throws  IOException {
		Convertor.generateDebugInfoFile("IARGenerator::setSubGroupProperties: In\r\n");

		int k = 0;
		for (Map.Entry<String, Vector<Vector<String>>> entry : m.entrySet())
		{
			boolean conf = false;

			Node child = clone1.getFirstChild();
			if(Functions.hasUnderScore(entry.getKey()))
			{
				String gr = Functions.getGroupName(entry.getKey(),configs);
				if (gr.equals(grp))
				{

					if (entry.getValue().elementAt(0).elementAt(0).equals("excluded"))
					{
						for (;child!=null;child=child.getNextSibling())
						{
							String name = child.getNodeName();
							if(name.equals("excluded"))
							{
								Node tmp_x =child.getFirstChild().getNextSibling().cloneNode(true);
								String config = Functions.getConfig(entry.getKey(),configs);
								tmp_x.setTextContent(config);
								String nodeName = child.getFirstChild().getNextSibling().getNodeName();

								// The existing configuration child of excluded is reused for the
								// first match of this entry; later matches are appended as copies.
								if(nodeName.equals("configuration") && !conf) {
									child.getFirstChild().getNextSibling().setTextContent(config);
									conf = true;
								}
								else
								{
									child.appendChild(tmp_x);
								}
							}
						}
					}

					// for the settings
					if(entry.getValue().size()>1)
					{
						// More than one vector means elementAt(1) exists and holds the include
						// paths to write.
						Node n = node_config.cloneNode(true);
						String s = Functions.getConfig(entry.getKey(),configs);
						String nodeName = n.getNodeName();
						if(nodeName.equals("configuration"))
						{
							n.getFirstChild().getNextSibling().setTextContent(s);
							for (Node tmp = n.getFirstChild();tmp!=null;tmp=tmp.getNextSibling())
							{
								String name = tmp.getNodeName();

								if(name.equals("settings"))
								{
									Node tmp_s = tmp.getFirstChild();
									String sett = tmp_s.getNextSibling().getTextContent();
									if(sett.equals("ICCARM"))
									{
										for (;tmp_s!=null;tmp_s=tmp_s.getNextSibling())
										{

											String ex = tmp_s.getNodeName();
											if(ex.equals("data"))
											{
												for (Node tmp_d=tmp_s.getFirstChild(); tmp_d!=null;tmp_d=tmp_d.getNextSibling())
												{
													String sr = tmp_d.getNextSibling().getNodeName();

													if (sr.equals("option"))
													{

														Node tmp_o=tmp_d.getNextSibling().getFirstChild();
														String val = tmp_o.getNextSibling().getTextContent();

														if (val.equals("CCIncludePath2"))
														{

															NodeList L = tmp_d.getNextSibling().getChildNodes();
															int j = L.getLength();
															// Assumes each element child is preceded by a
															// whitespace text node and the list ends in one, so
															// len counts elements; one is the name, so len-1 are
															// states. Example: name plus two states gives 7
															// children and len 3; four include paths then add
															// 4-3+1 = 2 state elements.
															int len = j/2;
															if (len-1<entry.getValue().elementAt(1).size())
															{
																for (int i=0;i<entry.getValue().elementAt(1).size()-len+1;i++)
																{
																	// New state elements are appended without whitespace
																	// text nodes between them.
																	Node aNode = doc1.createElement("state");
																	tmp_d.getNextSibling().appendChild(aNode);
																}
															}

															for (;tmp_o!=null  && k<entry.getValue().elementAt(1).size();tmp_o=tmp_o.getNextSibling()) {
																val = tmp_o.getNodeName();

																if (val.equals("state"))
																{
																	String s1 = entry.getValue().elementAt(1).elementAt(k);
																	val = s1;
																	tmp_o.setTextContent(val);
																	k++;
																}

															}

															// Only the first CCIncludePath2 option is filled.
															break;

														}
													}
												}
											}
										}
										// Stops after the first ICCARM settings block.
										break;
									}
								}
							}
						}
						clone1.appendChild(n);
					}

				}
			}
		}

		Convertor.generateDebugInfoFile("IARGenerator::setSubGroupProperties: Out\r\n");
	}

    /**
     * Fills a group node (clone) from one entry. The key selects the configuration through
     * Functions.getConfig; vector 0 holds the exclusion marker, vector 1 the defines and vector 2
     * the include paths, written into CCDefines and CCIncludePath2. All edits are made in place on
     * clone.
     */
    private void setGroupProperties(DocumentImpl doc, Node clone, Node nodeConfig,Map.Entry<String, Vector<Vector<String>>> entry,Vector<String>configs) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setGroupProperties: In\r\n");
        boolean configSet=false;
        /* Set the exclude group config */
        int stateIndex=0;
        // Groups are changed only when Functions.hasUnderScore accepts the key; other entries
        // leave clone untouched.
        if(Functions.hasUnderScore(entry.getKey())){
          
            Node child=clone.getFirstChild();
            while(child!=null){
                String childName=child.getNodeName();
                // The first string of the first vector marks whether the group is excluded. Only
                // the literal "excluded" triggers the exclusion edits.
                String exConfig=entry.getValue().elementAt(0).elementAt(0);
                if(childName.equals("excluded")&& exConfig.equals("excluded")){
                    // getFirstChild().getNextSibling() skips the indentation text node that the
                    // parser keeps before each element, so it reaches the first child element.
                    // This call and the similar ones below assume the file is indented, with
                    // whitespace between elements.
                    Node excludedCopy= child.getFirstChild().getNextSibling().cloneNode(true);
                    String config=Functions.getConfig(entry.getKey(),configs);
                    excludedCopy.setTextContent(config);
                    String nextName=child.getFirstChild().getNextSibling().getNodeName();
                    // configSet is local to this call, so only the first excluded element with a
                    // configuration child has its text overwritten. Every other excluded element
                    // receives a copy carrying the same configuration name.
                    if(nextName.equals("configuration")&& configSet==false){
                        child.getFirstChild().getNextSibling().setTextContent(config);
                        configSet=true;
                    }
                    else{
                        child.appendChild(excludedCopy);  
                    }  
                }
                child=child.getNextSibling();
            }
             
            /* Set the group config */
            if(entry.getValue().size()>1){
                // A group configuration is added only when the entry holds more than the exclusion
                // vector. The copy of nodeConfig is appended to clone even when no ICCARM settings
                // are found in it.
                Node groupNode=nodeConfig.cloneNode(true);
                String groupConfig=Functions.getConfig(entry.getKey(),configs);
                String groupName=groupNode.getNodeName();
                if(groupName.equals("configuration")){
                    groupNode.getFirstChild().getNextSibling().setTextContent(groupConfig);
                    Node settingsChild=groupNode.getFirstChild();
                    while (settingsChild!=null){
                        String settingsChildName=settingsChild.getNodeName(); 
                        if(settingsChildName.equals("settings")){
                            Node settingNode=settingsChild.getFirstChild();
                            String settingValue=settingNode.getNextSibling().getTextContent();
                            // settingNode starts at the settings block's first child. Its next
                            // sibling is taken as the name element whose text selects the ICCARM
                            // block.
                            if(settingValue.equals("ICCARM")){
                                while(settingNode!=null ){
                                    String nodeName =settingNode.getNodeName();
                                    if(nodeName.equals("data")){
                                        Node dataChild=settingNode.getFirstChild();
                                        while(dataChild!=null){
                                            Node following=dataChild.getNextSibling();                                            
                                            String optionName="";
                                            if(following!=null){
                                                optionName=following.getNodeName();
                                            }
                                            
                                            // dataChild walks every child of data, and the option
                                            // handled is the sibling that follows it, so each
                                            // option is processed when the node before it is
                                            // visited.
                                            if(optionName.equals("option")){
                                                if(dataChild.getNextSibling()!=null){
                                                    Node valueNode=dataChild.getNextSibling().getFirstChild();
                                                    String optionText=valueNode.getNextSibling().getTextContent();
                                                    switch (optionText) {
                                                        case "CCDefines":
                                                            NodeList children=dataChild.getNextSibling().getChildNodes();
                                                            int childCount=children.getLength();
                                                            // Children alternate between whitespace text and
                                                            // elements, so an option holding a name and n states
                                                            // has 2*(n+1)+1 children, and half equals n+1. For
                                                            // example, a name and 2 states give 7 children and
                                                            // half 3; needing 4 defines then appends 4-3+1 = 2
                                                            // new state elements.
                                                            int half=childCount/2;
                                                            /* check if there is enough states */
                                                            if(half-1<entry.getValue().elementAt(1).size()){
                                                                // New states are appended at the end with no
                                                                // whitespace between them. The fill loop below
                                                                // matches by node name, so it does not depend on
                                                                // that spacing.
                                                                for(int i=0;i<(entry.getValue().elementAt(1).size()-half+1);i++){
                                                                    Node stateNode=doc.createElement("state");
                                                                    dataChild.getNextSibling().appendChild(stateNode);
                                                                }
                                                            } 
                                                            /* add defines to groups */
                                                            while((valueNode!=null) && (stateIndex<entry.getValue().elementAt(1).size())){
                                                                String valueName=valueNode.getNodeName();
                                                                if(valueName.equals("state")){
                                                                    // Defines come from the second vector of the entry
                                                                    // value and fill state elements in document order.
                                                                    // CCIncludePath2 below reads the third vector the
                                                                    // same way.
                                                                    String stateValue=entry.getValue().elementAt(1).elementAt(stateIndex);
                                                                    valueNode.setTextContent(stateValue);
                                                                    stateIndex++;
                                                                }
                                                                valueNode=valueNode.getNextSibling();
                                                            }
                                                            // stateIndex is shared by both option cases, so it
                                                            // is reset after each one and the next option starts
                                                            // from its first state.
                                                            stateIndex=0;
                                                            break;
                                                            
                                                        case "CCIncludePath2":
                                                            children=dataChild.getNextSibling().getChildNodes();
                                                            childCount=children.getLength();
                                                            half=childCount/2;
                                                            /* check if there is enough states */
                                                            if(half-1<entry.getValue().elementAt(2).size()){
                                                                for(int i=0;i<(entry.getValue().elementAt(2).size()-half+1);i++){
                                                                    Node stateNode=doc.createElement("state");
                                                                    dataChild.getNextSibling().appendChild(stateNode);
                                                                }
                                                            }
                                                            /* add includes to groups */
                                                            while((valueNode!=null) && (stateIndex<entry.getValue().elementAt(2).size())){
                                                                String valueName=valueNode.getNodeName();
                                                                if(valueName.equals("state")){
                                                                    String stateValue=entry.getValue().elementAt(2).elementAt(stateIndex);
                                                                    valueNode.setTextContent(stateValue);
                                                                    stateIndex++;
                                                                }
                                                                valueNode=valueNode.getNextSibling();
                                                            }
                                                            stateIndex=0;
                                                            break;
                                                    }
                                                }
                                            }
                                            dataChild=dataChild.getNextSibling(); 
                                        } 
                                    }
                                    settingNode=settingNode.getNextSibling();
                                }
                                // Only the first settings block whose name text is ICCARM is
                                // edited. This break leaves the settings walk.
                                break;   
                            }
                        }
                        settingsChild=settingsChild.getNextSibling();
                    }
                }
                clone.appendChild(groupNode);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setGroupProperties: Out\r\n");
    }
    
    @Override 
    public void setConfigs(Vector<String> configNames,String configPath) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setConfigs: In\r\n");
        OutputStream out = null;
        InputStream inputStream= new FileInputStream(configPath);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");
        try { 
            XMLOutputter outputter = new XMLOutputter();
            Iterator<String>checkNames=configNames.iterator();
            int i=0;
            DOMParser parser = new DOMParser();
            /* Do not resolve external entities */
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            try {
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            DocumentImpl doc = (DocumentImpl)parser.getDocument();
            Element root = doc.getDocumentElement();
            Node clone = null;
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl elementIterator
            = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            Node current = elementIterator.nextNode();
            /* Clonnig the configuration node from the template document*/
            while(current != null) {
               String nodeName=current.getNodeName();
                if(nodeName.equals("configuration")){
                    // The first configuration in document order is the template. A deep copy keeps
                    // its settings, so the new configurations start out identical to it.
                    clone=current.cloneNode(true);
                    break;
                }
                current=elementIterator.nextNode();
            }
            /* Appending the cloned configurations (all expect the first one)to the project nodes*/
            Iterator<String>namesIterator=configNames.iterator();
            NodeIteratorImpl projectIterator
            = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            Node currentProject = projectIterator.nextNode();
            while(currentProject!= null) {
                String projectName=currentProject.getNodeName();
                // Only the first project element is extended. Nothing is added for a single name,
                // since the existing configuration already covers it.
                if(projectName.equals("project") && configNames.size()>1){
                    for (i = 0;i < configNames.size()-1; i++){
                        boolean confexists=false;
                        // The i-th check uses the i-th name from the start of configNames.
                        // confExists reads the file on disk, which still holds its state from
                        // before this call because the file is written only at the end.
                        if (namesIterator.hasNext() && update){
                            String confname=namesIterator.next();
                            confexists=confExists(confname,configPath);
                        }
                        /*If the config doesn't already exist in the ewp:*/
                        if (!confexists){
                            /* Append a copy of the template configuration*/
                            Node clonedNode = clone.cloneNode(true);
                            currentProject.appendChild(clonedNode);        
                        }  
                    }
                    break;
                }
                currentProject=projectIterator.nextNode();  
            }
            /* Set the configurations names (all the configurations)*/
            NodeIteratorImpl configIterator
            = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            Node configNode = configIterator.nextNode();
            while(configNode != null) {
                Node parentNode=configNode.getParentNode();
                String parentName=parentNode.getNodeName();
                String tagName=configNode.getNodeName();
                if(tagName.equals("configuration")&&parentName.equals("project")){
                    Node firstChild=configNode.getFirstChild();
                    Node nameNode=firstChild.getNextSibling();
                    String nameTag=nameNode.getNodeName();
                    // Names are assigned in document order to configuration elements directly
                    // under project. Once configNames runs out, the walk stops and any further
                    // configurations keep their names.
                    if(checkNames.hasNext()==true){
                        String newName=checkNames.next();
                        boolean confexists=false;
                        // With update set, a name already present on disk is not assigned again,
                        // except during the first generation of a multi-context project.
                        if (update & !multiContextProject_firstGeneration){
                            confexists=confExists(newName,configPath);
                        }
                        if((nameNode!=null) && nameTag.equals("name") && confexists==false){
                            nameNode.setTextContent(newName);
                        } 
                    } 
                    else {
                       break;
                    }  
                }
                configNode=configIterator.nextNode();
            }
            // The output stream is opened only after parsing has finished, since opening it
            // truncates the file that was just read.
            out = new FileOutputStream(configPath);
            DOMBuilder domBuilder = new DOMBuilder();
            Document jdomDocument = domBuilder.build(doc);
            outputter.output(jdomDocument, out); 
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally { 
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }   
        Convertor.generateDebugInfoFile("IARGenerator::setConfigs: Out\r\n");
    }
 
    /**
     * Reports whether the file at configPath contains a configuration element whose first child
     * element is name with text equal to config. It parses the file anew on each call, so it does
     * not see unsaved changes to a document held in memory.
     */
    private boolean confExists(String config,String configPath) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::confExists: In\r\n");
        DOMParser parser = new DOMParser();
        InputStream inputStream= new FileInputStream(configPath);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");
        /* Do not resolve external entities */
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            parser.parse(source);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl)parser.getDocument();
        // The document's last child is used as the traversal root. This is the root element unless
        // something such as a comment follows it.
        Node root = document.getLastChild();
        AllNodes allelements = new AllNodes();
        NodeIteratorImpl iterator= (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
        Node current = iterator.nextNode();
        while(current != null){
            String nodeName=current.getNodeName();
            if(nodeName.equals("configuration")){
                Node firstChild=current.getFirstChild();
                Node nameNode=null;
                if(firstChild!=null && firstChild.getNextSibling()!=null){
                    nameNode=firstChild.getNextSibling();
                } 
                if(nameNode!=null){
                    String nameTag=nameNode.getNodeName();
                    if (nameTag.equals("name")){
                        String candidate=nameNode.getTextContent();
                        if(candidate.equals(config)){
                            Convertor.generateDebugInfoFile("IARGenerator::confExists: Out\r\n");
                            reader.close();
                            return true;
                        }
                    }
                }  
            }
            current=iterator.nextNode(); 
        }  
        Convertor.generateDebugInfoFile("IARGenerator::confExists: Out\r\n");
        reader.close();
        return false;
    }

    @Override
    public void setWorkSpaceFile(String ewpFileName, String workspacePath) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setWorkSpaceFile: In\r\n");
        OutputStream out = null;
        InputStream inputStream= new FileInputStream(workspacePath);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");
        try {
            DOMParser parser = new DOMParser();
            /* Do not resolve external entities */
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            try {
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            DocumentImpl doc = (DocumentImpl)parser.getDocument();
            Node root = doc.getDocumentElement();
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl iterator1 = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            // Paths are stored relative to the workspace directory; for example, "app.ewp" becomes
            // "$WS_DIR$\app.ewp", with the backslash escaped in the Java literal.
            String ewpToAdd="$WS_DIR$\\"+ewpFileName;
            boolean ewpAdded=false;
            Node current = iterator1.nextNode();
            while(current!=null){
                String proj=current.getNodeName();
                if(proj.equals("project")){
                    Node child=current.getFirstChild();
                    while(child!=null){
                        String childName=child.getNodeName();
                        if(childName.equals("path")){
                            String content=child.getTextContent();
                            if(content.equals("")){
                                child.setTextContent(ewpToAdd);
                                ewpAdded=true;
                                // This break ends only the child walk. The outer loop stops
                                // through the check on ewpAdded below.
                                break;
                            } 
                            else if(content.equals(ewpToAdd)){
                                ewpAdded=true;
                                break;
                            }
                        }
                        child=child.getNextSibling();
                    }
                }
                if(ewpAdded){
                    break;
                }
                current=iterator1.nextNode();
            }
            if(!ewpAdded){
                /* We need to add the project node to the workspace*/
                iterator1 = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
                // The first node the iterator returns is the traversal root, and the first project
                // under it serves as the template for the new entry.
                Element projElement = (Element)iterator1.nextNode();
                Node projectNode = projElement.getElementsByTagName("project").item(0);
                Node clone=projectNode.cloneNode(true);
                Node pathChild=clone.getFirstChild();
                while(pathChild!= null){
                    String childName=pathChild.getNodeName();
                    if(childName.equals("path")){
                        pathChild.setTextContent(ewpToAdd);
                    }
                    pathChild=pathChild.getNextSibling();
                }
                Node parent=projectNode.getParentNode();
                // The copy is inserted before the template, so the new project is listed ahead of
                // the existing ones.
                parent.insertBefore(clone,projectNode);
            }
            XMLOutputter outputter = new XMLOutputter();
            // As in setConfigs, the output is opened only after parsing, since opening it
            // truncates the workspace file.
            out = new FileOutputStream(workspacePath);
            DOMBuilder domBuilder = new DOMBuilder();
            Document jdomDocument = domBuilder.build(doc);
            outputter.output(jdomDocument, out);  
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally { 
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }   
        Convertor.generateDebugInfoFile("IARGenerator::setWorkSpaceFile: Out\r\n");
    }
    
    @Override
    public void removeExcludedProject(String workspacePath)throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::removeExcludedProject: In\r\n");
        OutputStream out = null;
        InputStream inputStream= new FileInputStream(workspacePath);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");
        try {
            DOMParser parser = new DOMParser();
            /* Do not resolve external entities */
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            try {
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            DocumentImpl doc = (DocumentImpl)parser.getDocument();
            Node root = doc.getDocumentElement();
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl iterator1 = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            // For example, an excludedProjectName of "boot" gives "$WS_DIR$\boot.ewp", which is
            // matched exactly against each path text.
            String toRemove="$WS_DIR$\\"+excludedProjectName+".ewp";
            Node current = iterator1.nextNode();
            while(current!=null){
                String proj=current.getNodeName();
                if(proj.equals("project")){
                    Node child=current.getFirstChild();
                    while(child!=null){
                        String childName=child.getNodeName();
                        if(childName.equals("path")){
                            String content=child.getTextContent();
                            if(content.equals(toRemove)){
                                Node parent=current.getParentNode();
                                // A DOM node iterator stays valid when its current node is
                                // removed, so the walk continues with the node following the
                                // removed project.
                                parent.removeChild(current);
                                break;
                            }
                        }
                        child=child.getNextSibling();
                    }
                } 
                current=iterator1.nextNode();
            }
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(workspacePath);
            DOMBuilder domBuilder = new DOMBuilder();
            Document jdomDocument = domBuilder.build(doc);
            outputter.output(jdomDocument, out);
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally { 
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }   
        Convertor.generateDebugInfoFile("IARGenerator::removeExcludedProject: Out\r\n");
    }

  @Override
  public boolean setStartupFile(String projFile) throws IOException {
    Convertor.generateDebugInfoFile("IARGenerator::setStartupFile: In" + "\r\n");
    // The .ewd file holds no groups: it is left unchanged, as setGroups and removeFiles leave it.
    if (Functions.getExtension(projFile).equals(".ewd")) return false;
    boolean ret = false;
    boolean split = false;

    InputStream inputStream = new FileInputStream(projFile);
    Reader reader = new InputStreamReader(inputStream, "UTF-8");
    InputSource is = new InputSource(reader);
    is.setEncoding("UTF-8");

    DOMParser parser = null;
    DocumentImpl doc;
    OutputStream output = null;
    Vector<String> addedStartup = new Vector();
    Node clone = null;

    try {
      parser = new DOMParser();
      try {
        // External general and parameter entities and the external DTD are turned off, so parsing
        // reads only the project file itself.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(is);
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      doc = (DocumentImpl)parser.getDocument();

      Node root = doc.getDocumentElement();

      AllNodes allelements = new AllNodes();
      // The value 1 is the DOM whatToShow mask for element nodes, so text and comment nodes are
      // never visited.
      NodeIteratorImpl nodeIter =
          (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements,
                                                   true);
      // The first group, emptied of its sub-groups, is the template for the "EWARM" group
      Node it = nodeIter.nextNode();
      while (it != null) {
        String name = it.getNodeName();

        if (name.equals("group")) {
          clone = it.cloneNode(true);
          ((Element)clone).getElementsByTagName("name").item(0).setTextContent("EWARM");

          NodeList groups = ((Element)clone).getElementsByTagName("group");
          for (; groups.getLength() > 0; groups = ((Element)clone).getElementsByTagName("group")) {
            clone.removeChild(groups.item(0));
          }

          // Only the first group in document order becomes the template.
          break;
        }
        it = nodeIter.nextNode();
      }
      // A new iterator is needed because the first one stopped part way through the tree.
      nodeIter = (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements, true);

      for (Node configuration = nodeIter.nextNode(); configuration != null;
           configuration = nodeIter.nextNode()) {
        String name = configuration.getNodeName();

        if (name.equals("configuration")) {
          // Only configurations directly under project are real build configurations; the
          // "excluded" lists added below also hold "configuration" elements, and those must be
          // skipped.
          Node project = configuration.getParentNode();

          String parentName = project.getNodeName();

          if (parentName.equals("project")) {
            NodeList configurations = ((Element)configuration).getElementsByTagName("name");
            String conf = configurations.item(0).getTextContent();

            if (!(this.settings.getStartupFiles().containsKey(this.projectName) && ((HashMap)settings
              .getStartupFiles().get(this.projectName)).containsKey(conf))) {
              continue;
            }

            if (((Vector)((HashMap)this.settings.getStartupFiles().get(this.projectName)).get(conf))
                .isEmpty()) {
              continue;
            }

            Vector<String> startups =
                (Vector<String>)((HashMap)this.settings.getStartupFiles().get(this.projectName))
                    .get(conf);

            // Only the first startup file of a configuration is used.
            String startup = startups.elementAt(0);

            // A startup file shared by several configurations gets one file entry, and the
            // exclusion list below leaves those configurations out.
            if (addedStartup.contains(startup)) {
              continue;
            }

            addedStartup.add(startup);

            Node startupFile = ((Element)clone).getElementsByTagName("file").item(0);

            if (startupFile == null) {
              startupFile = doc.createElement("file");
              Node name_node = doc.createElement("name");

              startupFile.appendChild(name_node);
            } else {
              // The first startup file reuses the template's own file node, with its old
              // "excluded" list removed. Later ones work on a copy, so file entries already in the
              // clone are kept.
              if (split) {
                startupFile = startupFile.cloneNode(true);
              }

              Node excluded = ((Element)startupFile).getElementsByTagName("excluded").item(0);

              if (excluded != null) {
                startupFile.removeChild(excluded);
              }
            }
            // An exclusion list is built only when the project has startup files for more than one
            // configuration. For example, with Debug→a.s and Release→b.s, the entry for a.s is
            // excluded in Release, and the entry for b.s in Debug.
            if (((HashMap)this.settings.getStartupFiles().get(this.projectName)).keySet().size() > 1) {
              Node exclude_option = doc.createElement("excluded");
              Iterator<String> it2 =
                  ((HashMap)this.settings.getStartupFiles().get(this.projectName)).keySet()
                      .iterator();
              while (it2.hasNext()) {
                String conf_startup = it2.next();
                if (!conf_startup.equals(conf)) {
                  Vector<String> temp =
                      (Vector<String>)((HashMap)this.settings.getStartupFiles()
                          .get(this.projectName)).get(conf_startup);
                  if (!temp.elementAt(0).equals(startup)) {
                    Node config = doc.createElement("configuration");
                    config.setTextContent(conf_startup);

                    exclude_option.appendChild(config);
                  }
                }
              }
              // An empty "excluded" element is never added.
              if (exclude_option.hasChildNodes()) {
                startupFile.appendChild(exclude_option);
              }
            }
            clone.appendChild(startupFile);
            split = true;

            // Paths are made relative to the project. With the project at p/EWARM/x.ewp,
            // p/EWARM/s.s becomes "$PROJ_DIR$" + separator + "s.s", and p/s.s becomes "$PROJ_DIR$"
            // + separator + ".." + separator + "s.s". An absolute path in any other folder is kept
            // as it is.
            if (Functions.getParent(projFile).equals(Functions.getParent(startup))) {
              startup = Functions.getFileName(startup);
            } else if (Functions.getParent(Functions.getParent(projFile))
                .equals(Functions.getParent(startup))) {
              startup = ".." + Functions.separator + Functions.getFileName(startup);
            }
            if (!Functions.isAbsolute(startup)) {
              // A relative path without ".." is cut down to its file name.
              if (!startup.contains("..")) {
                startup = Functions.getFileName(startup);
              }
              startup = "$PROJ_DIR$" + Functions.getSeparator() + startup;
            }

            ((Element)startupFile).getElementsByTagName("name").item(0).setTextContent(startup);

            NodeList grps = ((Element)project).getElementsByTagName("group");
            Node insertBeforeRef = null;

            // insertBeforeRef ends up as the last group seen when no User group matches; it is
            // only used below to tell whether the project had any group at all.
            for (int i = 0; i < grps.getLength(); i++) {
              Node group = grps.item(i);
              insertBeforeRef = group;

              name =
                  ((Element)group).getElementsByTagName("name").item(0).getTextContent();

              if (name.equals("User") || name.equals("Application/User")) {
                group.getParentNode().insertBefore(clone, insertBeforeRef);
                ret = true;
                break;
              }
            }

            // With no User group, the clone is wrapped in a new "User" group and appended to the
            // configuration. This happens only when the project has at least one group.
            if (!ret) {
              Node userGroup = doc.createElement("group");
              Node userName = doc.createElement("name");
              userName.setTextContent("User");
              userGroup.appendChild(userName);
              userGroup.appendChild(clone);
              if (insertBeforeRef != null) {
                configuration.appendChild(userGroup);
              }
            }
          }
        }
      }

      // The document is turned into a JDOM tree for output and always rewritten to projFile, even
      // when nothing was changed.
      XMLOutputter outputter = new XMLOutputter();
      output = new FileOutputStream(projFile);

      DOMBuilder builder = new DOMBuilder();

      Document jdomDoc = builder.build(doc);

      outputter.output(jdomDoc, output);
    } catch (FileNotFoundException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        // Closing the reader also closes inputStream.
        reader.close();
      } catch (IOException ex) {
        Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    Convertor.generateDebugInfoFile("IARGenerator::setStartupFile: Out" + "\r\n");

    return ret;
  }

  @Override
  public void setCPU(Map<String, String> dev, Map<String, String> cpuCore, String file) throws IOException {
    Convertor.generateDebugInfoFile("IARGenerator::setCPU: In" + "\r\n");
    String extension = Functions.getExtension(file);

    if (!extension.equals(".ewp")) {
      Convertor.generateDebugInfoFile("IARGenerator::setCPU: Out" + "\r\n");
      return;
    }

    // param is declared outside the loop. An entry whose device has no IAR family therefore reuses
    // the value from the previous entry, or null for the first entry.
    String param = null;

    InputStream inputStream = new FileInputStream(file);
    Reader reader = new InputStreamReader(inputStream, "UTF-8");
    InputSource is = new InputSource(reader);
    is.setEncoding("UTF-8");

    DOMParser parser = null;
    DocumentImpl doc;
    OutputStream output = null;

    try {
      parser = new DOMParser();
      try {
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(is);
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      doc = (DocumentImpl)parser.getDocument();

      Node root = doc.getDocumentElement();

      Iterator<Map.Entry<String, String>> it = dev.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> pair = it.next();

        String device = pair.getValue();

        String iar_family = Families.getIARFamily(device, this.devicedb);
        if (iar_family != null) {
          String cpu = Families.getCPUFamiy(iar_family, this.devicedb);

          // For dual-core parts, a CM7 or CM4 core entry replaces the family CPU. Any other core
          // value keeps the family CPU.
          if ((cpuCore != null) && (cpuCore.containsKey(pair.getKey()))) {
            String core = cpuCore.get(pair.getKey());

            if (core.equals("CM7")) {
              cpu = "Cortex-M7";
            } else if (core.equals("CM4")) {
              cpu = "Cortex-M4";
            }
          }
          param = Functions.getIARCPU(cpu);
        }

        AllNodes allelements = new AllNodes();
        NodeIteratorImpl nodeIter =
            (NodeIteratorImpl)doc.createNodeIterator(root, 1, allelements, true);

        for (Node node = nodeIter.nextNode(); node != null; node = nodeIter.nextNode()) {
          Node parent = node.getParentNode();

          String parentName = parent.getNodeName();
          String name = node.getNodeName();

          if (name.equals("configuration")) {
            if (parentName.equals("project")) {
              // The walk expects a whitespace text node as each element's first child. The element
              // that follows it holds the name.
              Node nameNode = node.getFirstChild();

              String conf = nameNode.getNextSibling().getTextContent();

              if (conf.equals(pair.getKey())) {
                Node option = node.getFirstChild();

                option = option.getNextSibling();

                // The loop stops before the last sibling, so the last child is never inspected.
                while (option.getNextSibling() != null) {
                  String option_name = option.getNodeName();

                  if (option_name.equals("settings")) {
                    Node categoryNode = option.getFirstChild();
                    String category = categoryNode.getNextSibling().getTextContent();
                    if (category.equals("General")) {
                      Node col = categoryNode;
                      while (col.getNextSibling() != null) {
                        String col_name = col.getNextSibling().getNodeName();
                        if (col_name.equals("data")) {
                          Node data = col.getNextSibling().getFirstChild();
                          while (data.getNextSibling() != null) {
                            String data_name = data.getNextSibling().getNodeName();
                            if (data_name.equals("option")) {
                              Node data_value_option = data.getNextSibling().getFirstChild();

                              String data_value = data_value_option.getNextSibling().getTextContent();
                              // The FPU and BE core options both get the same CPU value in their
                              // "state" element.
                              switch (data_value) {
                                case "GFPUCoreSlave":
                                  Node core = data_value_option;
                                  while (core.getNextSibling() != null) {
                                    String core_name = core.getNextSibling().getNodeName();
                                    if (core_name.equals("state")) {
                                      core.getNextSibling().setTextContent(param);
                                      break;
                                    }
                                    core = core.getNextSibling();
                                  }
                                  break;

                                case "GBECoreSlave":
                                  Node core_BE = data_value_option;
                                  while (core_BE.getNextSibling() != null) {
                                    String core_BE_name = core_BE.getNextSibling().getNodeName();
                                    if (core_BE_name.equals("state")) {
                                      core_BE.getNextSibling().setTextContent(param);
                                      break;
                                    }
                                    core_BE = core_BE.getNextSibling();
                                  }
                                  break;
                              }
                            }
                            data = data.getNextSibling();
                          }
                        }
                        col = col.getNextSibling();
                      }
                      // Only the first "General" settings block of the configuration is changed.
                      break;
                    }
                  }
                  option = option.getNextSibling();
                }
              }
            }
          }

        }

      }

      XMLOutputter outputter = new XMLOutputter();
      output = new FileOutputStream(file);

      DOMBuilder builder = new DOMBuilder();

      Document jdomDoc = builder.build(doc);

      outputter.output(jdomDoc, output);
    } catch (FileNotFoundException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } catch (XPathExpressionException ex) {
      Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        reader.close();
      } catch (IOException ex) {
        Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    Convertor.generateDebugInfoFile("IARGenerator::setCPU: Out" + "\r\n");
  }

  @Override
  public void setProjectName(String project, String projFile) {
    // projFile is not used here. The project name is the key for the startup-file settings read in
    // setStartupFile.
    this.projectName = project;
  }

  @Override
  public void cleanGroupTargets(String projFile) {
  }

    @Override
    public void setOutputName(Map<String, String> confOutNameMap, String path) throws IOException {

        // The matching "Out" line is written only when no exception escapes the method.
        Convertor.generateDebugInfoFile("IARGenerator::setOutputName: In\r\n");

        Reader reader;
        OutputStream out = null;

        // Opened outside the try, so a missing file propagates to the caller instead of being
        // logged below.
        InputStream inputstream = new FileInputStream(path);
        reader = new InputStreamReader(inputstream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        Node elt;
        Node elt2;
        Node elt_data;
        Node elt_wrong;
        String text;

        DocumentImpl doc1 = null;

        try {
            DOMParser parser = new DOMParser();

            try {
                // External entities and external DTDs are not loaded, so parsing reads only the
                // given file.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            doc1 = (DocumentImpl) parser.getDocument();
            Element elt1 = doc1.getDocumentElement();
            AllNodes allelements;
            NodeIteratorImpl iterator;
            Node current;
            // A NodeIterator only moves forward, so a new one is built for each configuration to
            // make a full pass over the document.
            for (String config : confOutNameMap.keySet()) {
                allelements = new AllNodes();

                iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);

                current = iterator.nextNode();

                while (current != null) {

                    elt = current.getParentNode();
                    String parent_name = elt.getNodeName();
                    String configNode = current.getNodeName();

                    if (configNode.equals("configuration") && parent_name.equals("project")) {
                        // getFirstChild().getNextSibling() expects a whitespace text node before
                        // each element, as in an indented file; the second child is taken as the
                        // configuration's name element.
                        elt_wrong = current.getFirstChild();
                        String conf = elt_wrong.getNextSibling().getTextContent();
                        if (conf.equals(config)) {
                            Node settingsElt = current.getFirstChild().getNextSibling();
                            // Every sibling except the last is examined; in an indented file the
                            // last one is trailing whitespace.
                            while (settingsElt.getNextSibling() != null) {
                                String childName = settingsElt.getNodeName();
                                if (childName.equals("settings")) {
                                    elt = settingsElt.getFirstChild();
                                    text = elt.getNextSibling().getTextContent();
                                    // Only the settings block named "ILINK" is changed; all other
                                    // settings are passed over.
                                    switch (text) {
                                        case "ILINK":
                                            while (elt.getNextSibling() != null) {

                                                String macrosNode = elt.getNextSibling().getNodeName();
                                                if (macrosNode.equals("data")) {
                                                    String mem;

                                                    // opt trails one node behind, so the node examined
                                                    // is always opt.getNextSibling().
                                                    for (Node opt = elt.getNextSibling().getFirstChild(); opt.getNextSibling() != null; opt = opt.getNextSibling()) {

                                                        elt_data = opt.getNextSibling();

                                                        mem = elt_data.getNodeName();
                                                        if (mem.equals("option")) {
                                                            // Within an option, the element after the first
                                                            // child is its name and the element two nodes
                                                            // further on is the state that gets rewritten.
                                                            elt_wrong = opt.getNextSibling().getFirstChild();
                                                            text = elt_wrong.getNextSibling().getTextContent();
                                                            elt_wrong = elt_wrong.getNextSibling();

                                                            if (text.equals("IlinkOutputFile")) {
                                                                elt_wrong = elt_wrong.getNextSibling();
                                                                elt2 = elt_wrong.getNextSibling();
                                                                // The state becomes the mapped name plus ".out", so
                                                                // "App" gives "App.out".
                                                                text = confOutNameMap.get(config) + ".out";
                                                                elt2.setTextContent(text);
                                                                // Leaves only this data element's option loop; the
                                                                // remaining siblings of the settings block are still
                                                                // walked.
                                                                break;
                                                            }
                                                        }

                                                    }
                                                }
                                                elt = elt.getNextSibling();
                                            }
                                    }
                                }
                                settingsElt = settingsElt.getNextSibling();
                            }
                        }
                    }
                    current = iterator.nextNode();
                }
            }

            XMLOutputter outputter = new XMLOutputter();
            // The output is opened only after all edits, so a failure before this point leaves the
            // file on disk unchanged.
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            // XMLOutputter writes JDOM documents, so the Xerces DOM is converted first.
            Document jdomDoc = builder.build(doc1);

            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // Closing the reader also closes the underlying input stream.
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setOutputName: Out\r\n");
    }

    @Override
    public void setOutputDirectory(Map<String, Map<String, String>> confOutDirMap, String path) throws IOException {

        Convertor.generateDebugInfoFile("IARGenerator::setOutputDirectory: In\r\n");
        Reader reader;
        OutputStream out = null;

        InputStream inputstream = new FileInputStream(path);

        reader = new InputStreamReader(inputstream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        Node elt;
        Element elt1;
        Node elt_data;

        String text;
        String mem1;
        String name_tag;
        String data;

        DocumentImpl doc1 = null;
        try {

            DOMParser parser = new DOMParser();

            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            doc1 = (DocumentImpl) parser.getDocument();
            elt1 = doc1.getDocumentElement();
            // Reused for both the configuration name and the new path value.
            text = "";
            for (String config : confOutDirMap.keySet()) {

                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while (current != null) {
                    elt = current.getParentNode();
                    String parent_name = elt.getNodeName();
                    String configNode = current.getNodeName();
                    if (configNode.equals("configuration") && parent_name.equals("project")) {
                        Node confname = current.getFirstChild();
                        text = confname.getNextSibling().getTextContent();

                        if (text.equals(config)) {
                            // The name element is the starting point; the loop looks at
                            // elt.getNextSibling(), so every later sibling is examined, including
                            // the last.
                            elt = current.getFirstChild();

                            elt = elt.getNextSibling();
                            while (elt.getNextSibling() != null) {

                                mem1 = elt.getNextSibling().getNodeName();
                                if (mem1.equals("settings")) {

                                    elt_data = elt.getNextSibling().getFirstChild();
                                    name_tag = elt_data.getNextSibling().getNodeName();
                                    if (name_tag.equals("name")) {

                                        String setname = elt_data.getNextSibling().getTextContent();

                                        if (setname.equals("General")) {
                                            // From here on the walk is bounded by null checks and
                                            // steps one sibling at a time, so it does not depend
                                            // on whitespace nodes between elements.
                                            Node nodedata = elt_data.getNextSibling();
                                            while (nodedata != null) {
                                                data = nodedata.getNodeName();
                                                if (data.equals("data")) {
                                                    Node nodeopt = nodedata.getFirstChild();
                                                    while (nodeopt != null) {
                                                        String optname = nodeopt.getNodeName();
                                                        if (optname.equals("option")) {
                                                            Node pathnode = nodeopt.getFirstChild();
                                                            while (pathnode != null) {
                                                                String optcontent = pathnode.getTextContent();
                                                                // Whitespace text nodes never match these names, so
                                                                // only the option's name element gets through.
                                                                if (optcontent.equals("ExePath") || optcontent.equals("ObjPath") || optcontent.equals("ListPath")) {
                                                                    Node pathstate = pathnode.getNextSibling();
                                                                    // Every state element after the name gets the value,
                                                                    // so an option with several states gets the same
                                                                    // path in each.
                                                                    while (pathstate != null) {
                                                                        String nodename = pathstate.getNodeName();
                                                                        if (nodename.equals("state")) {
                                                                            switch (optcontent) {
                                                                                case "ObjPath":
                                                                                    // A path set in the map for this configuration wins.
                                                                                    // Otherwise the default is the configuration name,
                                                                                    // the separator and a fixed folder, e.g. "Debug"
                                                                                    // with "\\" gives "Debug\\Obj".
                                                                                    if (confOutDirMap.get(config).containsKey("Obj")) {
                                                                                        text = confOutDirMap.get(config).get("Obj");
                                                                                    } else {
                                                                                        text = config + Functions.separator + "Obj";
                                                                                    }

                                                                                    break;
                                                                                case "ExePath":
                                                                                    if (confOutDirMap.get(config).containsKey("Exe")) {
                                                                                        text = confOutDirMap.get(config).get("Exe");
                                                                                    } else {
                                                                                        text = config + Functions.separator + "Exe";
                                                                                    }

                                                                                    break;
                                                                                case "ListPath":
                                                                                    if (confOutDirMap.get(config).containsKey("List")) {
                                                                                        text = confOutDirMap.get(config).get("List");
                                                                                    } else {
                                                                                        text = config + Functions.separator + "List";
                                                                                    }

                                                                                    break;
                                                                            }

                                                                            // text is always set here, because the switch covers
                                                                            // the same three names that the check above lets
                                                                            // through.
                                                                            pathstate.setTextContent(text);

                                                                        }
                                                                        pathstate = pathstate.getNextSibling();
                                                                    }
                                                                }

                                                                pathnode = pathnode.getNextSibling();
                                                            }
                                                        }

                                                        nodeopt = nodeopt.getNextSibling();
                                                    }

                                                }

                                                nodedata = nodedata.getNextSibling();
                                            }

                                        }
                                    }
                                }

                                elt = elt.getNextSibling();
                            }

                        }
                    }
                    current = iterator.nextNode();

                }

            }
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            Document jdomDoc = builder.build(doc1);
            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setOutputDirectory: Out\r\n");
        return;
    }

    @Override
    public boolean setRTOSFiles(Map<String, String> deviceByConfig, String file) {

        // Makes no change to the file and always reports success.
        return true;
    }

    @Override
    public void removeFiles(Vector<String> filestoremove, String path) throws IOException {

        Convertor.generateDebugInfoFile("IARGenerator::removeFiles: In\r\n");
        String ext = Functions.getExtension(path);
        String project_Dir = new File(path).getParent();
        Reader reader = null;
        InputStream inputstream = new FileInputStream(path);
        reader = new InputStreamReader(inputstream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        DOMParser parser;
        // .ewd files are left unchanged; only other project files have entries removed.
        if (ext.equals(".ewd")) {
            Convertor.generateDebugInfoFile("IARGenerator::removeFiles: Out\r\n");
            return;
        }
        OutputStream out = null;
        try {

            parser = new DOMParser();
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
            Element elt1 = doc1.getDocumentElement();
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
            Node current = iterator.nextNode();

            while (current != null) {
                // -1 marks a node that is not a group. 0 starts the counts for a group.
                int grpfiles = -1;
                int delfiles = -1;
                int i;
                Node currentgroup = null;
                Vector<Node> filenodes = new Vector<>();
                String nodeName = current.getNodeName();
                if (nodeName.equals("group")) {
                    grpfiles = 0;
                    delfiles = 0;
                    currentgroup = current;
                    // Only direct file children of this group are scanned; nested groups are
                    // handled when the iterator reaches them.
                    for (Node file_node = current.getFirstChild(); file_node != null; file_node = file_node.getNextSibling()) {
                        String fileTag = file_node.getNodeName();
                        if (fileTag.equals("file")) {
                            for (Node file_node1 = file_node.getFirstChild(); file_node1 != null; file_node1 = file_node1.getNextSibling()) {
                                String file3 = file_node1.getNodeName();
                                if (file3.equals("name")) {
                                    String file4;
                                    file4 = file_node1.getTextContent();

                                    // All spaces and line feeds are removed, including any inside
                                    // the path, before comparing.
                                    file4 = file4.replaceAll(" ", "");
                                    file4 = file4.replaceAll("\n", "");

                                    // Cuts 11 characters: the 10 of "$PROJ_DIR$" plus the
                                    // separator after it, so "$PROJ_DIR$\\src\\a.c" becomes
                                    // "src\\a.c".
                                    if (file4.contains("$PROJ_DIR$")) {
                                        file4 = file4.substring(11, file4.length());
                                    }
                                    // Counts files that have a non-empty name, so the group can
                                    // later be compared with the number removed.
                                    if (!file4.equals("")) {
                                        grpfiles++;
                                    }

                                    file4 = Functions.changeFileStructure(file4, '\\', Functions.getSeparator().charAt(0));
                                    if (removeFile(filestoremove, file4, project_Dir)) {
                                        delfiles++;
                                        filenodes.add(file_node);

                                    }
                                    // Only the first name element of each file is considered.
                                    break;
                                }
                            }
                        }
                    }

                }
                // Removal waits until the scan is done, since a removed node loses its siblings
                // and getNextSibling() would end the loop early.
                if (!filenodes.isEmpty() && currentgroup != null) {
                    for (i = 0; i < filenodes.size(); i++) {
                        currentgroup.removeChild(filenodes.elementAt(i));
                    }
                }
                // Runs only for a group that has counted files and only when every one of them was
                // removed.
                if (grpfiles != 0 && grpfiles != -1) {
                    if (grpfiles == delfiles && currentgroup != null) {
                        deleteEmptyGroups(currentgroup);
                    }
                }
                current = iterator.nextNode();

            }
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            Document jdomDoc = builder.build(doc1);
            outputter.output(jdomDoc, out);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::removeFiles: Out\r\n");
        return;
    }

    private boolean removeFile(Vector<String> filestoremove, String projectFile, String projDir) throws IOException {
        String absolutepro = "";
        projectFile = Functions.changeFileStructure(projectFile, '\\', Functions.separator.charAt(0));
        // Also accepts the project path with its first ".." and separator dropped, so "../src/a.c"
        // matches an entry "src/a.c".
        if (filestoremove.contains(projectFile) || filestoremove.contains(projectFile.replaceFirst(".." + Functions.separator, ""))) {
            return true;
        }
        // Only pairs where exactly one side is absolute are resolved here; pairs of the same kind
        // were already compared directly above.
        for (String fileToremove : filestoremove) {
            if (new File(projectFile).isAbsolute()) {

                if (new File(fileToremove).isAbsolute()) {
                    continue;
                }
                String absolute_fileToRemove = findAbsolutePath(projDir, fileToremove);
                if (absolute_fileToRemove.equals(projectFile)) {
                    return true;
                }

            } else {
                if (!new File(fileToremove).isAbsolute()) {
                    continue;
                }
                String absolute_projectFile = findAbsolutePath(projDir, projectFile);

                // Also tries a form with a doubled slash before "Packs", so "/x/Packs/a.c" matches
                // an entry written "/x//Packs/a.c". absolutepro stays "" when "Packs" is absent.
                if (absolute_projectFile.contains("Packs")) {
                    absolutepro = absolute_projectFile.replace("/Packs", "//Packs");
                }
                if (absolute_projectFile.equals(fileToremove) || absolutepro.equals(fileToremove)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Resolves a relative path against base; an absolute path is used as it is. getCanonicalPath
     * removes "." and "..", may touch the file system and can throw IOException.
     */
    private String findAbsolutePath(String base, String relativePath) throws IOException {
        String absolutePath = "";
        File b = new File(relativePath); // create File from string path

        if (!new File(relativePath).isAbsolute()) {
            b = new File(base, relativePath); // create File (base, relative)
        }

        absolutePath = b.getCanonicalPath();
        // Backslashes become the platform separator, so results compare equal to paths normalised
        // the same way in removeFile.
        absolutePath = Functions.changeFileStructure(absolutePath, '\\', Functions.getSeparator().charAt(0));
        return absolutePath;
    }

    /**
     * Blanks the CCIncludePath2 entries of the ICCARM settings that removeFile accepts. Per
     * configuration, cIncToRemove maps a configuration name to the include paths to drop, and each
     * path is compared after removing spaces and newlines. Parse and write errors are printed or
     * logged rather than thrown, so the method can return normally without having changed the
     * file.
     */
    @Override
    public void removeCincludes(Map<String, Vector<String>> cIncToRemove, String projectFile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::removeCincludes: In\r\n");

        String projectDir = new File(projectFile).getParent();

        OutputStream os = null;
        // Opened outside the try, so a missing project file reaches the caller as an IOException
        // instead of being logged below.
        InputStream is = new FileInputStream(projectFile);
        // The Reader already decodes the bytes as UTF-8. SAX reads a character stream in
        // preference to bytes, so the encoding in the file's XML declaration does not change how
        // it is decoded.
        Reader reader = new InputStreamReader(is, "UTF-8");
        InputSource in = new InputSource(reader);
        in.setEncoding("UTF-8");

        try {
            //Parser Created
            DOMParser parser = new DOMParser();

            //no external entities or DTDs
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException se) {
                se.printStackTrace();
            }

            //parse document
            try {
                parser.parse(in);
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            //get the DOM tree
            DocumentImpl document = (DocumentImpl) parser.getDocument();
            Node rootElement = document.getDocumentElement();

            //create iterator
            AllNodes allNodes = new AllNodes();
            NodeIteratorImpl nodeIterator = (NodeIteratorImpl) document.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT, allNodes, true);

            //start to iterate nodes
            Node n = nodeIterator.nextNode();
            while (n != null) {

                String config = n.getNodeName();

                Node parent = n.getParentNode();
                String parent_name = parent.getNodeName();

                // The parent check keeps only configuration elements that sit directly under
                // project. The map key is then the text of that configuration's first child
                // element.
                if (config.equals("configuration") && parent_name.equals("project")) {

                    // Assumes a pretty-printed project file: the first child of each element is an
                    // indentation text node, so the first element is its next sibling. A file with
                    // no whitespace between tags would make this step skip the first element.
                    Node name_node = n.getFirstChild();    //#text
                    name_node = name_node.getNextSibling();
                    String conf = name_node.getTextContent();

                    // Configuration names must match the map keys exactly; the name text is not
                    // trimmed or normalised.
                    if (cIncToRemove.containsKey(conf)) {
                        Vector<String> cIncToRemove_conf = cIncToRemove.get(conf);
                        Vector<String> cinctoremove_transformed = new Vector<>();

                        for (String c_inc_to_remove : cIncToRemove_conf) {
                            // Strips every space and newline so that values broken over lines
                            // compare equal to the file's state text. For example, " ../inc \n"
                            // becomes "../inc". Tabs and carriage returns are kept.
                            c_inc_to_remove = c_inc_to_remove.replaceAll(" ", "");
                            c_inc_to_remove = c_inc_to_remove.replaceAll("\n", "");
                            cinctoremove_transformed.add(c_inc_to_remove);
                        }

                        Node group = n.getFirstChild();
                        group = group.getNextSibling();

                        // Peeks one sibling ahead, so the element under test is always
                        // group.getNextSibling(). The loop ends when group is the last child.
                        while (group.getNextSibling() != null) {
                            String nodeName = group.getNextSibling().getNodeName();
                            if (nodeName.equals("settings")) {
                                Node settings_child = group.getNextSibling().getFirstChild();    //#text
                                String tool_name = settings_child.getNextSibling().getTextContent();

                                // The tool name is the text of the first element inside settings.
                                // Include paths are edited only for ICCARM.
                                if (tool_name.equals("ICCARM")) {
                                    while (settings_child.getNextSibling() != null) {
                                        String name = settings_child.getNextSibling().getNodeName();
                                        if (name.equals("data")) {
                                            Node data_child = settings_child.getNextSibling().getFirstChild();    //#text
                                            while (data_child.getNextSibling() != null) {
                                                data_child = data_child.getNextSibling();
                                                String device = data_child.getNodeName();
                                                if (device.equals("option")) {
                                                    Node option_child = data_child.getFirstChild();
                                                    if(option_child!=null)
                                                    {
                                                        option_child = option_child.getNextSibling();
                                                    }
                                                    String option_name = option_child.getTextContent();
                                                    if (option_name.equals("CCIncludePath2")) {
                                                        while (option_child != null) {
                                                            String node_name = option_child.getNodeName();
                                                            if (node_name.equals("state")) {
                                                                Node c_inc_node = option_child;
                                                                String c_inc = option_child.getTextContent();
                                                                c_inc = c_inc.replaceAll(" ", "");
                                                                c_inc = c_inc.replaceAll("\n", "");
                                                                if (c_inc.contains("$PROJ_DIR$")) {
                                                                    // Drops the first 11 characters: the 10-character
                                                                    // $PROJ_DIR$ token and the separator after it. For
                                                                    // example, "$PROJ_DIR$\src\inc" becomes "src\inc"
                                                                    // before it is passed to removeFile.
                                                                    c_inc = c_inc.substring(11, c_inc.length());
                                                                }
                                                                if (removeFile(cinctoremove_transformed, c_inc, projectDir)) {
                                                                    // Only the text of a matching include path is
                                                                    // blanked. The empty state element stays in the
                                                                    // option, unlike the define methods, which detach
                                                                    // the whole element.
                                                                    c_inc_node.getFirstChild().setNodeValue("");
                                                                }
                                                            }
                                                            option_child = option_child.getNextSibling();
                                                        }
                                                        // Ends the scan of this data element once the
                                                        // CCIncludePath2 option has been handled.
                                                        break;
                                                    }
                                                }
                                                data_child = data_child.getNextSibling();
                                            }
                                        }
                                        settings_child = settings_child.getNextSibling();
                                    }
                                    // Only the first ICCARM settings block in each configuration
                                    // is edited; any later one is left as read.
                                    break;
                                }
                            }
                            group = group.getNextSibling();
                        }
                    }
                }
                //read next node
                n = nodeIterator.nextNode();
            }

            XMLOutputter outputter = new XMLOutputter();
            // Opening the output truncates the project file. This happens only after the whole DOM
            // has been parsed and edited in memory.
            os = new FileOutputStream(projectFile);
            DOMBuilder builder = new DOMBuilder();
            // The Xerces DOM is converted to JDOM only so XMLOutputter can serialise it. An empty
            // map still rewrites the file in XMLOutputter's format.
            org.jdom.Document jdom_doc = builder.build(document);
            outputter.output(jdom_doc, os);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached only after normal completion or a handled IOException. A runtime exception from
        // the tree walk skips this trace line.
        Convertor.generateDebugInfoFile("IARGenerator::removeCincludes: Out\r\n");
    }

    /**
     * Detaches the CCDefines state elements of the ICCARM settings whose text matches a requested
     * define. cDefinesToRemove maps a configuration name to its defines. A null or empty map
     * leaves the file as it is.
     */
    @Override
    public void removeCDefines(Map<String, Vector<String>> cDefinesToRemove, String projectFile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::removeCDefines: In\r\n");

        // With no defines to remove, the method returns before opening the file, so the project
        // file is neither parsed nor rewritten.
        if (cDefinesToRemove == null || cDefinesToRemove.isEmpty()) {
            Convertor.generateDebugInfoFile("IARGenerator::removeCDefines: Out\r\n");
            return;
        }

        OutputStream os = null;
        InputStream is = new FileInputStream(projectFile);
        Reader reader = new InputStreamReader(is, "UTF-8");
        InputSource in = new InputSource(reader);
        in.setEncoding("UTF-8");

        try {
            //Parser Created
            DOMParser parser = new DOMParser();

            //no external entities or DTDs
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException se) {
                se.printStackTrace();
            }

            //parse document
            try {
                parser.parse(in);
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            //get the DOM tree
            DocumentImpl document = (DocumentImpl) parser.getDocument();
            Node rootElement = document.getDocumentElement();

            //create iterator
            AllNodes allNodes = new AllNodes();
            NodeIteratorImpl nodeIterator = (NodeIteratorImpl) document.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT, allNodes, true);

            //start to iterate nodes
            Node n = nodeIterator.nextNode();
            while (n != null) {

                String config = n.getNodeName();

                Node parent = n.getParentNode();
                String parent_name = parent.getNodeName();

                if (config.equals("configuration") && parent_name.equals("project")) {

                    Node name_node = n.getFirstChild();    //#text
                    name_node = name_node.getNextSibling();
                    String conf = name_node.getTextContent();

                    if (cDefinesToRemove.containsKey(conf)) {
                        Vector<String> cDefineToRemove_conf = cDefinesToRemove.get(conf);
                        Vector<String> cdefinestoremove_transformed = new Vector<>();

                        for (String c_define_to_remove : cDefineToRemove_conf) {
                            c_define_to_remove = c_define_to_remove.replaceAll(" ", "");
                            c_define_to_remove = c_define_to_remove.replaceAll("\n", "");
                            // Only the requested defines go through Functions.changeFileStructure,
                            // with '\\' and the first character of Functions.separator. The values
                            // read from the file are not converted before the comparison.
                            c_define_to_remove = Functions.changeFileStructure(c_define_to_remove, '\\', Functions.separator.charAt(0));
                            cdefinestoremove_transformed.add(c_define_to_remove);
                        }

                        Node group = n.getFirstChild();
                        group = group.getNextSibling();

                        while (group.getNextSibling() != null) {
                            String nodeName = group.getNextSibling().getNodeName();
                            if (nodeName.equals("settings")) {
                                Node settings_child = group.getNextSibling().getFirstChild();    //#text
                                String tool_name = settings_child.getNextSibling().getTextContent();

                                if (tool_name.equals("ICCARM")) {
                                    while (settings_child.getNextSibling() != null) {
                                        String name = settings_child.getNextSibling().getNodeName();
                                        if (name.equals("data")) {
                                            Node data_child = settings_child.getNextSibling().getFirstChild();    //#text
                                            while (data_child.getNextSibling() != null) {
                                                data_child = data_child.getNextSibling();
                                                String device = data_child.getNodeName();
                                                if (device.equals("option")) {
                                                    Node option_child = data_child.getFirstChild();
                                                    if(option_child!=null)
                                                        option_child = option_child.getNextSibling();
                                                    String option_name = option_child.getTextContent();
                                                    Vector<Node> nodestoremove = new Vector<>();
                                                    if (option_name.equals("CCDefines")) {
                                                        while (option_child != null) {
                                                            String node_name = option_child.getNodeName();
                                                            if (node_name.equals("state")) {
                                                                Node c_define_node = option_child;
                                                                String c_define = option_child.getTextContent();
                                                                // Same stripping as the requested defines, so "FOO =
                                                                // 1" in the file matches a request of "FOO=1". The
                                                                // state text gets no backslash conversion, so
                                                                // defines containing backslashes match only when the
                                                                // converted request is unchanged.
                                                                c_define = c_define.replaceAll(" ", "");
                                                                c_define = c_define.replaceAll("\n", "");
                                                                if (cdefinestoremove_transformed.contains(c_define)) {
                                                                    nodestoremove.add(c_define_node);
                                                                }
                                                            }
                                                            option_child = option_child.getNextSibling();
                                                        }
                                                        // Matching state elements are detached only after
                                                        // the sibling walk ends, because removing one during
                                                        // the walk would cut its getNextSibling link and
                                                        // stop the loop early.
                                                        if (!nodestoremove.isEmpty()) {
                                                            for (int i = 0; i < nodestoremove.size(); i++) {
                                                                data_child.removeChild(nodestoremove.elementAt(i));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                                data_child = data_child.getNextSibling();
                                            }
                                        }
                                        settings_child = settings_child.getNextSibling();
                                    }
                                    // Stops after the first ICCARM settings block of this
                                    // configuration.
                                    break;
                                }
                            }
                            group = group.getNextSibling();
                        }
                    }
                }
                //read next node
                n = nodeIterator.nextNode();
            }

            XMLOutputter outputter = new XMLOutputter();
            os = new FileOutputStream(projectFile);
            DOMBuilder builder = new DOMBuilder();
            org.jdom.Document jdom_doc = builder.build(document);
            outputter.output(jdom_doc, os);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::removeCDefines: Out\r\n");

    }

    /**
     * Detaches the ADefines state elements of the AARM settings whose text matches a requested
     * define. aDefinesToRemove maps a configuration name to its defines. A null or empty map
     * leaves the file as it is.
     */
    @Override
    public void removeADefines(Map<String, Vector<String>> aDefinesToRemove, String projectFile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::removeADefines: In\r\n");

        // With no defines to remove, the project file is left untouched.
        if (aDefinesToRemove == null || aDefinesToRemove.isEmpty()) {
            Convertor.generateDebugInfoFile("IARGenerator::removeADefines: Out\r\n");
            return;
        }

        OutputStream os = null;
        InputStream is = new FileInputStream(projectFile);
        Reader reader = new InputStreamReader(is, "UTF-8");
        InputSource in = new InputSource(reader);
        in.setEncoding("UTF-8");

        try {
            //Parser Created
            DOMParser parser = new DOMParser();

            //no external entities or DTDs
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException se) {
                se.printStackTrace();
            }

            //parse document
            try {
                parser.parse(in);
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            //get the DOM tree
            DocumentImpl document = (DocumentImpl) parser.getDocument();
            Node rootElement = document.getDocumentElement();

            //create iterator
            AllNodes allNodes = new AllNodes();
            NodeIteratorImpl nodeIterator = (NodeIteratorImpl) document.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT, allNodes, true);

            //start to iterate nodes
            Node n = nodeIterator.nextNode();
            while (n != null) {

                String config = n.getNodeName();

                Node parent = n.getParentNode();
                String parent_name = parent.getNodeName();

                if (config.equals("configuration") && parent_name.equals("project")) {

                    Node name_node = n.getFirstChild();    //#text
                    name_node = name_node.getNextSibling();
                    String conf = name_node.getTextContent();

                    if (aDefinesToRemove.containsKey(conf)) {
                        Vector<String> aDefineToRemove_conf = aDefinesToRemove.get(conf);

                        Vector<String> adefinestoremove_transformed = new Vector<>();
                        for (String a_define_to_remove : aDefineToRemove_conf) {
                            a_define_to_remove = a_define_to_remove.replaceAll(" ", "");
                            a_define_to_remove = a_define_to_remove.replaceAll("\n", "");
                            adefinestoremove_transformed.add(a_define_to_remove);
                        }

                        Node group = n.getFirstChild();
                        group = group.getNextSibling();

                        while (group.getNextSibling() != null) {
                            String nodeName = group.getNextSibling().getNodeName();
                            if (nodeName.equals("settings")) {
                                Node settings_child = group.getNextSibling().getFirstChild();    //#text
                                String tool_name = settings_child.getNextSibling().getTextContent();

                                // Assembler defines live under the AARM tool's settings, not
                                // ICCARM's.
                                if (tool_name.equals("AARM")) {
                                    while (settings_child.getNextSibling() != null) {
                                        String name = settings_child.getNextSibling().getNodeName();
                                        if (name.equals("data")) {
                                            Node data_child = settings_child.getNextSibling().getFirstChild();    //#text
                                            while (data_child.getNextSibling() != null) {
                                                data_child = data_child.getNextSibling();
                                                String device = data_child.getNodeName();
                                                if (device.equals("option")) {
                                                    Node option_child = data_child.getFirstChild();
                                                    if(option_child!=null)
                                                        option_child = option_child.getNextSibling();
                                                    String option_name = option_child.getTextContent();
                                                    Vector<Node> nodestoremove = new Vector<>();
                                                    if (option_name.equals("ADefines")) {
                                                        while (option_child != null) {
                                                            String node_name = option_child.getNodeName();
                                                            if (node_name.equals("state")) {
                                                                Node a_define_node = option_child;
                                                                String a_define = option_child.getTextContent();
                                                                // ADefines values are compared after removing spaces
                                                                // and newlines on both sides, with no separator
                                                                // conversion, unlike removeCDefines.
                                                                a_define = a_define.replaceAll(" ", "");
                                                                a_define = a_define.replaceAll("\n", "");
                                                                if (adefinestoremove_transformed.contains(a_define)) {
                                                                    nodestoremove.add(a_define_node);
                                                                }
                                                            }
                                                            option_child = option_child.getNextSibling();
                                                        }
                                                        // Detaching is deferred until the walk is done for
                                                        // the same reason as in removeCDefines: a removed
                                                        // node loses its sibling link.
                                                        if (!nodestoremove.isEmpty()) {
                                                            for (int i = 0; i < nodestoremove.size(); i++) {
                                                                data_child.removeChild(nodestoremove.elementAt(i));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                                data_child = data_child.getNextSibling();
                                            }
                                        }
                                        settings_child = settings_child.getNextSibling();
                                    }
                                    // Stops after the first AARM settings block of this
                                    // configuration.
                                    break;
                                }
                            }
                            group = group.getNextSibling();
                        }
                    }
                }
                //read next node
                n = nodeIterator.nextNode();
            }

            XMLOutputter outputter = new XMLOutputter();
            os = new FileOutputStream(projectFile);
            DOMBuilder builder = new DOMBuilder();
            org.jdom.Document jdom_doc = builder.build(document);
            outputter.output(jdom_doc, os);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::removeADefines: Out\r\n");
    }

    /**
     * Keeps the template URL in the inherited ewp_ field; none of the methods shown here read it.
     */
    @Override
    public void setTchainTemplate(URL file) {
        ewp_ = file;

    }
    
    /**
     * Removes the group if it holds no named file, directly or one level down, then re-checks its
     * enclosing group.
     */
    private void deleteEmptyGroups(Node group) throws IOException{
    Convertor.generateDebugInfoFile("IARGenerator::deleteEmptyGroups: In\r\n");
    
    boolean fileexists = false;
    boolean groupexists=false;
    String nodeName,fName,grpp,fgrpname,nodename,name,fname2,childName;
    Node file_node,file_node1,grp_node1,name_node1,filee_node;
    
     
    // A group is kept if it directly holds a file with a non-empty name. It is also kept if one of
    // its sub-groups has a non-empty name followed by such a file. Deeper nesting is not searched.
    for (file_node = group.getFirstChild(); file_node!=null;  file_node = file_node.getNextSibling()) {
            nodeName = file_node.getNodeName();
           
            //Search if file exists in group
            if (nodeName.equals("file"))
            {
                for (file_node1 = file_node.getFirstChild(); file_node1!=null;  file_node1 = file_node1.getNextSibling()) {
                    childName = file_node1.getNodeName();
                    if (childName.equals("name"))
                        {
                            fName = file_node1.getTextContent();
                            if (!fName.equals(""))
                            {
                                fileexists = true;
                                break;
                            }
                        }
                    
                }
                
            }
            
            
            //Search if a sub-group holds a non-empty file
            if (nodeName.equals("group"))
            {
                for (grp_node1 = file_node.getFirstChild(); grp_node1!=null;  grp_node1 = grp_node1.getNextSibling()) {
                    grpp = grp_node1.getNodeName();
                    if (grpp.equals("name")){
                        
                        fgrpname = grp_node1.getTextContent();
                        filee_node  = grp_node1.getNextSibling();
                        
                        if (!fgrpname.equals(""))
                        {
                            // Only siblings after the sub-group's name element are searched for
                            // files.
                            for (; filee_node!=null;  filee_node = filee_node.getNextSibling()) {
                                
                                 nodename = filee_node.getNodeName();
                                    if (nodename.equals("file"))
                                    {
                                        for (name_node1 = filee_node.getFirstChild(); name_node1!=null;  name_node1 = name_node1.getNextSibling()) {
                                            name = name_node1.getNodeName();
                                            if (name.equals("name"))
                                            {
                                                    fname2 = name_node1.getTextContent();
                                                    if (!fname2.equals(""))
                                                    {
                                                        groupexists=true;
                                                        break;
                                                    }
                                            }
                                        }
                                        if (groupexists)
                                            break;
                                    }
                            }
                        } 
                            
                        
                    }
                    if (groupexists)
                         break;
                }
            } 
            
    
            if (groupexists)
                break;
                 
            } 
            
            
           
    
    
    
        
        if (fileexists==false && groupexists==false)
        {
            Node parentnode = group.getParentNode();
            
            // A group with no parent cannot be removed and is left as is.
            if (parentnode != null)
            {  
                 String parentgrp= parentnode.getNodeName();
                  // The group is detached before the parent is re-checked, so the parent's scan no
                  // longer sees it. Removing one empty leaf can therefore cascade up through every
                  // ancestor that becomes empty.
                  parentnode.removeChild(group);
                  if (parentgrp.equals("group"))
                    deleteEmptyGroups(parentnode);
            }
            
        }
            
        Convertor.generateDebugInfoFile("IARGenerator::deleteEmptyGroups: Out\r\n");
    }
    

    /**
     * Rewrites the FPU version/state option in the "General" settings of each configuration in
     * deviceByConfig. It then writes the whole project file back to projectPath. Nothing happens
     * in update mode.
     */
    @Override
    public void setFPU(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, String projectPath, double toolchainVersion) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setFPU: In\r\n");
        if (isUpdate() == false) {
            DOMParser parser;
            OutputStream out = null;
            Document jdomDoc;
            String fpu_option;
            // Used when a configuration's device has no known IAR family.
            String cpucore = "ARM Cortex-M4";
            String fpuTag = "FPU";
            Map<String, String> fpuMap = new HashMap<>();
            fpuMap.put("None", "0 0");
            fpuMap.put("SP", "3 5");
            
            String fpu_version, fpu_state;
            AllNodes allelements;
            String conf, parent_name, familyName;

            // These toolchain versions use the "FPU2" option with its own version/state table. The
            // match is exact, so 8.3 or 8.320001 stays on the "FPU" table.
            if ((toolchainVersion == 7.0) || (toolchainVersion == 8.00) || (toolchainVersion == 8.32)) {

                fpuTag = "FPU2";
                fpuMap.clear();
                fpuMap.put("None", "0 5");
                fpuMap.put("SP", "0 6");
                fpuMap.put("DP", "0 7");
            }

            // Any FPU option other than SP or DP gets the "None" pair.
            String fpu = fpuMap.get("None");
            fpu_option = "None";
            
            Reader r = null;
            InputStream is = null;
            NodeIteratorImpl nodeitr;
            Node node, node1, node2, node3,filterNode, current;
            Node root;
            String value;
            String nodeName;
            String cpuCoreUser;
            Node parent, configFirst, groupNode, deviceNode;
            
            InputSource inp;

            is = new FileInputStream(projectPath);
            r = new InputStreamReader(is, "UTF-8");
            inp = new InputSource(r);
            inp.setEncoding("UTF-8");

            try {
                try {
                    parser = new DOMParser();
                    try {
                        parser.parse(inp);

                    } catch (SAXException | IOException e) {
                        e.printStackTrace();
                    }

                    DocumentImpl doc = (DocumentImpl) parser.getDocument();
                    root = doc.getDocumentElement();
                    
                    entries:
                    for (Map.Entry<String, String> entry : ((deviceByConfig.entrySet()))) {

                        familyName = Families.getIARFamily(entry.getValue(),devicedb);
                        if (familyName != null) {
                            cpucore = Families.getCPUFamiy(familyName,devicedb);
                            cpuCoreUser = null;
                            if (cpuCoreByConfig != null && cpuCoreByConfig.containsKey(entry.getKey())) {
                                cpuCoreUser = cpuCoreByConfig.get(entry.getKey());
                                // Only these three user core names override the family's core. Any
                                // other value keeps the family default, though it is still passed
                                // to getFPU.
                                switch (cpuCoreUser) {
                                    case "CM0+":
                                        cpucore = "Cortex-M0+";
                                        break;
                                    case "CM4":
                                        cpucore = "Cortex-M4";
                                        break;
                                    case "CM7":
                                        cpucore = "Cortex-M7";
                                        break;
                                }
                            }
                            fpu_option = Families.getFPU(familyName, cpuCoreUser,devicedb);
                        }
                        // On toolchains without the FPU2 layout, Cortex-M7 replaces the SP entry
                        // with its own pair.
                        if ((cpucore.equals("Cortex-M7")) && ((toolchainVersion != 7.0) && (toolchainVersion != 8.00) && (toolchainVersion != 8.32))) {
                            fpuMap.put("SP", "4 9");
                        }

                        switch (fpu_option) {
                            case "SP":
                                fpu = fpuMap.get("SP");
                                break;
                            case "DP":
                                // Only the FPU2 table has a DP entry, so older toolchains fall
                                // back to the SP pair.
                                if ((toolchainVersion == 7.0) || (toolchainVersion == 8.00) || (toolchainVersion == 8.32)) {
                                    fpu = fpuMap.get("DP");
                                } else {
                                    fpu = fpuMap.get("SP");
                                }
                                break;
                            default:
                                fpu = fpuMap.get("None");
                                break;
                        }

                        allelements = new AllNodes();
                        // Every configuration entry walks the whole document again from the root.
                        nodeitr = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);

                        for (current = nodeitr.nextNode(); current != null; current = nodeitr.nextNode()) {

                            parent = current.getParentNode();
                            parent_name = parent.getNodeName();
                            nodeName = current.getNodeName();

                            if (nodeName.equals("configuration"))
                            {
                               
                                if (parent_name.equals("project")) {

                                    configFirst = current.getFirstChild();
                                    // The configuration's name is taken from the sibling after the
                                    // first child. In the expected layout the first child is the
                                    // whitespace text before the name element.
                                    conf = configFirst.getNextSibling().getTextContent();

                                    if (conf.equals(entry.getKey())) {

                                        groupNode = current.getFirstChild();
                                        node = groupNode.getNextSibling();

                                        // The last child is never examined. Each step also assumes
                                        // a non-null next sibling, matching the
                                        // whitespace-separated layout of the project file.
                                        while (node.getNextSibling() != null) {
                                            nodeName = node.getNodeName();
                                            if (nodeName.equals("settings")) {
                                                
                                                 
                                                deviceNode = node.getFirstChild();
                                                filterNode = deviceNode.getNextSibling();
                                                // Only settings whose name element reads "General"
                                                // hold the FPU option.
                                                if (filterNode.getTextContent().equals("General")) {
                                                    
                                                    node1 = deviceNode;
                                                    
                                                    while (node1.getNextSibling() != null) {
                                                        value = node1.getNextSibling().getNodeName();
                                                        if (value.equals("data")) {

                                                            // This looks one sibling ahead, so text nodes
                                                            // between option elements are passed over by name.
                                                            for (node2 = node1.getNextSibling().getFirstChild(); node2.getNextSibling() != null; node2 = node2.getNextSibling()) {
                                                                value = node2.getNextSibling().getNodeName();
                                                                if (value.equals("option")) {
                                                                    
                                                                    groupNode = node2.getNextSibling().getFirstChild();
                                                                    filterNode = groupNode.getNextSibling();
                                                                    // The option name must match the tag chosen for the
                                                                    // toolchain version.
                                                                    if (filterNode.getTextContent().equals(fpuTag)) {

                                                                        boolean state_ = false;
                                                                        boolean version_ = false;
                                                                        // Each map value is "version state", split on its
                                                                        // single space; for example "3 5" gives version "3"
                                                                        // and state "5". Every map value must therefore
                                                                        // contain exactly one space.
                                                                        fpu_version = fpu.split(" ")[0];
                                                                        fpu_state = fpu.split(" ")[1];

                                                                        for (node3 = groupNode; node3.getNextSibling() != null; node3 = node3.getNextSibling()) {
                                                                            value = node3.getNextSibling().getNodeName();
                                                                            if (value.equals("version")) {
                                                                                node3.getNextSibling().setTextContent(fpu_version);
                                                                                version_ = true;
                                                                            } else if (value.equals("state")) {
                                                                                node3.getNextSibling().setTextContent(fpu_state);
                                                                                state_ = true;
                                                                            }
                                                                            // Stop as soon as both version and state have been
                                                                            // written. Later duplicates are left untouched.
                                                                            if (version_ & state_) {
                                                                                break;
                                                                            }
                                                                        }
                                                                        // FPU option handled for this configuration
                                                                        continue entries;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        node1 = node1.getNextSibling();
                                                    }
                                                    // Only the first "General" settings block of a
                                                    // configuration is examined, whether or not it held
                                                    // the FPU option.
                                                    break;
                                                }
                                            }
                                            node = node.getNextSibling();
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // The document is converted to JDOM and overwrites the file it was read from,
                    // even when no option was changed.
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(projectPath);
                    DOMBuilder builder = new DOMBuilder();
                    jdomDoc = builder.build(doc);
                    outputter.output(jdomDoc, out);

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);

                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);

                } catch (XPathExpressionException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                try {

                    // out is still null if an exception came before the output file was opened.
                    if (out != null) {
                        out.close();
                    }
                    // Closing the reader also closes the underlying FileInputStream.
                    r.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setFPU: Out\r\n");
    }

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
                    if (settings.getWorkspaceType().equals("Multi-project") && settings.getTrustZone().equals("1") && settings.getSecure().get(projectName).equals("1") && settings.getProjects().size() == 2) {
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
                                    if (settings.getSecure().get(ns_Project).equals("0")) {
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
                            String path2CCAllowList = "/project/configuration/settings[name='ICCARM']/data/option[name='CCAllowList']/state";
                            NodeList allowListNodes = (NodeList) xPath.compile(path2CCAllowList).evaluate(xmlDocument, XPathConstants.NODESET);
                            if (allowListNodes != null && allowListNodes.getLength() > 0) {
                                for (int i = 0; i < allowListNodes.getLength(); ++i) {
                                    Node allowListNode = allowListNodes.item(i);
                                    allowListNode.setTextContent("01111110");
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

/**
 * Writes each configuration's flash-loader path from flasherByConfig into the FlashLoadersV3
 * option under the C-SPY settings of an .ewd file, then rewrites the file at the same path.
 */
private void setFlashLoader(Map<String,String> deviceByConfig,
                              Map<String,String> cpuCoreByConfig,
                              Map<String,String> flasherByConfig,
                              String path, double version, String config) throws IOException{
    Convertor.generateDebugInfoFile("IARGenerator::setFlashLoader: In\r\n");
    String ext = Functions.getExtension(path);
    
    // Unless the path ends in .ewd and both maps are non-null, the file is neither read nor
    // written.
    if(ext.equals(".ewd") && (deviceByConfig != null) && (flasherByConfig != null)){
        FileInputStream file = new FileInputStream(new File(path));
        Iterator it;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
        // the project file is read without resolving external entities
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        org.w3c.dom.Document xmlDocument = builder.parse(file);
        // Configurations are taken from deviceByConfig's keys, so a loader given only in
        // flasherByConfig is never applied.
        for (it = deviceByConfig.keySet().iterator();it.hasNext();) {
                String configuration = (String) it.next();
                // item(0) of an empty node list is null, so a configuration without this option
                // yields a null node.
                String path2VerifyDowloadN6 = "/project/configuration[name='" + configuration + "']/settings[name='C-SPY']/data/option[name='OCDownloadVerifyAll']/state";
                Node flasherNodeverify =
                ((NodeList) xPath.compile(path2VerifyDowloadN6).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);                

                
                String flasherNodePath = "/project/configuration[name='" + configuration + "']/settings[name='C-SPY']/data/option[name='FlashLoadersV3']/state";
                Node flasherNode =
                ((NodeList) xPath.compile(flasherNodePath).evaluate(xmlDocument,
                                                                             XPathConstants.NODESET)).item(0);  
                
                String OverrideDefFlashBoardPath = "/project/configuration[name='" + configuration + "']/settings[name='C-SPY']/data/option[name='OverrideDefFlashBoard']/state";
                ((NodeList) xPath.compile(OverrideDefFlashBoardPath).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);  
                
                    
                if (flasherNode != null) { 
                   String flasherPath = "";
                    // Configurations with no entry in flasherByConfig keep their existing loader
                    // and verify settings.
                    if(flasherByConfig.containsKey(configuration)){                         
                        flasherPath = flasherByConfig.get(configuration);
                        flasherNode.setTextContent(flasherPath);
                        // Download verification is set to "0" only for configurations that
                        // received a loader path.
                        flasherNodeverify.setTextContent("0");
                    }                                    
                }        
        }        
        // Reached only when parsing and every query succeeded. Those failures are logged and the
        // file is not rewritten, while an IOException from parse propagates after the input stream
        // is closed.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(path)));
        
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
        } finally{
            try {
                file.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    Convertor.generateDebugInfoFile("IARGenerator::setFlashLoader: Out\r\n");    
}
    
    /**
     * Sets the CCSTLinkInterfaceRadio option under each configuration's STLINK_ID settings to 1
     * for SWD or 0 for JTAG, then rewrites the .ewd file at the same path.
     */
    public void setDebugOptions_old(Map<String,String> deviceByConfig,
                              Map<String,String> cpuCoreByConfig,
                              Map<String,String> debugOptionByConfig,
                              String path, double version, String config) throws IOException{
    Convertor.generateDebugInfoFile("IARGenerator::setDebugOptions: In\r\n");    
    String ext = Functions.getExtension(path);
    OutputStream out = null;
        // The file is decoded as UTF-8 through the Reader. When a character stream is supplied,
        // the parser reads it directly instead of following the encoding in the XML declaration.
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");
        // Only .ewd files are parsed and rewritten.
        if(ext.equals(".ewd")){
            try{

                DOMParser parser = new DOMParser(); 

                // the project file is read without resolving external entities
                try {
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                     
                try {
                    // Parse errors are printed rather than thrown, and the method goes on with the
                    // document the parser holds.
                    parser.parse(is);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                 } 
    
                // get what this parser parsed
                DocumentImpl doc1 =(DocumentImpl)parser.getDocument();
    
                Node elt =  doc1.getDocumentElement();
    
                AllNodes allelements = new AllNodes();
    
                Node current;
                Node node;
                Node node1;
                Node node2;
                Node node3;
                Node node4;               
    
                
                // One full document pass per configuration key in deviceByConfig. A configuration
                // present only in debugOptionByConfig is never visited.
                for (Map.Entry<String, String> entry : deviceByConfig.entrySet()) {
                    // A fresh iterator per configuration. SHOW_ELEMENT limits it to element nodes,
                    // so text nodes never reach the name checks below.
                    NodeIteratorImpl iter = (NodeIteratorImpl)doc1.createNodeIterator(elt, NodeFilter.SHOW_ELEMENT,allelements, true);
                    current = iter.nextNode();
                    while(  current != null){
                        Node parent = current.getParentNode();
                        String parentName = parent.getNodeName();
                        String configuration = current.getNodeName();
                        // Only <configuration> elements that are direct children of <project> are
                        // matched.
                        if(configuration.equals("configuration") && parentName.equals("project") ){
                            // The walk relies on the indented file layout: each element's first
                            // child is a whitespace text node and its next sibling is the <name>
                            // element, so getFirstChild().getNextSibling() reads the configuration
                            // name. Without that whitespace every step below lands on the wrong
                            // node.
                            Node confNameNode =  current.getFirstChild();
                            String conf =  confNameNode.getNextSibling().getTextContent();
                            if(conf.equals(entry.getKey())){                           
                                node = current.getFirstChild().getNextSibling();
                                // Stops before the last child, which in the indented layout is the
                                // closing whitespace text node.
                                while(node.getNextSibling() != null){
                                    String nodeName = node.getNodeName();
                                    if(nodeName.equals("settings")){ 
                                        node1 = node.getFirstChild();
                                        String settingName = node1.getNextSibling().getTextContent();                                        
                                        if(settingName.equals("STLINK_ID")){
                                            while(node1.getNextSibling() != null){
                                                String ex = node1.getNextSibling().getNodeName();
                                                if(ex.equals("data")){
                                                    node2 = node1.getNextSibling().getFirstChild();
                                                    while(node2.getNextSibling() != null){                                                                            
                                                        String device = node2.getNextSibling().getNodeName();
                                                        if(device.equals("option")){                                                            
                                                            node3 = node2.getNextSibling().getFirstChild();
                                                            String optionName = node3.getNextSibling().getTextContent();                                                             
                                                            
                                                            if(optionName.equals("CCSTLinkInterfaceRadio") &&(debugOptionByConfig != null) ){                                                                
                                                                String debugprobe = "";
                                                                // A configuration with no entry in
                                                                // debugOptionByConfig keeps an empty probe name and
                                                                // is left unchanged.
                                                                if(debugOptionByConfig.get(conf)!= null) {
                                                                    debugprobe = debugOptionByConfig.get(conf).toUpperCase();
                                                                } 
                                                                // From the option's leading whitespace, the first
                                                                // step reaches <name>, the second the whitespace
                                                                // after it, and node4 the element that follows,
                                                                // which holds the value being changed.
                                                                node3 = node3.getNextSibling();
                                                                node3 = node3.getNextSibling();
                                                                node4 = node3.getNextSibling();
                                                                //set the debug interface if necessary
                                                                switch (debugprobe) {
                                                                    case "SWD":
                                                                        node4.setTextContent("1");
                                                                        break;
                                                                    case "JTAG":
                                                                        node4.setTextContent("0");
                                                                        break;
                                                                    case "":
                                                                        break;
                                                                }
                                                                // Only the first CCSTLinkInterfaceRadio option in a
                                                                // data block is changed; the outer loops still
                                                                // continue over the remaining siblings.
                                                                break;
                                                            }
                                                        }                                                                    
                                                        node2 = node2.getNextSibling();                                                                
                                                    } 
                                                }    
                                                node1 = node1.getNextSibling();
                                            }
                                        }                                        
                                    }   
                                    node = node.getNextSibling();
                                }
                            }
                        }
                        current = iter.nextNode();
                    }
                }

                XMLOutputter outputter = new XMLOutputter();			
                // The output stream is opened only after the whole document is in memory, because
                // it truncates the same file the parser read from.
                out = new FileOutputStream(path);
                DOMBuilder builder = new DOMBuilder();
        
                // The DOM is converted to a JDOM document so that XMLOutputter can serialize it to
                // the file.
                Document jdomDoc = builder.build(doc1);
                outputter.output(jdomDoc,out); 
            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }finally{
                try {
                    if (out != null) {
                        out.close();
                    }
                    // Closing the Reader also closes the underlying file input stream.
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setDebugOptions: Out\r\n");
}
    
    /**
     * Writes the CCCpuClockEdit option under each configuration's STLINK_ID settings from
     * cpuClockByConfig, then rewrites the .ewd file at the same path.
     */
    @Override
    public void setCpuClock(Map<String,String> deviceByConfig,
                              Map<String,String> cpuClockByConfig,
                              String path) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setCpuClock: In\r\n");    
        // Nothing is opened, parsed or written unless at least one clock value is supplied.
        if((cpuClockByConfig != null) && (!cpuClockByConfig.isEmpty())) {
           
        String ext = Functions.getExtension(path);
        OutputStream out = null;
        // Decoded as UTF-8 through the Reader, so the encoding in the XML declaration is not
        // consulted.
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");
        // Only .ewd files are parsed and rewritten.
        if(ext.equals(".ewd")){
            try{ 
                DOMParser parser = new DOMParser();                 

                // the project file is read without resolving external entities
                try {
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    e.printStackTrace();
                }

                try {
                    parser.parse(is);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                 } 
                DocumentImpl doc1 =(DocumentImpl)parser.getDocument();
                Node elt =  doc1.getDocumentElement();
                AllNodes allelements = new AllNodes();
    
                Node current;
                Node node;
                Node node1;
                Node node2;
                Node node3;
                Node node4;               
    
                
                // Only configurations keyed in deviceByConfig are visited; a clock given for any
                // other name is ignored.
                for (Map.Entry<String, String> entry : deviceByConfig.entrySet()) {
                    NodeIteratorImpl iter = (NodeIteratorImpl)doc1.createNodeIterator(elt, NodeFilter.SHOW_ELEMENT,allelements, true);
                    current = iter.nextNode();
                    while(  current != null){
                        Node parent = current.getParentNode();
                        String parentName = parent.getNodeName();
                        String config = current.getNodeName();
                        if(config.equals("configuration") && parentName.equals("project") ){
                            Node confNameNode =  current.getFirstChild();
                            String conf =  confNameNode.getNextSibling().getTextContent();
                            if(conf.equals(entry.getKey())){                           
                                node = current.getFirstChild().getNextSibling();
                                while(node.getNextSibling() != null){
                                    String nodeName = node.getNodeName();
                                    if(nodeName.equals("settings")){ 
                                        node1 = node.getFirstChild();
                                        String settingName = node1.getNextSibling().getTextContent();                                        
                                        if(settingName.equals("STLINK_ID")){
                                            while(node1.getNextSibling() != null){
                                                String ex = node1.getNextSibling().getNodeName();
                                                if(ex.equals("data")){
                                                    node2 = node1.getNextSibling().getFirstChild();
                                                    while(node2.getNextSibling() != null){                                                                            
                                                        String device = node2.getNextSibling().getNodeName();
                                                        if(device.equals("option")){                                                            
                                                            node3 = node2.getNextSibling().getFirstChild();
                                                            String optionName = node3.getNextSibling().getTextContent();                                                             
                                                            
                                                            if(optionName.equals("CCCpuClockEdit") && (cpuClockByConfig != null) ){                                                                
                                                                String cpuclock = "";
                                                                // A configuration with no entry keeps an empty
                                                                // value, and its clock is left unchanged.
                                                                if(cpuClockByConfig.get(conf) != null) {
                                                                    cpuclock = cpuClockByConfig.get(conf).toUpperCase();
                                                                }
                                                                // As in the debug walk, two steps pass <name> and
                                                                // its trailing whitespace; node4 is the element
                                                                // after <name> that receives the clock.
                                                                node3 = node3.getNextSibling();
                                                                node3 = node3.getNextSibling();
                                                                node4 = node3.getNextSibling();
                                                                //change the cpu clock if necessary
                                                                if(!cpuclock.equals("") && !cpuclock.equals(null)){                                                                    
                                                                    //append a decimal part if the value has none
                                                                    if(!cpuclock.contains(".")){
                                                                        // Example: "72" is written as "72.0", while "72.5"
                                                                        // is written as given.
                                                                        cpuclock = cpuclock + ".0";
                                                                    } 
                                                                    node4.setTextContent(cpuclock);
                                                                }
                                                                // Only the first CCCpuClockEdit option in a data
                                                                // block is changed.
                                                                break;
                                                            }
                                                        }                                                                                                                                                                            
                                                        node2 = node2.getNextSibling();                                                                
                                                    } 
                                                }    
                                                node1 = node1.getNextSibling();
                                            }
                                        }                                        
                                    }   
                                    node = node.getNextSibling();
                                }
                            }
                        }
                        current = iter.nextNode();
                    }
                }

                XMLOutputter outputter = new XMLOutputter();			
                // Opened after parsing, since this truncates the file that was just read.
                out = new FileOutputStream(path);
                DOMBuilder builder = new DOMBuilder();
        
                Document jdomDoc = builder.build(doc1);
                outputter.output(jdomDoc,out); 
            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }finally{
                try {
                if (out != null) {
                    out.close();
                }
                reader.close();
                } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }                                   
        }
        
        Convertor.generateDebugInfoFile("IARGenerator::setCpuClock: Out\r\n");    
      
    }

    @Override
    public void setLinkerPath(String projFile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setLinkerPath: In\r\n");
            if(settings.getMemoryAccessInterface() != null){
            OutputStream out = null;
            InputStream inputStream = new FileInputStream(projFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource source = new InputSource(reader);
            source.setEncoding("UTF-8");
            try {
                DOMParser parser = new DOMParser();
                try {
                    // External general and parameter entities are not fetched or expanded while
                    // parsing the project file.
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.parse(source);
                } catch (SAXException|IOException e) {
                    e.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                Node root =doc.getDocumentElement();
                AllNodes allnodes = new AllNodes();
                Set<String> configKeys = settings.getLinkerFiles().get(projectName).keySet();
                   // A fresh node iterator is made per configuration because the previous one has
                   // already been walked to the end.
                   for (String conf : configKeys) {
                       String enabled = settings.getMemoryAccessInterface().get(projectName).get(conf);
                       // In update mode a configuration with an empty interface value is skipped;
                       // outside update mode every configuration is processed.
                       if(isUpdate() && !(isUpdate()&!enabled.equals(""))) continue;
                        NodeIteratorImpl nodeIter = (NodeIteratorImpl) doc.createNodeIterator(root,
                            NodeFilter.SHOW_ELEMENT, allnodes, true);
                        for (Node node = nodeIter.nextNode(); node!=null;
                             node=nodeIter.nextNode()) {
                            Node parentnode = node.getParentNode();
                            String pname = parentnode.getNodeName();
                            String currName = node.getNodeName();
                            if(currName.equals("configuration")&&pname.equals("project")){
                                // The walk relies on the file being indented: the first child is a
                                // whitespace text node, so getNextSibling() of it is the
                                // configuration's name element.
                                Node el= node.getFirstChild();
                                String value = el.getNextSibling().getTextContent();
                                if( value.equals(conf)){
                                    Node conf2 = node.getFirstChild().getNextSibling();
                                    // Only children that have a next sibling are visited, so the
                                    // last child is skipped; in an indented file that is the
                                    // closing whitespace text node.
                                    for (; conf2.getNextSibling() != null; conf2=
                                                 conf2.getNextSibling()){
                                        String currName2 = conf2.getNodeName();
                                        if (currName2.equals("settings")) {
                                            Node s = conf2.getFirstChild();
                                            String n = s.getNextSibling().getTextContent();
                                            if (n.equals("ILINK")) {
                                                //set path
                                                for (; s.getNextSibling() != null; s = s.getNextSibling()) {
                                                    String currName3 = s.getNextSibling().getNodeName();
                                                    if (currName3.equals("data")) {

                                                        // set path
                                                        Node data = s.getNextSibling().getFirstChild();
                                                        for (; data.getNextSibling() != null; data = data.getNextSibling()) {
                                                            String currName4 = data.getNextSibling().getNodeName();
                                                            if (currName4.equals("option")) {
                                                                String name = data.getNextSibling().getFirstChild().getNextSibling().getTextContent();
                                                                switch (name){
                                                                    case "IlinkIcfOverride":{
                                                                        // Three hops past the first child: text, name, text,
                                                                        // then the state element, whose text is the option
                                                                        // value.
                                                                        Node stateName = data.getNextSibling().getFirstChild().getNextSibling().getNextSibling().getNextSibling();
                                                                        // Only the values "1" and "2" turn the override on;
                                                                        // any other value leaves it as it is.
                                                                        if (enabled.equals("1") || enabled.equals("2")) {
                                                                            stateName.setTextContent("1");
                                                                        }
                                                                        break;
                                                                    }
                                                                   case "IlinkIcfFile":{
                                                                       Node stateName = data.getNextSibling().getFirstChild().getNextSibling().getNextSibling().getNextSibling();
                                                                       if (enabled.equals("1") || enabled.equals("2")) {
                                                                           Vector<String> icffiles = settings.getLinkerFiles().get(projectName).get(conf);
                                                                           // The interface value doubles as a 1-based index
                                                                           // into this configuration's linker files; for
                                                                           // example "2" with two files selects elementAt(1).
                                                                           int icfindex = Integer.parseInt(enabled);
                                                                           // Guards elementAt against an index past the end;
                                                                           // when there are too few files the option is left
                                                                           // unchanged.
                                                                           if(icffiles.size()>=icfindex) {
                                                                               // The path is written relative to the project
                                                                               // directory, so the .icf file is expected to sit
                                                                               // next to the project file.
                                                                               String linkfile = "$PROJ_DIR$" + Functions.getSeparator() + Functions.getFileName(icffiles.elementAt(icfindex -1));
                                                                               stateName.setTextContent(linkfile);
                                                                           }
                                                                       }
                                                                       break;
                                                                   }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }


                                            }
                                        }
                                    }
                                }
                            }
                        }
                   }
                // The output file is opened only after all edits, so an exception while walking
                // the tree leaves the original file untouched.
                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream( projFile);
                DOMBuilder b = new DOMBuilder();
                // The W3C DOM is converted to a JDOM document so that XMLOutputter can serialise
                // it.
                Document d = b.build(doc);
                outputter.output(d, out);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    // Closing the reader also closes the underlying file input stream.
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setLinkerPath: Out\r\n");
    }
    @Override
    public void setUseCmsis(String projfile, Map<String,String> cmsismapvals) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setUseCmsis: In\r\n");
        OutputStream out = null;
        InputStream inputStream = new FileInputStream(projfile);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");
        try {
            DOMParser parser = new DOMParser();
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.parse(source);
            } catch (SAXException|IOException e) { e.printStackTrace();}
            DocumentImpl doc = (DocumentImpl)parser.getDocument();
            Node root =doc.getDocumentElement();
            AllNodes allnodes = new AllNodes();
            // Configurations absent from the map are left unchanged.
            Iterator it = cmsismapvals.entrySet().iterator();
            while (it.hasNext()) {
                   Map.Entry<String,String> conf = (Map.Entry<String,String>) it.next();
                   NodeIteratorImpl nodeIter = (NodeIteratorImpl)doc.createNodeIterator(root,
                            NodeFilter.SHOW_ELEMENT, allnodes, true);
                        for (Node node = nodeIter.nextNode(); node!=null;
                             node=nodeIter.nextNode()) {
                            Node parentnode = node.getParentNode();
                            String pname = parentnode.getNodeName();
                            String currName = node.getNodeName();
                            if(currName.equals("configuration")&&pname.equals("project")){
                                Node el= node.getFirstChild();
                                String value = el.getNextSibling().getTextContent();
                                if( value.equals(conf.getKey())){
                                    Node conf2 = node.getFirstChild().getNextSibling();
                                    for (; conf2.getNextSibling() != null; conf2=
                                                 conf2.getNextSibling()){
                                        String currName2 = conf2.getNodeName();
                                        if (currName2.equals("settings")) {
                                            Node s = conf2.getFirstChild();
                                            String n = s.getNextSibling().getTextContent();
                                            // Only the "General" settings block holds OGUseCmsis.
                                            if (n.equals("General")) {
                                                //set cmsis
                                                for (; s.getNextSibling() != null; s = s.getNextSibling()) {
                                                    String currName3 = s.getNextSibling().getNodeName();
                                                    if (currName3.equals("data")) {

                                                        Node data = s.getNextSibling().getFirstChild();
                                                        for (; data.getNextSibling() != null; data = data.getNextSibling()) {
                                                            String currName4 = data.getNextSibling().getNodeName();
                                                            if (currName4.equals("option")) {
                                                                String name = data.getNextSibling().getFirstChild().getNextSibling().getTextContent();
                                                                if (name.equals("OGUseCmsis")) {
                                                                    Node stateName = data.getNextSibling().getFirstChild().getNextSibling().getNextSibling().getNextSibling();
                                                                    String value1 = "1";
                                                                    if (conf.getValue().equals("No")) {
                                                                        value1 = "0";
                                                                    }
                                                                    stateName.setTextContent(value1);
                                                                    // Leaves only the option loop of this data block;
                                                                    // the outer loops keep scanning.
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                            }
                       }
         

                  }
                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream( projfile);
                DOMBuilder b = new DOMBuilder();
                Document d = b.build(doc);
                outputter.output(d, out);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        Convertor.generateDebugInfoFile("IARGenerator::setUseCmsis: Out\r\n");
    }
    @Override  
    public void updateStartupPath(String projFile) throws IOException, ParserConfigurationException, SAXException {
         Convertor.generateDebugInfoFile("IARGenerator::updateStartupPath: In\r\n");
        String extension = Functions.getExtension(projFile);
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        if(extension.contains(".ewp")) {
            org.w3c.dom.Document document = builder.parse( new FileInputStream( new File(projFile) ));
            // Merges adjacent text nodes so getTextContent comparisons see whole values.
            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName("Group");
            for(int temp1 = 0; temp1<nList.getLength();temp1++){
                Node groupNode = nList.item(temp1);
                // getElementsByTagName searches all descendants, so item(0) is the first GroupName
                // in document order under this group.
                Node grpNameNode = ((Element)groupNode).getElementsByTagName("GroupName").item(0);
                if(grpNameNode!=null){
                    if(grpNameNode.getTextContent().equals("Application/MDK-ARM")){
                        Node filesNode = ((Element)groupNode).getElementsByTagName("Files").item(0);
                        if(filesNode!=null){
                           NodeList nList1 = ((Element)filesNode).getElementsByTagName("File");
                           for(int temp2 = 0; temp2<nList1.getLength();temp2++){
                                Node node = nList1.item(temp2);
                                Node fileNameNode = ((Element)node).getElementsByTagName("FileName").item(0);
                                // Only the first file whose name contains "startup_" is changed;
                                // its FilePath becomes the bare file name.
                                if(fileNameNode.getTextContent().contains("startup_")){
                                   Node filePathNode = ((Element)node).getElementsByTagName("FilePath").item(0);
                                   filePathNode.setTextContent(fileNameNode.getTextContent()); 
                                   break;
                                }
                           }
                        }
                        // Stops after the first group named "Application/MDK-ARM", whether or not
                        // a startup file was found in it.
                        break;
                    }
                    
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            OutputStream out = new FileOutputStream( projFile);
            DOMBuilder b = new DOMBuilder();
            Document d = b.build(document);
            outputter.output(d, out);
            // The output stream is closed only on this path; an exception in output skips the
            // close.
            out.close();
        }
        Convertor.generateDebugInfoFile("IARGenerator::updateStartupPath: Out\r\n");
    }
    
    /**
     * Unlike setLinkerPath, this sets the linker file and the override for every project
     * configuration, without checking the memory access interface value. Keys of linkerFilesMap
     * are configuration names.
     */
    public void updateLinkerPath(Map<String,String> linkerFilesMap, String projFile) throws IOException, ParserConfigurationException, SAXException {
        Convertor.generateDebugInfoFile("IARGenerator::updateLinkerPath: In\r\n");
        String extension = Functions.getExtension(projFile);
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        if(extension.contains(".ewp")) {
            org.w3c.dom.Document document = builder.parse( new FileInputStream( new File(projFile) ));
            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName("configuration");
            
            for(int temp = 0; temp<nList.getLength();temp++){
                boolean linkIcf = false,icfOverride = false;
                Node configNode = nList.item(temp);
                Node parentConfigNode = configNode.getParentNode();
                // Only configuration elements directly under project are edited.
                if(parentConfigNode.getNodeName().equals("project")){
                    // The first descendant "name" is the configuration's own name, since it
                    // precedes the nested settings.
                    Node nameNode = ((Element)configNode).getElementsByTagName("name").item(0);
                    String configName = nameNode.getTextContent();
                    // For example, the entry for "Debug" is reduced by Functions.getFileName and
                    // then written as "$PROJ_DIR$" + separator + that name.
                    String linkerfilename = Functions.getFileName(linkerFilesMap.get(configName));
                    NodeList settingsList = ((Element)configNode).getElementsByTagName("settings");
                    for(int i=0;i<settingsList.getLength();i++)  {
                        Node settingsNode = settingsList.item(i);
                        // The first descendant "name" of a settings block is the block's own name,
                        // such as "ILINK".
                        Node settingsNameNode = ((Element)settingsNode).getElementsByTagName("name").item(0);
                        if(settingsNameNode.getTextContent().equals("ILINK")) {
                            NodeList optionsList = ((Element)settingsNode).getElementsByTagName("option");
                            for(int j=0;j<optionsList.getLength();j++)  {
                                
                                Node optionNode = optionsList.item(j);
                                Node optionNameNode = ((Element)optionNode).getElementsByTagName("name").item(0);
                                if(optionNameNode.getTextContent().equals("IlinkIcfFile")) {
                                    Node stateNode = ((Element)optionNode).getElementsByTagName("state").item(0);
                                    stateNode.setTextContent("$PROJ_DIR$" + Functions.separator + linkerfilename);
                                    linkIcf = true;
                                } else if(optionNameNode.getTextContent().equals("IlinkIcfOverride")) {
                                    Node stateNode = ((Element)optionNode).getElementsByTagName("state").item(0);
                                    // Turning the override on makes the linker use the file in
                                    // IlinkIcfFile instead of the default.
                                    stateNode.setTextContent("1");
                                    icfOverride = true;
                                }
                                // Stops scanning options once both the file and the override have
                                // been set.
                                if(linkIcf & icfOverride) break; 
                            }
                            // Only the first ILINK settings block of each configuration is edited.
                            break;
                        }
                    }
                }
            }
            
            XMLOutputter outputter = new XMLOutputter();
            OutputStream out = new FileOutputStream( projFile);
            DOMBuilder b = new DOMBuilder();
            Document d = b.build(document);
            outputter.output(d, out);
            out.close();
        }
        Convertor.generateDebugInfoFile("IARGenerator::updateLinkerPath: Out\r\n");
    }

    @Override
    public void setMemoryRegions(LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegions, String projFile) throws IOException {
        // The debug log opened here is closed on both exit paths below.
        Convertor.openDebugLogFile();
        Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: In\r\n");
        IARParser parser = new IARParser(projFile, result);
        Map<String, String> linkerFromProject = parser.getLinkerFromProjectFile().get(projectName);
        // No linker file is recorded for this project, so there is nothing to edit; the debug log
        // is still closed.
        if (linkerFromProject == null || linkerFromProject.isEmpty()) {
            Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: Out\r\n");
            Convertor.closeDebugLogFile();
            return;
        }
        for (String configName : linkerFromProject.keySet()) {
            // Configurations with no memory regions supplied are left untouched.
            if (!memRegions.containsKey(configName)) {
                continue;
            }

            LinkedHashMap<String, Vector<String>> mem = memRegions.get(configName);
            String icfPath = linkerFromProject.get(configName);
            icfPath = Functions.changeFileStructure(icfPath, '\\', Functions.separator.charAt(0));
            // $PROJ_DIR$ is expanded to the project file's directory, after backslashes in both
            // paths become the platform separator.
            if (icfPath.contains("$PROJ_DIR$")) {
                String linkerfullpath = Functions.getParent(projFile);
                linkerfullpath = Functions.changeFileStructure(linkerfullpath, '\\', Functions.separator.charAt(0));
                icfPath = icfPath.replace("$PROJ_DIR$", linkerfullpath);
            }

            // A configuration whose ICF path is empty or not an existing file is skipped without a
            // warning.
            if (icfPath.equals("") | !(new File(icfPath)).isFile()) {
                continue;
            }
            // The file actually edited is the one with the same name in the project's own
            // directory. The existence check above applied to the resolved path, which may point
            // elsewhere.
            String projDir = Functions.getParent(projFile);
            icfPath = Functions.getFileName(icfPath);
            icfPath = projDir + Functions.getSeparator() + icfPath;
            String ram1Start = null;
            String ram1End = null;
            String ram1Size = null;
            Vector<String> ram1 = new Vector<String>();
            // The first entry of the configuration's region map is taken as RAM and the third
            // (index 2) as flash. The map must therefore hold at least three entries, in that
            // order.
            ram1 = mem.get(mem.keySet().toArray()[0]);

            if (!ram1.isEmpty()) {
                ram1Start = ram1.elementAt(0);
                ram1Size = ram1.elementAt(1);
                // The end address is inclusive: start 0x20000000 with size 0x20000 gives
                // 0x2001FFFF. Long.decode accepts 0x-prefixed hex or decimal. toHexString yields
                // lowercase digits with no prefix, hence the upper-casing and the added "0x".
                ram1End = Long.toHexString(Long.decode(ram1Start) + Long.decode(ram1Size) - 1);
                ram1End = "0x" + ram1End.toUpperCase();
            } else {
                // Without RAM data only a warning is raised, and the RAM symbol lines stay as they
                // are.
                if (result != null) {
                    result.AddWarning("No RAM memory defined in reference project");
                }
            }

            String rom1Start = null;
            String rom1End = null;
            String rom1Size = null;
            Vector<String> rom1 = new Vector<String>();
            rom1 = mem.get(mem.keySet().toArray()[2]);
            // Flash is handled like RAM: an empty entry leaves the ROM symbol lines unchanged.
            if (!rom1.isEmpty()) {
                rom1Start = rom1.elementAt(0);
                rom1Size = rom1.elementAt(1);
                rom1End = Long.toHexString(Long.decode(rom1Start) + Long.decode(rom1Size) - 1);
                rom1End = "0x" + rom1End.toUpperCase();
            } else {
                if (result != null) {
                    result.AddWarning("No FALSH memory defined in reference project");
                }
            }
            // The temporary copy sits beside the ICF, so the rename below stays within one
            // directory.
            String tmpFile = icfPath + "_temp";

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(icfPath)));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // A line is replaced only if it contains "define", "symbol" and the symbol
                    // name. The whole line is rewritten, so anything else on it is dropped. When
                    // that region has no value, the line is copied unchanged.
                    if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_RAM_start__")) {
                        if (ram1Start != null) {
                            line = "define symbol __ICFEDIT_region_RAM_start__ = " + ram1Start + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_RAM_end__")) {
                        if (ram1End != null) {
                            line = "define symbol __ICFEDIT_region_RAM_end__ = " + ram1End + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_ROM_start__")) {
                        if (rom1Start != null) {
                            line = "define symbol __ICFEDIT_region_ROM_start__ = " + rom1Start + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_ROM_end__")) {
                        if (rom1End != null) {
                            line = "define symbol __ICFEDIT_region_ROM_end__ = " + rom1End + ";";
                        }
                    }
                    // Every line is written with CRLF endings, whatever the input used.
                    writer.write(line + "\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The original is deleted and the temporary file renamed onto its name, so the ICF is
            // never written in place.
            File oldFile = new File(icfPath);
            oldFile.delete();
            File newFile = new File(tmpFile);
            newFile.renameTo(oldFile);
        }
        Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: Out\r\n");
        Convertor.closeDebugLogFile();
    }

    @Override
    public void removeAincludes(Map<String, Vector<String>> includes, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOutPutType(Map<String, String> outputtype, String projectfile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setOutPutType: In\r\n");

        // Read the project file as UTF-8
        OutputStream out = null;
        // The reader decodes the project file as UTF-8.
        InputStream inputStream = new FileInputStream(projectfile);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            // Use the DOMParser to get the document  
            DOMParser parser = new DOMParser();
            try {
                // Any DOCTYPE in the project file makes the parse fail, and the exception is only
                // printed.
                parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc = (DocumentImpl) parser.getDocument();
            Node root = doc.getDocumentElement();

            Vector<String> lst = null;
            // A fresh iterator walks the whole document for each entry. An entry naming no
            // configuration changes nothing.
            for (Map.Entry<String, String> entry : outputtype.entrySet()) {
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iter = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                        allelements, true);
                Node current = iter.nextNode();
                while (current != null) {
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    // Only configuration elements directly under the project root are considered.
                    if (config.equals("configuration") && parentName.equals("project")) {
                        // The configuration's first child is whitespace, so its next sibling is
                        // taken as the name element whose text is compared with the map key.
                        Node confNode = current.getFirstChild();
                        String conf = confNode.getNextSibling().getTextContent();

                        if (conf.equals(entry.getKey())) {
                            String outtype = entry.getValue();
                            // "Executable" becomes "0"; any other value becomes "1".
                            if (outtype.equals("Executable")) {
                                outtype = "0";
                            } else {
                                outtype = "1";
                            }
                            Node childNode = current.getFirstChild().getNextSibling();
                             // Walking stops at the last child, so the final node (normally the
                             // trailing whitespace) is never checked.
                             while (childNode.getNextSibling() != null) {
                                String nodeName = childNode.getNodeName();

                                if (nodeName.equals("settings")) {
                                    Node settingChild = childNode.getFirstChild();
                                    String settingName = settingChild.getNextSibling().getTextContent();
                                    if (settingName.equals("General")) {
                                        while (settingChild.getNextSibling() != null) {
                                            String childName = settingChild.getNextSibling().getNodeName();
                                            if (childName.equals("data")) {
                                                Node dataChild = settingChild.getNextSibling().getFirstChild();
                                                while (dataChild.getNextSibling() != null) {
                                                    String tagName = dataChild.getNextSibling().getNodeName();
                                                    if (tagName.equals("option")) {
                                                        Node optionChild = dataChild.getNextSibling().getFirstChild();
                                                        String optionName = optionChild.getNextSibling().getTextContent();
                                                        if (optionName.equals("GOutputBinary")) {
                                                            // From the option's first text node, these three
                                                            // steps land on the name element, then the
                                                            // whitespace after it, then the element that follows
                                                            // name. That element's text receives the output
                                                            // type. This holds only when elements are separated
                                                            // by single whitespace text nodes, as in an indented
                                                            // file.
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild.setTextContent(outtype);
                                                            break;
                                                        }
                                                    }
                                                    dataChild = dataChild.getNextSibling();
                                                }
                                            }
                                            settingChild = settingChild.getNextSibling();
                                        }
                                        // Once the General settings block has been handled, the
                                        // remaining siblings of this configuration are skipped.
                                        break;
                                    }
                                }
                                childNode = childNode.getNextSibling();
                            }
                        }
                    }
                    current = iter.nextNode();

                }
            }
            XMLOutputter outputter = new XMLOutputter();
            // Opening this stream truncates the project file, so it must come after parsing has
            // finished. The DOM is converted to JDOM and written with the default output format.
            out = new FileOutputStream(projectfile);
            DOMBuilder builder = new DOMBuilder();
            Document jdomDoc = builder.build(doc);
            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: Out\r\n");
    }

    @Override
    public void setLanguage(Map<String, String> language, String projectFile) throws IOException {
        try {
            Convertor.generateDebugInfoFile("IARGenerator::setLanguage: In\r\n");
            if (language == null) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }
            // Nothing is changed unless this name and version are supported for "EWARM".
            boolean languageSupported = Tool.isLanguageSupported("EWARM", language.get("LanguageName"), language.get("LanguageVersion"));
            if (!languageSupported) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }

            // Only Cpp leads to a project change; any other language leaves the file as it is.
            if (!language.get("LanguageName").equals("Cpp")) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }
            OutputStream out = null;
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                // Use the DOMParser to get the document  
                DOMParser parser = new DOMParser();
                try {
                    parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    parser.parse(is);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                Node root = doc.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iter = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                        allelements, true);
                Node current = iter.nextNode();
                while (current != null) {
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    if (config.equals("configuration") && parentName.equals("project")) {
                        current.getFirstChild();
                        Node childNode = current.getFirstChild().getNextSibling();

                        while (childNode.getNextSibling() != null) {
                            String nodeName = childNode.getNodeName();

                            if (nodeName.equals("settings")) {
                                Node settingChild = childNode.getFirstChild();
                                String settingName = settingChild.getNextSibling().getTextContent();
                                // Only the ICCARM settings block is searched.
                                if (settingName.equals("ICCARM")) {
                                    while (settingChild.getNextSibling() != null) {
                                        String childName = settingChild.getNextSibling().getNodeName();
                                        if (childName.equals("data")) {
                                            Node dataChild = settingChild.getNextSibling().getFirstChild();
                                            while (dataChild.getNextSibling() != null) {
                                                String tagName = dataChild.getNextSibling().getNodeName();
                                                if (tagName.equals("option")) {
                                                    Node optionChild = dataChild.getNextSibling().getFirstChild();
                                                    String optionName = optionChild.getNextSibling().getTextContent();
                                                    if (optionName.equals("IccLang")) {
                                                        // As above, two steps reach the whitespace after
                                                        // name, so valueNode is the element right after
                                                        // name. Its text is set to "2" whenever the language
                                                        // is Cpp.
                                                        optionChild = optionChild.getNextSibling();
                                                        optionChild = optionChild.getNextSibling();
                                                        Node valueNode = optionChild.getNextSibling();
                                                        valueNode.setTextContent("2");
                                                        break;
                                                    }
                                                }
                                                dataChild = dataChild.getNextSibling();
                                            }
                                        }
                                        settingChild = settingChild.getNextSibling();
                                    }
                                }
                            }
                            childNode = childNode.getNextSibling();
                        }
                    }
                    current = iter.nextNode();
                }

                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream(projectFile);
                DOMBuilder builder = new DOMBuilder();
                Document jdomDoc = builder.build(doc);
                outputter.output(jdomDoc, out);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
        } catch (XPathExpressionException ex) {

            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

	@Override
	public void setCCAllowList(Map<String, String> device, String projectFile)
			throws IOException, XPathExpressionException {
		// This method is used to set CCAllowList for STM32N6 devices
        String ext = Functions.getExtension(projectFile);

        // Only .ewp project files are handled; any other extension returns without change.
        if (!ext.equals(".ewp")) {
            return;
        }

        /* Parse the xml document */
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		/* Process the device of each configuration */
        for (String configName : device.keySet()) {
			/* If the family is not STM32N6, skip the device */
            String family = Families.getFamily(device.get(configName));
            // Configurations whose device is not in the STM32N6 family are skipped before the file
            // is opened.
            if (!family.equals("STM32N6")) {
                continue;
            }

            /* Open the project file for reading */
            FileInputStream inputFile = new FileInputStream(new File(projectFile));

            try {
				/* Parse the project file */
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(inputFile);

				/* Select the CCAllowList state */
                String path2CCAllowList = "/project/configuration/settings[name='ICCARM']/data/option[name='CCAllowList']/state";
                NodeList allowListNodes = (NodeList) xPath.compile(path2CCAllowList).evaluate(xmlDocument, XPathConstants.NODESET);

                // The device recorded in settings for this project and configuration must also
                // start with "STM32N6" before any state is rewritten. The file is written back
                // either way.
                if ((allowListNodes != null) && (allowListNodes.getLength() > 0)
                        && settings.getDevice().get(projectName).get(configName).startsWith("STM32N6")) {
                    for (int i = 0; i < allowListNodes.getLength(); i++) {
						/* Set the correct option */
                        Node allowListNode = allowListNodes.item(i);
                        // The same literal is stored in every matched state.
                        allowListNode.setTextContent("01111110");
                    }
                }
				/* Write back the changes to the project file */
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The document is written with the transformer's default output settings over the
                // same project file.
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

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
                    inputFile.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
	}
    @Override
    public void setCompiler(Map<String,String>compiler, String projectFile) throws IOException{}

    /**
     * Keys of the map are configuration names. Each value holds the output format at index 0 and
     * the output file at index 1. In every matching configuration, the four OBJCOPY options are
     * rewritten.
     */
    @Override
    public void setOutputConvertor(Map<String,Vector<String>>OutputConvertorByConfig,String projectFile) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setOutputConvertor: In\r\n");       
        // A null or empty map leaves the project file untouched, and only the two debug lines are
        // written.
        if((OutputConvertorByConfig != null) && (OutputConvertorByConfig.isEmpty() == false)){
            DOMParser  parser;
            DocumentImpl doc;           
            OutputStream out = null;        
            // This stream is opened outside the try block. A missing project file therefore throws
            // FileNotFoundException to the caller instead of being logged.
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                 parser = new DOMParser();
                 try {
                   // do not resolve external entities or DTDs of the project file
                   parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                   parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                   parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                   parser.parse(is);
                 } catch (SAXException | IOException e) {
                   e.printStackTrace();
                 }
                 doc = (DocumentImpl)parser.getDocument();
                 org.w3c.dom.Node elt;
                 elt = doc.getDocumentElement();         
                 AllNodes allelements = new AllNodes();        
                 Iterator<String>configs=OutputConvertorByConfig.keySet().iterator();
                 while(configs.hasNext()){               
                     String config = configs.next();
                     Vector<String> outputConvertor = OutputConvertorByConfig.get(config);
                     // A fresh iterator is made for each configuration, because the one from the
                     // previous pass has already been walked to its end.
                     NodeIteratorImpl iter = (  NodeIteratorImpl )doc.createNodeIterator(elt,org.w3c.dom.traversal.NodeFilter.SHOW_ELEMENT,allelements,true);
                     org.w3c.dom.Node n;
                     n = iter.nextNode();
                     while(n!=null){                      
                         org.w3c.dom.Node parentNode = n.getParentNode();
                         String parentTagName = parentNode.getNodeName();
                         String currentTagName = n.getNodeName();              
                         // Only configuration elements that are direct children of the project
                         // element are matched. Configurations nested anywhere else are ignored.
                         if(currentTagName.equals("configuration") && parentTagName.equals("project")){                          
                             org.w3c.dom.Node nameNode = n.getFirstChild();
                             // The first child is taken to be the whitespace text before <name>,
                             // so its next sibling is the <name> element. The text of that element
                             // is the configuration name.
                             String conf = nameNode.getNextSibling().getTextContent();
                             if(conf.equals(config)){
                                 org.w3c.dom.Node node = n.getFirstChild().getNextSibling();//just skip the <name> tag
                                 // Only the children before the last one are examined, because the
                                 // loop stops once the current node has no next sibling.
                                 while(node.getNextSibling() != null){
                                     String tagName = node.getNodeName();
                                     if(tagName.equals("settings")){
                                         org.w3c.dom.Node node1 = node.getFirstChild();
                                         String nameOfOption = node1.getNextSibling().getTextContent();
                                         switch (nameOfOption) {   
                                             case "OBJCOPY":
                                                 while(node1.getNextSibling() != null){
                                                     String data = node1.getNextSibling().getNodeName(); 
                                                     if(data.equals("data")){
                                                         org.w3c.dom.Node dataNode = node1.getNextSibling().getFirstChild();
                                                         boolean outputFormatFounded = false;
                                                         boolean outputOverrideFounded = false;
                                                         boolean outputFileFounded = false;
                                                         boolean outputObjCopyEnableFounded = false;                                              
                                                         while(dataNode.getNextSibling() != null){                                                    
                                                            String option = dataNode.getNextSibling().getNodeName();
                                                            if(option.equals("option")){
                                                                org.w3c.dom.Node opt = dataNode.getNextSibling().getFirstChild();
                                                                String opName = opt.getNextSibling().getTextContent();
                                                                if(opName.equals("OOCOutputFormat")){
                                                                   // The option layout is taken to be: whitespace,
                                                                   // name, whitespace, first value element. The two
                                                                   // steps land on the whitespace after <name>, so the
                                                                   // next sibling is the first value element. The other
                                                                   // option branches use the same offsets.
                                                                   opt = opt.getNextSibling();opt =opt.getNextSibling(); 
                                                                   org.w3c.dom.Node state = opt.getNextSibling();
                                                                   state.setTextContent("3");//Output format state
                                                                   // The first vector element holds the output format
                                                                   // name. This line needs the vector to have at least
                                                                   // one element, or elementAt throws.
                                                                   String outType = outputConvertor.elementAt(0);
                                                                   // The element after the first value element is
                                                                   // skipped over the same way, so type is the second
                                                                   // value element under this option.
                                                                   opt =state.getNextSibling();
                                                                   org.w3c.dom.Node type = opt.getNextSibling();
                                                                   // The comparison is case-sensitive. "Hex" writes 1,
                                                                   // "Bin" writes 3, and any other text, such as "hex"
                                                                   // or an empty string, writes 0.
                                                                   if(outType.equals("Hex")){                                                                
                                                                        type.setTextContent("1");
                                                                   } else if (outType.equals("Bin")){
                                                                       type.setTextContent("3");
                                                                   } else {
                                                                       type.setTextContent("0"); 
                                                                   }
                                                                   outputFormatFounded = true;                                          
                                                                } else if(opName.equals("OCOutputOverride")){
                                                                   opt = opt.getNextSibling();opt =opt.getNextSibling(); 
                                                                   org.w3c.dom.Node state = opt.getNextSibling();
                                                                   state.setTextContent("1");//Override be default
                                                                   outputOverrideFounded = true;
                                                                } else if(opName.equals("OOCOutputFile")){
                                                                   opt = opt.getNextSibling();opt =opt.getNextSibling(); 
                                                                   org.w3c.dom.Node state = opt.getNextSibling(); 
                                                                   // The second vector element holds the output file
                                                                   // path. The vector needs at least two elements once
                                                                   // this option is reached.
                                                                   String outFile = outputConvertor.elementAt(1);
                                                                   state.setTextContent(outFile);                                          
                                                                   outputFileFounded = true;
                                                                } else if(opName.equals("OOCObjCopyEnable")){//Enable Output Conversion 
                                                                   opt = opt.getNextSibling();opt =opt.getNextSibling(); 
                                                                   org.w3c.dom.Node state = opt.getNextSibling(); 
                                                                   state.setTextContent("1");//1-CHECKBOX ON, 0-CHECKBOX OFF                                           
                                                                   outputObjCopyEnableFounded = true;
                                                                }        
                                                            }//if(option.equals("option"))
                                                            // Once all four options have been written, the scan
                                                            // of this data block stops early. If any one is
                                                            // absent, the scan runs through every sibling and
                                                            // the found options are still written.
                                                            if(outputFormatFounded & outputOverrideFounded &outputFileFounded & outputObjCopyEnableFounded){
                                                                // This break leaves only the loop over the data
                                                                // children. The loop over the settings children
                                                                // carries on.
                                                                break;//all parameters are configured       
                                                            }
                                                            dataNode = dataNode.getNextSibling();        
                                                         }//while(dataNode.getNextSibling() != null) 
                                                     }//if(data.equals("data"))
                                                     node1 = node1.getNextSibling();
                                                 }//while(node1.getNextSibling() != null)                                         
                                                 // This break leaves only the switch. The walk over
                                                 // the other settings of this configuration
                                                 // continues.
                                                 break;
                                             default: 
                                                 break;
                                         }                         
                                     }                      
                                     node = node.getNextSibling();
                                 }//while(node.getNextSibling() != null) 
                             }//if(conf.equals(config))                     
                         }         
                         n = iter.nextNode();
                     }//while(n!=null)                 
                 }//while(configs.hasNext()) 
                 XMLOutputter outp = new XMLOutputter();
                 // The output stream is opened only after every edit is finished in memory.
                 // Opening it truncates the project file, which is then written back in full.
                 out = new FileOutputStream(projectFile);
                 DOMBuilder db = new DOMBuilder();
                 Document jdoc = db.build(doc);                   
                 outp.output(jdoc, out);
            } catch (FileNotFoundException ex) {
                 Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                 Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try
                {
                    // The output stream is still null when an exception happens before it is
                    // opened, so only the reader is closed.
                    if(out != null){
                        out.close();
                    }
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }                                     
            }//finally
        }//if((OutputConvertorByConfig != null) && (OutputConvertorByConfig.isEmpty() == false)) 
        Convertor.generateDebugInfoFile("IARGenerator::setOutputConvertor: Out\r\n");            
    }

    @Override
    public void setPreBuildCommands(Map<String,String>preBuildCmdMap, String projectfile) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setPreBuildCommands: In\r\n");
        String extension = Functions.getExtension(projectfile);
        if(extension.equals(".ewp")){
            //can open for .ewp
            FileInputStream file = new FileInputStream(new File(projectfile));
            //Create an instance of the DocumentBuilderFactory class by calling newInstance on the DocumentBuilderFactory class. 
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Create the builder and parse the file
            try {                 
                // do not resolve external entities or DTDs of the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);                                 
                Iterator<String>configs=preBuildCmdMap.keySet().iterator();
                while(configs.hasNext()){
                    String config = configs.next();
                    //find the node which describes the project configuration
                    String path2preBuildCmd = "/project/configuration[name='"+config+"']/settings[name='BUILDACTION']/data/prebuild";                 
                    XPathExpression preBuildCmdExpr = xPath.compile(path2preBuildCmd);                    
                    NodeList preBuildCmdNodes = (NodeList)preBuildCmdExpr.evaluate(xmlDocument, XPathConstants.NODESET);
                    // Only the first matching node is written. A configuration with no such node
                    // is skipped without any message.
                    org.w3c.dom.Node preBuildCmdNode = preBuildCmdNodes.item(0);
                    if(preBuildCmdNode!= null){
                        // Setting the text content replaces every child of the node with the new
                        // command. By the DOM rules, a null value from the map leaves the node
                        // empty.
                        preBuildCmdNode.setTextContent(preBuildCmdMap.get(config));
                    }// if(preBuildCmdNode)      
                }// while(configs.hasNext())                    
                // Create a Transformer for output
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The document was parsed in full before this point. That is why the same file can
                // be overwritten with the transformed result.
                transformer.transform(new DOMSource(xmlDocument),new StreamResult(new File(projectfile)));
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
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }               
        }// if(extension.equals(".ewp"))
        Convertor.generateDebugInfoFile("IARGenerator::setPreBuildCommands: Out\r\n");        
    }

    @Override
    public void setPostBuildCommands(Map<String,String>postBuildCmdMap, String projectfile) throws IOException{
        Convertor.generateDebugInfoFile("IARGenerator::setPostBuildCommands: In\r\n");
        String extension = Functions.getExtension(projectfile);
        if(extension.equals(".ewp")){
            //can open for .ewp
            FileInputStream file = new FileInputStream(new File(projectfile));
            //Create an instance of the DocumentBuilderFactory class by calling newInstance on the DocumentBuilderFactory class. 
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Create the builder and parse the file
            try {                 
                // do not resolve external entities or DTDs of the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);                                 
                Iterator<String>configs=postBuildCmdMap.keySet().iterator();
                while(configs.hasNext()){
                    String config = configs.next();
                    //find the node which describes the project configuration
                    String path2postBuildCmd = "/project/configuration[name='"+config+"']/settings[name='BUILDACTION']/data/postbuild";                 
                    XPathExpression postBuildCmdExpr = xPath.compile(path2postBuildCmd);                    
                    NodeList postBuildCmdNodes = (NodeList)postBuildCmdExpr.evaluate(xmlDocument, XPathConstants.NODESET);
                    // Only the first matching node is written. A configuration with no such node
                    // is skipped without any message.
                    org.w3c.dom.Node postBuildCmdNode = postBuildCmdNodes.item(0);
                    // A configuration given no command ("") keeps its own.
                    if(postBuildCmdNode!= null && !postBuildCmdMap.get(config).isEmpty()){
                        postBuildCmdNode.setTextContent(postBuildCmdMap.get(config));
                    }// if(postBuildCmdNode)      
                }// while(configs.hasNext())                    
                // Create a Transformer for output
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The document was parsed in full before this point. That is why the same file can
                // be overwritten with the transformed result.
                transformer.transform(new DOMSource(xmlDocument),new StreamResult(new File(projectfile)));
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
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }               
        }// if(extension.equals(".ewp"))
        Convertor.generateDebugInfoFile("IARGenerator::setPostBuildCommands: Out\r\n");        
    }
    /**
     * Adds each linker define not already present to the IlinkDefines option of its configuration.
     * Keys are configuration names and values are the defines to add. A configuration without that
     * option is skipped.
     */
    @Override
    public void setLDefines(Map<String, Vector<String>> lDefinesByConfig, String projectFile) throws IOException {
        String ext = Functions.getExtension(projectFile);
        
        // The comparison expects the extension with its leading dot. For any other extension, or a
        // null map, the method returns without opening the file.
        if( false == ext.equals(".ewp") || lDefinesByConfig == null )
	{
            return ;
        }
        
        // The stream is opened before the try block. A missing file therefore throws to the caller
        // instead of being logged, and the finally block only runs once the stream exists.
        FileInputStream file = new FileInputStream(new File(projectFile));        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        
        try 
        {
            /* external entities are not resolved while parsing the project file */
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            org.w3c.dom.Document xmlDocument = builder.parse(file);
            Iterator itr = lDefinesByConfig.keySet().iterator();
            
            while( itr.hasNext() )
            {
                String configName = (String) itr.next();
                /* path to the "IlinkDefines". It can be used to retrieve
                one or more "IlinkDefines", from project file, associated
                to the current configuration*/
                String path2LDefines = "/project/configuration[name='" + configName + 
                                       "']/settings[name='ILINK']" + 
                                       "/data/option[name='IlinkDefines']" + 
                                       "/state";
                // In XPath, [name='X'] matches an element whose child element "name" has the text
                // X, not an attribute. The query returns every state element of the option, one
                // per define.
                NodeList lDefineNodes = (NodeList)xPath.compile(path2LDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                /* the tag "IlinkDefines" exists in the current configuration */
                if( lDefineNodes != null && lDefineNodes.getLength() > 0 )
                {
                    /* clone node of the "IlinkDefines" */
                    Node cloneNode = lDefineNodes.item(0);
                    /* vector to save the existing linker defines */
                    Vector<String> existingLDefines = new Vector<>();

                    /* iterate between existing "IlinkDefines" tags */
                    for( int i=0; i< lDefineNodes.getLength(); i++ )
                    {
                        Node lDefineNode = lDefineNodes.item(i);
                        /* the text inserted in the current "IlinkDefines" */
                        String ldfine = lDefineNode.getTextContent();
                        /* if the "IlinkDefines" is not empty */
                        if( false == ldfine.equals("") )
                        {
                            /* the "IlinkDefines" text is saved */
                            existingLDefines.add(ldfine);
                        }    
                    }
                    /* iterate between the new linker defines */
                    for( String newLDefine : lDefinesByConfig.get(configName) )
                    {
                        /* if the new linker define is not already included */
                        if( false == existingLDefines.contains(newLDefine) )
                        {
                            // The first state node is the template. A deep copy keeps its
                            // attributes and children, and only its text is replaced below.
                            Node newNode = cloneNode.cloneNode(true);

                            // setTextContent replaces all children of the copy with a single text
                            // node.
                            newNode.setTextContent(newLDefine);
                            xmlDocument.importNode(newNode, true);
                            
                            // New states are appended to the end of the option element, in the
                            // order of the input vector. existingLDefines is not updated here, so
                            // a value repeated in the input is appended once per occurrence.
                            cloneNode.getParentNode().appendChild(newNode);
                        }
                    }
                    
                    // An empty first state is only a placeholder. It is dropped once values have
                    // been appended after it. If nothing was appended, the option is left with no
                    // state element.
                    if( cloneNode.getTextContent().equals("") )
                    {
                        cloneNode.getParentNode().removeChild(cloneNode);
                    }
                }
            }
            
            // The tree is written back even when no configuration matched. In that case the file
            // is re-serialized with the same content.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(xmlDocument), 
                                    new StreamResult(new File(projectFile)));
        } 
        catch (SAXException ex) {
            // Parse, XPath and transform failures are logged and the method returns normally. In
            // that case the file is not rewritten. An IOException from parse is not caught here;
            // it propagates after the finally block closes the stream.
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
                // A failure to close is only logged, so it never hides an exception already thrown
                // from the try block.
                file.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }    
    }

    /**
     * Removes the listed defines from the IlinkDefines option of each configuration. A value is
     * removed only when it equals the whole text of a state element.
     */
    @Override
    public void removeLDefines(Map<String, Vector<String>> lDefToRemoveByConfig, String projFile) throws IOException {
        
        // The In and Out trace lines bracket the method. Out is written even when the file is
        // skipped.
        Convertor.generateDebugInfoFile("IARGenerator::removeLDefines: In\r\n");
        
        String ext = Functions.getExtension(projFile);
        
        if( ext.equals(".ewp") & lDefToRemoveByConfig != null )
	{            
            FileInputStream file = new FileInputStream(new File(projFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            
            try
            {
                /* external entities are not resolved while parsing the project file */
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);
                Iterator itr = lDefToRemoveByConfig.keySet().iterator();

                while( itr.hasNext() )
                {
                    String configName = (String) itr.next();
                    /* path to the "IlinkDefines". It can be used to retrieve
                    one or more "IlinkDefines", from project file, associated
                    to the current configuration*/
                    String path2LDefines = "/project/configuration[name='" + configName + 
                                           "']/settings[name='ILINK']" + 
                                           "/data/option[name='IlinkDefines']" + 
                                           "/state";
                    NodeList lDefineNodes = (NodeList)xPath.compile(path2LDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                    /* the tag "IlinkDefines" exists in the current configuration */
                    Node parentNode = null;
                    if( lDefineNodes != null && lDefineNodes.getLength() > 0 )
                    {
                        // All matched state elements share the option element as parent, so the
                        // first node's parent is used for every removal.
                        parentNode = lDefineNodes.item(0).getParentNode();
                        /* vector to save the nodes that must be removed */
                        Vector<Node> nodesToRemove = new Vector<Node>();

                        /* iterate between existing "IlinkDefines" tags */
                        for( int i=0; i< lDefineNodes.getLength(); i++ )
                        {
                            Node lDefineNode = lDefineNodes.item(i);
                            /* the text inserted in the current "IlinkDefines" */
                            String ldfine = lDefineNode.getTextContent();
                            /* if the "IlinkDefines" is one of those to remove */
                            if( lDefToRemoveByConfig.get(configName).contains(ldfine) )
                            {
                                /* the "Node" is saved */
                                nodesToRemove.add(lDefineNode);
                            }
                        }
                        // Nodes are collected first and removed afterwards, so the scan over
                        // lDefineNodes is done before the tree changes. Removing every state
                        // leaves the option with none; no placeholder is added back.
                        if( false == nodesToRemove.isEmpty() )
                        {
                            for( int i1=0; i1<nodesToRemove.size(); i1++ )
                            {
                                parentNode.removeChild(nodesToRemove.elementAt(i1));
                            }
                        }
                    }
                    // The file is rewritten after each configuration, and each write holds the
                    // removals made so far. With an empty map nothing is written at all.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), 
                                            new StreamResult(new File(projFile)));
                }
            }
            catch (SAXException ex) {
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
        
        Convertor.generateDebugInfoFile("IARGenerator::removeLDefines: Out\r\n");
        
    }

    @Override
    public void generateDataInitFile(String projectFile) throws IOException {
    }

    @Override
    public void setLinkOptions(Map<String, Map<String, String>> linkOptionsMap, 
                                String projectfile) throws IOException {
    }

    /**
     * Adds each library not already listed to the IlinkAdditionalLibs option of its configuration.
     * Input paths are expected relative to the project directory, without the "$PROJ_DIR$" prefix.
     */
    @Override
    public void setLinkAdditionalLibs(Map<String, Vector<String>> linkLibsByConfig, 
                                      String projectfile) throws IOException {
        String ext = Functions.getExtension(projectfile);
        if( ext.equals(".ewp") && linkLibsByConfig != null )
        {
            // With an empty map the file is neither opened nor rewritten.
            if( false == linkLibsByConfig.isEmpty() )
            {
                FileInputStream file = new FileInputStream(new File(projectfile));        
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                try 
                {
                    /* external entities are not resolved while parsing the project file */
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    org.w3c.dom.Document xmlDocument = builder.parse(file);
                    Iterator itr = linkLibsByConfig.keySet().iterator();

                    while( itr.hasNext() )
                    {
                        String configName = (String) itr.next();
                        /* path to the "IlinkAdditionalLibs". It can be used to 
                        retrieve one or more "IlinkAdditionalLibs", from project 
                        file, associated to the current configuration*/
                        String path2LinkLibs = "/project/configuration[name='" + configName + 
                                               "']/settings[name='ILINK']" + 
                                               "/data/option[name='IlinkAdditionalLibs']" + 
                                               "/state";
                        NodeList linkLibNodes = (NodeList)xPath.compile(path2LinkLibs).evaluate(xmlDocument, XPathConstants.NODESET);
                        /* the tag "IlinkAdditionalLibs" exists in the current configuration */
                        if( linkLibNodes != null && linkLibNodes.getLength() > 0 )
                        {
                            /* clone node of the "IlinkAdditionalLibs" */
                            Node cloneNode = linkLibNodes.item(0);
                            /* vector to save the existing "IlinkAdditionalLibs" */
                            Vector<String> existingLinkLibs = new Vector<>();

                            /* iterate between existing "IlinkAdditionalLibs" tags */
                            for( int i=0; i< linkLibNodes.getLength(); i++ )
                            {
                                Node linkLibNode = linkLibNodes.item(i);
                                /* the text inserted in the current "IlinkAdditionalLibs" */
                                String linkLib = linkLibNode.getTextContent();
                                /* if the "IlinkAdditionalLibs" is not empty */
                                if( false == linkLib.equals("") )
                                {
                                    // Existing entries are stored without the "$PROJ_DIR$" prefix
                                    // and its separator, so they compare against the unprefixed
                                    // input. With separator "/", "$PROJ_DIR$/lib/x.a" is stored as
                                    // "lib/x.a". If "$PROJ_DIR$" is not followed by that
                                    // separator, the text stays unchanged and will not match.
                                    if( linkLib.contains("$PROJ_DIR$") )
                                    {
                                        linkLib = linkLib.replace("$PROJ_DIR$"+Functions.separator, "");
                                    }
                                    /* the "IlinkAdditionalLibs" text is saved */
                                    existingLinkLibs.add(linkLib);
                                }    
                            }
                            /* iterate between the new linker libraries */
                            for( String newLinkLib : linkLibsByConfig.get(configName) )
                            {
                                /* if the new linker library is not already included */
                                if( false == existingLinkLibs.contains(newLinkLib) )
                                {
                                    Node newNode = cloneNode.cloneNode(true);
                                    // The prefix is added only after the duplicate check above.
                                    // With separator "/", the input "lib/x.a" is written as
                                    // "$PROJ_DIR$/lib/x.a".
                                    newLinkLib = "$PROJ_DIR$" + Functions.getSeparator() + newLinkLib;
                                    newNode.setTextContent(newLinkLib);
                                    xmlDocument.importNode(newNode, true);

                                    cloneNode.getParentNode().appendChild(newNode);
                                }
                            }
                            /* the template node is removed if it is empty */
                            if( cloneNode.getTextContent().equals("") )
                            {

                                // As with the defines, an empty placeholder state is dropped. The
                                // option may end up with no state element.
                                cloneNode.getParentNode().removeChild(cloneNode);
                            }
                        }
                    }

                    // Written once, after all configurations are processed.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), 
                                            new StreamResult(new File(projectfile)));
                } 
                catch (SAXException ex) {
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
        } 
    }

    /**
     * Writes the same TrustZone value into every configuration of the project; there is no
     * per-configuration filter. Files without the .ewp extension are left untouched.
     */
    @Override
    public void setTrustZone(String trustzone, String projectfile) throws IOException {
        String ext = Functions.getExtension(projectfile);
        if( ext.equals(".ewp") )
        {
            FileInputStream file = new FileInputStream(new File(projectfile));        
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try 
            {
                /* external entities are not resolved while parsing the project file */
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                /* path to the "TrustZone". It can be used to retrieve the 
                "TrustZone" tags of all configurations in the project file */
                String path2trustzone = "/project/configuration/settings[name='General']" + 
                                        "/data/option[name='TrustZone']" + 
                                        "/state";
                // The query has no configuration predicate, so it returns the TrustZone state of
                // each configuration that has one.
                NodeList trustzoneNodes = (NodeList)xPath.compile(path2trustzone).evaluate(xmlDocument, XPathConstants.NODESET);
                /* the tag "TrustZone" exists in the project file */
                if( trustzoneNodes != null && trustzoneNodes.getLength() > 0 )
                {
                    /* iterate between existing "TrustZone" nodes */
                    for( int i=0; i<trustzoneNodes.getLength(); i++ )
                    {
                        Node trustzoneNode = trustzoneNodes.item(i);
                        // Any existing value is replaced, not merged. If no TrustZone option
                        // exists, nothing is added, but the file is still rewritten below.
                        trustzoneNode.setTextContent(trustzone);
                    }
                }
                
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), 
                                        new StreamResult(new File(projectfile)));
            } 
            catch (SAXException ex) {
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
    }

    @Override
    public void setThreadSafeIDEHFile(String file) throws IOException {
    }

    @Override
    public void setThreadSafeUserIncHFile(String file) throws IOException {
    }

    @Override
    public void setSpecificOptions(String file) throws IOException {
    }

    @Override
    public void setMacPath(String file) throws IOException {
    }

    @Override
    public void setInifile(Map<String, String> deviceMap, String file) throws IOException {
    }

    @Override
    public void removeSourceEntries(Vector<String> sourceEntriesToRemove, String file) throws IOException {
    }

    @Override
    public void setSecure(String secure, String projectfile) throws IOException {
        // A secure value of "1" writes "0" into TrustZoneModes, and any other non-null value,
        // including "0" or "", writes "1". The path has no configuration filter, so every
        // configuration's TrustZoneModes state is changed.
        String ext = Functions.getExtension(projectfile);

        // Perform Operations only if file with .ewp extension is present
        if (ext.equals(".ewp") && secure != null) {
            FileInputStream file = new FileInputStream(new File(projectfile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // This keeps entity references as nodes instead of replacing them with their
                // expansion.
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                String path2secure = "/project/configuration/settings[name='General']/data/option[name='TrustZoneModes']/state";
                NodeList secureNodes = (NodeList) xPath.compile(path2secure).evaluate(xmlDocument, XPathConstants.NODESET);

                if (secureNodes != null && secureNodes.getLength() > 0) {
                    for (int i = 0; i < secureNodes.getLength(); i++) {
                        Node secureNode = secureNodes.item(i);
                        if (secure.equals("1")) {
                            secureNode.setTextContent("0");
                        } else {
                            secureNode.setTextContent("1");
                        }
                    }
                }

                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The file is rewritten even when no TrustZoneModes node matched. The whole
                // document was parsed into memory before this point, so writing to the same path
                // as the open input stream does not cut the read short.
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectfile)));

            } catch (SAXException ex) {
                // XML, XPath and transform failures are logged and not rethrown. Such a failure
                // leaves the project file unchanged. An IOException from opening or parsing the
                // file still propagates to the caller.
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
                    // This runs on every path, including unchecked exceptions, so the input stream
                    // is always released.
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public void setTrustzoneLibName(Map<String, String> trustzoneLibNameByConfig, String projectFile) throws IOException {
        String ext = Functions.getExtension(projectFile);
        if (ext.equals(".ewp")) {
            if (trustzoneLibNameByConfig != null && !trustzoneLibNameByConfig.isEmpty()) {
                // Nothing is opened or rewritten when the map is null or empty.
                FileInputStream file = new FileInputStream(new File(projectFile));
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Do not resolve external entities while reading the project file
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    builderFactory.setExpandEntityReferences(false);
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    org.w3c.dom.Document xmlDocument = builder.parse(file);
                    for (String configName : trustzoneLibNameByConfig.keySet()) {
                        // Configuration names are spliced into a single-quoted XPath literal, so
                        // they must not contain a single quote.
                        String path2trustzoneLibName = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkTrustzoneImportLibraryOut']/state";
                        // Only the first match is changed. A configuration without this option is
                        // skipped silently.
                        Node trsutzoneLibNameNode = ((NodeList) xPath.compile(path2trustzoneLibName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        if (trsutzoneLibNameNode != null) {
                            trsutzoneLibNameNode.setTextContent(trustzoneLibNameByConfig.get(configName));
                        }
                    }
                    // Save modified xml document into the project file
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

                } catch (SAXException | ParserConfigurationException | XPathExpressionException | TransformerException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    try {
                        file.close();
                    } catch (IOException ex) {
                        Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    @Override
    public void setThreadSafeIDECFile(String projectFile) throws IOException {

        // In and Out markers bracket this method in the debug info file. The Out marker is skipped
        // if an exception escapes.
        Convertor.generateDebugInfoFile("IARGenerator::setThreadSafeIDECFile: In\r\n");
        String ext = Functions.getExtension(projectFile);

        // Perform Operations only if file with .ewp extension is present
        if (ext.equals(".ewp")) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                // set the thread safe file reference project
                String configName = settings.getConfigs().get(projectName).firstElement();
                String threadSafeFileName = settings.getThreadSafeIDECFile().get(projectName).get(configName);

                threadSafeFileName = "$PROJ_DIR$" + Functions.separator + Functions.getFileName(threadSafeFileName);
                // verify is thread safe lib already exists in project file
                String path2threadSafeFile = "/project/group[name='Application']/group[name='EWARM']/file[name='" + threadSafeFileName + "']";
                // The duplicate check is an exact string match on the entry name. The same file
                // written with a different prefix or separator would be added a second time.
                Node threadSafeFileNode = ((NodeList) xPath.compile(path2threadSafeFile).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (threadSafeFileNode == null) {
                    String path2StartupFile = "/project/group[name='Application']/group[name='EWARM']/file";
                    Node startupNode = ((NodeList) xPath.compile(path2StartupFile).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    // The first file entry in the EWARM group is deep-copied as a template, so any
                    // per-configuration children it holds are carried over. If the group has no
                    // file entry, startupNode is null and the NullPointerException escapes the
                    // catch clauses.
                    threadSafeFileNode = startupNode.cloneNode(true);

                    // Only the first "excluded" descendant is removed, so the copy is not
                    // inherited as excluded from the build.
                    Node excludedNode = ((Element) threadSafeFileNode).getElementsByTagName("excluded").item(0);
                    if (excludedNode != null) {
                        threadSafeFileNode.removeChild(excludedNode);
                    }

                    ((Element) threadSafeFileNode).getElementsByTagName("name").item(0).setTextContent(threadSafeFileName);
                    // The new entry goes at the end of the EWARM group.
                    startupNode.getParentNode().appendChild(threadSafeFileNode);

                }

                // Activate the "Use a multi thread library option" in configuration of the project.
                for (String config : settings.getConfigs().get(projectName)) {
                    // Every configuration of the project must have a GRuntimeLibThreads option. If
                    // one is missing, item(0) is null and setTextContent throws.
                    String path2LibThreadsOption = "/project/configuration[name='" + config + "']/settings[name='General']/data/option[name='GRuntimeLibThreads']/state";
                    Node libThreadsOptionNode = ((NodeList) xPath.compile(path2LibThreadsOption).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    libThreadsOptionNode.setTextContent("1");
                }
                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

            } catch (ParserConfigurationException | SAXException | XPathExpressionException | TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setThreadSafeIDECFile: Out\r\n");
    }

    @Override
    public void setLinkeroptions(String projectFile) throws IOException {
        
        String ext = Functions.getExtension(projectFile);
        Map<String, Map<String, String>> mapheap = settings.getHeapSize();
        // Only the keys of the heap-size map are used, as configuration names. A project without
        // heap sizes has no entry, and its file is left as it is.
        Map<String, String> configs = mapheap.get(projectName);
        
        if (ext.equals(".ewp") && configs != null) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                for (String configName : configs.keySet()) {
                    String path2OverrideProgramEntryLabel = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkOverrideProgramEntryLabel']/state";
                    Node overrideProgramEntryLabelNode = ((NodeList) xPath.compile(path2OverrideProgramEntryLabel).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    String linkprogramentrylevel = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkProgramEntryLabel']/state";
                    Node linkprogramentrylevelNode = ((NodeList) xPath.compile(linkprogramentrylevel).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    
                    // The override flag and the entry label are each set only if their own node
                    // exists, so a project can end up with one set and not the other.
                    if (overrideProgramEntryLabelNode != null) {
                        overrideProgramEntryLabelNode.setTextContent("1");
                    }
                    if (linkprogramentrylevelNode != null) {
                        linkprogramentrylevelNode.setTextContent("Reset_Handler");
                    }
                }
                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

            } catch (SAXException | ParserConfigurationException | XPathExpressionException | TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }
}
