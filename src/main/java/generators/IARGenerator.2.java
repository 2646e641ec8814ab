package generators;

import Util.AllNodes;

import convertor.Convertor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import optimizations.Optimizations;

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
 * Implementation of metod for setting Generator parent object dependent
 */
public class IARGenerator extends Generator {

    /**
     * This metod will change the optimization level
     *
     * @param entries Map elements vith information about optimization level
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    @SuppressWarnings("empty-statement")
    public void setOptimization(Map<String, String> entries, String path) throws IOException {
        // Parses the project file, sets the CCOptStrategy and CCOptLevel states under ICCARM for
        // each configuration named by a map key, then writes the whole document back to the same
        // path. The file is rewritten even when no configuration matches.
        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: In\r\n");
        DocumentImpl doc;
        DocumentImpl doc_;
        OutputStream out = null;
        // This is opened before the try, so a missing file throws FileNotFoundException to the
        // caller rather than reaching the catch below.
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //do not resolve external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            doc = (DocumentImpl) parser.getDocument();
            doc_ = doc;
            Node root = doc.getDocumentElement();
            Vector<String> optionValues = null;
            for (Map.Entry<String, String> entry : entries.entrySet()) {

                if (!entry.getValue().equals("")) {
                    optionValues = Optimizations.setIAROptimization(entry.getValue());
                }
                // An entry is skipped while no option values have been computed, for example when
                // the first entry has an empty value.
                if (optionValues == null) {
                    continue;
                }
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl nodeIterator;
                // A new iterator is made for every entry because the previous one has already
                // walked the whole tree.
                nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = nodeIterator.nextNode();
                //iterate over all nodes
                while (current != null) {
                    //get node elements
                    Node parent = current.getParentNode();
                    String parentName = parent.getNodeName();
                    String config = current.getNodeName();
                    if ((config).equals("configuration") && (parentName).equals("project")) { //pass all elements which have tag configuration and parent project
                        // Children are reached with getFirstChild().getNextSibling() throughout.
                        // The first child is taken to be the whitespace text before the first
                        // element, and the element after it carries the name. A file without that
                        // whitespace would shift every lookup by one node.
                        Node n5 = current.getFirstChild();
                        String value;
                        String conf = n5.getNextSibling().getTextContent();
                        if ((conf).equals(entry.getKey())) { //get configuration name and then check the correct one
                            // The loop stops while node still has a next sibling, so the last
                            // child of the configuration is never examined.
                            for (Node node = current.getFirstChild().getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                value = node.getNodeName();

                                if (value.equals("settings")) { //get setting 
                                    Node node1 = node.getFirstChild();
                                    String nameVal = node1.getNextSibling().getTextContent();
                                    if (nameVal.equals("ICCARM")) { //get tool name
                                        while (node1.getNextSibling() != null) { //go trough internal settings of specific tool
                                            value = node1.getNextSibling().getNodeName();
                                            if (value.equals("data")) {
                                                for (Node node2 = node1.getNextSibling().getFirstChild(); node2.getNextSibling() != null; node2 = node2.getNextSibling()) {
                                                    value = node2.getNextSibling().getNodeName();
                                                    if (value.equals("option")) {
                                                        Node node3 = node2.getNextSibling().getFirstChild();
                                                        String option = node3.getNextSibling().getTextContent();
                                                        // Both options are looked for in the same data
                                                        // element. After a match the scan goes on with the
                                                        // remaining options.
                                                        switch (option) {
                                                            case "CCOptStrategy":
                                                                // node3 starts at the option's first child and walks
                                                                // every sibling, so every state element under the
                                                                // option is set, not only the first.
                                                                while (node3 != null) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) { //change optimization level
                                                                        String val2;
                                                                        // A level of "0" is written to the strategy as is.
                                                                        // Any other level writes element 1, so optionValues
                                                                        // then needs at least two elements.
                                                                        if (optionValues.elementAt(0).equals("0")) {
                                                                            val2 = optionValues.elementAt(0);
                                                                        } else {
                                                                            val2 = optionValues.elementAt(1);
                                                                        }
                                                                        node3.setTextContent(val2);
                                                                    }
                                                                    node3 = node3.getNextSibling(); //go to next node on same level
                                                                }
                                                                break;
                                                            case "CCOptLevel":
                                                                while (node3 != null) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) {
                                                                        node3.setTextContent(optionValues.elementAt(0));
                                                                    }
                                                                    node3 = node3.getNextSibling();
                                                                }
                                                                break;
                                                        }

                                                    }
                                                }
                                            }
                                            node1 = node1.getNextSibling(); //go to next node on same level
                                        }
                                        // Only the first ICCARM settings block of a configuration
                                        // is changed.
                                        break;
                                    }
                                }
                            }

                        }
                    }

                    current = nodeIterator.nextNode();
                }
            }
            XMLOutputter outputter = new XMLOutputter(); //output DOM doc to file by using JOM outputer
            // Opening this stream truncates the file, so it happens only after the whole document
            // has been parsed and modified.
            out = new FileOutputStream(path);
            DOMBuilder builder = new DOMBuilder();
            // The Xerces DOM is converted to JDOM only so that XMLOutputter can serialise it.
            Document jdomDoc = builder.build(doc); //convert DOM to JDOM
            outputter.output(jdomDoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (out != null) {
                    out.close(); //close output stream for modified file
                }
                // Closing the reader also closes the FileInputStream beneath it.
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        Convertor.generateDebugInfoFile("IARGenerator::setOptimization: Out\r\n");

    }

    /**
     * This metod will change C definitions
     *
     * @param entries Map elements vith information about C definitions values
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    public void setCDefines(Map<String, Vector<String>> entries, String path) throws IOException {
        // Adds the requested C defines to the CCDefines option under ICCARM for each configuration
        // named by a map key. Defines that are present but not requested are kept. A requested
        // define that is already present has its state rewritten with the requested text. A
        // missing file throws to the caller because the stream is opened before the try.
        Convertor.generateDebugInfoFile("IARGenerator::setCDefines: In\r\n");
        int index = 0;
        DocumentImpl doc;
        DocumentImpl doc_;
        OutputStream out = null;
        InputStream inputStream = new FileInputStream(path);
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        InputSource source = new InputSource(reader);
        source.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //do not resolve external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(source);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            doc = (DocumentImpl) parser.getDocument();
            doc_ = doc;
            Node root = doc.getDocumentElement();
            AllNodes allelements = new AllNodes();
            NodeIteratorImpl nodeIterator;
            for (Map.Entry<String, Vector<String>> entry : entries.entrySet()) {
                nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true); //create node iterator for specific document and root element
                Node current = nodeIterator.nextNode(); //go to first node in root element
                while (current != null) { //iterate over all nodes in document structure
                    Node parent = current.getParentNode(); //get node parent element
                    String parentName = parent.getNodeName(); //get it name
                    String config = current.getNodeName();
                    if ((config).equals("configuration") && (parentName).equals("project")) { //if parent is project and current is configuration
                        Node n5 = current.getFirstChild();
                        String value;
                        String conf = n5.getNextSibling().getTextContent();
                        if ((conf).equals(entry.getKey())) {
                            Node node = current.getFirstChild();
                            // Here the element examined is node's next sibling, whereas
                            // setOptimization examines node itself.
                            for (node = node.getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                value = node.getNextSibling().getNodeName();
                                if (value.equals("settings")) { //go to setting options
                                    Node node1 = node.getNextSibling().getFirstChild(); //get setting first child
                                    String nameVal = node1.getNextSibling().getTextContent(); //get name value
                                    if (nameVal.equals("ICCARM")) { //if tool is compiler
                                        while (node1.getNextSibling() != null) { //go to next node
                                            value = node1.getNextSibling().getNodeName(); //check it name
                                            if (value.equals("data")) { //if it is node you are looking for
                                                Node node2 = node1.getNextSibling().getFirstChild(); //get first data sibling
                                                while (node2.getNextSibling() != null) { //get next sibling while there is siblings
                                                    value = node2.getNextSibling().getNodeName(); //take sibling setting
                                                    if (value.equals("option")) {
                                                        Node node3 = node2.getNextSibling().getFirstChild(); //get option first child
                                                        String option = node3.getNextSibling().getTextContent(); //get first option parameter
                                                        if (option.equals("CCDefines")) { //if it is node you are looking for
                                                            // definesdone records defines written during this
                                                            // pass, so one define fills at most one empty state.
                                                            // alldefines holds the defines present before any
                                                            // change.
                                                            Vector<String> definesdone = new Vector<String>();
                                                            Vector<String> alldefines = new Vector<String>();
                                                            Node node_ = node3;
                                                            while (node_ != null) {
                                                                value = node_.getNodeName();
                                                                if (value.equals("state")) { //collect content of all nodes contained in CCDefines tag
                                                                    String currdef = node_.getTextContent();
                                                                    // Any define containing STM32_THREAD_SAFE_STRATEGY
                                                                    // is compared by that bare name. So a requested
                                                                    // STM32_THREAD_SAFE_STRATEGY=4 rewrites an existing
                                                                    // STM32_THREAD_SAFE_STRATEGY=2 instead of being
                                                                    // written as a second define.
                                                                    if (currdef.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                        currdef = "STM32_THREAD_SAFE_STRATEGY";
                                                                    }
                                                                    alldefines.add(currdef);
                                                                }
                                                                node_ = node_.getNextSibling(); //go to next sibling
                                                            }
                                                            // index is shared with the loops below and must
                                                            // start at 0 here.
                                                            index = 0;
                                                            //add an empty state for every define not yet present
                                                            while (index < entry.getValue().size()) {
                                                                if (!alldefines.contains(entry.getValue().elementAt(index))) {
                                                                    Node aNode = doc.createElement("state");
                                                                    // New states are appended after the option's
                                                                    // existing children and start empty. The loop below
                                                                    // fills them.
                                                                    node2.getNextSibling().appendChild(aNode);
                                                                }
                                                                index++;
                                                            }
                                                            // node3 still points at the option's first child, so
                                                            // this loop also visits the states appended just
                                                            // above.
                                                            while (node3 != null) {
                                                                index = 0;
                                                                value = node3.getNodeName();
                                                                if (value.equals("state")) {
                                                                    while (index < entry.getValue().size()) {
                                                                        String getdefine = entry.getValue().elementAt(index);
                                                                        String getdefine_transformed = getdefine;
                                                                        if (getdefine_transformed.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                            getdefine_transformed = "STM32_THREAD_SAFE_STRATEGY";
                                                                        }
                                                                        // This is read again for every requested define.
                                                                        // Once an empty state is filled, it only changes
                                                                        // again for a matching define.
                                                                        String currdefine = node3.getTextContent();
                                                                        String currdefine_transformed = currdefine;
                                                                        if (currdefine_transformed.contains("STM32_THREAD_SAFE_STRATEGY")) {
                                                                            currdefine_transformed = "STM32_THREAD_SAFE_STRATEGY";
                                                                        }
                                                                        // Example: with states A and B and a request of [B,
                                                                        // C], C is missing, so one empty state is appended.
                                                                        // B matches its own state and is rewritten, then the
                                                                        // empty state receives C, giving A, B, C.
                                                                        if (currdefine_transformed.equals("") && ((!definesdone.contains(getdefine_transformed)) && (!alldefines.contains(getdefine_transformed)))) {
                                                                            definesdone.add(getdefine_transformed);
                                                                            node3.setTextContent(getdefine);
                                                                        } else {
                                                                            if (getdefine_transformed.equals(currdefine_transformed)) {
                                                                                definesdone.add(getdefine_transformed);
                                                                                node3.setTextContent(getdefine);
                                                                            }
                                                                        }
                                                                        index++;
                                                                    }
                                                                }
                                                                node3 = node3.getNextSibling();
                                                            }
                                                            // Only the first CCDefines option in the data
                                                            // element is processed.
                                                            break;
                                                        }
                                                    }
                                                    node2 = node2.getNextSibling(); //go to next sibling
                                                }
                                            }
                                            node1 = node1.getNextSibling();
                                        }
                                        // Only the first ICCARM settings block of a configuration
                                        // is changed.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    current = nodeIterator.nextNode(); //go to next node
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(path);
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

        Convertor.generateDebugInfoFile("IARGenerator::setCDefines: Out\r\n");

    }

    /**
     * This metod will change values of assembler includes
     *
     * @param entries Map elements vith information about Assembler includes
     * values
     * @param path Path to the project file that is modified
     * @throws IOException if the project file cannot be opened
     */
    @Override
    @SuppressWarnings("empty-statement")
    public void setAIncludes(Map<String, Vector<String>> entries, String path) throws IOException {
        // Writes the requested paths, in order, into the AUserIncludes states under AARM for each
        // configuration named by a map key. A null map leaves the file untouched and unopened.
        Convertor.generateDebugInfoFile("IARGenerator::setAIncludes: In\r\n");

        int index = 0;

        if (entries != null) {
            DocumentImpl doc;
            DocumentImpl doc_;
            OutputStream out = null;
            // This is opened before the try, so a missing file throws FileNotFoundException to the
            // caller.
            InputStream inputStream = new FileInputStream(path);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource source = new InputSource(reader);
            source.setEncoding("UTF-8");

            try {

                DOMParser parser = new DOMParser();
                try {
                    //do not resolve external entities or DTDs
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    parser.parse(source);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }
                doc = (DocumentImpl) parser.getDocument();
                doc_ = doc;
                Node root = doc.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl nodeIterator;
                for (Map.Entry<String, Vector<String>> entry : entries.entrySet()) {
                    nodeIterator = (NodeIteratorImpl) doc_.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                    Node current = nodeIterator.nextNode();

                    while (current != null) {
                        // index counts the next path to write and restarts for every node visited.
                        index = 0;
                        String config = current.getNodeName();
                        Node parent = current.getParentNode(); //Parent node of config node
                        String parentName = parent.getNodeName();
                        if ((config).equals("configuration") && (parentName).equals("project")) {
                            Node n5 = current.getFirstChild();
                            String value;
                            String conf = n5.getNextSibling().getTextContent();
                            if ((conf).equals(entry.getKey())) {
                                Node node = current.getFirstChild();
                                for (node = node.getNextSibling(); node.getNextSibling() != null; node = node.getNextSibling()) {
                                    value = node.getNextSibling().getNodeName();
                                    if (value.equals("settings")) {

                                        Node node1 = node.getNextSibling().getFirstChild();
                                        String nameVal = node1.getNextSibling().getTextContent();
                                        if (nameVal.equals("AARM")) {
                                            while (node1.getNextSibling() != null) {
                                                value = node1.getNextSibling().getNodeName();
                                                if (value.equals("data")) {
                                                    Node node2 = node1.getNextSibling().getFirstChild();
                                                    while (node2.getNextSibling() != null) {
                                                        value = node2.getNextSibling().getNodeName();
                                                        if (value.equals("option")) {
                                                            Node node3 = node2.getNextSibling().getFirstChild();
                                                            String option = node3.getNextSibling().getTextContent();
                                                            if (option.equals("AUserIncludes")) {

                                                                NodeList children = node2.getNextSibling().getChildNodes();
                                                                int childCount = children.getLength();
                                                                // With whitespace text between elements, an option
                                                                // holding k elements has 2k+1 children, so halfCount
                                                                // - 1 is the number of states beside the name.
                                                                // Example: 7 children give halfCount 3 and two
                                                                // states, and five requested paths add 5 - 3 + 1 = 3
                                                                // states.
                                                                int halfCount = childCount / 2;
                                                                if ((halfCount - 1) < entry.getValue().size()) {

                                                                    for (int i = 0; i < entry.getValue().size() - halfCount + 1; i++) {
                                                                        Node aNode = doc.createElement("state");
                                                                        node2.getNextSibling().appendChild(aNode);
                                                                    }
                                                                }
                                                                // States are filled in document order. When fewer
                                                                // paths are requested than states exist, the surplus
                                                                // states keep their previous text.
                                                                while (node3 != null && index < entry.getValue().size()) {
                                                                    value = node3.getNodeName();
                                                                    if (value.equals("state")) {
                                                                        String stateValue = entry.getValue().elementAt(index);
                                                                        node3.setTextContent(stateValue);
                                                                        index++;
                                                                    }
                                                                    node3 = node3.getNextSibling();
                                                                }
                                                                // Only the first AUserIncludes option in the data
                                                                // element is changed.
                                                                break;
                                                            }
                                                        }
                                                        node2 = node2.getNextSibling();
                                                    }
                                                }
                                                node1 = node1.getNextSibling();
                                            }
                                            // Only the first AARM settings block of a
                                            // configuration is changed.
                                            break;
                                        }

                                    }
                                }

                            }
                        }
                        current = nodeIterator.nextNode();
                    }

                }

                XMLOutputter outputter = new XMLOutputter();
                // Opening this stream truncates the file, so it happens only after the document
                // has been parsed and modified.
                out = new FileOutputStream(path);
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
        }

        Convertor.generateDebugInfoFile("IARGenerator::setAIncludes: Out\r\n");

    }




}
