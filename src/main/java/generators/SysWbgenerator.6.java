package generators;

import Util.AllNodes;
import Util.Functions;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Generator that edits an existing project's XML files in place. Each editing method parses the
 * file with Xerces, changes nodes, and writes it back through JDOM.
 */
public class SysWbgenerator extends Generator{
    
    /**
     * Used as the configuration key in setLinkerPath and removeCincludes. setProjectName takes a
     * parameter of the same name that shadows this field, so that method does not update it.
     */
    private String configName = new String("");
    
    /**
     * Create the board file
     * @param path
     * @param config
     * @throws IOException
     */
    public void setCustomBoard(String path, String config) throws IOException {
        
        // For example, path "out" and config "myboard" give "out/myboard.xml" when the separator
        // is "/".
        String boardFile = path + Functions.getSeparator() +  config +  ".xml";
        customfile = config;
        URL boardtemplate = board_;

        
        FileWriter fw = null;
        Scanner sc = null;
        String line = null;
        try {
            sc = new Scanner(boardtemplate.openStream());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fw = new FileWriter(boardFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        BufferedWriter out = new BufferedWriter(fw);
        
        while(sc.hasNextLine()){
            try {
                line = sc.nextLine();
                // nextLine drops the line terminator. Appending "\n" writes every line with "\n",
                // whatever endings the template uses, and ends the last line with one too.
                line += "\n";
                if (line.contains("%STM32device%")) 
                {
                    // Without a selected MCU the placeholder stays in the output as written.
                    // replace substitutes every occurrence on the line.
                    if(Families.mcu != null)
                    {
                        line = line.replace("%STM32device%", Families.mcu);
                    } 
                }
                out.write(line);
                
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        
        sc.close();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * setProjectName falls back to the configuration name while this is empty.
     */
    private String cpuCore ="";
    /**
     * Name of the custom board file. It is "custom" until setCustomBoard replaces it with the
     * configuration name.
     */
    String customfile = new String("custom") ;
    
    
    
    
    /**
     * Sets the project name in the project file, taken from the project name
     * when a cpu core and a project name are set, otherwise from the configuration name.
     * @param configName
     * @param filePath
     * @throws IOException 
     */
    @Override
    public void setProjectName(String configName, String filePath)
            throws IOException {
        String ext =  Functions.getExtension(filePath);
        boolean buildPathset = false;
        boolean workspaceset = false;
        OutputStream out = null;
        InputStream inputStream= new FileInputStream(filePath);
        Reader reader = new InputStreamReader(inputStream,"UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");
        String nameToSet;
        try {
                DOMParser parser = new DOMParser();
                try {
                    parser.parse(is);
                } catch (SAXException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                Element elt1 = doc1.getDocumentElement();
                AllNodes allelements = new AllNodes();
                // whatToShow 1 is SHOW_ELEMENT: only element nodes are visited, in document order,
                // starting at the root element.
                NodeIteratorImpl iter=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                
                // While cpuCore or projectName is empty, the configuration name passed in is used
                // as the project name.
                if(cpuCore.equals("") || projectName.equals("")) {
                    nameToSet = configName; 
                } else { 
                    nameToSet = projectName;
                }
                
                
                // For any extension other than ".project" or ".cproject", the document is still
                // re-serialized and written back unchanged.
                switch (ext) {
                    case ".project":
                        // Only the first name element in document order is examined. It is renamed
                        // only when its parent is projectDescription; either way the loop ends
                        // there.
                        for (Node current = iter.nextNode(); current != null;) {
                            String nodeName = current.getNodeName();
                            if (nodeName.equals("name")) {
                                Node parent_node = current.getParentNode();
                                String parentName = parent_node.getNodeName();
                                if (parentName.equals("projectDescription")) {
                                    current.setTextContent(nameToSet);
                                }
                                break;
                            }
                            current = iter.nextNode();
                        }
                        break;
                    case ".cproject":
                        // Every resource element seen before the loop ends gets workspacePath set
                        // to nameToSet. The loop ends as soon as both a resource and a builder
                        // have been seen.
                        for (Node current = iter.nextNode(); current != null;) {
                            String nodeName = current.getNodeName();
                            // The iterator was created with whatToShow 1 (SHOW_ELEMENT), so it
                            // returns only elements and this cast applies to every node it yields.
                            Element element = null;
                            if(current.getNodeType() == Node.ELEMENT_NODE) {
                                element = (Element)current;
                             }
                            if (nodeName.equals("resource")) {
                                String attrName = "workspacePath";
                                element.setAttribute(attrName, nameToSet);
                                workspaceset = true;
                            }
                            if (nodeName.equals("builder")) {
                                String attrName = "buildPath";
                                String buildPath = element.getAttribute(attrName);
                                // Only the "$(PROJECT_NAME)" token is replaced. For example
                                // "$(PROJECT_NAME)/Debug" with the name "demo" becomes
                                // "demo/Debug". A buildPath without the token is written back
                                // unchanged.
                                buildPath = buildPath.replace("$(PROJECT_NAME)", nameToSet);
                                element.setAttribute(attrName, buildPath);
                                buildPathset = true;
                            }
                            if(buildPathset == true && workspaceset == true) {
                                break;
                            }
                            current = iter.nextNode();
                         }
                    break;
                }
                // Output the document
                XMLOutputter outputter = new XMLOutputter();
                // The file is reopened for writing only after parsing has finished, so the same
                // path serves as both input and output.
                out = new FileOutputStream(filePath);
                DOMBuilder builder=new DOMBuilder();
                // The Xerces DOM is converted to a JDOM document because XMLOutputter writes JDOM
                // documents.
                Document jdomDoc=builder.build(doc1);
                outputter.output(jdomDoc, out);
            } catch (FileNotFoundException ex) {
                // Failures are logged under the TrueStudioGenerator logger name, not this class's.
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
    
    
    
    
    
    @Override
    public void setLinkerPath(String filePath) throws IOException {
        // The linker files are looked up by projectName, then by the configName field. Only the
        // first file in that list is used.
        Vector<String> linkersByConfig = settings.getLinkerFiles().get(projectName).get(configName);
        if(!linkersByConfig.isEmpty()) {
            OutputStream out = null;
            InputStream inputStream= new FileInputStream(filePath);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                if(!linkersByConfig.isEmpty()) {
                    // linker script path relative to the project directory
                    String linkerfile = ".."+Functions.getSeparator()+Functions.getFileName(linkersByConfig.elementAt(0));
                    DOMParser parser = new DOMParser();
                    try {
                        parser.parse(is);
                    } catch (SAXException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                    Element elt1 = doc1.getDocumentElement();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                    //1st search for configurations
                    Node current = iterator.nextNode();
                    while(current != null) {
                        String s = current.getNodeName();
                        if(s.equals("configuration")) {
                            Node node1 = current.getFirstChild();
                            if (node1 != null) {
                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("folderInfo")) {
                                        Node node3 = node1.getFirstChild();
                                        while (node3.getNextSibling() != null) {
                                            String s3 = node3.getNodeName();
                                            if (s3.equals("toolChain")) {
                                                Node node4 = node3.getFirstChild();
                                                while (node4.getNextSibling() != null) {
                                                    Element currentElement = null;
                                                    if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                        currentElement = (Element) node4;
                                                    }
                                                    String attrName = "name";
                                                    String toolName = null;
                                                    if (currentElement != null) {
                                                        toolName = currentElement.getAttribute(attrName);
                                                        // The C and C++ linker tools both receive the same
                                                        // script path.
                                                        if (toolName.equals("MCU G++ Linker") || toolName.equals("MCU GCC Linker")) {
                                                            Node node5 = node4.getFirstChild();
                                                            if (node5 != null) {
                                                                while (node5.getNextSibling() != null) {
                                                                    Element currentElement1 = null;
                                                                    if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                        currentElement1 = (Element) node5;
                                                                    }
                                                                    String optionAttrName = "name";
                                                                    String optionName = null;
                                                                    if (currentElement1 != null) {
                                                                        optionName = currentElement1.getAttribute(optionAttrName);
                                                                        // Only the first "Linker Script (-T)" option of each
                                                                        // linker tool is set.
                                                                        if (optionName.equals("Linker Script (-T)")) {
                                                                            currentElement1.setAttribute("value", linkerfile);
                                                                            break;
                                                                        }
                                                                    }
                                                                    node5 = node5.getNextSibling();
                                                                }
                                                            }
                                                        }
                                                    }
                                                    node4 = node4.getNextSibling();
                                                }
                                            }
                                            node3 = node3.getNextSibling();
                                        }
                                    }
                                    node1 = node1.getNextSibling();
                                }
                            }
                        }
                        // The configuration is not filtered by name here, so every configuration
                        // element in the file gets the same linker script.
                        current = iterator.nextNode();
                        
                    }
                    // Output the document
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(filePath);
                    DOMBuilder builder=new DOMBuilder();
                    Document jdomDoc=builder.build(doc1);
                    outputter.output(jdomDoc, out);
                }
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
        
    }
    
    
    
    @Override
    public void removeFiles(Vector<String> filestoremove, String filePath)
            throws IOException {
        // With an empty list the project file is neither parsed nor rewritten.
        if(!filestoremove.isEmpty()) {
            OutputStream out = null;
            InputStream inputStream= new FileInputStream(filePath);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                DOMParser parser = new DOMParser();
                try {
                    parser.parse(is);
                } catch (SAXException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                Element elt1 = doc1.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                Node current = iterator.nextNode();
                while(current != null) {
                    String name = current.getNodeName();
                    if(name.equals("linkedResources")) {
                        Vector<Node> linknodes = new Vector<Node>();
                        Node linknode = current.getFirstChild();
                        while(linknode != null) {
                            String linkname = linknode.getNodeName();
                            if(linkname.equals("link")) {
                                Node namenode = linknode.getFirstChild();
                                while(namenode != null) {
                                    String name2 = namenode.getNodeName();
                                    if(name2.equals("name")) {
                                        Node locnode = namenode.getNextSibling();
                                        while(locnode != null) {
                                            String locuri = locnode.getNodeName();
                                            if(locuri.equals("location")) {
                                                String dirloc = locnode.getTextContent();
                                                // Virtual folder entries have no file location, so
                                                // they are never candidates for removal.
                                                if(!dirloc.equals("virtual:/virtual")) {
                                                    String fileLoc = Functions.getTSFileLoc(dirloc);
                                                    // Spaces and newlines are stripped so that
                                                    // pretty-printed locations still match the entries
                                                    // in filestoremove exactly.
                                                    fileLoc = fileLoc.replaceAll(" ", "");
                                                    fileLoc = fileLoc.replaceAll("\n", "");
                                                    //if a file has to be removed we select the corresponding node to be removed
                                                    if (filestoremove.contains(fileLoc)) {
                                                        // Matching links are gathered first and detached
                                                        // after the sibling walk. Removing a node mid-walk
                                                        // would break the getNextSibling chain the loop
                                                        // follows.
                                                        linknodes.add(linknode);
                                                    }
                                                }
                                            }
                                            locnode = locnode.getNextSibling();
                                        }
                                    }
                                    namenode = namenode.getNextSibling();
                                }
                            }
                            linknode = linknode.getNextSibling();
                        }
                        //if some files have to be removed we remove all their references from the project
                        if(!linknodes.isEmpty()) {
                            for(int i = 0; i < linknodes.size(); i++) {
                                linknodes.elementAt(i).getParentNode().removeChild(linknodes.elementAt(i));
                            }
                        }
                    }
                    current = iterator.nextNode();
                }
                // Output the document
                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream(filePath);
                DOMBuilder builder=new DOMBuilder();
                Document jdomDoc=builder.build(doc1);
                outputter.output(jdomDoc, out);
                // The group-target cleanup runs after the file has been written, so it sees the
                // pruned links.
                cleanGroupTargets(filePath);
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

        
    }
    
    /**
     * No group targets are cleaned by this generator.
     */
    @Override
    public void cleanGroupTargets(String file) {
        
    }
    
    /**
     * The output name is not written to the project file by this generator.
     */
    @Override
    public void setOutputName(Map<String, String> confOutNameMap, String filePath) {
        
    }
    
    /**
     * The output directory is not written to the project file by this generator.
     */
    @Override
    public void setOutputDirectory(Map<String, Map<String, String>> confOutDirMap,
            String filePath) {
        
    }
    
    /**
     * This method clears the compiler include paths of the current configuration
     * that are indicated in the parameter from the project file. 
     * @param cIncToRemove
     * @param filePath
     * @throws IOException 
     */
    @Override
    public void removeCincludes(Map<String, Vector<String>> cIncToRemove, String filePath)
            throws IOException {
        
        // If cIncToRemove is null or empty, the file is left untouched. If configName is not a
        // key, the file is still parsed and rewritten, but no include matches.
        Vector<String> cIncToRemove_conf = new Vector<String>();
        if(cIncToRemove != null) {
            if(!cIncToRemove.isEmpty()) {
                if (cIncToRemove.containsKey(configName)) {
                    cIncToRemove_conf = cIncToRemove.get(configName);
                }
                Vector<String> cinctoremove_transformed = new Vector<String>();
                for(String c_inc_to_remove : cIncToRemove_conf) {
                    c_inc_to_remove = c_inc_to_remove.replaceAll(" ", "");
                    c_inc_to_remove = c_inc_to_remove.replaceAll("\n", "");
                    cinctoremove_transformed.add(c_inc_to_remove);
                }
                OutputStream out = null;
                InputStream inputStream= new FileInputStream(filePath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                try {

                    DOMParser parser = new DOMParser();
                    try {
                        parser.parse(is);
                    } catch (SAXException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                    Element elt1 = doc1.getDocumentElement();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                    //1st search for configurations
                    Node current = iterator.nextNode();
                    // The includes to remove come from configName's list, but this walk does not
                    // filter by configuration. The same removal applies to every configuration
                    // element in the file.
                    while(current != null) {
                        String s = current.getNodeName();
                        if(s.equals("configuration")) {
                            Node node1 = current.getFirstChild();
                            if (node1 != null) {
                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("folderInfo")) {
                                        Node node3 = node1.getFirstChild();
                                        while (node3.getNextSibling() != null) {
                                            String s3 = node3.getNodeName();
                                            if (s3.equals("toolChain")) {
                                                Node node4 = node3.getFirstChild();
                                                while (node4.getNextSibling() != null) {
                                                    Element currentElement = null;
                                                    if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                        currentElement = (Element) node4;
                                                    }
                                                    String attrName = "name";
                                                    String toolName = null;
                                                    if (currentElement != null) {
                                                        toolName = currentElement.getAttribute(attrName);
                                                        // Both the C++ and C compiler tools are scanned for
                                                        // include paths.
                                                        if (toolName.equals("MCU G++ Compiler") || toolName.equals("MCU GCC Compiler")) {
                                                            Node node5 = node4.getFirstChild();
                                                            if (node5 != null) {
                                                                while (node5 != null) {
                                                                    Element currentElement1 = null;
                                                                    if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                        currentElement1 = (Element) node5;
                                                                    }
                                                                    String valueTypeAttrName = "valueType";
                                                                    if (currentElement1 != null) {
                                                                        String valueType = currentElement1.getAttribute(valueTypeAttrName);
                                                                        if (valueType.equals("includePath")) {
                                                                            Node node6 = node5.getFirstChild();
                                                                            if (node6 != null) {
                                                                                while (node6 != null) {
                                                                                    Element currentElt = null;
                                                                                    if (node6.getNodeType() == Node.ELEMENT_NODE) {
                                                                                        currentElt = (Element) node6;
                                                                                    }
                                                                                    String valueAttr = "value";
                                                                                    if (currentElt != null) {
                                                                                        String inc = currentElt.getAttribute(valueAttr);
                                                                                        // Quotes are stripped only when the value contains a
                                                                                        // space, since quoting wraps paths with spaces.
                                                                                        // Spaces and newlines are removed afterwards. For
                                                                                        // example "\"../my dir/inc\"" becomes
                                                                                        // "../mydir/inc", which is how line 437 normalizes
                                                                                        // the entries to remove.
                                                                                        if (inc.contains(" ")) {
                                                                                            inc = inc.replaceAll("^\"", "");
                                                                                            inc = inc.replaceAll("\"$", "");
                                                                                        }
                                                                                        //Remove spaces and line breaks
                                                                                        inc = inc.replaceAll(" ", "");
                                                                                        inc = inc.replaceAll("\n", "");
                                                                                        // With the separator "/", a value such as
                                                                                        // "../../Inc" becomes "Inc". substring(6) drops the
                                                                                        // first six characters wherever the "../../" match
                                                                                        // is, so it strips the prefix cleanly only when the
                                                                                        // value starts with it. When fromsettings is true,
                                                                                        // values are compared as written.
                                                                                        if (!fromsettings) {
                                                                                            if (inc.contains(".." + Functions.getSeparator() + ".." + Functions.getSeparator())) {
                                                                                                inc = inc.substring(6, inc.length());
                                                                                            }
                                                                                        }
                                                                                        if (cinctoremove_transformed.contains(inc)) {
                                                                                            // A matched include is blanked, not removed. Its
                                                                                            // element stays in the file with an empty value
                                                                                            // attribute.
                                                                                            currentElt.setAttribute(valueAttr, "");
                                                                                        }
                                                                                    }
                                                                                    node6 = node6.getNextSibling();
                                                                                }
                                                                            }
                                                                            // Only the first option with valueType includePath
                                                                            // in each compiler tool is scanned. The tool's
                                                                            // remaining options are skipped.
                                                                            break;
                                                                        }
                                                                    }
                                                                    node5 = node5.getNextSibling();
                                                                }
                                                            }
                                                        }
                                                    }
                                                    node4 = node4.getNextSibling();
                                                }
                                            }
                                            node3 = node3.getNextSibling();
                                        }
                                    }
                                    node1 = node1.getNextSibling();
                                }
                            }
                        }
                        current = iterator.nextNode();
                    }
                    // Output the document
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(filePath);
                    DOMBuilder builder=new DOMBuilder();
                    Document jdomDoc=builder.build(doc1);
                    outputter.output(jdomDoc, out);
                    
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
        }
        
    }
    
}
