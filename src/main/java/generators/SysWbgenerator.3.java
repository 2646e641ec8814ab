package generators;

import Util.AllNodes;
import Util.Functions;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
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
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Rewrites Eclipse-style project XML files in place: it fills in assembler defines, adds source
 * entries with exclusions, and maps library names to GCC equivalents.
 */
public class SysWbgenerator extends Generator {

    /**
     * An empty value means no core filtering in setSourceEntries.
     */
    private String cpuCore = "";
    /**
     * Used with projectName as keys into the device and startup-file settings.
     */
    private String configName = "";


    //Adding selected defines to .cproject file  
    @Override
    public void setADefines(Map<String, Vector<String>> defines, String path) throws IOException {
        // A null map leaves the file untouched, whereas an empty map still rewrites it.
        if (defines == null) {
            return;
        }

        OutputStream out = null;
        InputStream in = new FileInputStream(path);
        Reader reader = new InputStreamReader(in, "UTF-8");
        final InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //external entities and DTDs are not loaded
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);

            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc = (DocumentImpl) parser.getDocument();
            Node root = doc.getDocumentElement();

            // A fresh iterator walks the whole tree once per map entry, because the previous one
            // has been run to the end.
            for (Map.Entry<String, Vector<String>> entry : defines.entrySet()) {
                Node current;
                AllNodes allelements = new AllNodes();
                // SHOW_ELEMENT limits the walk to element nodes.
                NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                current = iterator.nextNode();

                while (current != null) {
                    // Counts the values written into the current option. It restarts at zero for
                    // every visited node.
                    int i = 0;
                    String name = current.getNodeName();
                    if (name.equals("configuration")) {
                        Node child = current.getFirstChild();
                        if (child != null) //to avoid NullPointerException
                        {
                            // The loop stops before the last sibling, so the last child is never
                            // examined. In an indented file that child is the trailing whitespace
                            // text node. The same holds for the nested loops below.
                            while (child.getNextSibling() != null) {
                                name = child.getNodeName();
                                if (name.equals("folderInfo")) {
                                    Node childnext = child.getFirstChild();
                                    while (childnext.getNextSibling() != null) {
                                        name = childnext.getNodeName();
                                        if (name.equals("toolChain")) {
                                            Node cl = childnext.getFirstChild();
                                            while (cl.getNextSibling() != null) {
                                                Element elt = null;
                                                if (cl.getNodeType() == Node.ELEMENT_NODE) {
                                                    elt = (Element) cl;
                                                }
                                                String field = "name";
                                                if (elt != null) {
                                                    String value = elt.getAttribute(field);
                                                    // Defines go only to the tool whose name attribute
                                                    // is exactly "MCU GCC Assembler".
                                                    if (value.equals("MCU GCC Assembler")) {
                                                        Node child1 = cl.getFirstChild();
                                                        if (child1 != null) //to avoid NullPointerException
                                                        {
                                                            while (child1.getNextSibling() != null) {
                                                                Element elt1 = null;
                                                                if (child1.getNodeType() == Node.ELEMENT_NODE) {
                                                                    elt1 = (Element) child1;
                                                                }
                                                                String field1 = "valueType";
                                                                if (elt1 != null) {
                                                                    String attr11 = elt1.getAttribute(field1);
                                                                    if (attr11.equals("definedSymbols")) {
                                                                        NodeList lstchilds = child1.getChildNodes();
                                                                        int len = lstchilds.getLength();
                                                                        // Child nodes are counted, not elements, so halving
                                                                        // assumes each listOptionValue is preceded by one
                                                                        // whitespace text node, as in an indented file.
                                                                        // Example: three values with indentation give seven
                                                                        // child nodes, and 7 / 2 = 3.
                                                                        int j = len / 2;
                                                                        if (j < entry.getValue().size()) {
                                                                            // Empty listOptionValue elements are appended until
                                                                            // there is one per define. Example: five defines and
                                                                            // three existing values give two new elements.
                                                                            // Existing elements are never removed, so surplus
                                                                            // ones keep their old values.
                                                                            for (int i1 = 0; i1 < entry.getValue().size() - j; i1++) {
                                                                                Element aNode = doc.createElement("listOptionValue");
                                                                                aNode.setAttribute("builtIn", "false");
                                                                                aNode.setAttribute("value", "");
                                                                                child1.appendChild(aNode);
                                                                            }
                                                                        }

                                                                        Node child2 = child1.getFirstChild();
                                                                        // Only element children take a value and advance i;
                                                                        // text nodes between them are skipped. Values are
                                                                        // written in document order, starting from the first
                                                                        // slot.
                                                                        while (child2 != null && i < entry.getValue().size()) {
                                                                            String s = entry.getValue().elementAt(i);
                                                                            String def = s;
                                                                            Element elt2 = null;
                                                                            if (child2.getNodeType() == Node.ELEMENT_NODE) {
                                                                                elt2 = (Element) child2;
                                                                            }
                                                                            String field2 = "value";
                                                                            if (elt2 != null) {
                                                                                elt2.setAttribute(field2, def);
                                                                                i++;
                                                                            }
                                                                            child2 = child2.getNextSibling();
                                                                        }
                                                                        // Only the first definedSymbols option under this
                                                                        // tool is filled; its remaining siblings are not
                                                                        // scanned.
                                                                        break;
                                                                    }
                                                                }
                                                                child1 = child1.getNextSibling();
                                                            }
                                                        }
                                                    }
                                                }
                                                cl = cl.getNextSibling();
                                            }
                                        }
                                        childnext = childnext.getNextSibling();
                                    }
                                }

                                child = child.getNextSibling();
                            }
                        }
                    }
                    current = iterator.nextNode();
                }
            }

            XMLOutputter outputter = new XMLOutputter();
            // Opening the stream truncates the file. That is acceptable only because the input has
            // already been parsed and edited in memory.
            out = new FileOutputStream(path);

            // The Xerces DOM is converted to JDOM so XMLOutputter can serialize it back to the
            // same path.
            DOMBuilder b = new DOMBuilder();
            Document JDOM = b.build(doc);
            outputter.output(JDOM, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                out.close();
            } catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Returns true only when a link has both a matching name and a matching location. Otherwise it
     * returns false.
     */
    private boolean fileExists(Node linkedresources, String filename, String filelocation) {
        boolean exists = false;
        boolean samename = false;
        boolean samelocation = false;
        Node linknode = linkedresources.getFirstChild();
        NodeList linkNodes = ((Element) linkedresources).getElementsByTagName("link");
        int len = linkNodes.getLength();
        for (int i = 0; i < linkNodes.getLength(); i++) {
            Node favoriteNode = linkNodes.item(i);
            Node tempNode = ((Element) favoriteNode).getElementsByTagName("name").item(0);
            String fileNodename = tempNode.getTextContent();
            Node tempNode2 = ((Element) favoriteNode).getElementsByTagName("location").item(0);
            String locationNode = tempNode2.getTextContent();
        }
        while (linknode != null) {
            samelocation = false;
            samename = false;
            if (linknode.getNodeName().equals("link")) {
                // The name element is expected as the second child of link, right after the
                // leading whitespace text node.
                Node filenamenode = linknode.getFirstChild().getNextSibling();
                if (filenamenode != null && filenamenode.getNodeName().equals("name")) {
                    String currentfilename = filenamenode.getTextContent();
                    //to remove spaces in the file name
                    if (currentfilename.contains(" ")) {
                        currentfilename = currentfilename.replaceAll(" ", "");
                    }

                    if (currentfilename.contains("\n")) {
                        currentfilename = currentfilename.replaceAll("\n", "");
                    }

                    if (currentfilename.equals(filename)) {
                        samename = true;
                    }
                    Node locnode = filenamenode.getNextSibling();
                    // The location may be any later sibling of the name element.
                    while (locnode != null) {
                        String location = locnode.getNodeName();
                        if (location.equals("location")) {
                            String dirloc = locnode.getTextContent();
                            //to remove space and end of line
                            if (dirloc.contains(" ")) {
                                dirloc = dirloc.replaceAll(" ", "");
                            }

                            if (dirloc.contains("\n")) {
                                dirloc = dirloc.replaceAll("\n", "");
                            }

                            if (dirloc.equals(filelocation)) {
                                samelocation = true;
                            }
                            if (samename == true && samelocation == true) {
                                return true;

                            }
                        }

                        locnode = locnode.getNextSibling();
                    }
                }
            }

            linknode = linknode.getNextSibling();
        }
        return exists;
    }

    /**
     * Same matching as fileExists, without the preliminary scan of link elements.
     */
    private boolean fileExists_old(Node linkedresources, String filename, String filelocation) {
        boolean exists = false;
        boolean samename = false;
        boolean samelocation = false;
        Node linknode = linkedresources.getFirstChild();
        while (linknode != null) {
            samelocation = false;
            samename = false;
            if (linknode.getNodeName().equals("link")) {
                Node filenamenode = linknode.getFirstChild().getNextSibling();
                if (filenamenode != null && filenamenode.getNodeName().equals("name")) {
                    String currentfilename = filenamenode.getTextContent();
                    //to remove spaces in the file name
                    if (currentfilename.contains(" ")) {
                        currentfilename = currentfilename.replaceAll(" ", "");
                    }

                    if (currentfilename.contains("\n")) {
                        currentfilename = currentfilename.replaceAll("\n", "");
                    }

                    if (currentfilename.equals(filename)) {
                        samename = true;
                    }
                    Node locnode = filenamenode.getNextSibling();
                    while (locnode != null) {
                        String location = locnode.getNodeName();
                        if (location.equals("location")) {
                            String dirloc = locnode.getTextContent();
                            //to remove space and end of line
                            if (dirloc.contains(" ")) {
                                dirloc = dirloc.replaceAll(" ", "");
                            }

                            if (dirloc.contains("\n")) {
                                dirloc = dirloc.replaceAll("\n", "");
                            }

                            if (dirloc.equals(filelocation)) {
                                samelocation = true;
                            }
                            if (samename == true && samelocation == true) {
                                return true;

                            }
                        }

                        locnode = locnode.getNextSibling();
                    }
                }
            }

            linknode = linknode.getNextSibling();
        }
        return exists;
    }


    /**
     * Builds a link element with an empty name, a type of "2" and an empty location element named
     * by locNodeName. The caller fills in name and location.
     */
    private Node createLinkNode(org.w3c.dom.Document doc, String locNodeName) {
        Element link = doc.createElement("link");

        Element name = doc.createElement("name");
        Element type = doc.createElement("type");
        type.setTextContent("2");
        Element loc = doc.createElement(locNodeName);

        link.appendChild(name);
        link.appendChild(type);
        link.appendChild(loc);
        Node linkNode = (Node) link;
        return linkNode;
    }

    public void setSourceEntries(Map<String, Vector<String>> entries, String path) throws IOException {

        OutputStream outxml = null;
        InputStream in = new FileInputStream(path);
        Reader reader = new InputStreamReader(in, "UTF-8");
        final InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            Node clone = null;
            String ext = Functions.getExtension(path);

            //Creating Document builder
            DOMParser parser = new DOMParser();
            try {
                //external entities and DTDs are not loaded
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);

            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            //creating a new Document based on the input file
            DocumentImpl doc = (DocumentImpl) parser.getDocument();

            //Getting root element for input file
            Element docElt = doc.getDocumentElement();
            Node current;
            String name;

            // Other files and a null map skip the edits, but the document is still written back
            // below.
            if (ext.equals(".cproject") & entries != null) {

                AllNodes allelements111 = new AllNodes();
                NodeIteratorImpl iterator111 = (NodeIteratorImpl) doc.createNodeIterator(docElt, NodeFilter.SHOW_ELEMENT, allelements111, true);
                current = iterator111.nextNode();

                while (current != null) {
                    name = current.getNodeName();
                    if (name.equals("sourceEntries")) {
                        Node favoriteNode = (Node) ((Element) current).getElementsByTagName("entry").item(0);
                        // The template is the first entry of the first sourceEntries in document
                        // order. It is deep-cloned here, before the empty entry is removed below,
                        // so the template survives that removal.
                        clone = favoriteNode.cloneNode(true);
                        break;
                    }
                    current = iterator111.nextNode();
                }

                //Adding the selected source entries
                //Searching for the sourceEntries elements
                AllNodes allelements11 = new AllNodes();
                NodeIteratorImpl iterator11 = (NodeIteratorImpl) doc.createNodeIterator(docElt, NodeFilter.SHOW_ELEMENT, allelements11, true);
                current = iterator11.nextNode();

                while (current != null) {
                    name = current.getNodeName();
                    if (name.equals("sourceEntries")) {
                        Node parentConfigNode = current.getParentNode();
                        name = ((Element) parentConfigNode).getAttribute("name");
                        // An empty cpuCore selects every configuration. Otherwise only
                        // configurations whose name attribute contains cpuCore get entries.
                        if ((cpuCore.equals("")) || (name.contains(cpuCore))) {
                            //Removing a single empty entry Element
                            NodeList entryNodes = ((Element) current).getElementsByTagName("entry");
                            // A lone entry with an empty name is dropped before new entries are
                            // inserted.
                            if (entryNodes.getLength() == 1) {
                                Node emptyEntryNode = entryNodes.item(0);
                                Element entryNode = (Element) emptyEntryNode;
                                String entryName = entryNode.getAttribute("name");
                                if (entryName.equals("")) {
                                    current.removeChild(emptyEntryNode);
                                }
                            }
                            for (String sourceEntry : entries.keySet()) {
                                if (!sourceEntryExist(current, sourceEntry)) {
                                    // Each configuration needs its own copy, because a DOM node
                                    // can have only one parent.
                                    Node clone1 = clone.cloneNode(true);

                                    if (clone1 != null) {
                                        name = clone1.getNodeName();
                                        if (name.equals("entry")) {
                                            Element Elt = null;
                                            if (clone1.getNodeType() == Node.ELEMENT_NODE) {
                                                Elt = (Element) clone1;
                                            }
                                            // If the template has no name attribute, the clone is
                                            // inserted unchanged.
                                            if (Elt.hasAttribute("name")) {
                                                Elt.setAttribute("name", sourceEntry);
                                                Elt.setAttribute("kind", "sourcePath");
                                                // This is the caller's vector, not a copy. The
                                                // startup file added below stays in the map and is
                                                // seen by later configurations and by the caller.
                                                // The contains check stops it from being added
                                                // twice.
                                                Vector<String> excludedFiles = entries.get(sourceEntry);
                                                // Applies only to the startup entry of a device name
                                                // without "MP1" when cpuCore is set. It excludes the
                                                // other core's startup file. Example: cpuCore "CM4"
                                                // and "startup_dev.s" give "startup_dev_CM7.s"; any
                                                // other cpuCore gives the _CM4 name.
                                                if ((!((String) ((Map) settings.getDevice().get(projectName)).get(configName)).contains("MP1")) && (sourceEntry.equals("startup")) && (!cpuCore.equals(""))) {
                                                    String excludedStartup = Functions.getFileName((String) ((Vector) ((HashMap) settings.getStartupFiles().get(projectName)).get(configName)).elementAt(0));
                                                    if (cpuCore.equals("CM4")) {
                                                        excludedStartup = excludedStartup.replace(".s", "_CM7.s");
                                                    } else {
                                                        excludedStartup = excludedStartup.replace(".s", "_CM4.s");
                                                    }

                                                    if (!excludedFiles.contains(excludedStartup)) {
                                                        excludedFiles.add(excludedStartup);
                                                    }
                                                }
                                                if (!excludedFiles.isEmpty()) {
                                                    // Exclusions are joined with "|" and no trailing
                                                    // separator. Example: a.c and b.c give "a.c|b.c".
                                                    String excluding = "";
                                                    for (String excluded : excludedFiles) {
                                                        excluding = excluding + excluded;
                                                        if (!excludedFiles.lastElement().equals(excluded)) {
                                                            excluding = excluding + "|";
                                                        }
                                                    }

                                                    Elt.setAttribute("excluding", excluding);
                                                }
                                            }
                                        }
                                    }
                                    // Each new entry goes in as the first child, so entries appear
                                    // in the reverse of the key iteration order.
                                    current.insertBefore(clone1, current.getFirstChild());
                                }
                            }
                        }
                    }
                    current = iterator11.nextNode();
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            outxml = new FileOutputStream(path);

            DOMBuilder b = new DOMBuilder();
            Document JDOM = b.build(doc);
            outputter.output(JDOM, outxml);

            String s1 = Functions.getParent(path);
            String newprojectfile = s1 + "/.cproject";

        } catch (FileNotFoundException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                outxml.close();
            } catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * This has side effects as it searches. Each entry's name is rewritten with backslashes turned
     * into the platform separator, up to and including the match. The search stops at the first
     * match, so later entries are left as they were.
     */
    private boolean sourceEntryExist(Node sourceEntries, String entry) {
        NodeList entryNodes = ((Element) sourceEntries).getElementsByTagName("entry");
        if (entryNodes != null) {
            for (int i = 0; i < entryNodes.getLength(); i++) {
                Node entryNode = entryNodes.item(i);

                Element Elt = (Element) entryNode;

                if (Elt.hasAttribute("name")) {
                    String eltValue = Elt.getAttribute("name");
                    eltValue = Functions.changeFileStructure(eltValue, '\\', Functions.getSeparator().charAt(0));
                    Elt.setAttribute("name", eltValue);
                    // The comparison uses the converted name, so the key must already use the
                    // platform separator.
                    if (eltValue.equals(entry)) {
                        // On a device name containing "MP1", a matching startup entry gets its
                        // exclusion list cleared.
                        if (entry.equals("startup") && (((String) ((Map) settings.getDevice().get(projectName)).get(configName)).contains("MP1"))) {
                            Elt.setAttribute("excluding", "");
                        }
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns the first group whose last path segment equals grpname, or grpname itself when none
     * does. Example with "/": "HAL" in ["Drivers/HAL"] gives "Drivers/HAL". Groups without a
     * separator are skipped.
     */
    private String getGrpTree(String grpname, Vector<String> groups) {
        String retval = grpname;
        String s;
        String buf;
        String tail = "";
        for (int i = 0; i < groups.size(); i++) {
            if (groups.elementAt(i).contains(Functions.getSeparator())) {
                s = groups.elementAt(i);
                buf = s;
                if (buf.lastIndexOf(Functions.getSeparator()) != -1) {
                    tail = buf.substring(buf.lastIndexOf(Functions.getSeparator()));
                }
                // Drops the leading separator left by lastIndexOf, which assumes a one-character
                // separator.
                tail = tail.substring(1);
                if (tail.equals(grpname)) {
                    retval = groups.elementAt(i);
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Maps an IAR or Keil library or source name to its GCC or ARM counterpart and returns only
     * the new name. Changes to libPath stay local.
     */
    private String convertFileName(String libName, String libPath, String projectPath) {
        if (libName.toUpperCase().endsWith("IAR.A")) {
            String iarlib = libName;
            // The suffix check ignores case, and five characters are cut before "GCC.a" is
            // appended. Example: "libx_IAR.a" becomes "libx_GCC.a".
            libName = libName.substring(0, libName.length() - 5) + "GCC.a";
            // The directory is resolved from the project file's parent, then "..", then libPath.
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath + Functions.getSeparator();
            boolean libFound = false;
            if (new File(fulllibpath).exists()) {
                File[] fList = new File(fulllibpath).listFiles();
                for (File file_ : fList) {
                    if (file_.isFile() && file_.getName().equals(libName)) {
                        libFound = true;
                        break;
                    } else if (file_.isFile() && file_.getName().equals(libName.substring(0, libName.length() - 5) + "gcc.a")) {
                        libFound = true;
                        libName = libName.substring(0, libName.length() - 5) + "gcc.a";
                        break;
                    }
                }

                // The warning is raised only when the directory exists but holds neither spelling.
                // If the directory is missing, the GCC name is returned without a warning.
                // Duplicate warnings are not added.
                if (!libFound) {
                    String warn = ("The equivalent of " + libPath + Functions.getSeparator() + iarlib + " library does not exist for SW4STM32");
                    if (!result.getWarnings().contains(warn)) {
                        result.AddWarning(warn);
                    }

                }
            }
        } else if (libName.toUpperCase().endsWith("KEIL.LIB")) {
            String keillib = libName;
            // Eight characters are cut, which is the length of "KEIL.LIB". Example:
            // "libx_KEIL.lib" becomes "libx_GCC.a".
            libName = libName.substring(0, libName.length() - 8) + "GCC.a";
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath + Functions.getSeparator();
            boolean libFound = false;
            if (new File(fulllibpath).exists()) {
                File[] fList = new File(fulllibpath).listFiles();
                for (File file_ : fList) {
                    if (file_.isFile() && file_.getName().equals(libName)) {
                        libFound = true;
                        break;
                    } else if (file_.isFile() && file_.getName().equals(libName.substring(0, libName.length() - 5) + "gcc.a")) {
                        libFound = true;
                        libName = libName.substring(0, libName.length() - 5) + "gcc.a";
                        break;
                    }
                }

                if (!libFound) {
                    String warn = ("The equivalent of " + libPath + Functions.getSeparator() + keillib + " library does not exist for SW4STM32");
                    if (!result.getWarnings().contains(warn)) {
                        result.AddWarning(warn);
                    }

                }
            }
        } else {
            // These suffixes are matched case-sensitively and replaced in both the path and the
            // name.
            if (libName.endsWith("IARv8.a")) {
                libPath = libPath.replace("IARv8.a", "GCC.a");
                libName = libName.replace("IARv8.a", "GCC.a");
            } else if (libName.endsWith("KEIL_slsm1elfspf.lib")) {
                libPath = libPath.replace("KEIL_slsm1elfspf.lib", "GCC.a");
                libName = libName.replace("KEIL_slsm1elfspf.lib", "GCC.a");
            } else if (libPath.endsWith("smuggler_IAR.s") || libPath.endsWith("smuggler_GNU.s")) {
                libPath = libPath.replace("smuggler_IAR.s", "smuggler_ARM.s");
                libPath = libPath.replace("smuggler_GNU.s", "smuggler_ARM.s");
                libName = libName.replace("smuggler_IAR.s", "smuggler_ARM.s");
                libName = libName.replace("smuggler_GNU.s", "smuggler_ARM.s");
            }

            // Here the path includes the file itself, so the existence check is for that file, not
            // for a directory.
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath;

            if (!(new File(fulllibpath).exists())) {
                String warn = ("The equivalent of " + libName + " file does not exist for Keil");
                if (!result.getWarnings().contains(warn)) {
                    result.AddWarning(warn);
                }

            }

        }
        return libName;

    }


}
