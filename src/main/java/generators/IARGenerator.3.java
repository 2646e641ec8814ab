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

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import project.IGroup;

/**
 * Edits project XML files in place: the ADefines of each configuration, file-level settings and
 * the file groups.
 */
public class IARGenerator extends Generator {    
   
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
        
   
}
