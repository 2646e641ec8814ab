package generators;

import Util.AllNodes;
import Util.Functions;

import convertor.Convertor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import parsers.SysWbParser;

public class SysWbgenerator extends Generator{

    private String configName = "";

    @Override
    public void generateDataInitFile(String projectPath) throws IOException {
        Convertor.generateDebugInfoFile("Generator::generateDataInitFile: In\r\n");
        String ext = Functions.getExtension(projectPath);
        if (ext.equals(".project")) {
            // The file goes one folder above the one holding .project. With source entries it goes
            // into that folder itself.
            String datainit_file = Functions.getParent(Functions.getParent(projectPath)) + Functions.getSeparator() + "data_init.c";
            if (withSourceEntries) {
                datainit_file = Functions.getParent(projectPath) + Functions.getSeparator() + "data_init.c";
            }

            // Outside update mode, data_init.c is always rewritten from the template. In update
            // mode an existing file is kept, and the project file is then not touched either.
            if ((!update) || (!new File(datainit_file).exists())) {
                URL dataInit_template = sw_data_init_;

                FileWriter fw = null;
                Scanner sc = null;
                try {
                    sc = new Scanner(dataInit_template.openStream());
                    fw = new FileWriter(datainit_file);
                    BufferedWriter out = new BufferedWriter(fw);

                    String line = "";
                    while (sc.hasNextLine()) {
                        // nextLine drops the line terminator, so every line is written with CRLF
                        // whatever the template uses.
                        line = sc.nextLine() + "\r\n";
                        out.write(line);
                    }
                    sc.close();
                    out.close();
                    // Only a file placed outside the project folder gets a linked resource. With
                    // source entries no link is added.
                    if (!withSourceEntries) {
                        // add a data_init.c link in the project file
                        FileInputStream fileIS = new FileInputStream(new File(projectPath));
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        // Any DOCTYPE makes parse throw SAXException. That is logged, and the
                        // project file stays unchanged while data_init.c has already been written.
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        org.w3c.dom.Document xmlDocument = builder.parse(fileIS);
                        String path2startup = "/projectDescription/linkedResources/link[contains(name,'startup_')]";
                        // The new link is a deep copy of the first link whose name contains
                        // "startup_", so it inherits that link's type and other children.
                        Node startupNode = (Node) ((NodeList) xPath.compile(path2startup).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        if (startupNode != null) {
                            Node dataInitNode = startupNode.cloneNode(true);
                            String name = ((Element) dataInitNode).getElementsByTagName("name").item(0).getTextContent();
                            // The regex keeps the folder part of the name: "Startup/startup_x.s"
                            // becomes "Startup/data_init.c".
                            name = name.replaceAll("startup_.*$", "data_init.c");
                            ((Element) dataInitNode).getElementsByTagName("name").item(0).setTextContent(name);
                            // Only one of location or locationURI is rewritten, with location
                            // checked first. If neither exists, the copy keeps the startup link's
                            // target. The new target points one level above the project location,
                            // where the file was written.
                            if (((Element) dataInitNode).getElementsByTagName("location").item(0) != null) {
                                ((Element) dataInitNode).getElementsByTagName("location").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                            } else if (((Element) dataInitNode).getElementsByTagName("locationURI").item(0) != null) {
                                ((Element) dataInitNode).getElementsByTagName("locationURI").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                            }
                            xmlDocument.importNode(dataInitNode, true);
                            // Inserted just before the startup link, so both sit in the same
                            // linkedResources.
                            startupNode.getParentNode().insertBefore(dataInitNode, startupNode);
                        } else {
                            // Without a startup link, the first link of any kind is cloned and
                            // given a fixed name. With no link at all nothing is added, but the
                            // file is still rewritten.
                            String path2link = "/projectDescription/linkedResources/link";
                            Node linkNode = (Node) ((NodeList) xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (linkNode != null) {
                                Node dataInitNode = linkNode.cloneNode(true);
                                ((Element) dataInitNode).getElementsByTagName("name").item(0).setTextContent("Application/SW4STM32/data_init.c");
                                ((Element) dataInitNode).getElementsByTagName("type").item(0).setTextContent("1");
                                if (((Element) dataInitNode).getElementsByTagName("location").item(0) != null) {
                                    ((Element) dataInitNode).getElementsByTagName("location").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                                } else if (((Element) dataInitNode).getElementsByTagName("locationURI").item(0) != null) {
                                    ((Element) dataInitNode).getElementsByTagName("locationURI").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                                }
                                xmlDocument.importNode(dataInitNode, true);
                                linkNode.getParentNode().insertBefore(dataInitNode, linkNode);
                            }
                        }

                        // The whole .project is serialized again with default transformer
                        // settings, so its layout can change even when nothing was inserted.
                        Transformer transformer = TransformerFactory.newInstance().newTransformer();
                        transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectPath)));
                        fileIS.close();
                    }
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (XPathExpressionException ex) {
                    Logger.getLogger(Generator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerConfigurationException ex) {
                    Logger.getLogger(Generator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerException ex) {
                    Logger.getLogger(Generator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ParserConfigurationException ex) {
                    Logger.getLogger(Generator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SAXException ex) {
                    Logger.getLogger(Generator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        Convertor.generateDebugInfoFile("Generator::generateDataInitFile: Out\r\n");
    }

    /**
     * Does nothing for a null or empty map. For a .project with IlinkRawBinarySymbol, it writes an
     * include-binary C file and links it. For other files, it turns the first config_search linker
     * option into -L entries. Once parsed, the file is rewritten even if nothing changed.
     */
    @Override
    public void setLinkOptions(Map<String, Map<String, String>> m, String projectFile) throws IOException {
        Convertor.generateDebugInfoFile("SysWbgenerator::setLinkOptions: In\r\n");
        String ext = Functions.getExtension(projectFile);
        if (m != null && !m.isEmpty()) {
            FileInputStream file = new FileInputStream(new File(projectFile));
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(projectFile);

                // Options are looked up only under configName; other keys of m are ignored.
                Map<String, String> map = m.get(configName);
                if (map != null && !map.isEmpty()) {
                    if (ext.contains(".project")) {
                        if (map.containsKey("IlinkRawBinarySymbol")) {
                            String incBinFile = generateIncBinFile(map, projectFile);
                            // The project's name element must equal configName, or no link is
                            // found and nothing is added.
                            String path2link = "/projectDescription[name='" + configName + "']/linkedResources/link";
                            Node cloneLinkNode = (Node) ((NodeList) xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (cloneLinkNode != null) {
                                Node newLinkNode = cloneLinkNode.cloneNode(true);
                                ((Element) newLinkNode).getElementsByTagName("name").item(0).setTextContent("Application/SW4STM32/" + Functions.getFileName(incBinFile));
                                ((Element) newLinkNode).getElementsByTagName("type").item(0).setTextContent("1");
                                // Here locationURI is checked before location, the reverse of the
                                // order in generateDataInitFile.
                                if (((Element) newLinkNode).getElementsByTagName("locationURI").item(0) != null) {
                                    ((Element) newLinkNode).getElementsByTagName("locationURI").item(0).setTextContent("PARENT-1-PROJECT_LOC/" + Functions.getFileName(incBinFile));
                                } else if (((Element) newLinkNode).getElementsByTagName("location").item(0) != null) {
                                    ((Element) newLinkNode).getElementsByTagName("location").item(0).setTextContent("PARENT-1-PROJECT_LOC/" + Functions.getFileName(incBinFile));
                                }
                                newLinkNode = xmlDocument.importNode(newLinkNode, true);
                                // The new link becomes the very first child of linkedResources,
                                // ahead of any text node.
                                cloneLinkNode.getParentNode().insertBefore(newLinkNode, cloneLinkNode.getParentNode().getFirstChild());
                            }
                        }
                    } else {
                        if (map.containsKey("IlinkExtraOptions")) {
                            String linkExtraOptions = map.get("IlinkExtraOptions");
                            // Splitting on "--" leaves whatever comes before the first "--" in
                            // element 0, so the loop starts at 1. For "--config_search lib\x
                            // --foo" the parts are "", "config_search lib\x " and "foo". Split on
                            // " ", the middle part gives exactly two elements because trailing
                            // empty strings are dropped. A value with an inner space gives more
                            // than two and is skipped.
                            String[] elts = linkExtraOptions.split("--");
                            for (int i = 1; i < elts.length; i++) {
                                String option = elts[i];
                                String[] optionElts = option.split(" ");
                                if (option.contains("config_search") && optionElts.length == 2) {
                                    String optionVal = optionElts[1];
                                    // The folder name is swapped for the target folder, "../"
                                    // makes the path relative to one level up, and backslashes
                                    // become the platform separator.
                                    optionVal = optionVal.replace("EWARM", "SW4STM32");
                                    optionVal = "../" + optionVal;
                                    optionVal = Functions.changeFileStructure(optionVal, '\\', Functions.separator.charAt(0));
                                    String path2otherOptions = "/cproject/storageModule/cconfiguration/storageModule/configuration/folderInfo/toolChain/tool[contains(@id,'linker')]/option[contains(@id,'other')]";
                                    NodeList linkerOptionsNodes = (NodeList) xPath.compile(path2otherOptions).evaluate(xmlDocument, XPathConstants.NODESET);
                                    // Every linker "other" option in every configuration of the
                                    // .cproject gets the -L entry, not only the one for
                                    // configName.
                                    for (int j = 0; j < linkerOptionsNodes.getLength(); j++) {
                                        Node linkerOptionsNode = linkerOptionsNodes.item(j);
                                        Element aNode = xmlDocument.createElement("listOptionValue");
                                        aNode.setAttribute("builtIn", "false");
                                        aNode.setAttribute("value", "-L " + optionVal);
                                        linkerOptionsNode.appendChild(aNode);
                                    }
                                    // Only the first config_search option is used.
                                    break;
                                }
                            }
                        }
                    }

                }
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));
                file.close();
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
            }
        }
        Convertor.generateDebugInfoFile("SysWbgenerator::setLinkOptions: Out\r\n");
    }

    /**
     * Writes "<IlinkRawBinarySymbol>.c" one folder above the one holding generateFilePath,
     * replacing any older copy. It fills the template placeholders line by line and returns the
     * path written.
     */
    private String generateIncBinFile(Map<String, String> map, String generateFilePath) throws IOException {
        URL incBinGCC_tmpl = getClass().getResource("/templates/incBinGCC.c");
        String incBin = Functions.getParent(Functions.getParent(generateFilePath)) + Functions.separator + map.get("IlinkRawBinarySymbol") + ".c";
        File incBinFile_f = new File(incBin);
        if (incBinFile_f.exists()) {
            incBinFile_f.delete();
        }
        FileWriter fw = null;
        Scanner sc = null;
        try {
            sc = new Scanner(incBinGCC_tmpl.openStream());
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        String lineFromRessource = "";
        try {
            fw = new FileWriter(incBin);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedWriter out = new BufferedWriter(fw);

        while (sc.hasNextLine()) {
            // Lines are written with LF endings, unlike data_init.c.
            lineFromRessource = sc.nextLine() + "\n";
            // replace <PROJECTGEN_FILENAME>
            if (lineFromRessource.contains("RPOJECTGEN_FILENAME")) {
                lineFromRessource = lineFromRessource.replace("RPOJECTGEN_FILENAME", Functions.getFileName(incBin));
                // replace <PROJECTGEN_LINKBINSYMBOL>
            } else if (lineFromRessource.contains("PROJECTGEN_LINKBINSYMBOL")) {
                lineFromRessource = lineFromRessource.replace("PROJECTGEN_LINKBINSYMBOL", map.get("IlinkRawBinarySymbol"));
                // replace PROJECTGEN_LINKBINFILE
            } else if (lineFromRessource.contains("PROJECTGEN_LINKBINFILE")) {
                String binProjDir = map.get("IlinkRawBinaryFile");
                // Each replaceAll cuts the path at the first of these folder names, drops
                // everything after it and puts the target folder name in its place. For example,
                // "../App/<one of these>/Exe/a.bin" keeps only "../App/" plus the target folder
                // name.
                binProjDir = binProjDir.replaceAll("EWARM.*", "SW4STM32");
                binProjDir = binProjDir.replaceAll("MDK-ARM.*", "SW4STM32");
                binProjDir = binProjDir.replaceAll("TrueSTUDIO.*", "SW4STM32");
                String incBinFile = "";
                // Only a path that now names the target folder is rebuilt from that project's
                // output directory and output name plus ".bin". Any other path is inserted
                // unchanged.
                if (binProjDir.contains("SW4STM32")) {
                    // binProjDir is taken relative to the folder above the one holding
                    // generateFilePath.
                    String binProjFile = getProjectFile(Functions.getParent(generateFilePath) + Functions.separator + ".." + Functions.separator + binProjDir);
                    binProjFile = Functions.changeFileStructure(binProjFile, '\\', Functions.separator.charAt(0));
                    SysWbParser swParser = new SysWbParser(binProjFile);
                    String conf = swParser.getConfig(binProjFile);
                    // The config name doubles as the project name, so both map levels returned by
                    // the parser must be keyed by it.
                    String projName = conf;
                    String outDir = swParser.getOutputDirectory().get(projName).get(conf).get("Exe");
                    String outName = swParser.getOutputName().get(projName).get(conf) + ".bin";
                    incBinFile = binProjDir + Functions.separator + outDir + Functions.separator + outName;
                    incBinFile = Functions.changeFileStructure(incBinFile, '\\', Functions.separator.charAt(0));
                } else {
                    incBinFile = binProjDir;
                }
                lineFromRessource = lineFromRessource.replace("PROJECTGEN_LINKBINFILE", incBinFile);

            }
            try {
                out.write(lineFromRessource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sc.close();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return incBin;
    }

    /**
     * No-op here. Like the other empty overrides below, calling it changes no file.
     */
    @Override
    public void setLinkAdditionalLibs(Map<String, Vector<String>> ilinkAdditionalLibsByConfig, String projectPath) throws IOException {

    }

    @Override
    public void setTrustZone(String trustzone, String target) throws IOException {

    }

    @Override
    public void setSecure(String secure, String target) throws IOException {

    }

    @Override
    public void setTrustzoneLibName(Map<String, String> trustzoneLibName, String target) throws IOException {
    }

    /**
     * Only .cproject files with a non-empty list are touched. Each configuration element, at any
     * depth, loses every entry of its first sourceEntries whose name attribute exactly equals one
     * of the given strings.
     */
    @Override
    public void removeSourceEntries(Vector<String> entriesToRemove, String projectFile) throws IOException {
        // remove the given source entries from the first sourceEntries of each configuration
        String ext = Functions.getExtension(projectFile);
        if (ext.equals(".cproject")) {
            if (entriesToRemove != null && !entriesToRemove.isEmpty()) {
                // read the project file as UTF-8
                InputStream inputStream = new FileInputStream(projectFile);
                // The file is decoded as UTF-8 whatever its XML declaration says. Because a
                // character stream is supplied, setEncoding does not change the decoding.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                OutputStream out = null;
                try {
                    DOMParser parser = new DOMParser();
                    try {
                        parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        parser.parse(is);
                    } catch (SAXException | IOException e) {
                        e.printStackTrace();
                    }
                    DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                    Node elt1 = doc1.getDocumentElement();
                    AllNodes allelements = new AllNodes();
                    Node current;
                    NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
                    current = iterator.nextNode();
                    while (current != null) {
                        String s1 = current.getNodeName();
                        if (s1.equals("configuration")) {
                            Node node1 = current.getFirstChild();
                            if (node1 != null) {

                                // The walk stops before the last child, so a sourceEntries that is
                                // the very last child of configuration is never visited. The same
                                // holds for the last child in the inner entry loop.
                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("sourceEntries")) {
                                        // Matches are collected first and removed only after the
                                        // sibling walk. A node removed mid-walk has no next
                                        // sibling, which would end the loop early.
                                        Vector<Node> nodesToRemove = new Vector<Node>();
                                        Node node3 = node1.getFirstChild();
                                        while (node3.getNextSibling() != null) {
                                            String s3 = node3.getNodeName();
                                            if (s3.equals("entry")) {
                                                Element currentElt = null;
                                                if (node3.getNodeType() == Node.ELEMENT_NODE) {
                                                    currentElt = (Element) node3;
                                                }
                                                if (currentElt != null) {
                                                    String srcEntry = currentElt.getAttribute("name");
                                                    if (entriesToRemove.contains(srcEntry)) {
                                                        currentElt.setAttribute("name", "");
                                                        nodesToRemove.add(node3);
                                                    }
                                                }

                                            }
                                            node3 = node3.getNextSibling();
                                        }
                                        //final removal outside loop
                                        for (int i = 0; i < nodesToRemove.size(); i++) {
                                            node1.removeChild(nodesToRemove.elementAt(i));
                                        }
                                        // Only the first sourceEntries of each configuration is
                                        // edited.
                                        break;
                                    }
                                    node1 = node1.getNextSibling();
                                }

                            }
                        }
                        current = iterator.nextNode();
                    }
                    // Written back through JDOM with the outputter's default format, so whitespace
                    // and the declaration may differ from the input.
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(projectFile);
                    DOMBuilder builder = new DOMBuilder();
                    Document jdomDoc = builder.build(doc1);
                    outputter.output(jdomDoc, out);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    @Override
    public void setThreadSafeIDECFile(String target) throws IOException {

    }

    @Override
    public void setThreadSafeIDEHFile(String target) throws IOException {

    }

    @Override
    public void setThreadSafeUserIncHFile(String target) throws IOException {

    }

    @Override
    public void setSpecificOptions(String target) throws IOException {

    }

    @Override
    public void setMacPath(String target) throws IOException {

    }

    @Override
    public void setLinkeroptions(String target) throws IOException {

    }

}
