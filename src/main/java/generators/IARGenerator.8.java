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
import java.net.URL;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Edits an IAR project file in place. It parses the XML, walks each project-level configuration,
 * changes selected option values under a named tool's settings, and writes the document back to
 * the same path.
 */
public class IARGenerator extends Generator {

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

}
