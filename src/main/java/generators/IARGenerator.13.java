package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;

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
import java.util.LinkedHashMap;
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
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import parsers.IARParser;

import selneRen.Families;

import tool.Tool;

/**
 * Edits an existing project in place. Linker .icf symbols are rewritten line by line. Project XML
 * options are changed through the DOM and written back over the same file.
 */
public class IARGenerator extends Generator {

    @Override
    public void setLanguage(Map<String, String> language, String projectFile) throws IOException {
        try {
            Convertor.generateDebugInfoFile("IARGenerator::setLanguage: In\r\n");
            if (language == null) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }
            // Nothing is changed unless this name and version are supported for "EWARM".
            boolean languageSupported = Tool.isLanguageSupported("EWARM", language.get("LanguageName"), language.get("LanguageVersion"));
            if (!languageSupported) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }

            // Only Cpp leads to a project change; any other language leaves the file as it is.
            if (!language.get("LanguageName").equals("Cpp")) {
                Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
                return;
            }
            OutputStream out = null;
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                // Use the DOMParser to get the document  
                DOMParser parser = new DOMParser();
                try {
                    parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    parser.parse(is);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                Node root = doc.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iter = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                        allelements, true);
                Node current = iter.nextNode();
                while (current != null) {
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    if (config.equals("configuration") && parentName.equals("project")) {
                        current.getFirstChild();
                        Node childNode = current.getFirstChild().getNextSibling();

                        while (childNode.getNextSibling() != null) {
                            String nodeName = childNode.getNodeName();

                            if (nodeName.equals("settings")) {
                                Node settingChild = childNode.getFirstChild();
                                String settingName = settingChild.getNextSibling().getTextContent();
                                // Only the ICCARM settings block is searched.
                                if (settingName.equals("ICCARM")) {
                                    while (settingChild.getNextSibling() != null) {
                                        String childName = settingChild.getNextSibling().getNodeName();
                                        if (childName.equals("data")) {
                                            Node dataChild = settingChild.getNextSibling().getFirstChild();
                                            while (dataChild.getNextSibling() != null) {
                                                String tagName = dataChild.getNextSibling().getNodeName();
                                                if (tagName.equals("option")) {
                                                    Node optionChild = dataChild.getNextSibling().getFirstChild();
                                                    String optionName = optionChild.getNextSibling().getTextContent();
                                                    if (optionName.equals("IccLang")) {
                                                        // As above, two steps reach the whitespace after
                                                        // name, so valueNode is the element right after
                                                        // name. Its text is set to "2" whenever the language
                                                        // is Cpp.
                                                        optionChild = optionChild.getNextSibling();
                                                        optionChild = optionChild.getNextSibling();
                                                        Node valueNode = optionChild.getNextSibling();
                                                        valueNode.setTextContent("2");
                                                        break;
                                                    }
                                                }
                                                dataChild = dataChild.getNextSibling();
                                            }
                                        }
                                        settingChild = settingChild.getNextSibling();
                                    }
                                }
                            }
                            childNode = childNode.getNextSibling();
                        }
                    }
                    current = iter.nextNode();
                }

                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream(projectFile);
                DOMBuilder builder = new DOMBuilder();
                Document jdomDoc = builder.build(doc);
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
            Convertor.generateDebugInfoFile("IARGenerator::setLanguage: Out\r\n");
        } catch (XPathExpressionException ex) {

            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
