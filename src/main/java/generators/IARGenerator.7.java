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

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Edits an XML project file in place: each public method parses the file at path, changes the DOM
 * and writes the whole document back to the same path.
 */
public class IARGenerator extends Generator {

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

}
