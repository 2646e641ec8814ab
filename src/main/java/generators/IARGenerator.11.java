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
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Edits .ewd project files in place, changing option values per build configuration.
 */
public class IARGenerator extends Generator
{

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
}
