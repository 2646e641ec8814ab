package generators;

import Util.AllNodes;
import Util.Functions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.FileUtils;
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

import tool.Tool;

/**
 * Adapts Eclipse project files for SW4STM32. Each setter rewrites the given file in place and
 * returns without change when the file has the wrong extension.
 */
public class SysWbgenerator extends Generator {

    @Override
    public void setLanguage(Map<String, String> language, String projectFile)throws IOException{       
        // Natures live in the .project file, so any other file is left untouched.
        String ext = Functions.getExtension(projectFile);
        if (!ext.equals(".project")) {
            return; 	
        }
        
        try {
            boolean cppNature = Tool.isLanguageSupported("SW4STM32", language.get("LanguageName"), language.get("LanguageVersion"));
            // The C++ nature needs both SW4STM32 support for the language and the name "Cpp"; a
            // supported C language alone adds nothing.
            cppNature = cppNature && language.get("LanguageName").equals("Cpp");
            // The device is looked up by project and configuration, and any device name starting
            // with STM32MP1 counts as MPU.
            boolean mpuNature = this.settings.getDevice().get(projectName).get(configName).startsWith("STM32MP1");
            // More than one core entry for the project marks it as dual core; a missing entry
            // counts as single core.
            boolean dualCoreNature = settings.getCpuCoreMap().get(projectName) != null && ((settings.getCpuCoreMap().get(projectName)).size() > 1);

            // If none of the three natures applies, the file is not parsed or rewritten at all.
            if (cppNature || mpuNature || dualCoreNature) {

                InputStream inputStream = null;
                OutputStream out = null;  
                inputStream = new FileInputStream(projectFile);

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
                    
                    DocumentImpl document = (DocumentImpl) parser.getDocument();
                    Node rootElement = document.getDocumentElement(); 

                    AllNodes allNodes = new AllNodes(); 
                    // SHOW_ELEMENT limits the walk to elements, taken in document order.
                    NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT, allNodes, true);
                    Node node = iterator.nextNode();
                    // the file is written once the first "natures" node is handled, or after the last node
                    while (true) {
                        if (node != null) {
                            String nodeName = node.getNodeName();
                                             
                            if (! nodeName.equals("natures") ){
                                node = iterator.nextNode();
                                continue;
                            }
                            
                            // Only the natures list directly under projectDescription is edited,
                            // but the loop still stops and writes at this first natures node.
                            Node parent = node.getParentNode();
                            String parentName = parent.getNodeName();
                            if (parentName.equals("projectDescription")) {
                                if (cppNature) {
                                	// Insert the nature of C++ language
                                	Node decl = document.createElement("nature");
                                	decl.setTextContent("org.eclipse.cdt.core.ccnature");
                                	// The C++ nature goes first in the list; the MPU and dual core
                                	// natures are appended after any existing ones.
                                	node.insertBefore(decl, node.getFirstChild());
                                }
                                // Nature settings for STM32MPU Projects.
                                if (mpuNature) {
                                    Node decl = document.createElement("nature");
                                    decl.setTextContent("com.st.stm32ide.mpu.ide.core.MPUEmbeddedMCUProjectNature");
                                    node.appendChild(decl);
                                }
                                // Nature setting for Dual Core Projects.
                                if (dualCoreNature) {
                                    Node decl = document.createElement("nature");
                                    decl.setTextContent("fr.ac6.mcu.ide.core.MCUMultiCoreProjectNature");
                                    node.appendChild(decl);
                                }
                            }
                        }

                        // The output stream is opened only after all edits, because opening it
                        // truncates the project file.
                        XMLOutputter outputter = new XMLOutputter();
                        out = new FileOutputStream(projectFile);

                        DOMBuilder builder = new DOMBuilder();
                        Document jdomDoc = builder.build(document);

                        outputter.output(jdomDoc, out);
                        break;
                    }
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } 
            }
        } catch (XPathExpressionException ex) {
            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    
}
}
