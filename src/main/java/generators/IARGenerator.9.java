package generators;

import Util.AllNodes;

import convertor.Convertor;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.xpath.XPathExpressionException;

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

import selneRen.Families;

public class IARGenerator extends Generator {
    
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

}
