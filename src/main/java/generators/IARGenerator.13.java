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
    public void setMemoryRegions(LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegions, String projFile) throws IOException {
        // The debug log opened here is closed on both exit paths below.
        Convertor.openDebugLogFile();
        Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: In\r\n");
        IARParser parser = new IARParser(projFile, result);
        Map<String, String> linkerFromProject = parser.getLinkerFromProjectFile().get(projectName);
        // No linker file is recorded for this project, so there is nothing to edit; the debug log
        // is still closed.
        if (linkerFromProject == null || linkerFromProject.isEmpty()) {
            Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: Out\r\n");
            Convertor.closeDebugLogFile();
            return;
        }
        for (String configName : linkerFromProject.keySet()) {
            // Configurations with no memory regions supplied are left untouched.
            if (!memRegions.containsKey(configName)) {
                continue;
            }

            LinkedHashMap<String, Vector<String>> mem = memRegions.get(configName);
            String icfPath = linkerFromProject.get(configName);
            icfPath = Functions.changeFileStructure(icfPath, '\\', Functions.separator.charAt(0));
            // $PROJ_DIR$ is expanded to the project file's directory, after backslashes in both
            // paths become the platform separator.
            if (icfPath.contains("$PROJ_DIR$")) {
                String linkerfullpath = Functions.getParent(projFile);
                linkerfullpath = Functions.changeFileStructure(linkerfullpath, '\\', Functions.separator.charAt(0));
                icfPath = icfPath.replace("$PROJ_DIR$", linkerfullpath);
            }

            // A configuration whose ICF path is empty or not an existing file is skipped without a
            // warning.
            if (icfPath.equals("") | !(new File(icfPath)).isFile()) {
                continue;
            }
            // The file actually edited is the one with the same name in the project's own
            // directory. The existence check above applied to the resolved path, which may point
            // elsewhere.
            String projDir = Functions.getParent(projFile);
            icfPath = Functions.getFileName(icfPath);
            icfPath = projDir + Functions.getSeparator() + icfPath;
            String ram1Start = null;
            String ram1End = null;
            String ram1Size = null;
            Vector<String> ram1 = new Vector<String>();
            // The first entry of the configuration's region map is taken as RAM and the third
            // (index 2) as flash. The map must therefore hold at least three entries, in that
            // order.
            ram1 = mem.get(mem.keySet().toArray()[0]);

            if (!ram1.isEmpty()) {
                ram1Start = ram1.elementAt(0);
                ram1Size = ram1.elementAt(1);
                // The end address is inclusive: start 0x20000000 with size 0x20000 gives
                // 0x2001FFFF. Long.decode accepts 0x-prefixed hex or decimal. toHexString yields
                // lowercase digits with no prefix, hence the upper-casing and the added "0x".
                ram1End = Long.toHexString(Long.decode(ram1Start) + Long.decode(ram1Size) - 1);
                ram1End = "0x" + ram1End.toUpperCase();
            } else {
                // Without RAM data only a warning is raised, and the RAM symbol lines stay as they
                // are.
                if (result != null) {
                    result.AddWarning("No RAM memory defined in reference project");
                }
            }

            String rom1Start = null;
            String rom1End = null;
            String rom1Size = null;
            Vector<String> rom1 = new Vector<String>();
            rom1 = mem.get(mem.keySet().toArray()[2]);
            // Flash is handled like RAM: an empty entry leaves the ROM symbol lines unchanged.
            if (!rom1.isEmpty()) {
                rom1Start = rom1.elementAt(0);
                rom1Size = rom1.elementAt(1);
                rom1End = Long.toHexString(Long.decode(rom1Start) + Long.decode(rom1Size) - 1);
                rom1End = "0x" + rom1End.toUpperCase();
            } else {
                if (result != null) {
                    result.AddWarning("No FALSH memory defined in reference project");
                }
            }
            // The temporary copy sits beside the ICF, so the rename below stays within one
            // directory.
            String tmpFile = icfPath + "_temp";

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(icfPath)));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // A line is replaced only if it contains "define", "symbol" and the symbol
                    // name. The whole line is rewritten, so anything else on it is dropped. When
                    // that region has no value, the line is copied unchanged.
                    if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_RAM_start__")) {
                        if (ram1Start != null) {
                            line = "define symbol __ICFEDIT_region_RAM_start__ = " + ram1Start + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_RAM_end__")) {
                        if (ram1End != null) {
                            line = "define symbol __ICFEDIT_region_RAM_end__ = " + ram1End + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_ROM_start__")) {
                        if (rom1Start != null) {
                            line = "define symbol __ICFEDIT_region_ROM_start__ = " + rom1Start + ";";
                        }
                    } else if (line.contains("define") && line.contains("symbol") && line.contains("__ICFEDIT_region_ROM_end__")) {
                        if (rom1End != null) {
                            line = "define symbol __ICFEDIT_region_ROM_end__ = " + rom1End + ";";
                        }
                    }
                    // Every line is written with CRLF endings, whatever the input used.
                    writer.write(line + "\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The original is deleted and the temporary file renamed onto its name, so the ICF is
            // never written in place.
            File oldFile = new File(icfPath);
            oldFile.delete();
            File newFile = new File(tmpFile);
            newFile.renameTo(oldFile);
        }
        Convertor.generateDebugInfoFile("IARGenerator::setMemoryRegions: Out\r\n");
        Convertor.closeDebugLogFile();
    }

    @Override
    public void removeAincludes(Map<String, Vector<String>> cincToRemove, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOutPutType(Map<String, String> outputtype, String projectfile) throws IOException {
        Convertor.generateDebugInfoFile("IARGenerator::setOutPutType: In\r\n");

        // Read the project file as UTF-8
        OutputStream out = null;
        // The reader decodes the project file as UTF-8.
        InputStream inputStream = new FileInputStream(projectfile);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            // Use the DOMParser to get the document  
            DOMParser parser = new DOMParser();
            try {
                // Any DOCTYPE in the project file makes the parse fail, and the exception is only
                // printed.
                parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc = (DocumentImpl) parser.getDocument();
            Node root = doc.getDocumentElement();

            Vector<String> lst = null;
            // A fresh iterator walks the whole document for each entry. An entry naming no
            // configuration changes nothing.
            for (Map.Entry<String, String> entry : outputtype.entrySet()) {
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iter = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT,
                        allelements, true);
                Node current = iter.nextNode();
                while (current != null) {
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    // Only configuration elements directly under the project root are considered.
                    if (config.equals("configuration") && parentName.equals("project")) {
                        // The configuration's first child is whitespace, so its next sibling is
                        // taken as the name element whose text is compared with the map key.
                        Node confNode = current.getFirstChild();
                        String conf = confNode.getNextSibling().getTextContent();

                        if (conf.equals(entry.getKey())) {
                            String outtype = entry.getValue();
                            // "Executable" becomes "0"; any other value becomes "1".
                            if (outtype.equals("Executable")) {
                                outtype = "0";
                            } else {
                                outtype = "1";
                            }
                            Node childNode = current.getFirstChild().getNextSibling();
                             // Walking stops at the last child, so the final node (normally the
                             // trailing whitespace) is never checked.
                             while (childNode.getNextSibling() != null) {
                                String nodeName = childNode.getNodeName();

                                if (nodeName.equals("settings")) {
                                    Node settingChild = childNode.getFirstChild();
                                    String settingName = settingChild.getNextSibling().getTextContent();
                                    if (settingName.equals("General")) {
                                        while (settingChild.getNextSibling() != null) {
                                            String childName = settingChild.getNextSibling().getNodeName();
                                            if (childName.equals("data")) {
                                                Node dataChild = settingChild.getNextSibling().getFirstChild();
                                                while (dataChild.getNextSibling() != null) {
                                                    String tagName = dataChild.getNextSibling().getNodeName();
                                                    if (tagName.equals("option")) {
                                                        Node optionChild = dataChild.getNextSibling().getFirstChild();
                                                        String optionName = optionChild.getNextSibling().getTextContent();
                                                        if (optionName.equals("GOutputBinary")) {
                                                            // From the option's first text node, these three
                                                            // steps land on the name element, then the
                                                            // whitespace after it, then the element that follows
                                                            // name. That element's text receives the output
                                                            // type. This holds only when elements are separated
                                                            // by single whitespace text nodes, as in an indented
                                                            // file.
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild = optionChild.getNextSibling();
                                                            optionChild.setTextContent(outtype);
                                                            break;
                                                        }
                                                    }
                                                    dataChild = dataChild.getNextSibling();
                                                }
                                            }
                                            settingChild = settingChild.getNextSibling();
                                        }
                                        // Once the General settings block has been handled, the
                                        // remaining siblings of this configuration are skipped.
                                        break;
                                    }
                                }
                                childNode = childNode.getNextSibling();
                            }
                        }
                    }
                    current = iter.nextNode();

                }
            }
            XMLOutputter outputter = new XMLOutputter();
            // Opening this stream truncates the project file, so it must come after parsing has
            // finished. The DOM is converted to JDOM and written with the default output format.
            out = new FileOutputStream(projectfile);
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
        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: Out\r\n");
    }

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

	@Override
	public void setCCAllowList(Map<String, String> device, String projectFile)
			throws IOException, XPathExpressionException {
		// This method is used to set CCAllowList for STM32N6 devices
        String ext = Functions.getExtension(projectFile);

        // Only .ewp project files are handled; any other extension returns without change.
        if (!ext.equals(".ewp")) {
            return;
        }

        /* Parse the xml document */
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		/* Process the device of each configuration */
        for (String configName : device.keySet()) {
			/* If the family is not STM32N6, skip the device */
            String family = Families.getFamily(device.get(configName));
            // Configurations whose device is not in the STM32N6 family are skipped before the file
            // is opened.
            if (!family.equals("STM32N6")) {
                continue;
            }

            /* Open the project file for reading */
            FileInputStream inputFile = new FileInputStream(new File(projectFile));

            try {
				/* Parse the project file */
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.w3c.dom.Document xmlDocument = builder.parse(inputFile);

				/* Select the CCAllowList state */
                String path2trustzone = "/project/configuration/settings[name='ICCARM']/data/option[name='CCAllowList']/state";
                NodeList trustzoneNodes = (NodeList) xPath.compile(path2trustzone).evaluate(xmlDocument, XPathConstants.NODESET);

                // The device recorded in settings for this project and configuration must also
                // start with "STM32N6" before any state is rewritten. The file is written back
                // either way.
                if ((trustzoneNodes != null) && (trustzoneNodes.getLength() > 0)
                        && settings.getDevice().get(projectName).get(configName).startsWith("STM32N6")) {
                    for (int i = 0; i < trustzoneNodes.getLength(); i++) {
						/* Set the correct option */
                        Node trustzoneNode = trustzoneNodes.item(i);
                        // The same literal is stored in every matched state.
                        trustzoneNode.setTextContent("01111110");
                    }
                }
				/* Write back the changes to the project file */
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The document is written with the transformer's default output settings over the
                // same project file.
                transformer.transform(new DOMSource(xmlDocument), new StreamResult(new File(projectFile)));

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
            } finally {
                try {
                    inputFile.close();
                } catch (IOException ex) {
                    Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
	}
}
