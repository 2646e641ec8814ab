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
import javax.xml.xpath.XPathExpression;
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

/**
 * Generator that edits an existing project file in place. It sets per-configuration output
 * conversion, pre-build and post-build options by rewriting the XML of that file.
 */
public class IARGenerator extends Generator{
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
                     NodeIteratorImpl iter = (  NodeIteratorImpl )doc.createNodeIterator(elt,org.w3c.dom.NodeFilter.SHOW_ELEMENT,allelements,true);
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
                    if(postBuildCmdNode!= null){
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
}
