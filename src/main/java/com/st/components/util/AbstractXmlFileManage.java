package com.st.components.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class permitting to read/write DOM XML File
 * .
 */
public abstract class AbstractXmlFileManage {
    
    
    
    /** logger. */
    static final Logger log = LogManager.getLogger();

    /** File Protocole . */
    private static final String FILE_PROTOCOL = "file:";

    /** root XML document .*/
    protected Document document = null;
    
    /** root XML element.*/
    protected Element root = null;

    /** XML File name .*/
    private String xmlFileName;
    
    /** if true the xml file must be write, else it is readonly xml file.*/
    protected boolean writeFile = false;
    
    /**
    * Creating a new XML file, the previous one is overwrite.
    * @param xmlName : xml File name
    * @param xmlVersion : XML version
    * @return true operation is OK else false
    */
    public boolean createXml(final String xmlName, final String xmlVersion) {

        boolean retStatus = false;

        if (xmlName != null) {
            // The URL form is kept for closeXml, which writes to it as a system id.
            xmlFileName = changeToUrl(xmlName);
            try {
                DocumentBuilderFactory fabrique  = DocumentBuilderFactory.newInstance();
                DocumentBuilder constructeur = fabrique.newDocumentBuilder();
                document = constructeur.newDocument();
                writeFile = true;
                retStatus = true;
            
            } catch (Exception excep) {
                log.error(excep.getMessage());
            }
        }
        return retStatus;
    }
    
    /**
    * Open an existing xml file to analyse it.
    * @param fileName : the xml file name 
    * @return boolean to true if it is possible to open the external config filemanage else return false
    */
    public boolean openXml(final String fileName) {
        boolean retStatus = false;

        if (fileName != null) {
            xmlFileName = changeToUrl(fileName);
            // Existence is checked on the raw file name, while parsing below uses the URL form.
            File xmlFile = new File(fileName);
            if (xmlFile.exists()) {
                try {
                    DocumentBuilderFactory fabrique  = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities of the parsed file
                    fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder constructeur = fabrique.newDocumentBuilder();
                    document = constructeur.parse(xmlFileName);
                    retStatus = true;
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                }
            }
        }
        return retStatus;
    }
    
    /**
    * Define the root name of the xml file.
    * @param rootName : name of the root xml node
    * @param rootComment : comment  to associate to the root node (only used for xml file creation)
    */
    public void setRoot(final String rootName, final String rootComment) {
        // Only createXml sets writeFile in this class, so after openXml alone nothing happens
        // here; root stays null and saveRoot then skips.
        if ((document != null) && writeFile) {
            root = document.createElement(rootName);
            
            // rootComment must not be null; pass "" for no comment. The comment becomes the first
            // child of the new root element.
            if (!rootComment.equals("")) {
                root.appendChild(document.createComment(rootComment));
            }
        }
    }
    
    /**
     * Append the root node to the document.
     */
    public void saveRoot() {
        if ((document != null) && writeFile && (root != null)) {
            // A Document holds only one element child, so appending a second, different root
            // raises a DOMException.
            document.appendChild(root);
        }
    }
    
    /**
     * returns document.
     * @return document
     **/
    public Document getDocument() {
        return document;
    }


    /**
     * returns root.
     * @return root
     **/
    public Element getRoot() {
        return root;
    }

    
    /**
    * close the xml file.
    * @return true if the operation is ok else false
    **/
    public boolean closeXml() {

        // A read-only document returns true without writing anything. False means no document was
        // created or opened, or the write failed.
        boolean retStatus = true;
        
        if (document != null) { // objet construit 
            if (writeFile) {
                Source source = new DOMSource(document);

                Result result = new StreamResult(xmlFileName);

                try {
                    
                    // Configuration du transformer
                    TransformerFactory factory = TransformerFactory.newInstance();

                    Transformer transformer = factory.newTransformer();

                    // properties
                    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // This Apache-specific output key sets the indent width; INDENT alone does not
                    // fix it.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); 
                    // Transformation
                    transformer.transform(source, result);

                } catch (Exception ex) {
                    log.error(ex.getMessage());
                    retStatus = false;
                }
                
            }
        }
        else {
            retStatus = false;
        }
        
        return retStatus;
    }

    
    /**
    * Transform a file name in URL.
    * @param xmlName file name to transform in URL string
    * @return the URL corresponding to the file
    */
    private String changeToUrl(final String xmlName) {
        String xmlUrlName = "";
        
        xmlUrlName = xmlName.replace("\\", "/");
        // Only backslashes and spaces are rewritten, so other characters that need escaping in a
        // URL pass through unchanged. Example: "C:\My Dir\a.xml" becomes "file:/C:/My%20Dir/a.xml"
        // and "/home/x y.xml" becomes "file:/home/x%20y.xml".
        xmlUrlName = xmlUrlName.replace(" ", "%20");
        
        if (!xmlUrlName.startsWith(FILE_PROTOCOL)) {
            if (!xmlUrlName.startsWith("/") && !xmlUrlName.matches("[A-Za-z]:.*")) {
                xmlUrlName = changeToUrl(new File(xmlName).getAbsolutePath());
            }
            else if (!xmlUrlName.startsWith("/")) {
                xmlUrlName = FILE_PROTOCOL + "/" + xmlUrlName;
            }
            else {
                xmlUrlName = FILE_PROTOCOL + xmlUrlName;
            }
        }
        
        return xmlUrlName;
    }


}
