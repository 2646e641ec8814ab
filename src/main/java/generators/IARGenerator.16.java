package generators;
import Util.Functions;

import convertor.Convertor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Generator for project files ending in ".ewp". Each editing method parses the XML, changes option
 * or file nodes, and writes the document back to the same path. The extension is compared
 * case-sensitively, and other files are left untouched. Hooks this toolchain does not need are
 * empty.
 */
public class IARGenerator extends Generator {

    @Override
    public void setThreadSafeIDEHFile(String file) throws IOException {
    }

    @Override
    public void setThreadSafeUserIncHFile(String file) throws IOException {
    }

    @Override
    public void setSpecificOptions(String file) throws IOException {
    }

    @Override
    public void setMacPath(String file) throws IOException {
    }

    @Override
    public void setInifile(Map<String, String> deviceMap, String cpu) throws IOException {
    }

    @Override
    public void removeSourceEntries(Vector<String> sourceEntriesToRemove, String file) throws IOException {
    }

    @Override
    public void setSecure(String secure, String projectfile) throws IOException {
        // A secure value of "1" writes "0" into TrustZoneModes, and any other non-null value,
        // including "0" or "", writes "1". The path has no configuration filter, so every
        // configuration's TrustZoneModes state is changed.
        String ext = Functions.getExtension(projectfile);

        // Perform Operations only if file with .ewp extension is present
        if (ext.equals(".ewp") && secure != null) {
            FileInputStream file = new FileInputStream(new File(projectfile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // This keeps entity references as nodes instead of replacing them with their
                // expansion.
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                String path2secure = "/project/configuration/settings[name='General']/data/option[name='TrustZoneModes']/state";
                NodeList secureNodes = (NodeList) xPath.compile(path2secure).evaluate(xmlDocument, XPathConstants.NODESET);

                if (secureNodes != null && secureNodes.getLength() > 0) {
                    for (int i = 0; i < secureNodes.getLength(); i++) {
                        Node secureNode = secureNodes.item(i);
                        if (secure.equals("1")) {
                            secureNode.setTextContent("0");
                        } else {
                            secureNode.setTextContent("1");
                        }
                    }
                }

                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The file is rewritten even when no TrustZoneModes node matched. The whole
                // document was parsed into memory before this point, so writing to the same path
                // as the open input stream does not cut the read short.
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectfile)));

            } catch (SAXException ex) {
                // XML, XPath and transform failures are logged and not rethrown. Such a failure
                // leaves the project file unchanged. An IOException from opening or parsing the
                // file still propagates to the caller.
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
                    // This runs on every path, including unchecked exceptions, so the input stream
                    // is always released.
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public void setTrustzoneLibName(Map<String, String> trustzoneLibNameByConfig, String projectFile) throws IOException {
        String ext = Functions.getExtension(projectFile);
        if (ext.equals(".ewp")) {
            if (trustzoneLibNameByConfig != null && !trustzoneLibNameByConfig.isEmpty()) {
                // Nothing is opened or rewritten when the map is null or empty.
                FileInputStream file = new FileInputStream(new File(projectFile));
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Do not resolve external entities while reading the project file
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    builderFactory.setExpandEntityReferences(false);
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    org.w3c.dom.Document xmlDocument = builder.parse(file);
                    for (String configName : trustzoneLibNameByConfig.keySet()) {
                        // Configuration names are spliced into a single-quoted XPath literal, so
                        // they must not contain a single quote.
                        String path2trustzoneLibName = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkTrustzoneImportLibraryOut']/state";
                        // Only the first match is changed. A configuration without this option is
                        // skipped silently.
                        Node trsutzoneLibNameNode = ((NodeList) xPath.compile(path2trustzoneLibName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        if (trsutzoneLibNameNode != null) {
                            trsutzoneLibNameNode.setTextContent(trustzoneLibNameByConfig.get(configName));
                        }
                    }
                    // Save modified xml document into the project file
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

                } catch (SAXException | ParserConfigurationException | XPathExpressionException | TransformerException ex) {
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

    @Override
    public void setThreadSafeIDECFile(String projectFile) throws IOException {

        // In and Out markers bracket this method in the debug info file. The Out marker is skipped
        // if an exception escapes.
        Convertor.generateDebugInfoFile("IARGenerator::setThreadSafeIDECFile: In\r\n");
        String ext = Functions.getExtension(projectFile);

        // Perform Operations only if file with .ewp extension is present
        if (ext.equals(".ewp")) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                // set the thread safe file reference project
                String configName = settings.getConfigs().get(projectName).firstElement();
                String threadSafeFileName = settings.getThreadSafeIDECFile().get(projectName).get(configName);

                threadSafeFileName = "$PROJ_DIR$" + Functions.separator + Functions.getFileName(threadSafeFileName);
                // verify is thread safe lib already exists in project file
                String path2threadSafeFile = "/project/group[name='Application']/group[name='EWARM']/file[name='" + threadSafeFileName + "']";
                // The duplicate check is an exact string match on the entry name. The same file
                // written with a different prefix or separator would be added a second time.
                Node threadSafeFileNode = ((NodeList) xPath.compile(path2threadSafeFile).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (threadSafeFileNode == null) {
                    String path2StartupFile = "/project/group[name='Application']/group[name='EWARM']/file";
                    Node startupNode = ((NodeList) xPath.compile(path2StartupFile).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    // The first file entry in the EWARM group is deep-copied as a template, so any
                    // per-configuration children it holds are carried over. If the group has no
                    // file entry, startupNode is null and the NullPointerException escapes the
                    // catch clauses.
                    threadSafeFileNode = startupNode.cloneNode(true);

                    // Only the first "excluded" descendant is removed, so the copy is not
                    // inherited as excluded from the build.
                    Node excludedNode = ((Element) threadSafeFileNode).getElementsByTagName("excluded").item(0);
                    if (excludedNode != null) {
                        threadSafeFileNode.removeChild(excludedNode);
                    }

                    ((Element) threadSafeFileNode).getElementsByTagName("name").item(0).setTextContent(threadSafeFileName);
                    // The new entry goes at the end of the EWARM group.
                    startupNode.getParentNode().appendChild(threadSafeFileNode);

                }

                // Activate the "Use a multi thread library option" in configuration of the project.
                for (String config : settings.getConfigs().get(projectName)) {
                    // Every configuration of the project must have a GRuntimeLibThreads option. If
                    // one is missing, item(0) is null and setTextContent throws.
                    String path2LibThreadsOption = "/project/configuration[name='" + config + "']/settings[name='General']/data/option[name='GRuntimeLibThreads']/state";
                    Node libThreadsOptionNode = ((NodeList) xPath.compile(path2LibThreadsOption).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    libThreadsOptionNode.setTextContent("1");
                }
                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

            } catch (ParserConfigurationException | SAXException | XPathExpressionException | TransformerException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("IARGenerator::setThreadSafeIDECFile: Out\r\n");
    }

    @Override
    public void setLinkeroptions(String projectFile) throws IOException {
        
        String ext = Functions.getExtension(projectFile);
        Map<String, Map<String, String>> mapheap = settings.getHeapSize();
        // Only the keys of the heap-size map are used, as configuration names. If projectName has
        // no entry, configs is null and keySet() throws inside the try block, after the file has
        // been opened.
        Map<String, String> configs = mapheap.get(projectName);
        
        if (ext.equals(".ewp")) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities while reading the project file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(file);

                for (String configName : configs.keySet()) {
                    String path2trustzoneLibName = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkOverrideProgramEntryLabel']/state";
                    Node trsutzoneLibNameNode = ((NodeList) xPath.compile(path2trustzoneLibName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    String linkprogramentrylevel = "/project/configuration[name='" + configName + "']/settings[name='ILINK']/data/option[name='IlinkProgramEntryLabel']/state";
                    Node linkprogramentrylevelNode = ((NodeList) xPath.compile(linkprogramentrylevel).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    
                    // The override flag and the entry label are each set only if their own node
                    // exists, so a project can end up with one set and not the other.
                    if (trsutzoneLibNameNode != null) {
                        trsutzoneLibNameNode.setTextContent("1");
                    }
                    if (linkprogramentrylevelNode != null) {
                        linkprogramentrylevelNode.setTextContent("Reset_Handler");
                    }
                }
                // Save modified xml document into the project file
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

            } catch (SAXException | ParserConfigurationException | XPathExpressionException | TransformerException ex) {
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
