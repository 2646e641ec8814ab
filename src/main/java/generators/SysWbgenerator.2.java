package generators;

import Util.AllNodes;
import Util.Functions;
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
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Edits a .cproject XML file in place. setCDefines fills the defined-symbol lists of the MCU GCC
 * and G++ compiler tools, and setAIncludes fills the include-path list of the MCU GCC Assembler
 * tool. Each method then rewrites the file.
 */
public class SysWbgenerator extends Generator{

    /**
     * Empty means every configuration is edited. Only setCDefines reads it.
     */
    private String cpuCore = "";

    
    /**
     * Adds every define of defineMap to the definedSymbols option of the compiler tools in the
     * selected configurations. A define already in the list is not duplicated, an empty define
     * string is never written, and entries left empty are removed.
     */
    @Override
    public void setCDefines(Map<String, Vector<String>> defineMap, String filePath) throws IOException {
        String extension = Functions.getExtension(filePath);
        // Only .cproject files are edited. For any other path the method returns without opening
        // the file.
        if (extension.equals(".cproject")){
            OutputStream out = null;
            InputStream in = new  FileInputStream(filePath);
                    
            Reader reader = new InputStreamReader(in,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
        
            try {
                DOMParser parser = new DOMParser();
            
                try {
                    // Do not resolve external entities or DTDs
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    parser.parse(is);
                } catch (SAXException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl)parser.getDocument();
                org.w3c.dom.Node rootNode = doc.getDocumentElement();
                
                // The document is parsed once and each map entry re-walks it, so the values of all
                // entries end up in the same option lists. The keys are not used.
                Iterator<Map.Entry<String, Vector<String>>> iter = defineMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String, Vector<String>> entry = iter.next();
                    AllNodes aa = new AllNodes();
                    NodeIteratorImpl iterator = (NodeIteratorImpl)doc.createNodeIterator(rootNode, NodeFilter.SHOW_ELEMENT,aa,true);
                    org.w3c.dom.Node node = iterator.nextNode();

                    while(node!=null){
                        String deb = node.getNodeName();

                        if ( deb.equals("configuration") ){                                
                            String name_att = ((Element)node).getAttribute("name");

                            // An empty cpuCore selects every configuration. Otherwise the
                            // configuration name must contain it.
                            if ( cpuCore.equals("") || name_att.contains(cpuCore)){
                                org.w3c.dom.Node cnf = node.getFirstChild();

                                if (cnf != null){
                                    // Children are visited only while a next sibling exists, so
                                    // the last child is never checked. The same holds for the
                                    // nested loops below.
                                    while(cnf.getNextSibling()!=null){
                                        deb = cnf.getNodeName();
                                        if (deb.equals("folderInfo") ){
                                            org.w3c.dom.Node fi = cnf.getFirstChild();
                                            while(fi.getNextSibling() != null){
                                                deb = fi.getNodeName();
                                                if (deb.equals("toolChain")){
                                                    org.w3c.dom.Node toolChain = fi.getFirstChild();
                                                    while(toolChain.getNextSibling()!=null){
                                                        Element tool = null;
                                                        if (toolChain.getNodeType()==Node.ELEMENT_NODE){
                                                            tool = (Element)toolChain;
                                                        }

                                                        String att_n = "name";
                                                        if ( tool != null ){
                                                            String value_att = tool.getAttribute(att_n);

                                                            // Names must match exactly. Both the C and the C++
                                                            // compiler tools receive the defines.
                                                            if (value_att.equals("MCU G++ Compiler")|| value_att.equals("MCU GCC Compiler")){
                                                                org.w3c.dom.Node option = toolChain.getFirstChild();

                                                                if (option != null){
                                                                    while(option.getNextSibling()!=null){
                                                                        Element option_ = null;
                                                                        if (option.getNodeType() == Node.ELEMENT_NODE){
                                                                            option_ = (Element)option;
                                                                        }

                                                                        String val_t = "valueType";
                                                                        if ( option_!= null ){
                                                                            String valuetype_att = option_.getAttribute(val_t);
                                                                            if (valuetype_att.equals("definedSymbols")){

                                                                                // Add one empty node per define, they are set below
                                                                                for (int i = 0; i < entry.getValue().size(); ++i){
                                                                                    Element newNode = doc.createElement("listOptionValue");
                                                                                    newNode.setAttribute("builtIn", "false");
                                                                                    newNode.setAttribute("value", "");

                                                                                    option.appendChild(newNode);
                                                                                }

                                                                                // Set each define on a node whose value is "" or already that define
                                                                                org.w3c.dom.Node value = option.getFirstChild();
                                                                                Vector<String> tmp = new Vector<String>();
                                                                                while (value != null ){
                                                                                    String name_attr = "value";
                                                                                    Element elValue = null;
                                                                                    if (value.getNodeType() == Node.ELEMENT_NODE)
                                                                                        elValue = (Element)value;

                                                                                    if ( elValue != null ){
                                                                                        for (int k =0; k<entry.getValue().size(); ++k){
                                                                                            String valss = entry.getValue().elementAt(k);
                                                                                            String val_att = elValue.getAttribute(name_attr);
                                                                                            
                                                                                            // A node that is empty takes the first non-empty
                                                                                            // define not yet placed. A node already holding a
                                                                                            // define marks it as placed. Existing entries come
                                                                                            // before the appended ones, so nothing is
                                                                                            // duplicated. Example: defines A and B with A
                                                                                            // already in the file give the children A, "", "".
                                                                                            // The first new node gets B and the second stays
                                                                                            // empty, so it is removed below.
                                                                                            if ((val_att.equals("") && !tmp.contains(valss) || val_att.equals(valss)) && !valss.equals("") ) {
                                                                                                tmp.add(valss);
                                                                                                elValue.setAttribute(name_attr, valss);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    value = value.getNextSibling();
                                                                                }

                                                                                //  Remove the useless nodes
                                                                                Vector<org.w3c.dom.Node> toRemove = new Vector<org.w3c.dom.Node>();
                                                                                // The NodeList is live, so the nodes are collected
                                                                                // first and removed afterwards, because removing
                                                                                // while indexing would shift the list and skip
                                                                                // entries. Every listOptionValue with an empty value
                                                                                // is dropped, including empty ones that were in the
                                                                                // file before.
                                                                                NodeList lNodes = option_.getElementsByTagName("listOptionValue");
                                                                                for (int id = 0; id < lNodes.getLength(); ++id){
                                                                                    org.w3c.dom.Node node_l = lNodes.item(id);
                                                                                    if (node_l.getNodeType() == Node.ELEMENT_NODE){
                                                                                        NamedNodeMap nmp = node_l.getAttributes();
                                                                                        String n = "value";
                                                                                        org.w3c.dom.Node att_node = nmp.getNamedItem(n);
                                                                                        if (att_node != null && att_node.getTextContent().equals("")){
                                                                                            toRemove.add(node_l);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                
                                                                                if (!toRemove.isEmpty()){
                                                                                    for( int l = 0; l < toRemove.size(); ++l){
                                                                                        option_.removeChild(toRemove.elementAt(l));
                                                                                    }
                                                                                }
                                                                                // Only the first definedSymbols option of this tool
                                                                                // is edited. The break skips its remaining siblings,
                                                                                // and the walk goes on with the next tool.
                                                                                break;
                                                                            }
                                                                        }
                                                                        option = option.getNextSibling();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        toolChain =toolChain.getNextSibling();
                                                    }
                                                }
                                                fi = fi.getNextSibling();
                                            }                                    
                                        }
                                        cnf = cnf.getNextSibling(); 
                                    }
                                }
                            }
                        }
                        node = iterator.nextNode();
                    }
                }
                
                XMLOutputter  outputter = new XMLOutputter();
                // Opening this stream truncates the same file that was parsed, so it must stay
                // after parsing and all edits. The whole document is written back.
                out = new FileOutputStream (filePath);
              
                DOMBuilder builder = new DOMBuilder();
                // The W3C DOM is turned into a JDOM document because XMLOutputter writes JDOM.
                Document myDoc = (Document) builder.build(doc);
                
                outputter.output(myDoc,out);

                        
            } catch (FileNotFoundException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }finally{
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            
        }
    }

    
    /**
     * Adds the include paths of defineMap to the includePath option of the assembler tool in every
     * configuration, without consulting cpuCore. It adjusts relative paths and IAR port folders,
     * and appends a CMSIS Include folder when one can be derived. A null map leaves the file
     * untouched, and the file extension is not checked here.
     */
    @Override
    public void setAIncludes(Map<String, Vector<String>> defineMap, String filePath) throws IOException {
        if (defineMap != null) {

            OutputStream out = null;
            InputStream in = new FileInputStream(filePath);

            Reader reader = new InputStreamReader(in, "UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");

            try {
                DOMParser parser = new DOMParser();

                try {
                    // Do not resolve external entities or DTDs
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    parser.parse(is);
                } catch (SAXException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                org.w3c.dom.Node rootNode = doc.getDocumentElement();

                Iterator<Map.Entry<String, Vector<String>>> iter = defineMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Vector<String>> entry = iter.next();

                    AllNodes aa = new AllNodes();
                    NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(rootNode, NodeFilter.SHOW_ELEMENT, aa, true);
                    org.w3c.dom.Node node = iterator.nextNode();

                    while (node != null) {
                        // Index of the next include to write, shared by the whole configuration
                        int k = 0;
                        String deb = node.getNodeName();
                        if (deb.equals("configuration")) {
                            org.w3c.dom.Node cnf = node.getFirstChild();
                            if (cnf != null) {
                                while (cnf.getNextSibling() != null) {
                                    deb = cnf.getNodeName();
                                    if (deb.equals("folderInfo")) {
                                        org.w3c.dom.Node fi = cnf.getFirstChild();
                                        while (fi.getNextSibling() != null) {
                                            deb = fi.getNodeName();
                                            if (deb.equals("toolChain")) {
                                                org.w3c.dom.Node toolChain = fi.getFirstChild();
                                                while (toolChain.getNextSibling() != null) {
                                                    Element tool = null;
                                                    if (toolChain.getNodeType() == Node.ELEMENT_NODE) {
                                                        tool = (Element) toolChain;
                                                    }

                                                    String s_name = "name";
                                                    if (tool != null) {
                                                        String value_att = tool.getAttribute(s_name);

                                                        if (value_att.equals("MCU GCC Assembler")) {
                                                            org.w3c.dom.Node option = toolChain.getFirstChild();
                                                            if (option != null) {
                                                                while (option.getNextSibling() != null) {

                                                                    Element option_ = null;
                                                                    if (option.getNodeType() == Node.ELEMENT_NODE) {
                                                                        option_ = (Element) option;
                                                                    }
                                                                    String valuetyp = "valueType";
                                                                    if (option_ != null) {
                                                                        String valuetype_att = option_.getAttribute(valuetyp);
                                                                        if (valuetype_att.equals("includePath")) {
                                                                            NodeList li = option.getChildNodes();

                                                                            int nbNodes = li.getLength();
                                                                            int i = 0;
                                                                            org.w3c.dom.Node li_t = null;
                                                                            String li_tostr;
                                                                            int nbinc = 0;

                                                                            // Count the include nodes already present
                                                                            while (i < nbNodes) {
                                                                                li_t = li.item(i);
                                                                                li_tostr = li_t.getNodeName();

                                                                                if (li_tostr.equals("listOptionValue")) {
                                                                                    nbinc++;
                                                                                }
                                                                                i++;
                                                                            } //while

                                                                            int nbo = entry.getValue().size();
                                                                            // The CMSIS scan below runs only when nodes are
                                                                            // added. If the file already holds at least
                                                                            // nbo+nbinctoremove entries, these keep their
                                                                            // initial values and no CMSIS folder is written.
                                                                            boolean cmsisinfound = false;
                                                                            String cmsisinc = "NO";

                                                                            // Add the empty nodes to be set and look for the CMSIS include folder
                                                                            if ( nbinc < nbo+nbinctoremove){
                                                                                // Example: three includes, nbinctoremove 2 and one
                                                                                // existing entry give uuu 5. Indexes 3 and 4 are at
                                                                                // or past nbo and always add a node, so up to five
                                                                                // empty nodes are appended.
                                                                                int uuu = nbo+nbinctoremove-nbinc+1;
                                                                                for(int idd = 0; idd<uuu; ++idd){
                                                                                    // An empty include string at an index below nbo adds
                                                                                    // no node.
                                                                                    if ( ( idd < nbo && !entry.getValue().elementAt(idd).equals("") ) || idd>=nbo){
                                                                                        Element newNode = doc.createElement("listOptionValue");
                                                                                        newNode.setAttribute("builtIn", "false");
                                                                                        newNode.setAttribute("value", "");
                                                                                        option.appendChild(newNode);
                                                                                    }

                                                                                    if(idd<nbo){
                                                                                        String inc__ = entry.getValue().elementAt(idd);
                                                                                        // Any include with a CMSIS Include folder means that
                                                                                        // folder is already listed, so it will not be added
                                                                                        // again.
                                                                                        if (inc__.contains(Functions.getSeparator()+ "CMSIS" + Functions.getSeparator() + "Include")){
                                                                                            cmsisinfound = true;
                                                                                        }

                                                                                        // Only the first include with a CMSIS folder is used
                                                                                        // to derive the Include path. "NO" means none has
                                                                                        // been found yet.
                                                                                        if (inc__.contains(Functions.getSeparator() + "CMSIS" + Functions.getSeparator())&&cmsisinc.equals("NO")){
                                                                                            int ooo1 = inc__.indexOf(Functions.getSeparator() + "CMSIS" + Functions.getSeparator());
                                                                                            // ooo1 points at the separator before CMSIS, and
                                                                                            // adding 6 keeps that separator and the five
                                                                                            // letters, assuming a one-character separator.
                                                                                            // Example with "/": "../Drivers/CMSIS/Device/ST"
                                                                                            // gives ooo1 10 and cmsisinc
                                                                                            // "../Drivers/CMSIS/Include".
                                                                                            cmsisinc = inc__.substring(0, ooo1+6) + Functions.getSeparator()+"Include";
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            // One more empty node is always added, even when
                                                                            // none were added above, so the CMSIS folder has a
                                                                            // place to go. If it stays empty it is removed
                                                                            // below.
                                                                            Element newNode = doc.createElement("listOptionValue");
                                                                            newNode.setAttribute("builtIn", "false");
                                                                            newNode.setAttribute("value", "");
                                                                            option.appendChild(newNode);

                                                                            // Set the includes on the empty nodes, then the CMSIS include folder
                                                                            org.w3c.dom.Node vvv = option.getFirstChild();
                                                                            String path;
                                                                            // The walk moves one sibling per step. After a text
                                                                            // node it looks one further ahead, so the same
                                                                            // element can be reached twice. This is harmless
                                                                            // because the path goes to the first empty
                                                                            // listOptionValue of the option, not to el_, which
                                                                            // only has to be non-null. If the siblings run out
                                                                            // first, the remaining includes are not written.
                                                                            while (vvv.getNextSibling() != null && k<=entry.getValue().size()) {

                                                                                org.w3c.dom.Node name_ = vvv.getNextSibling();

                                                                                Element el_ = null;
                                                                                if ( name_.getNodeType()==Node.TEXT_NODE){
                                                                                    name_ = name_.getNextSibling();
                                                                                }

                                                                                if (name_.getNodeType() == Node.ELEMENT_NODE) {
                                                                                    el_ = (Element) name_;
                                                                                }

                                                                                // After the last include, each further step writes
                                                                                // the derived CMSIS folder onto the reached node if
                                                                                // it is empty or already holds that folder. Nothing
                                                                                // is written when a CMSIS Include path was among the
                                                                                // includes or none was derived ("NO").
                                                                                if (k == entry.getValue().size()){
                                                                                    if (!cmsisinfound){
                                                                                        // A relative folder gets two more levels up, but
                                                                                        // only without source entries. Example with "/":
                                                                                        // "../Drivers/CMSIS/Include" becomes
                                                                                        // "../../../Drivers/CMSIS/Include".
                                                                                        if( (cmsisinc.contains(".")||cmsisinc.contains(".."))
                                                                                                && !cmsisinc.equals("NO") && !withSourceEntries){
                                                                                            cmsisinc = ".." + Functions.getSeparator() + ".." + Functions.getSeparator()+cmsisinc;
                                                                                        }
                                                                                        String val_ = cmsisinc;
                                                                                        String val_attr = "value";
                                                                                        if (el_ != null && !cmsisinc.equals("NO")) {
                                                                                            String s = el_.getAttribute(val_attr);
                                                                                            if (s.equals("") || s.equals(cmsisinc)) {
                                                                                                if(val_.contains(" ")){
                                                                                                    val_ = "\"" + val_ + "\"";
                                                                                                }
                                                                                                el_.setAttribute(val_attr, val_);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }else{
                                                                                    String s_ = entry.getValue().elementAt(k);

                                                                                    // Unless fromsettings is set, a path containing ".."
                                                                                    // gets two more levels up when withSourceEntries is
                                                                                    // false. Other paths are used as given. Example with
                                                                                    // "/": "../Inc" becomes "../../../Inc".
                                                                                    if (!fromsettings && s_.contains(".") && s_.contains("..")){
                                                                                        if (!withSourceEntries)
                                                                                            path =  ".." + Functions.getSeparator() + ".." + Functions.getSeparator() + entry.getValue().elementAt(k);
                                                                                        else
                                                                                            path =  entry.getValue().elementAt(k);
                                                                                    }else
                                                                                        path =  entry.getValue().elementAt(k);

                                                                                    String  portiab = Functions.getSeparator() + "PORTABLE" + Functions.getSeparator() + "IAR" +Functions.getSeparator();

                                                                                    // The search runs on the upper-cased path, so
                                                                                    // "portable/iar" matches as well.
                                                                                    int pos = path.toUpperCase().indexOf(portiab );
                                                                                    if (pos!= -1){
                                                                                        // pos is the index of the separator before PORTABLE.
                                                                                        // With a one-character separator, pos+10 to pos+13
                                                                                        // is the three letters after PORTABLE and its
                                                                                        // separator, in their original case. Example with
                                                                                        // "/": "Source/portable/IAR/ARM_CM4F" gives pos 6
                                                                                        // and the text "IAR", and the path becomes
                                                                                        // "Source/portable/GCC/ARM_CM4F". replace() swaps
                                                                                        // every occurrence of those three letters in the
                                                                                        // path, not just this one.
                                                                                        String oupsss = path.substring(pos+10, pos+13);
                                                                                        String namechange = oupsss;
                                                                                        path = path.replace(namechange, "GCC");
                                                                                    }

                                                                                    String val_attr = "value";
                                                                                    if (!path.equals("") && (el_ != null && !includeExist(path,option))) {
                                                                                        org.w3c.dom.Node o = option.getFirstChild();
                                                                                        Element olEl;
                                                                                        // The path goes into the first listOptionValue whose
                                                                                        // value is empty. That is either an empty entry
                                                                                        // already in the file or one of the nodes appended
                                                                                        // above. A path containing a space is quoted first.
                                                                                        while (o != null) {
                                                                                            olEl = null;
                                                                                            if (o.getNodeType() == Node.TEXT_NODE) {
                                                                                                o = o.getNextSibling();
                                                                                            }

                                                                                            if (o.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                olEl = (Element) o;
                                                                                            }

                                                                                            if ( olEl != null && olEl.hasAttribute("value") && olEl.getAttribute("value").equals("") ){
                                                                                                if(path.contains(" ")){
                                                                                                    path = "\"" + path + "\"";
                                                                                                }
                                                                                                olEl.setAttribute(val_attr, path);
                                                                                                break;
                                                                                            }
                                                                                            o = o.getNextSibling();
                                                                                        }
                                                                                    }
                                                                                    // k advances even when nothing was written (empty
                                                                                    // path, el_ null, or includeExist true for the
                                                                                    // path), so each include is tried exactly once. An
                                                                                    // include met while name_ is not an element, such as
                                                                                    // a comment, is skipped.
                                                                                    k++;
                                                                                }
                                                                                vvv = vvv.getNextSibling();
                                                                            }

                                                                            // Remove the useless nodes 
                                                                            Vector<org.w3c.dom.Node> toRemove = new Vector<org.w3c.dom.Node>();
                                                                            // Collected before removal for the same reason as in
                                                                            // setCDefines: the NodeList is live. Empty entries
                                                                            // that were already in the file are dropped too.
                                                                            NodeList lNodes = option_.getElementsByTagName("listOptionValue");
                                                                            for (int id = 0; id < lNodes.getLength(); ++id){
                                                                                org.w3c.dom.Node node_ = lNodes.item(id);
                                                                                if (node_.getNodeType() == Node.ELEMENT_NODE){
                                                                                    NamedNodeMap nmp = node_.getAttributes();
                                                                                    String n = "value";
                                                                                    org.w3c.dom.Node att_node = nmp.getNamedItem(n);
                                                                                    if (att_node != null && att_node.getTextContent().equals("")){
                                                                                        toRemove.add(node_);
                                                                                    }
                                                                                }
                                                                            }

                                                                            if (!toRemove.isEmpty()){
                                                                                for( int l = 0; l < toRemove.size(); ++l){
                                                                                    option_.removeChild(toRemove.elementAt(l));
                                                                                }
                                                                            }
                                                                            // Only the first includePath option of this tool is
                                                                            // edited, and the walk then continues with the next
                                                                            // tool.
                                                                            break;
                                                                        }
                                                                    }
                                                                    option = option.getNextSibling();
                                                                } //while
                                                            }
                                                        }
                                                    }
                                                    toolChain = toolChain.getNextSibling();
                                                } //while
                                            }
                                            fi = fi.getNextSibling();
                                        } // while
                                    }
                                    cnf = cnf.getNextSibling();
                                }
                            }

                        }
                        node = iterator.nextNode();
                    }
                }
                
                XMLOutputter  outputter = new XMLOutputter();
                out = new FileOutputStream (filePath);
              
                DOMBuilder builder = new DOMBuilder();
                Document myDoc = (Document) builder.build(doc);
                
                outputter.output(myDoc,out);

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
        
    }



}
