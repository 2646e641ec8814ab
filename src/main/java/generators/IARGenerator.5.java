package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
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
 * Edits IAR project and workspace XML files.
 */
public class IARGenerator extends Generator {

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
                    String configValue=Functions.getConfig(entry.getKey(),configs);
                    String config=configValue;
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
                    String value=groupConfig;
                    groupNode.getFirstChild().getNextSibling().setTextContent(value);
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
                                                    String optionKey=optionText;
                                                    switch (optionKey) {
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
                                                                    String stateText=stateValue;
                                                                    valueNode.setTextContent(stateText);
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
                                                                    String stateText=stateValue;
                                                                    valueNode.setTextContent(stateText);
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
            Node current = (Node)elementIterator.nextNode();
            /* Clonnig the configuration node from the template document*/
            while(current != null) {
               String nodeName=current.getNodeName();
                if(nodeName.equals("configuration")){
                    // The first configuration in document order is the template. A deep copy keeps
                    // its settings, so the new configurations start out identical to it.
                    clone=current.cloneNode(true);
                    break;
                }
                current=(Node)elementIterator.nextNode();
            }
            /* Appending the cloned configurations (all expect the first one)to the project nodes*/
            Iterator<String>namesIterator=configNames.iterator();
            NodeIteratorImpl projectIterator
            = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            Node currentProject = (Node)projectIterator.nextNode();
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
                currentProject=(Node)projectIterator.nextNode();  
            }
            /* Set the configurations names (all the configurations)*/
            NodeIteratorImpl configIterator
            = (NodeIteratorImpl)doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,allelements, true);
            Node configNode = (Node)configIterator.nextNode();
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
                        String newValue=newName;
                        boolean confexists=false;
                        // With update set, a name already present on disk is not assigned again,
                        // except during the first generation of a multi-context project.
                        if (update & !multiContextProject_firstGeneration){
                            confexists=confExists(newName,configPath);
                        }
                        if((nameNode!=null) && nameTag.equals("name") && confexists==false){
                            nameNode.setTextContent(newValue);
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
        Node current = (Node)iterator.nextNode();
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
            current=(Node)iterator.nextNode(); 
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
            Node current = (Node)iterator1.nextNode();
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
                current=(Node)iterator1.nextNode();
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
            Node current = (Node)iterator1.nextNode();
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
                current=(Node)iterator1.nextNode();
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
    
}
