package generators;
import Util.Functions;

import convertor.Convertor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Edits project files with the .ewp extension in place. Each method parses the file into a DOM
 * tree, changes it through XPath queries and writes the whole tree back over the same path.
 */
public class IARGenerator extends Generator
{
    /**
     * Adds each linker define not already present to the IlinkDefines option of its configuration.
     * Keys are configuration names and values are the defines to add. A configuration without that
     * option is skipped.
     */
    @Override
    public void setLDefines(Map<String, Vector<String>> lDefinesByConfig, String projectFile) throws IOException {
        String ext = Functions.getExtension(projectFile);
        
        // The comparison expects the extension with its leading dot. For any other extension, or a
        // null map, the method returns without opening the file.
        if( false == ext.equals(".ewp") || lDefinesByConfig == null )
	{
            return ;
        }
        
        // The stream is opened before the try block. A missing file therefore throws to the caller
        // instead of being logged, and the finally block only runs once the stream exists.
        FileInputStream file = new FileInputStream(new File(projectFile));        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        
        try 
        {
            /* external entities are not resolved while parsing the project file */
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            org.w3c.dom.Document xmlDocument = builder.parse(file);
            Iterator itr = lDefinesByConfig.keySet().iterator();
            
            while( itr.hasNext() )
            {
                String configName = (String) itr.next();
                /* path to the "IlinkDefines". It can be used to retrieve
                one or more "IlinkDefines", from project file, associated
                to the current configuration*/
                String path2LDefines = "/project/configuration[name='" + configName + 
                                       "']/settings[name='ILINK']" + 
                                       "/data/option[name='IlinkDefines']" + 
                                       "/state";
                // In XPath, [name='X'] matches an element whose child element "name" has the text
                // X, not an attribute. The query returns every state element of the option, one
                // per define.
                NodeList lDefineNodes = (NodeList)xPath.compile(path2LDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                /* the tag "IlinkDefines" exists in the current configuration */
                if( lDefineNodes != null && lDefineNodes.getLength() > 0 )
                {
                    /* clone node of the "IlinkDefines" */
                    Node cloneNode = lDefineNodes.item(0);
                    /* vector to save the existing linker defines */
                    Vector<String> existingLDefines = new Vector<>();

                    /* iterate between existing "IlinkDefines" tags */
                    for( int i=0; i< lDefineNodes.getLength(); i++ )
                    {
                        Node lDefineNode = lDefineNodes.item(i);
                        /* the text inserted in the current "IlinkDefines" */
                        String ldfine = lDefineNode.getTextContent();
                        /* if the "IlinkDefines" is not empty */
                        if( false == ldfine.equals("") )
                        {
                            /* the "IlinkDefines" text is saved */
                            existingLDefines.add(ldfine);
                        }    
                    }
                    /* iterate between the new linker defines */
                    for( String newLDefine : lDefinesByConfig.get(configName) )
                    {
                        /* if the new linker define is not already included */
                        if( false == existingLDefines.contains(newLDefine) )
                        {
                            // The first state node is the template. A deep copy keeps its
                            // attributes and children, and only its text is replaced below.
                            Node newNode = cloneNode.cloneNode(true);

                            // setTextContent replaces all children of the copy with a single text
                            // node.
                            newNode.setTextContent(newLDefine);
                            xmlDocument.importNode(newNode, true);
                            
                            // New states are appended to the end of the option element, in the
                            // order of the input vector. existingLDefines is not updated here, so
                            // a value repeated in the input is appended once per occurrence.
                            cloneNode.getParentNode().appendChild(newNode);
                        }
                    }
                    
                    // An empty first state is only a placeholder. It is dropped once values have
                    // been appended after it. If nothing was appended, the option is left with no
                    // state element.
                    if( cloneNode.getTextContent().equals("") )
                    {
                        cloneNode.getParentNode().removeChild(cloneNode);
                    }
                }
            }
            
            // The tree is written back even when no configuration matched. In that case the file
            // is re-serialized with the same content.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(xmlDocument), 
                                    new StreamResult(new File(projectFile)));
        } 
        catch (SAXException ex) {
            // Parse, XPath and transform failures are logged and the method returns normally. In
            // that case the file is not rewritten. An IOException from parse is not caught here;
            // it propagates after the finally block closes the stream.
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (XPathExpressionException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                // A failure to close is only logged, so it never hides an exception already thrown
                // from the try block.
                file.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }    
    }

    /**
     * Removes the listed defines from the IlinkDefines option of each configuration. A value is
     * removed only when it equals the whole text of a state element.
     */
    @Override
    public void removeLDefines(Map<String, Vector<String>> lDefToRemoveByConfig, String projFile) throws IOException {
        
        // The In and Out trace lines bracket the method. Out is written even when the file is
        // skipped.
        Convertor.generateDebugInfoFile("IARGenerator::removeLDefines: In\r\n");
        
        String ext = Functions.getExtension(projFile);
        
        if( ext.equals(".ewp") & lDefToRemoveByConfig != null )
	{            
            FileInputStream file = new FileInputStream(new File(projFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            
            try
            {
                /* external entities are not resolved while parsing the project file */
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);
                Iterator itr = lDefToRemoveByConfig.keySet().iterator();

                while( itr.hasNext() )
                {
                    String configName = (String) itr.next();
                    /* path to the "IlinkDefines". It can be used to retrieve
                    one or more "IlinkDefines", from project file, associated
                    to the current configuration*/
                    String path2LDefines = "/project/configuration[name='" + configName + 
                                           "']/settings[name='ILINK']" + 
                                           "/data/option[name='IlinkDefines']" + 
                                           "/state";
                    NodeList lDefineNodes = (NodeList)xPath.compile(path2LDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                    /* the tag "IlinkDefines" exists in the current configuration */
                    Node parentNode = null;
                    if( lDefineNodes != null && lDefineNodes.getLength() > 0 )
                    {
                        // All matched state elements share the option element as parent, so the
                        // first node's parent is used for every removal.
                        parentNode = lDefineNodes.item(0).getParentNode();
                        /* vector to save the nodes that must be removed */
                        Vector<Node> nodesToRemove = new Vector<Node>();

                        /* iterate between existing "IlinkDefines" tags */
                        for( int i=0; i< lDefineNodes.getLength(); i++ )
                        {
                            Node lDefineNode = lDefineNodes.item(i);
                            /* the text inserted in the current "IlinkDefines" */
                            String ldfine = lDefineNode.getTextContent();
                            /* if the "IlinkDefines" is one of those to remove */
                            if( lDefToRemoveByConfig.get(configName).contains(ldfine) )
                            {
                                /* the "Node" is saved */
                                nodesToRemove.add(lDefineNode);
                            }
                        }
                        // Nodes are collected first and removed afterwards, so the scan over
                        // lDefineNodes is done before the tree changes. Removing every state
                        // leaves the option with none; no placeholder is added back.
                        if( false == nodesToRemove.isEmpty() )
                        {
                            for( int i1=0; i1<nodesToRemove.size(); i1++ )
                            {
                                parentNode.removeChild(nodesToRemove.elementAt(i1));
                            }
                        }
                    }
                    // The file is rewritten after each configuration, and each write holds the
                    // removals made so far. With an empty map nothing is written at all.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), 
                                            new StreamResult(new File(projFile)));
                }
            }
            catch (SAXException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParserConfigurationException ex) {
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
        }
        
        Convertor.generateDebugInfoFile("IARGenerator::removeLDefines: Out\r\n");
        
    }

    @Override
    public void generateDataInitFile(String projectFile) throws IOException {
    }

    @Override
    public void setLinkOptions(Map<String, Map<String, String>> linkOptionsMap, 
                                String projectfile) throws IOException {
    }

    /**
     * Adds each library not already listed to the IlinkAdditionalLibs option of its configuration.
     * Input paths are expected relative to the project directory, without the "$PROJ_DIR$" prefix.
     */
    @Override
    public void setLinkAdditionalLibs(Map<String, Vector<String>> linkLibsByConfig, 
                                      String projectfile) throws IOException {
        String ext = Functions.getExtension(projectfile);
        if( ext.equals(".ewp") && linkLibsByConfig != null )
        {
            // With an empty map the file is neither opened nor rewritten.
            if( false == linkLibsByConfig.isEmpty() )
            {
                FileInputStream file = new FileInputStream(new File(projectfile));        
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                try 
                {
                    /* external entities are not resolved while parsing the project file */
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    org.w3c.dom.Document xmlDocument = builder.parse(file);
                    Iterator itr = linkLibsByConfig.keySet().iterator();

                    while( itr.hasNext() )
                    {
                        String configName = (String) itr.next();
                        /* path to the "IlinkAdditionalLibs". It can be used to 
                        retrieve one or more "IlinkAdditionalLibs", from project 
                        file, associated to the current configuration*/
                        String path2LinkLibs = "/project/configuration[name='" + configName + 
                                               "']/settings[name='ILINK']" + 
                                               "/data/option[name='IlinkAdditionalLibs']" + 
                                               "/state";
                        NodeList linkLibNodes = (NodeList)xPath.compile(path2LinkLibs).evaluate(xmlDocument, XPathConstants.NODESET);
                        /* the tag "IlinkAdditionalLibs" exists in the current configuration */
                        if( linkLibNodes != null && linkLibNodes.getLength() > 0 )
                        {
                            /* clone node of the "IlinkAdditionalLibs" */
                            Node cloneNode = linkLibNodes.item(0);
                            /* vector to save the existing "IlinkAdditionalLibs" */
                            Vector<String> existingLinkLibs = new Vector<>();

                            /* iterate between existing "IlinkAdditionalLibs" tags */
                            for( int i=0; i< linkLibNodes.getLength(); i++ )
                            {
                                Node linkLibNode = linkLibNodes.item(i);
                                /* the text inserted in the current "IlinkAdditionalLibs" */
                                String linkLib = linkLibNode.getTextContent();
                                /* if the "IlinkAdditionalLibs" is not empty */
                                if( false == linkLib.equals("") )
                                {
                                    // Existing entries are stored without the "$PROJ_DIR$" prefix
                                    // and its separator, so they compare against the unprefixed
                                    // input. With separator "/", "$PROJ_DIR$/lib/x.a" is stored as
                                    // "lib/x.a". If "$PROJ_DIR$" is not followed by that
                                    // separator, the text stays unchanged and will not match.
                                    if( linkLib.contains("$PROJ_DIR$") )
                                    {
                                        linkLib = linkLib.replace("$PROJ_DIR$"+Functions.separator, "");
                                    }
                                    /* the "IlinkAdditionalLibs" text is saved */
                                    existingLinkLibs.add(linkLib);
                                }    
                            }
                            /* iterate between the new linker libraries */
                            for( String newLinkLib : linkLibsByConfig.get(configName) )
                            {
                                /* if the new linker library is not already included */
                                if( false == existingLinkLibs.contains(newLinkLib) )
                                {
                                    Node newNode = cloneNode.cloneNode(true);
                                    // The prefix is added only after the duplicate check above.
                                    // With separator "/", the input "lib/x.a" is written as
                                    // "$PROJ_DIR$/lib/x.a".
                                    newLinkLib = "$PROJ_DIR$" + Functions.getSeparator() + newLinkLib;
                                    newNode.setTextContent(newLinkLib);
                                    xmlDocument.importNode(newNode, true);

                                    cloneNode.getParentNode().appendChild(newNode);
                                }
                            }
                            /* the template node is removed if it is empty */
                            if( cloneNode.getTextContent().equals("") )
                            {

                                // As with the defines, an empty placeholder state is dropped. The
                                // option may end up with no state element.
                                cloneNode.getParentNode().removeChild(cloneNode);
                            }
                        }
                    }

                    // Written once, after all configurations are processed.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), 
                                            new StreamResult(new File(projectfile)));
                } 
                catch (SAXException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ParserConfigurationException ex) {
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
            }
        } 
    }

    /**
     * Writes the same TrustZone value into every configuration of the project; there is no
     * per-configuration filter. Files without the .ewp extension are left untouched.
     */
    @Override
    public void setTrustZone(String trustzone, String projectfile) throws IOException {
        String ext = Functions.getExtension(projectfile);
        if( ext.equals(".ewp") )
        {
            FileInputStream file = new FileInputStream(new File(projectfile));        
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try 
            {
                /* external entities are not resolved while parsing the project file */
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                /* path to the "TrustZone". It can be used to retrieve the 
                "TrustZone" tags of all configurations in the project file */
                String path2trustzone = "/project/configuration/settings[name='General']" + 
                                        "/data/option[name='TrustZone']" + 
                                        "/state";
                // The query has no configuration predicate, so it returns the TrustZone state of
                // each configuration that has one.
                NodeList trustzoneNodes = (NodeList)xPath.compile(path2trustzone).evaluate(xmlDocument, XPathConstants.NODESET);
                /* the tag "TrustZone" exists in the project file */
                if( trustzoneNodes != null && trustzoneNodes.getLength() > 0 )
                {
                    /* iterate between existing "TrustZone" nodes */
                    for( int i=0; i<trustzoneNodes.getLength(); i++ )
                    {
                        Node trustzoneNode = trustzoneNodes.item(i);
                        // Any existing value is replaced, not merged. If no TrustZone option
                        // exists, nothing is added, but the file is still rewritten below.
                        trustzoneNode.setTextContent(trustzone);
                    }
                }
                
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), 
                                        new StreamResult(new File(projectfile)));
            } 
            catch (SAXException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParserConfigurationException ex) {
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
        }   
    }
}
