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
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
 * Edits IAR Embedded Workbench project files in place: each method parses the file, changes option
 * state values per build configuration, and writes the whole document back to the same path.
 */
public class IARGenerator extends Generator{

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

}
