/*
 * Edits a converted project's XML files in place, one file per call, and writes companion files
 * from templates or copies: a board description, data_init.c, a binary-include C file, linker
 * scripts and batch files. Most methods parse with Xerces, walk configuration, folderInfo,
 * toolChain, tool and option elements by name, edit attributes or listOptionValue children, and
 * write the DOM back through JDOM. Include and define setters append blank values, fill them, then
 * delete those left blank. setConfigs sets configName, projectName and cpuCore for later calls;
 * setFiles_ may change swParentGroupName for setStartupFile, and setDeviceBoard sets customfile
 * for setDebugOptions.
 */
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
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import optimizations.Optimizations;
import org.apache.commons.io.FileUtils;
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
import parsers.SysWbParser;
import project.IFile;
import project.IGroup;

import result.Result;
import selneRen.Families;

import tool.Tool;

/**
 * Rewrites project XML files in place. It renames location elements, suffixes configurations with
 * the CPU core and fills compiler include paths.
 * <p>
 * Edits a .cproject XML file in place. setCDefines fills the defined-symbol lists of the MCU GCC
 * and G++ compiler tools, and setAIncludes fills the include-path list of the MCU GCC Assembler
 * tool. Each method then rewrites the file.
 * <p>
 * Rewrites Eclipse-style project XML files in place: it fills in assembler defines, adds source
 * entries with exclusions, and maps library names to GCC equivalents.
 * <p>
 * Each method rewrites a project XML file in place: it parses the file, edits nodes, then writes
 * back to the same path. Failures are logged or printed, not thrown.
 * <p>
 * Generator that edits an existing project's XML files in place. Each editing method parses the
 * file with Xerces, changes nodes, and writes it back through JDOM.
 * <p>
 * Generator that edits a project file in place and writes it back to the same path. It can remove
 * C defines from compiler options, point port.c links at a GCC directory, and set FPU options.
 * <p>
 * Adapts Eclipse project files for SW4STM32. Each setter rewrites the given file in place and
 * returns without change when the file has the wrong extension.
 */
public class SysWbgenerator extends Generator {
    /**
     * Base name of the board description file and the value written into it. It starts as custom,
     * and setDeviceBoard and setCustomBoard replace it with a project or configuration name.
     * setDebugOptions opens customfile plus .xml beside the project file, so it sees whatever name
     * the last of those calls left here.
     */
    String customfile = new String("custom") ;
	/**
	 * Core label of the current configuration, set by setConfigs from the settings' core map. The
	 * empty string means no core: configuration filters then accept every configuration, and no
	 * suffix is added to names, artifacts or the Debug and Release lookups.
	 */
	private String cpuCore = "";
    
    /**
     * Current configuration name, the first entry passed to setConfigs. Most methods use it as the
     * key into per-configuration maps and settings, so until setConfigs runs those lookups use the
     * empty string.
     */
    private String configName = new String("");
    /**
     * Group path under which setStartupFile names the startup link. setFiles_ replaces it when it
     * meets a target-IDE group with no files, so the groups handled before the startup file decide
     * the name.
     */
    private String swParentGroupName = "Application";

    /**
     * The result object collects warnings, for example the missing-library warnings of
     * convertFileName and the memory warnings of setMemoryRegions.
     */
    public SysWbgenerator(Result res) {
        super(res);
    }
   
    /**
     * Leaves all inherited state, including the result used for warnings, as the base class sets
     * it up.
     */
    public SysWbgenerator() {
       
    }

    /**
     * Has no effect for this generator: the file is neither read nor written.
     */
    @Override
    public void setCCAllowList(Map<String, String> device, String projectFile) throws FileNotFoundException, IOException, XPathExpressionException {
        
    }

    /**
     * Renames the locationURI elements of the given XML file to location, except those whose text
     * is exactly virtual:/virtual, and writes the file back to the same path. I/O failures are
     * logged, not thrown.
     */
    public void replaceLocationUriNodes(String projectFile){
         OutputStream out=null;
        try {
            DOMParser parser = new DOMParser();
            InputStream inputStream = new FileInputStream(projectFile);
            // The parser reads characters from this reader, so the bytes are decoded as UTF-8
            // whatever the XML declaration says; SAX disregards the declared encoding when a
            // character stream is supplied.
            Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                // Parse errors are only printed; a file that cannot be parsed is left as it is.
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
                return;
            }

            // The cast depends on the Xerces DOMParser producing its own DocumentImpl, which the
            // node-iterator code in the other methods of the class also relies on.
            DocumentImpl doc = (DocumentImpl) parser.getDocument();

            NodeList nodes=doc.getElementsByTagName("locationURI");
            for (int i=0;i<nodes.getLength();i++){
                Node nodeToRename=nodes.item(i);
                // Only an exact match on the full text content keeps the element: text with
                // surrounding whitespace or any other value is renamed.
                if(nodeToRename.getTextContent().equals("virtual:/virtual")){
                    
                }else{
                    // renameNode gives the element the plain name location with no namespace URI;
                    // its text and attributes are kept.
                    doc.renameNode(nodeToRename,null,"location");
                }
            }
            // The DOM is handed to JDOM through DOMBuilder because XMLOutputter writes JDOM
            // documents; the same pattern ends most methods of the class.
            XMLOutputter outputter = new XMLOutputter();
            
            // Opening this stream truncates the source file, which is why it happens only after
            // the whole DOM has been read and edited; an error during output leaves only what was
            // written so far.
            out = new FileOutputStream(projectFile);
            DOMBuilder dombuilder = new DOMBuilder();
            Document jdomdoc= dombuilder.build(doc);
            outputter.output(jdomdoc, out);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            try {
                if(out!=null) out.close();
            } catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

   /**
    * Makes the first entry of configs the current configuration, finds the project whose
    * configuration list contains it and, when the settings map that configuration to a CPU core,
    * suffixes the configuration elements of a .cproject file with that core. It is where
    * configName, projectName and cpuCore get their values for the other methods; files with other
    * extensions are not read.
    */
   @Override
   public void setConfigs(Vector<String> configs,String projectFile) throws IOException {
        String ext=Functions.getExtension(projectFile);
        if(ext.equals(".cproject")){
            configName=configs.elementAt(0);
            // Projects are tried in the key order of the settings map, and the first whose
            // configuration list contains configName is kept; when none does, projectName keeps
            // its previous value.
            Iterator<String> iteratorSettings = settings.getConfigs().keySet().iterator();
            while(iteratorSettings.hasNext()){
                String projName = iteratorSettings.next();
                if(settings.getConfigs().get(projName).contains(configName)){
                        projectName=projName;
                        break;
                }
            }
            // Both lookups use projectName, so when the core map exists it must hold an entry for
            // that project. A configuration without a core entry leaves the file untouched and
            // cpuCore unchanged.
            if(settings.getCpuCoreMap() != null && settings.getCpuCoreMap().get(projectName).containsKey(configName)){
                cpuCore=settings.getCpuCoreMap().get(projectName).get(configName);
                // In update mode only devices whose name contains MP1 go on to the renaming; every
                // other device returns here, after cpuCore has already been set for the later
                // calls.
                if(update && !settings.getDevice().get(projectName).get(configName).contains("MP1")) return;
                OutputStream out=null;
                // The stream is opened before the try block, so a missing file reaches the caller
                // as FileNotFoundException instead of being logged.
                InputStream inputStream = new FileInputStream(projectFile);
                Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                try {
                    DOMParser parser = new DOMParser();
                    try {
                            parser.parse(is);
                    } catch (SAXException | IOException e) {
                        // A file that cannot be parsed stops the conversion before any hook rewrites it.
                        throw new UncheckedIOException(projectFile + " cannot be parsed", new IOException(e));
                    }
                    DocumentImpl doc = (DocumentImpl) parser.getDocument();
                    Node root = doc.getDocumentElement();

                    AllNodes allelements = new AllNodes();
                    // Walks every element in document order, beginning with the root itself,
                    // through the AllNodes filter; the true argument makes the iterator expand
                    // entity references.
                    NodeIteratorImpl nodeIterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                    Node theNode = nodeIterator.nextNode();
                    while (theNode != null) {
                        String theNodeName = theNode.getNodeName();
                       if (theNodeName.equals("configuration")) {
                        Element el = null;
                            if (theNode.getNodeType() == Node.ELEMENT_NODE) {
                                el = (Element) theNode;
                            }
                            if(el!=null){
                               // Each configuration that has an artifactName takes the core form,
                               // whatever it held before: with core CM4 the value becomes
                               // ${ProjName}_CM4. setCIncludes and setGroups later select
                               // configurations by this exact value.
                               if(el.hasAttribute("artifactName")){
                                   el.setAttribute("artifactName", "${ProjName}_"+cpuCore);
                               }
                               
                               if(el.hasAttribute("name")){
                                   String name=el.getAttribute("name");
                                   // The suffix is added only when the name does not already end
                                   // with the core, so a second run leaves Debug_CM4 as it is
                                   // instead of making Debug_CM4_CM4, while a plain Debug becomes
                                   // Debug_CM4.
                                   if(!name.endsWith(cpuCore)){
                                        el.setAttribute("name", name+"_"+cpuCore);
                                   }                                    
                               }
                            }
                                
                        
                       }
                       theNode = nodeIterator.nextNode();
                    }
                    XMLOutputter outputter = new XMLOutputter();
                    // As in the other writers, the file is truncated only here, once all edits on
                    // the DOM are done.
                    out = new FileOutputStream(projectFile);
                    DOMBuilder dombuilder = new DOMBuilder();
                    Document jdomdoc= dombuilder.build(doc);
                    outputter.output(jdomdoc, out);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } finally{
                    try {
                        if(out!=null) out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Adds each include list to the first includePath option of the C and C++ compiler tools in
     * configurations whose artifactName is ${ProjName}, or ${ProjName}_ plus the core when one is
     * set. Paths are adapted to the project folder and each goes into the first blank value unless
     * already present; a CMSIS Include folder derived from the list may follow. Values still blank
     * are then removed. Files other than .cproject are not read.
     */
    @Override
    public void setCIncludes(Map<String,Vector<String>> includes,String projectFile) throws IOException {
        String ext=Functions.getExtension(projectFile);
        if(ext.equals(".cproject")){
        OutputStream out=null;
            // Opened outside the try, so a missing file is thrown to the caller rather than
            // logged.
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                DOMParser parser = new DOMParser();
                try {
                        parser.parse(is);
                } catch (SAXException | IOException e) {
                    // The error is only printed; the method goes on with whatever document the
                    // parser holds.
                    e.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                Node root = doc.getDocumentElement();

                // Each map entry repeats the whole walk and adds its paths to the same options;
                // the key of the entry is never read, only its list.
                Iterator<Map.Entry<String, Vector<String>>> iterator = includes.entrySet().iterator();

                while (iterator.hasNext()) {
                  Map.Entry<String, Vector<String>> entry = iterator.next();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl nodeIterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                    Node theNode = nodeIterator.nextNode();
                    while (theNode != null) {
                        String theNodeName = theNode.getNodeName();
                        
                        if (theNodeName.equals("configuration")) {          
                           // The filter mirrors setConfigs, which rewrites artifactName to carry
                           // the core, so the two must agree for any configuration to be edited.
                           String artfcName="${ProjName}";
                           if(!cpuCore.equals("")){
                           artfcName="${ProjName}_"+cpuCore;}
                            if (theNode.getAttributes() != null & theNode.getAttributes().getNamedItem("artifactName") != null) {
                                if(theNode.getAttributes().getNamedItem("artifactName").getTextContent().equals(artfcName)){
                                    //iterate child nodes
                                    Node firstChild=theNode.getFirstChild();
                                    if(firstChild!=null){
                                        // The nested loops step from configuration to folderInfo,
                                        // toolChain, tool and option by sibling links, and each
                                        // stops when the current node has no next sibling, so the
                                        // last child of a parent is never examined; in an indented
                                        // file that child is the whitespace before the closing
                                        // tag.
                                        while(firstChild.getNextSibling()!=null){
                                            String importantChildName=firstChild.getNodeName();
                                            if(importantChildName.equals("folderInfo")){        
                                                Node chdld=firstChild.getFirstChild();
                                                while(chdld.getNextSibling()!=null){
                                                    String chNameImprt=chdld.getNodeName();
                                                    if(chNameImprt.equals("toolChain")){
                                                        Node nn=chdld.getFirstChild();
                                                        while(nn.getNextSibling()!=null){

                                                            Element el = null;
                                                            if (nn.getNodeType() == Node.ELEMENT_NODE) {
                                                                el = (Element) nn;
                                                            }
                                                            String aName="name";
                                                            String name="";
                                                            if(el!=null){
                                                                name=el.getAttribute(aName);
                                                                // Tools are matched by their exact name attribute,
                                                                // and the C and the C++ compiler receive the same
                                                                // paths.
                                                                if(name.equals("MCU G++ Compiler") || name.equals("MCU GCC Compiler")){
                                                                    Node oC=nn.getFirstChild();
                                                                    int i=0;
                                                                    
                                                                    if(oC!=null)
                                                                    while(oC.getNextSibling()!=null){
                                                                        Element el2 = null;
                                                                        if (oC.getNodeType() == Node.ELEMENT_NODE) {
                                                                            el2 = (Element) oC;
                                                                        }
                                                                        String aName2="valueType";
                                                                        String nameImportant="";
                                                                        if(el2!=null){
                                                                            nameImportant=el2.getAttribute(aName2);
                                                                            if(nameImportant.equals("includePath")){
                                                                                // Counts the listOptionValue children already in the
                                                                                // option; the text nodes between them are in the
                                                                                // child list but are not counted.
                                                                                NodeList listOptionsNodes=oC.getChildNodes();
                                                                                int len=listOptionsNodes.getLength();
                                                                                int numLiAP=0;
                                                                                for (int j=0;j<len;j++){
                                                                                    Node nodeListOpV=listOptionsNodes.item(j);
                                                                                    String theNodeName2 = nodeListOpV.getNodeName();
                                                                                    if(theNodeName2.equals("listOptionValue"))numLiAP++;
                                                                                    
                                                                                }
                                                                                int valuesnb=entry.getValue().size();
                                                                                String strPatCMSISInc="NO";
                                                                                boolean flagCMSIS=false;
                                                               
                                                                                // Blank nodes are added only when the option holds
                                                                                // fewer values than the include count plus
                                                                                // nbinctoremove. The CMSIS folder is looked for only
                                                                                // on this branch, so when the option is already long
                                                                                // enough no CMSIS path is derived.
                                                                                if(numLiAP<(valuesnb+nbinctoremove)){
                                                                                   
                                                                                      // The upper bound is inclusive, giving
                                                                                      // valuesnb+nbinctoremove-numLiAP+1 steps. With two
                                                                                      // includes, nbinctoremove 0 and an empty option,
                                                                                      // steps 0, 1 and 2 run and up to three blanks are
                                                                                      // appended.
                                                                                      for(int valnb=0;valnb<=((valuesnb+nbinctoremove)-numLiAP);valnb++){
                                                                                                                                                            

                                                                                 // A step for an include that is the empty string
                                                                                 // adds no node; steps past the end of the include
                                                                                 // list always add one.
                                                                                 if((valnb<valuesnb && ((entry.getValue().elementAt(valnb).equals("")!=true)))||valnb>=valuesnb)
                                                                                        {
                                                                                        
                                                                                         Element value = doc.createElement("listOptionValue");    
                                                                                         value.setAttribute("builtIn", "false");
                                                                                         value.setAttribute("value", "");
                                                                                         oC.appendChild(value);
                                                                                        }        
                                                                                           if(valnb<valuesnb){

                                                                                                         
                                                                                             String strHolderCMSIS=entry.getValue().elementAt(valnb);
                                                                                                // flagCMSIS notes that the list already names a
                                                                                                // CMSIS Include folder, in which case the derived
                                                                                                // path is not written later.
                                                                                                if(strHolderCMSIS.contains(Functions.getSeparator()+"CMSIS" + Functions.getSeparator()+"Include"))
                                                                                                    flagCMSIS=true;
                                                                                                if(strHolderCMSIS.contains(Functions.getSeparator()+"CMSIS" + Functions.getSeparator()) && strPatCMSISInc.equals("NO")){
                                                                                                        // Only the first path containing a CMSIS folder sets
                                                                                                        // the pattern. The substring keeps everything up to
                                                                                                        // and including the word CMSIS, then Include is
                                                                                                        // appended: with separator /, Drivers/CMSIS/Device
                                                                                                        // has its match at index 7 and gives
                                                                                                        // Drivers/CMSIS/Include.
                                                                                                        int ind=strHolderCMSIS.indexOf(Functions.getSeparator()+"CMSIS"+ Functions.getSeparator());
                                                                                                        strPatCMSISInc=strHolderCMSIS.substring(0,ind+6)+Functions.getSeparator()+"Include";
                                                                                                    }    
                                                                                             }

                                                                                    }//end of for 
                                                                                }




                                                                                    // One more blank is appended on every pass, whether
                                                                                    // or not the branch above ran; blanks left unfilled
                                                                                    // are removed below, so surplus ones leave no trace
                                                                                    // in the file.
                                                                                    Element value = doc.createElement("listOptionValue");    
                                                                                    value.setAttribute("builtIn", "false");
                                                                                    value.setAttribute("value", "");
                                                                                    oC.appendChild(value);
                                                                                        Node oParam= oC.getFirstChild();
                                                                                        
                                                                                        // oParam steps through the option's children and i
                                                                                        // counts the steps, so the include with index i is
                                                                                        // handled on step i; the loop goes one step past the
                                                                                        // last include, the step kept for the CMSIS path.
                                                                                        while(oParam.getNextSibling()!=null && i<=(entry.getValue().size())){
                                                                                            
                                                                                            String str="";
                                                                                            Node myfirstChild=oParam.getNextSibling();
                                                                                            Element el3=null;
                                                                                            // Skips a single whitespace text node so that el3 is
                                                                                            // the element after the current child.
                                                                                            if(myfirstChild.getNodeType()==Node.TEXT_NODE){
                                                                                                myfirstChild=myfirstChild.getNextSibling();
                                                                                            }                                        
                                                                                            if (myfirstChild.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                el3 = (Element) myfirstChild;
                                                                                            }
                                                                                            if(i==(entry.getValue().size())){
                                                                                                    if(flagCMSIS==false){
                                                                                                    // The derived CMSIS path gets two more ../ levels
                                                                                                    // when it contains a dot and source entries are not
                                                                                                    // used: with separator /, ../Drivers/CMSIS/Include
                                                                                                    // becomes ../../../Drivers/CMSIS/Include, while
                                                                                                    // Drivers/CMSIS/Include stays as it is.
                                                                                                    if((strPatCMSISInc.contains(".") || strPatCMSISInc.contains(".."))&& !strPatCMSISInc.equals("NO") && !withSourceEntries){
                                                                                                                strPatCMSISInc=".."+ Functions.getSeparator()+".."+Functions.getSeparator()+strPatCMSISInc ;
                                                                                                    } 
                                                                                                    str=strPatCMSISInc;
                                                                                                    // The CMSIS path goes only into el3, and only when
                                                                                                    // el3 is blank or already holds that path; a path
                                                                                                    // with a space is wrapped in double quotes first.
                                                                                                    if(el3!=null && !strPatCMSISInc.equals("NO")){
                                                                                                        String av=el3.getAttribute("value");
                                                                                                     if(av.equals("") || av.equals(strPatCMSISInc)){
                                                                                                        if(str.contains(" "))str="\""+str+"\"";
                                                                                                        el3.setAttribute("value",str);
                                                                                                    }
                                                                                                    }
                                                                                                }

                                                                                

                                                                                            }else{
                                                                                                str=entry.getValue().elementAt(i);
                                                                                                
                                                                                                // The source IDE folder name in a path is swapped
                                                                                                // for the target IDE folder, the same swap applied
                                                                                                // to group IDs and batch files elsewhere in the
                                                                                                // class.
                                                                                                str=str.replace("EWARM", "SW4STM32");
                                                                                                if(!fromsettings){
                                                                                                    // Paths that go up with .. gain two more ../ levels
                                                                                                    // unless they come from user settings or source
                                                                                                    // entries are used; with separator /, ../Inc becomes
                                                                                                    // ../../../Inc.
                                                                                                    if(str.contains(".") && str.contains("..")){
                                                                                                        if(!withSourceEntries)
                                                                                                         str=".."+ Functions.getSeparator()+".."+Functions.getSeparator()+str ;  
                                                                                                    }
                                                                                                }
                                                                                                    String patPortableStr=Functions.getSeparator()+"PORTABLE"+Functions.getSeparator()+"IAR"+Functions.getSeparator();
                                                                                                    // With a one-character separator, the separator,
                                                                                                    // PORTABLE and the next separator take ten
                                                                                                    // characters, so ind+10 to ind+13 is the pattern's
                                                                                                    // three-letter compiler folder in the path's own
                                                                                                    // letter case. Every occurrence of those three
                                                                                                    // letters in the path is then replaced by GCC.
                                                                                                    int ind=str.toUpperCase().indexOf(patPortableStr);
                                                                                                    if(ind!=-1){                                             
                                                                                                        String patGetPortToReplace=str.substring(ind+10,ind+13);                                                  
                                                                                                        str=str.replace(patGetPortToReplace, "GCC");
                                                                                                    }


                                                                                                        // A path is placed only when it is non-empty, el3
                                                                                                        // exists and no value of the option already equals
                                                                                                        // it once quotes are ignored; it goes into the first
                                                                                                        // blank value of the option, which need not be el3.
                                                                                                        if(str.equals("")==false && el3!=null && includeExist(str,oC)==false){
                                                                                                                            Node forExistGrand=oC.getFirstChild();
                                                                                                                            while(forExistGrand!=null){
                                                                                                                                 Element forExistGlby = null;
                                                                                                                                if (forExistGrand.getNodeType() == Node.TEXT_NODE) {
                                                                                                                                   forExistGrand= forExistGrand.getNextSibling();
                                                                                                                                }
                                                                                                                                if (forExistGrand.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                                                    forExistGlby = (Element) forExistGrand;
                                                                                                                                }

                                                                                                                                if(forExistGlby!=null && forExistGlby.hasAttribute("value") && forExistGlby.getAttribute("value").equals("")){
                                                                                                                                     // Values containing a space are stored in double
                                                                                                                                     // quotes; includeExist and removeCincludes strip
                                                                                                                                     // these quotes before comparing.
                                                                                                                                     if(str.contains(" "))str="\""+str+"\"";
                                                                                                                                     forExistGlby.setAttribute("value", str);
                                                                                                                                     // One include fills exactly one blank, then the scan
                                                                                                                                     // stops.
                                                                                                                                     break;
                                                                                                                                }
                                                                                                                                 forExistGrand=forExistGrand.getNextSibling();
                                                                                                                            }//END WHILE
                                                                                                        }
                                                                                                        
                                                                                            }
                                                                            
                                                                                            // i advances on every step, text nodes included,
                                                                                            // while oParam moves on to the next sibling.
                                                                                            i++;
                                                                                            oParam=oParam.getNextSibling();
                                                                                        } //end while oParam
                                                                            

                                                                        
                                                                                Vector<Node> emptyElements=new Vector<Node>();
                                                                                // getElementsByTagName also finds listOptionValue
                                                                                // elements nested deeper in the option. The nodes
                                                                                // are collected first and removed afterwards because
                                                                                // that list is live and would shift under removal.
                                                                                NodeList listOptions=el2.getElementsByTagName("listOptionValue");
                                                                                for(int f=0;f<listOptions.getLength();f++){
                                                                                   Node holdEmpty=listOptions.item(f);
                                                                                   if(holdEmpty.getNodeType()==Node.ELEMENT_NODE){
                                                                                       NamedNodeMap map=holdEmpty.getAttributes();
                                                                                       Node n=map.getNamedItem("value");
                                                                                       if(n!=null && n.getTextContent().equals("")){
                                                                                            emptyElements.add(holdEmpty);                                                                                           
                                                                                       }
                                                                                   }                                                                                   
                                                                                }
                                                                                if(emptyElements.isEmpty()!=true){

                                                                                     for(int m=0;m<emptyElements.size();m++){
                                                                                           // Removing every blank also drops blank values that
                                                                                           // were in the file before this call, not only the
                                                                                           // ones appended here.
                                                                                           el2.removeChild(emptyElements.elementAt(m));
                                                                                     }

                                                                                }
                                                                                // only the first includePath option is processed
                                                                                break;
                                                                            


                                                                        }//end if includePath
                                                                        }
                                                                            oC=oC.getNextSibling();
                                                                    }//end while options

                                                                } //end if aName.equals("Compiler")
                                                            }
                                                           nn = nn.getNextSibling(); //Increase the node iterating if nn

                                                        }//End Node nn while 
                                                    }//End If toolchain
  
                                                    chdld=chdld.getNextSibling(); //Increase the node iterating if chdl

                                                }//End Node chdl while 
                                            }//end If folderInfo
                    
                                            firstChild=firstChild.getNextSibling(); //Increase the firstChild iterating node
                                        }//while
                      
                                    }//If
                                }//aname

                            }

                    }//configuration
                        
                    theNode = nodeIterator.nextNode(); //Next node iterate
                    }//end While
                    
                                    
            }//for map
            
            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(projectFile);
            DOMBuilder dombuilder = new DOMBuilder();
            Document jdomdoc= dombuilder.build(doc);
            outputter.output(jdomdoc, out);
            
        } catch (FileNotFoundException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            try {
                if(out!=null) out.close();
            } catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }    
        }
    }

    /**
     * Reports whether a child element of fc, other than its last child, has a non-empty value
     * equal to inc once double quotes are removed from both, so a quoted path with spaces matches
     * the same path unquoted. fc must have at least one child.
     */
    boolean includeExist(String inc,Node fc){ 
        boolean ret=false;
        Node firstNode=fc.getFirstChild();
        String aName3="value";
        while(firstNode.getNextSibling()!=null){
            Element el4=null;
            if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
                el4 = (Element) firstNode;
            }
            if(el4!=null){
                String currinc=el4.getAttribute(aName3);
                currinc=currinc.replaceAll("\"","");  
                inc=inc.replaceAll("\"","");  
                // An empty stored value never matches, so blank placeholder nodes are not taken
                // for an include that already exists.
                if(currinc.equals("")==false && currinc.equals(inc)){
                    ret=true;
                    return ret;                          
                }
                               
            }
        firstNode=firstNode.getNextSibling();
        }
        return ret;
    }

    
    /**
     * Adds each list of defineMap to the definedSymbols option of the C and C++ compiler tools in
     * every configuration whose name contains cpuCore, or in all of them when cpuCore is empty,
     * without duplicating values already present. Values left blank afterwards are removed; files
     * other than .cproject are not read.
     */
    @Override
    public void setCDefines(Map<String, Vector<String>> defineMap, String filePath) throws IOException {
        String extension = Functions.getExtension(filePath);
        if (extension.equals(".cproject")){
            OutputStream out = null;
            // Opened before the try, so a missing file is thrown to the caller.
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
                
                // Every entry repeats the walk over the whole document; the keys are not read.
                Iterator<Map.Entry<String, Vector<String>>> iter = defineMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String, Vector<String>> entry = iter.next();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator = (NodeIteratorImpl)doc.createNodeIterator(rootNode, NodeFilter.SHOW_ELEMENT,allelements,true);
                    org.w3c.dom.Node node = iterator.nextNode();

                    while(node!=null){
                        String deb = node.getNodeName();

                        if ( deb.equals("configuration") ){                                
                            // The iterator shows elements only, so this cast cannot fail.
                            String name_att = ((Element)node).getAttribute("name");

                            // contains rather than endsWith: with core CM4, Debug_CM4 qualifies,
                            // and so would any name holding CM4 elsewhere.
                            if ( cpuCore.equals("") || name_att.contains(cpuCore)){
                                org.w3c.dom.Node cnf = node.getFirstChild();

                                if (cnf != null){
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
                                                                                // tmp holds the defines already written, so a define
                                                                                // takes at most one blank node.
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
                                                                                            
                                                                                            // The value is re-read for each define, so a blank
                                                                                            // that has just taken a define no longer counts as
                                                                                            // blank. With existing values X and B and defines A
                                                                                            // and B: X is left alone, B matches itself and is
                                                                                            // recorded, the first appended blank takes A, and
                                                                                            // the second stays blank and is removed below.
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
                                                                                // Collected first and removed afterwards, because
                                                                                // the list from getElementsByTagName is live.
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
                                                                                // Only the first definedSymbols option of each tool
                                                                                // is filled.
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
                out = new FileOutputStream (filePath);
              
                DOMBuilder builder = new DOMBuilder();
                Document myDoc = builder.build(doc);
                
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
     * Adds the include paths of includes to the includePath option of the assembler tool in every
     * configuration, without consulting cpuCore. It adjusts relative paths and IAR port folders,
     * and appends a CMSIS Include folder when one can be derived. A null map leaves the file
     * untouched, and the file extension is not checked here.
     */
    @Override
    public void setAIncludes(Map<String, Vector<String>> includes, String filePath) throws IOException {
        if (includes != null) {

            OutputStream out = null;
            // Opened before the try, so a missing file is thrown to the caller.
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

                // Each entry of includes repeats the whole walk; the keys are not read.
                Iterator<Map.Entry<String, Vector<String>>> iter = includes.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Vector<String>> entry = iter.next();

                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(rootNode, NodeFilter.SHOW_ELEMENT, allelements, true);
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

                                                        // Only the assembler tool, matched by its exact
                                                        // name, is edited.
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

                                                                            // nbNodes counts all children, text nodes too, while
                                                                            // nbinc counts only the listOptionValue elements
                                                                            // among them.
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
                                                                            boolean cmsisinfound = false;
                                                                            String cmsisinc = "NO";

                                                                            // Add the empty nodes to be set and look for the CMSIS include folder
                                                                            if ( nbinc < nbo+nbinctoremove){
                                                                                // Example: three includes, nbinctoremove 2 and one
                                                                                // existing entry give nbToAdd 5. Indexes 3 and 4 are at
                                                                                // or past nbo and always add a node, so up to five
                                                                                // empty nodes are appended.
                                                                                int nbToAdd = nbo+nbinctoremove-nbinc+1;
                                                                                for(int idd = 0; idd<nbToAdd; ++idd){
                                                                                    // An empty include gets no node; steps past the end
                                                                                    // of the include list always add one.
                                                                                    if ( ( idd < nbo && !entry.getValue().elementAt(idd).equals("") ) || idd>=nbo){
                                                                                        Element newNode = doc.createElement("listOptionValue");
                                                                                        newNode.setAttribute("builtIn", "false");
                                                                                        newNode.setAttribute("value", "");
                                                                                        option.appendChild(newNode);
                                                                                    }

                                                                                    if(idd<nbo){
                                                                                        String inc__ = entry.getValue().elementAt(idd);
                                                                                        if (inc__.contains(Functions.getSeparator()+ "CMSIS" + Functions.getSeparator() + "Include")){
                                                                                            cmsisinfound = true;
                                                                                        }

                                                                                        if (inc__.contains(Functions.getSeparator() + "CMSIS" + Functions.getSeparator())&&cmsisinc.equals("NO")){
                                                                                            int cmsisIndex = inc__.indexOf(Functions.getSeparator() + "CMSIS" + Functions.getSeparator());
                                                                                            // cmsisIndex points at the separator before CMSIS, and
                                                                                            // adding 6 keeps that separator and the five
                                                                                            // letters, assuming a one-character separator.
                                                                                            // Example with "/": "../Drivers/CMSIS/Device/ST"
                                                                                            // gives cmsisIndex 10 and cmsisinc
                                                                                            // "../Drivers/CMSIS/Include".
                                                                                            cmsisinc = inc__.substring(0, cmsisIndex+6) + Functions.getSeparator()+"Include";
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            // One extra blank on every pass; blanks never filled
                                                                            // are removed below.
                                                                            Element newNode = doc.createElement("listOptionValue");
                                                                            newNode.setAttribute("builtIn", "false");
                                                                            newNode.setAttribute("value", "");
                                                                            option.appendChild(newNode);

                                                                            // Set the includes on the empty nodes, then the CMSIS include folder
                                                                            org.w3c.dom.Node optionChild = option.getFirstChild();
                                                                            String path;
                                                                            // k advances only when an include is handled, so
                                                                            // each include is placed before k reaches the list
                                                                            // size, the step that handles the CMSIS path.
                                                                            while (optionChild.getNextSibling() != null && k<=entry.getValue().size()) {

                                                                                org.w3c.dom.Node name_ = optionChild.getNextSibling();

                                                                                Element el_ = null;
                                                                                // Skips one whitespace text node so that el_ is the
                                                                                // element after the current child.
                                                                                if ( name_.getNodeType()==Node.TEXT_NODE){
                                                                                    name_ = name_.getNextSibling();
                                                                                }

                                                                                if (name_.getNodeType() == Node.ELEMENT_NODE) {
                                                                                    el_ = (Element) name_;
                                                                                }

                                                                                if (k == entry.getValue().size()){
                                                                                    if (!cmsisinfound){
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

                                                                                    // Paths with .. gain two more ../ levels unless they
                                                                                    // come from user settings or source entries are
                                                                                    // used; with separator /, ../Inc becomes
                                                                                    // ../../../Inc.
                                                                                    if (!fromsettings && s_.contains(".") && s_.contains("..")){
                                                                                        if (!withSourceEntries)
                                                                                            path =  ".." + Functions.getSeparator() + ".." + Functions.getSeparator() + entry.getValue().elementAt(k);
                                                                                        else
                                                                                            path =  entry.getValue().elementAt(k);
                                                                                    }else
                                                                                        path =  entry.getValue().elementAt(k);

                                                                                    String  portiab = Functions.getSeparator() + "PORTABLE" + Functions.getSeparator() + "IAR" +Functions.getSeparator();

                                                                                    // Same rename of the portable compiler folder as in
                                                                                    // setCIncludes: ten characters past the match is the
                                                                                    // start of the three-letter folder, which becomes
                                                                                    // GCC throughout the path.
                                                                                    int pos = path.toUpperCase().indexOf(portiab );
                                                                                    if (pos!= -1){
                                                                                        String namechange = path.substring(pos+10, pos+13);
                                                                                        path = path.replace(namechange, "GCC");
                                                                                    }

                                                                                    String val_attr = "value";
                                                                                    // The path goes into the first blank value of the
                                                                                    // option, not necessarily el_, and only when no
                                                                                    // value already equals it with quotes ignored.
                                                                                    if (!path.equals("") && (el_ != null && !includeExist(path,option))) {
                                                                                        org.w3c.dom.Node o = option.getFirstChild();
                                                                                        Element olEl;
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
                                                                                    k++;
                                                                                }
                                                                                optionChild = optionChild.getNextSibling();
                                                                            }

                                                                            // Remove the useless nodes 
                                                                            Vector<org.w3c.dom.Node> toRemove = new Vector<org.w3c.dom.Node>();
                                                                            // Nodes are collected first since this list is live;
                                                                            // every blank listOptionValue in the option is
                                                                            // removed, including blanks present before the call.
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
                                                                            // Only the first includePath option of the assembler
                                                                            // tool is processed.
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
                Document myDoc = builder.build(doc);
                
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


    //Adding selected defines to .cproject file  
    @Override
    public void setADefines(Map<String, Vector<String>> defines, String path) throws IOException {
        // Overwrites, in document order, the values of the definedSymbols option of the assembler
        // tool in every configuration with each define list, appending blank nodes when the option
        // seems short. A null map returns before the file is opened, and the extension is not
        // checked.
        if (defines == null) {
            return;
        }

        OutputStream out = null;
        // Opened before the try, so a missing file is thrown to the caller.
        InputStream in = new FileInputStream(path);
        Reader reader = new InputStreamReader(in, "UTF-8");
        final InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();
            try {
                //external entities and DTDs are not loaded
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);

            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc = (DocumentImpl) parser.getDocument();
            Node root = doc.getDocumentElement();

            // Each list starts again from the first value of the option, so with several lists a
            // later one overwrites an earlier one where they overlap.
            for (Map.Entry<String, Vector<String>> entry : defines.entrySet()) {
                Node current;
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                current = iterator.nextNode();

                while (current != null) {
                    // i restarts for every node of the walk, so each configuration is filled from
                    // the first define.
                    int i = 0;
                    String name = current.getNodeName();
                    if (name.equals("configuration")) {
                        Node child = current.getFirstChild();
                        if (child != null) //to avoid NullPointerException
                        {
                            while (child.getNextSibling() != null) {
                                name = child.getNodeName();
                                if (name.equals("folderInfo")) {
                                    Node childnext = child.getFirstChild();
                                    while (childnext.getNextSibling() != null) {
                                        name = childnext.getNodeName();
                                        if (name.equals("toolChain")) {
                                            Node cl = childnext.getFirstChild();
                                            while (cl.getNextSibling() != null) {
                                                Element elt = null;
                                                if (cl.getNodeType() == Node.ELEMENT_NODE) {
                                                    elt = (Element) cl;
                                                }
                                                String field = "name";
                                                if (elt != null) {
                                                    String value = elt.getAttribute(field);
                                                    if (value.equals("MCU GCC Assembler")) {
                                                        Node child1 = cl.getFirstChild();
                                                        if (child1 != null) //to avoid NullPointerException
                                                        {
                                                            while (child1.getNextSibling() != null) {
                                                                Element elt1 = null;
                                                                if (child1.getNodeType() == Node.ELEMENT_NODE) {
                                                                    elt1 = (Element) child1;
                                                                }
                                                                String field1 = "valueType";
                                                                if (elt1 != null) {
                                                                    String attr11 = elt1.getAttribute(field1);
                                                                    if (attr11.equals("definedSymbols")) {
                                                                        NodeList lstchilds = child1.getChildNodes();
                                                                        int len = lstchilds.getLength();
                                                                        // Half the child count, text nodes included, is
                                                                        // taken as the number of existing values. For an
                                                                        // option with two values between three whitespace
                                                                        // nodes, len 5 gives j 2, and three defines add one
                                                                        // blank.
                                                                        int j = len / 2;
                                                                        if (j < entry.getValue().size()) {
                                                                            for (int i1 = 0; i1 < entry.getValue().size() - j; i1++) {
                                                                                Element aNode = doc.createElement("listOptionValue");
                                                                                aNode.setAttribute("builtIn", "false");
                                                                                aNode.setAttribute("value", "");
                                                                                child1.appendChild(aNode);
                                                                            }
                                                                        }

                                                                        Node child2 = child1.getFirstChild();
                                                                        // Element children are overwritten in order with the
                                                                        // defines, and i advances only on elements; values
                                                                        // beyond the define count keep their old content and
                                                                        // nothing is removed.
                                                                        while (child2 != null && i < entry.getValue().size()) {
                                                                            String def = entry.getValue().elementAt(i);
                                                                            Element elt2 = null;
                                                                            if (child2.getNodeType() == Node.ELEMENT_NODE) {
                                                                                elt2 = (Element) child2;
                                                                            }
                                                                            String field2 = "value";
                                                                            if (elt2 != null) {
                                                                                elt2.setAttribute(field2, def);
                                                                                i++;
                                                                            }
                                                                            child2 = child2.getNextSibling();
                                                                        }
                                                                        // Only the first definedSymbols option of the tool
                                                                        // is filled.
                                                                        break;
                                                                    }
                                                                }
                                                                child1 = child1.getNextSibling();
                                                            }
                                                        }
                                                    }
                                                }
                                                cl = cl.getNextSibling();
                                            }
                                        }
                                        childnext = childnext.getNextSibling();
                                    }
                                }

                                child = child.getNextSibling();
                            }
                        }
                    }
                    current = iterator.nextNode();
                }
            }

            XMLOutputter outputter = new XMLOutputter();
            out = new FileOutputStream(path);

            DOMBuilder b = new DOMBuilder();
            Document JDOM = b.build(doc);
            outputter.output(JDOM, out);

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


    /**
     * Reports whether linkedresources has a link child whose name equals filename and which, among
     * the name's following siblings, has a location equal to filelocation, after spaces and
     * newlines are removed from the stored text. Returns false when no link matches both.
     */
    private boolean fileExists(Node linkedresources, String filename, String filelocation) {
        boolean exists = false;
        boolean samename = false;
        boolean samelocation = false;
        Node linknode = linkedresources.getFirstChild();
        NodeList linkNodes = ((Element) linkedresources).getElementsByTagName("link");
        int len = linkNodes.getLength();
        for (int i = 0; i < linkNodes.getLength(); i++) {
            Node favoriteNode = linkNodes.item(i);
            Node tempNode = ((Element) favoriteNode).getElementsByTagName("name").item(0);
            String fileNodename = tempNode.getTextContent();
            Node tempNode2 = ((Element) favoriteNode).getElementsByTagName("location").item(0);
            String locationNode = tempNode2.getTextContent();
        }
        while (linknode != null) {
            samelocation = false;
            samename = false;
            if (linknode.getNodeName().equals("link")) {
                // The name is expected as the second child node of the link, the first being the
                // whitespace before it in an indented file.
                Node filenamenode = linknode.getFirstChild().getNextSibling();
                if (filenamenode != null && filenamenode.getNodeName().equals("name")) {
                    String currentfilename = filenamenode.getTextContent();
                    //to remove spaces in the file name
                    if (currentfilename.contains(" ")) {
                        // All spaces are removed, not only leading or trailing ones, so the
                        // caller's filename must be given without spaces to match.
                        currentfilename = currentfilename.replaceAll(" ", "");
                    }

                    if (currentfilename.contains("\n")) {
                        currentfilename = currentfilename.replaceAll("\n", "");
                    }

                    if (currentfilename.equals(filename)) {
                        samename = true;
                    }
                    Node locnode = filenamenode.getNextSibling();
                    while (locnode != null) {
                        String location = locnode.getNodeName();
                        // Every location sibling is compared; a match still needs the name of the
                        // same link to have matched.
                        if (location.equals("location")) {
                            String dirloc = locnode.getTextContent();
                            //to remove space and end of line
                            if (dirloc.contains(" ")) {
                                dirloc = dirloc.replaceAll(" ", "");
                            }

                            if (dirloc.contains("\n")) {
                                dirloc = dirloc.replaceAll("\n", "");
                            }

                            if (dirloc.equals(filelocation)) {
                                samelocation = true;
                            }
                            // The flags reset at each link, so the name of one link and the
                            // location of another never combine.
                            if (samename == true && samelocation == true) {
                                return true;

                            }
                        }

                        locnode = locnode.getNextSibling();
                    }
                }
            }

            linknode = linknode.getNextSibling();
        }
        return exists;
    }

    /**
     * Same check as fileExists: a link matches when its second child is a name element equal to
     * filename and a later location sibling equals filelocation, after spaces and newlines are
     * stripped; false when nothing matches.
     */
    private boolean fileExists_old(Node linkedresources, String filename, String filelocation) {
        boolean exists = false;
        boolean samename = false;
        boolean samelocation = false;
        Node linknode = linkedresources.getFirstChild();
        while (linknode != null) {
            samelocation = false;
            samename = false;
            if (linknode.getNodeName().equals("link")) {
                Node filenamenode = linknode.getFirstChild().getNextSibling();
                if (filenamenode != null && filenamenode.getNodeName().equals("name")) {
                    String currentfilename = filenamenode.getTextContent();
                    //to remove spaces in the file name
                    if (currentfilename.contains(" ")) {
                        currentfilename = currentfilename.replaceAll(" ", "");
                    }

                    if (currentfilename.contains("\n")) {
                        currentfilename = currentfilename.replaceAll("\n", "");
                    }

                    if (currentfilename.equals(filename)) {
                        samename = true;
                    }
                    Node locnode = filenamenode.getNextSibling();
                    while (locnode != null) {
                        String location = locnode.getNodeName();
                        if (location.equals("location")) {
                            String dirloc = locnode.getTextContent();
                            //to remove space and end of line
                            if (dirloc.contains(" ")) {
                                dirloc = dirloc.replaceAll(" ", "");
                            }

                            if (dirloc.contains("\n")) {
                                dirloc = dirloc.replaceAll("\n", "");
                            }

                            if (dirloc.equals(filelocation)) {
                                samelocation = true;
                            }
                            if (samename == true && samelocation == true) {
                                return true;

                            }
                        }

                        locnode = locnode.getNextSibling();
                    }
                }
            }

            linknode = linknode.getNextSibling();
        }
        return exists;
    }


    /**
     * Builds a link element with an empty name child, a type child holding 2 and an empty location
     * child whose tag is locNodeName, in that order. The element belongs to doc but is not
     * inserted; setGroups uses it as the link template when the file has no link.
     */
    private Node createLinkNode(org.w3c.dom.Document doc, String locNodeName) {
        Element link = doc.createElement("link");

        Element name = doc.createElement("name");
        Element type = doc.createElement("type");
        type.setTextContent("2");
        Element loc = doc.createElement(locNodeName);

        link.appendChild(name);
        link.appendChild(type);
        link.appendChild(loc);
        Node linkNode = (Node) link;
        return linkNode;
    }

    /**
     * Adds a sourcePath entry for each key of entries to the sourceEntries elements of a .cproject
     * file whose configuration name contains cpuCore, or all of them when cpuCore is empty,
     * skipping keys already present, and gives each new entry an excluding list built from that
     * key's files. Other extensions and a null map change nothing, though the file is still
     * written back.
     */
    public void setSourceEntries(Map<String, Vector<String>> entries, String path) throws IOException {

        OutputStream outxml = null;
        // Opened before the try, so a missing file is thrown to the caller.
        InputStream in = new FileInputStream(path);
        Reader reader = new InputStreamReader(in, "UTF-8");
        final InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            Node clone = null;
            String ext = Functions.getExtension(path);

            //Creating Document builder
            DOMParser parser = new DOMParser();
            try {
                //external entities and DTDs are not loaded
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser.parse(is);

            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            //creating a new Document based on the input file
            DocumentImpl doc = (DocumentImpl) parser.getDocument();

            //Getting root element for input file
            Element docElt = doc.getDocumentElement();
            Node current;
            String name;

            if (ext.equals(".cproject") & entries != null) {

                AllNodes allelements111 = new AllNodes();
                NodeIteratorImpl iterator111 = (NodeIteratorImpl) doc.createNodeIterator(docElt, NodeFilter.SHOW_ELEMENT, allelements111, true);
                current = iterator111.nextNode();

                // The template for new entries is the first entry of the first sourceEntries
                // element in document order; the file is expected to hold one.
                while (current != null) {
                    name = current.getNodeName();
                    if (name.equals("sourceEntries")) {
                        Node favoriteNode = ((Element) current).getElementsByTagName("entry").item(0);
                        clone = favoriteNode.cloneNode(true);
                        break;
                    }
                    current = iterator111.nextNode();
                }

                //Adding the selected source entries
                //Searching for the sourceEntries elements
                AllNodes allelements11 = new AllNodes();
                NodeIteratorImpl iterator11 = (NodeIteratorImpl) doc.createNodeIterator(docElt, NodeFilter.SHOW_ELEMENT, allelements11, true);
                current = iterator11.nextNode();

                while (current != null) {
                    name = current.getNodeName();
                    if (name.equals("sourceEntries")) {
                        Node parentConfigNode = current.getParentNode();
                        name = ((Element) parentConfigNode).getAttribute("name");
                        // The configuration is selected by its name containing the core, as in
                        // setCDefines.
                        if ((cpuCore.equals("")) || (name.contains(cpuCore))) {
                            //Removing a single empty entry Element
                            NodeList entryNodes = ((Element) current).getElementsByTagName("entry");
                            // A single entry with an empty name is dropped before new entries are
                            // added; an entry with a name, or a list of several entries, stays.
                            if (entryNodes.getLength() == 1) {
                                Node emptyEntryNode = entryNodes.item(0);
                                Element entryNode = (Element) emptyEntryNode;
                                String entryName = entryNode.getAttribute("name");
                                if (entryName.equals("")) {
                                    current.removeChild(emptyEntryNode);
                                }
                            }
                            for (String sourceEntry : entries.keySet()) {
                                // sourceEntryExist also rewrites the names of the entries it
                                // scans, as described there.
                                if (!sourceEntryExist(current, sourceEntry)) {
                                    // Each new entry is a fresh copy, so the template itself is
                                    // never inserted and stays usable for the next key.
                                    Node clone1 = clone.cloneNode(true);

                                    if (clone1 != null) {
                                        name = clone1.getNodeName();
                                        if (name.equals("entry")) {
                                            Element Elt = null;
                                            if (clone1.getNodeType() == Node.ELEMENT_NODE) {
                                                Elt = (Element) clone1;
                                            }
                                            if (Elt.hasAttribute("name")) {
                                                Elt.setAttribute("name", sourceEntry);
                                                Elt.setAttribute("kind", "sourcePath");
                                                // This is the vector stored in entries, so the
                                                // startup exclusion added below also appears in the
                                                // caller's map.
                                                Vector<String> excludedFiles = entries.get(sourceEntry);
                                                // For a device whose name lacks MP1, with a core
                                                // set, the startup entry also excludes the other
                                                // core's startup file, named from the
                                                // configuration's first startup file: with core CM4,
                                                // startup_x.s gives startup_x_CM7.s, and with any
                                                // other core startup_x_CM4.s. Every .s in the name
                                                // is replaced.
                                                if ((!((String) ((Map) settings.getDevice().get(projectName)).get(configName)).contains("MP1")) && (sourceEntry.equals("startup")) && (!cpuCore.equals(""))) {
                                                    String excludedStartup = Functions.getFileName((String) ((Vector) ((HashMap) settings.getStartupFiles().get(projectName)).get(configName)).elementAt(0));
                                                    if (cpuCore.equals("CM4")) {
                                                        excludedStartup = excludedStartup.replace(".s", "_CM7.s");
                                                    } else {
                                                        excludedStartup = excludedStartup.replace(".s", "_CM4.s");
                                                    }

                                                    if (!excludedFiles.contains(excludedStartup)) {
                                                        excludedFiles.add(excludedStartup);
                                                    }
                                                }
                                                // Names are joined with |, so A, B and C give A|B|C;
                                                // an empty list sets no excluding attribute.
                                                if (!excludedFiles.isEmpty()) {
                                                    String excluding = "";
                                                    for (String excluded : excludedFiles) {
                                                        excluding = excluding + excluded;
                                                        if (!excludedFiles.lastElement().equals(excluded)) {
                                                            excluding = excluding + "|";
                                                        }
                                                    }

                                                    Elt.setAttribute("excluding", excluding);
                                                }
                                            }
                                        }
                                    }
                                    // New entries go before the existing first child, so the last
                                    // key handled ends up first.
                                    current.insertBefore(clone1, current.getFirstChild());
                                }
                            }
                        }
                    }
                    current = iterator11.nextNode();
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            outxml = new FileOutputStream(path);

            DOMBuilder b = new DOMBuilder();
            Document JDOM = b.build(doc);
            outputter.output(JDOM, outxml);

            String s1 = Functions.getParent(path);
            String newprojectfile = s1 + "/.cproject";

        } catch (FileNotFoundException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                outxml.close();
            } catch (IOException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reports whether sourceEntries already has an entry named entry. Each entry examined up to
     * the match has its name rewritten with backslashes turned into the platform separator, and
     * that form is what is compared and later saved. A matching startup entry on an MP1 device has
     * its excluding list cleared.
     */
    private boolean sourceEntryExist(Node sourceEntries, String entry) {
        NodeList entryNodes = ((Element) sourceEntries).getElementsByTagName("entry");
        if (entryNodes != null) {
            for (int i = 0; i < entryNodes.getLength(); i++) {
                Node entryNode = entryNodes.item(i);

                Element Elt = (Element) entryNode;

                if (Elt.hasAttribute("name")) {
                    String eltValue = Elt.getAttribute("name");
                    eltValue = Functions.changeFileStructure(eltValue, '\\', Functions.getSeparator().charAt(0));
                    Elt.setAttribute("name", eltValue);
                    if (eltValue.equals(entry)) {
                        if (entry.equals("startup") && (((String) ((Map) settings.getDevice().get(projectName)).get(configName)).contains("MP1"))) {
                            Elt.setAttribute("excluding", "");
                        }
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns the first group path in groups whose last segment equals grpname, or grpname itself
     * when none does; paths without a separator are skipped. With separator /, Application/User
     * matches grpname User and is returned whole.
     */
    private String getGrpTree(String grpname, Vector<String> groups) {
        String retval = grpname;
        String s;
        String buf;
        String tail = "";
        for (int i = 0; i < groups.size(); i++) {
            if (groups.elementAt(i).contains(Functions.getSeparator())) {
                s = groups.elementAt(i);
                buf = s;
                if (buf.lastIndexOf(Functions.getSeparator()) != -1) {
                    // tail keeps the separator in front of the last segment, which the next line
                    // strips.
                    tail = buf.substring(buf.lastIndexOf(Functions.getSeparator()));
                }
                tail = tail.substring(1);
                if (tail.equals(grpname)) {
                    retval = groups.elementAt(i);
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Maps a library or source file name to the name the target toolchain expects and adds a
     * warning to result, once per message, when the mapped file cannot be found. Lookups resolve
     * libPath against the folder above the project file's folder, and the mapped name is returned
     * either way.
     */
    private String convertFileName(String libName, String libPath, String projectPath) {
        // A name ending in the five-character library suffix tested here, in any letter case, has
        // those five characters replaced with GCC.a, so lib_ followed by that suffix becomes
        // lib_GCC.a.
        if (libName.toUpperCase().endsWith("IAR.A")) {
            String iarlib = libName;
            libName = libName.substring(0, libName.length() - 5) + "GCC.a";
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath + Functions.getSeparator();
            boolean libFound = false;
            // When the folder does not exist, no search is made, no warning is raised and the
            // renamed name is returned.
            if (new File(fulllibpath).exists()) {
                File[] fList = new File(fulllibpath).listFiles();
                for (File file_ : fList) {
                    // A file with exactly the new name wins; otherwise one with the same stem
                    // ending in lower-case gcc.a is accepted and its name returned.
                    if (file_.isFile() && file_.getName().equals(libName)) {
                        libFound = true;
                        break;
                    } else if (file_.isFile() && file_.getName().equals(libName.substring(0, libName.length() - 5) + "gcc.a")) {
                        libFound = true;
                        libName = libName.substring(0, libName.length() - 5) + "gcc.a";
                        break;
                    }
                }

                if (!libFound) {
                    String warn = ("The equivalent of " + libPath + Functions.getSeparator() + iarlib + " library does not exist for SW4STM32");
                    // The warning is added only when the same text is not already listed, so a
                    // library referenced many times warns once.
                    if (!result.getWarnings().contains(warn)) {
                        result.AddWarning(warn);
                    }

                }
            }
        } else if (libName.toUpperCase().endsWith("KEIL.LIB")) {
            String keillib = libName;
            // Eight characters, the second library suffix tested here, are cut and GCC.a appended;
            // the folder search below then works as for the first suffix.
            libName = libName.substring(0, libName.length() - 8) + "GCC.a";
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath + Functions.getSeparator();
            boolean libFound = false;
            if (new File(fulllibpath).exists()) {
                File[] fList = new File(fulllibpath).listFiles();
                for (File file_ : fList) {
                    if (file_.isFile() && file_.getName().equals(libName)) {
                        libFound = true;
                        break;
                    } else if (file_.isFile() && file_.getName().equals(libName.substring(0, libName.length() - 5) + "gcc.a")) {
                        libFound = true;
                        libName = libName.substring(0, libName.length() - 5) + "gcc.a";
                        break;
                    }
                }

                if (!libFound) {
                    String warn = ("The equivalent of " + libPath + Functions.getSeparator() + keillib + " library does not exist for SW4STM32");
                    if (!result.getWarnings().contains(warn)) {
                        result.AddWarning(warn);
                    }

                }
            }
        } else {
            // Other names are remapped only for three fixed endings; name and path change together
            // so the existence check below looks for the mapped file.
            if (libName.endsWith("IARv8.a")) {
                libPath = libPath.replace("IARv8.a", "GCC.a");
                libName = libName.replace("IARv8.a", "GCC.a");
            } else if (libName.endsWith("KEIL_slsm1elfspf.lib")) {
                libPath = libPath.replace("KEIL_slsm1elfspf.lib", "GCC.a");
                libName = libName.replace("KEIL_slsm1elfspf.lib", "GCC.a");
            } else if (libPath.endsWith("smuggler_IAR.s") || libPath.endsWith("smuggler_GNU.s")) {
                libPath = libPath.replace("smuggler_IAR.s", "smuggler_ARM.s");
                libPath = libPath.replace("smuggler_GNU.s", "smuggler_ARM.s");
                libName = libName.replace("smuggler_IAR.s", "smuggler_ARM.s");
                libName = libName.replace("smuggler_GNU.s", "smuggler_ARM.s");
            }

            // Here libPath is checked as a path in its own right, unlike the branches above, which
            // treat it as a folder and search its files.
            String fulllibpath = new File(projectPath).getParentFile().getPath() + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath;

            if (!(new File(fulllibpath).exists())) {
                String warn = ("The equivalent of " + libName + " file does not exist for Keil");
                if (!result.getWarnings().contains(warn)) {
                    result.AddWarning(warn);
                }

            }

        }
        return libName;

    }

	/**
	 * Updates one project file from the group tree. For the .cproject file it rewrites the
	 * excluding lists of the source entries of the configuration whose artifactName matches the
	 * core and adds that configuration's libraries to the linker options; for any other file it
	 * adds a link per non-library file to linkedResources. It parses with JAXP, queries with XPath
	 * and saves with a Transformer.
	 */
	@Override
	public void setGroups(Vector<IGroup> groups,Vector<String> configs, String filename) throws IOException{
		
        org.w3c.dom.Document xmlDocument;
        // Opened before the try, so a missing file is thrown to the caller; it is closed in the
        // finally block.
        FileInputStream file = new FileInputStream(new File(filename));
        DocumentBuilderFactory builderFactory;
        builderFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            xmlDocument = builder.parse(file);
            String ext = Functions.getExtension(filename);
            if (ext.contains(".cproject")){//handle toolchain file of SysWb
                String artifactName = "${ProjName}";
                if (!cpuCore.equals("")){
                    artifactName = "${ProjName}_" + cpuCore;
                }

                // Only the configuration whose artifactName is ${ProjName}, or ${ProjName}_ plus
                // the core, is selected, matching what setConfigs wrote.
                String path2excluding = String.format("/cproject/storageModule/cconfiguration/storageModule/configuration[@artifactName='%s']/sourceEntries/entry", artifactName);

                Vector<String> excludedFiles = new Vector<String>();
                Vector<String> excludedGroups = new Vector<String>();
                // Without source entries the exclusions come from the group tree for configName;
                // with them the lists start empty and are taken per entry from the settings below.
                if (!withSourceEntries){
                    excludedGroups = getExcludedGroups(groups, configName);
                    excludedFiles = getExcludedFiles(groups, configName);
                }
                NodeList excludingNodes = (NodeList)xPath.compile(path2excluding).evaluate(xmlDocument, XPathConstants.NODESET);
                for (int i = 0; i < excludingNodes.getLength(); i++) {
                    Node excludingNode = excludingNodes.item(i);
                    // Entries without an excluding attribute are not touched.
                    if (((Element)excludingNode).hasAttribute("excluding")){//add to exisiting excluded by configuration
                    	//if using source entries
                    	if (this.withSourceEntries){
                    		String currentSourceEntry = ((Element)excludingNode).getAttribute("name");
                    		// Both lists then refer to the same settings vector, so each name in
                    		// it counts as both a group and a file. An entry with no settings
                    		// under its name keeps the lists of the previous entry.
                    		if (settings.getSourceEntries().get(this.projectName).get(configName).containsKey(currentSourceEntry)){
                        		excludedFiles=settings.getSourceEntries().get(this.projectName).get(configName).get(currentSourceEntry);
                        		excludedGroups=settings.getSourceEntries().get(this.projectName).get(configName).get(currentSourceEntry);
                        	}
                    	}
                        String excludingVal = ((Element)excludingNode).getAttribute("excluding");
                        String[] existingExcluded = excludingVal.split("\\|");
                        Vector<String> existingExcluded_ = new Vector<String>(Arrays.asList(existingExcluded));
                        String newExcludedVal = "";
                        if (!existingExcluded_.isEmpty()){
                            for(String ex : existingExcluded_){
                                // Keeps only existing values named in either list or containing
                                // startup_, so stale exclusions disappear while a startup
                                // exclusion survives. With existing A|startup_x.s|B, groups B and
                                // C and no files, this keeps startup_x.s|B, and the loops below
                                // append C to give startup_x.s|B|C.
                                if ((excludedGroups.contains(ex) || (excludedFiles.contains(ex)) || ex.contains("startup_"))){
                                    if (newExcludedVal.equals("")){
                                        newExcludedVal = ex;
                                    } else {
                                        newExcludedVal += "|" + ex;
                                    }
                                }
                            }
                        }
                        excludingVal = newExcludedVal;
                        // existingExcluded_ now holds the filtered values, so the loops below
                        // append only names not already kept.
                        existingExcluded = excludingVal.split("\\|");
                        existingExcluded_ = new Vector<String>(Arrays.asList(existingExcluded));
                        if (!excludedGroups.isEmpty()){
                            for (String excludedGrp: excludedGroups){
                                if (!existingExcluded_.contains(excludedGrp)){
                                    if (excludingVal.equals("")){
                                        excludingVal = excludedGrp;
                                    } else {
                                        excludingVal += "|" + excludedGrp;
                                    }
                                }
                            }
                        }
                            if (!excludedFiles.isEmpty()){
                                for (String excludedFile : excludedFiles){
                                    if (!existingExcluded_.contains(excludedFile)){
                                        if (excludingVal.equals("")){
                                            excludingVal = excludedFile;
                                        } else {
                                            excludingVal += "|" + excludedFile;
                                        }
                                    }
                                }
                            }
                        ((Element)excludingNode).setAttribute("excluding", excludingVal);
                    }
                }
                // The libraries of configName are written to the linker options by setLibs before
                // the file is saved.
                Vector<String> libs = getLibs(groups, configName);
                setLibs(libs, xmlDocument, filename);
            }
            else {
            	//handle projectfile in SysWb
                //add groups to linkedResources
                String path2link = "/projectDescription/linkedResources/link";
                NodeList linkkedResources = (NodeList)xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET);
                Node firstLinkNode = linkkedResources.item(0);
                Node linkNodeClone = null;
                // The first existing link is copied as the template for new links; a file without
                // links gets a fresh one from createLinkNode.
                if (firstLinkNode != null){
                    linkNodeClone = firstLinkNode.cloneNode(true);
                    Node loc_node = ((Element)linkNodeClone).getElementsByTagName("locationURI").item(0);
                    if (loc_node != null){
                        // A template using locationURI is renamed to location, because setFiles_
                        // writes the path into a location element.
                        xmlDocument.renameNode(loc_node, null, "location");
                    }
                } else {
                    linkNodeClone = createLinkNode(xmlDocument, "location");
                }
                // Links for the files of the whole group tree are appended after the existing
                // ones; outside update mode the template link is removed afterwards, in update
                // mode it stays.
                setFiles_(groups, xmlDocument, linkNodeClone, filename);
                //remove auto generated link nodes
                if (!this.update && firstLinkNode != null)
                	firstLinkNode.getParentNode().removeChild(firstLinkNode);
            }
            //save file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(xmlDocument);
            // This local result shadows the warnings field of the same name until the end of the
            // try block.
            StreamResult result = new StreamResult(new File(filename));
            transformer.transform(source, result);
	} catch (ParserConfigurationException ex) {
		            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		        } catch (SAXException ex) {
		            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		        } catch (XPathExpressionException ex) {
		            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		        } catch (TransformerConfigurationException ex) {
		            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		        } catch (TransformerException ex) {
		            Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		        }
		finally{
    		try {
    			file.close();
    		} catch (IOException ex) {
    			Logger.getLogger(IARGenerator.class.getName()).log(Level.SEVERE, null, ex);
    		}
        }
	}


    /**
     * Appends, recursively, one link per file of each group that is not a .a or .lib archive,
     * copying linkNodeClone. The link name is the group ID, with source IDE folder names swapped
     * for the target one, plus the converted file name; the location is the file path, made
     * relative to the project location unless absolute. In update mode a file whose link name
     * already exists is skipped.
     */
    private void setFiles_(Vector<IGroup> groups, org.w3c.dom.Document xmlDocument, Node linkNodeClone, String projectPath) throws XPathExpressionException, IOException{
        for (IGroup group : groups) {
        	//handle group files
            if (group.getFiles() != null){
                //make group id correct
                String groupID = group.getGroupID();
                groupID = groupID.replace("EWARM", "SW4STM32");
                groupID = groupID.replace("MDK-ARM", "SW4STM32");
                // A target-IDE group with no files sets swParentGroupName to its ID without that
                // trailing segment, so Application/User followed by the target folder gives
                // Application/User; setStartupFile names the startup link under it.
                if (groupID.endsWith("SW4STM32") && (group.getFiles().isEmpty())){//if has no files
                    this.swParentGroupName = groupID.replaceAll("/SW4STM32$", "");
                }
                for (IFile grpFile : group.getFiles()) {
                	String fileExt = Functions.getExtension(grpFile.getPath());
                	// Archives get no link; setGroups passes them to the linker options through
                	// getLibs and setLibs.
                	if (!fileExt.equals(".a") & !fileExt.equals(".lib")){//check if file is not archive or library
                		boolean fileExist = false;//to check if file is already exist in .cproject 
		            	String filePath = grpFile.getPath();
		            	// convertFileName may change the name, so the path is rebuilt from the
		            	// file's folder and the new name.
		            	String fileName = convertFileName(grpFile.getName(), filePath, projectPath);
		            	filePath = Functions.getParent(filePath) + Functions.separator + fileName;
		            	String fileID = groupID + Functions.separator + fileName;
		            	if (update){
			            	//search if the file is exist to update
			        		String path2fileName = "/projectDescription/linkedResources/link[name='" + fileID + "']";
			        		Node fileNode = ((NodeList)xPath.compile(path2fileName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			        		if (fileNode != null)fileExist = true;
		            	}
		            	if(!fileExist){
			            	// Both slash kinds are turned into the platform separator before the
			            	// relative-path test.
			            	filePath = Functions.changeFileStructure(filePath, '\\', Functions.separator.charAt(0));
			                filePath = Functions.changeFileStructure(filePath, '/', Functions.separator.charAt(0));
			                if (!filePath.startsWith("/") && !(new File(filePath).isAbsolute())){
			                	// loc counts one parent level for the project folder plus one per
			                	// leading ../. With separator /, ../../Src/main.c gives loc 3 and
			                	// PARENT-3-PROJECT_LOC/Src/main.c; an absolute path is kept as it
			                	// is.
			                	int loc = 1;
			                    while (filePath.startsWith(".."+Functions.separator)){
			                        filePath = filePath.replaceFirst(".."+Functions.separator,"");
			                        loc += 1;
			                    }
			                    filePath = "PARENT-" + Integer.toString(loc) + "-PROJECT_LOC/" + filePath;
			                }
	
			    			Node newFileNode = linkNodeClone.cloneNode(true);
			    			((Element)newFileNode).getElementsByTagName("name").item(0).setTextContent(fileID);
			    			//set type
			    			String extension = Functions.getExtension(filePath);
			    			String type = "1";//file
			    			// Extensions not listed keep type 1, as do .c, .cpp and .txt.
			    			switch(extension){
			    				case ".c": type = "1"; break;
			    				case ".cpp": type = "1"; break;
			    				case ".txt": type = "1"; break;
			    				case ".a": type = "4"; break;//package
			    				case ".lib": type = "4"; break;//package
			    				default: break;
			    			};
			    			((Element)newFileNode).getElementsByTagName("type").item(0).setTextContent(type);
			    			((Element)newFileNode).getElementsByTagName("location").item(0).setTextContent(filePath);
			    			// The link goes into the first linkedResources element of the
			    			// document.
			    			xmlDocument.getElementsByTagName("linkedResources").item(0).appendChild(newFileNode);
		            	}
                	}
                }
            }
            //handle sub-groups
            if (group.getSubGroups() != null){
                // Sub-groups are handled after the group's own files, with the same template.
                setFiles_(group.getSubGroups(), xmlDocument, linkNodeClone, projectPath);
            }
        }
    }
	
	/**
	 * Adds each library in libs to the libs and libPaths options of both linker tools in the Debug
	 * and Release configurations, suffixed with _ and the core when one is set; in update mode it
	 * also removes from libs the names listed among the settings' files to remove. Configurations
	 * with other names are not touched.
	 */
	private void setLibs(Vector<String> libs, org.w3c.dom.Document xmlDocument, String projectPath) throws IOException, XPathExpressionException{
	Vector<String> confs = new Vector<String>();
	confs.add("Debug");
	confs.add("Release");
	Vector<String> linkers = new Vector<String>();
	linkers.add("MCU GCC Linker");
	linkers.add("MCU G++ Linker");
	
	Vector<String> libNamesToRemove = new Vector<String>();
	Vector<String> libPathsToRemove = new Vector<String>();
	// In update mode, archives among this project's files to remove become colon-prefixed names
	// and adjusted folder paths, computed the same way as for the libraries added below.
	if (update){
		for (String libToRemove : settings.getFilesToRemove().get(projectName)){
			if (libToRemove.endsWith(".a") || libToRemove.endsWith(".lib")){
				libToRemove = Functions.changeFileStructure(libToRemove, '\\' , Functions.separator.charAt(0));//convert slashes
				String name = ":" + Functions.getFileName(libToRemove);
				String path = Functions.getParent(libToRemove);
				if (!(this.fromsettings | this.withSourceEntries) & (path.contains("..") || path.contains("."+Functions.separator))){
	            	path = ".." + Functions.getSeparator() + ".." + Functions.getSeparator() + path;
	            }
				libNamesToRemove.add(name);
				libPathsToRemove.add(path);
			}
		}	
	}

	for (String conf: confs){
		if (!cpuCore.equals("")){
			conf = conf + "_" + cpuCore;
		}
		for (String linker: linkers){
			String path2LibNames = String.format("/cproject/storageModule/cconfiguration/storageModule/configuration[@name='%s']/folderInfo/toolChain/tool[@name='%s']/option[@valueType='libs']", conf, linker);
			String path2LibPaths = String.format("/cproject/storageModule/cconfiguration/storageModule/configuration[@name='%s']/folderInfo/toolChain/tool[@name='%s']/option[@valueType='libPaths']", conf, linker);
			
			Node libsNode = ((NodeList)xPath.compile(path2LibNames).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			Node libPathNode = ((NodeList)xPath.compile(path2LibPaths).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			// Both the libs and the libPaths option must exist in the tool for anything to change.
			if (libsNode != null & libPathNode != null){//remove listOptionValue
				NodeList libNamesNodes = ((Element)libsNode).getElementsByTagName("listOptionValue");
				Vector<String> existingLibNames = new Vector<String>();
				Vector<Node> libNameNodesToRemove = new Vector<Node>();
				if ( libNamesNodes != null){
					for (int i = 0; i < libNamesNodes.getLength(); i++){
						Node libNode = libNamesNodes.item(i);
						// Each listOptionValue here must carry a value attribute.
						String libName = libNode.getAttributes().getNamedItem("value").getTextContent();
						existingLibNames.add(libName);
						if (libNamesToRemove.contains(libName)){
							libNameNodesToRemove.add(libNode);
						}
					}
				}
				NodeList libPathNodes = ((Element)libPathNode).getElementsByTagName("listOptionValue");
				Vector<String> existingLibPaths = new Vector<String>();
				Vector<Node> libPathNodesToRemove = new Vector<Node>();
				if ( libPathNodes != null){
					for (int y = 0; y < libPathNodes.getLength(); y++){
						Node libNode = libPathNodes.item(y);
						String libPath = libNode.getAttributes().getNamedItem("value").getTextContent();
						existingLibPaths.add(libPath);
					}
				}
				//add new libs or libpaths
				for (String lib : libs){
					String libPath = Functions.getParent(lib);
					String libName = Functions.getFileName(lib);
					libName = convertFileName(libName, libPath, projectPath);
					// Names are compared in colon-prefixed form, the form written below and used
					// in the remove list.
					libName = ":" + libName;
					// A library is added only when it is neither present already nor listed for
					// removal, and the new name is recorded so a duplicate in libs is added once.
					if (!existingLibNames.contains(libName) & !libNamesToRemove.contains(libName)){
						//add to libs
						Element aNode = xmlDocument.createElement("listOptionValue");
						aNode.setAttribute("builtIn", "false");
						aNode.setAttribute("value", libName);
						libsNode.appendChild(aNode);
						existingLibNames.add(libName);
					}
            		// A folder path that is relative through .. or ./ gets two more ../ levels
            		// unless it comes from user settings or source entries are used; with
            		// separator /, ../Lib becomes ../../../Lib.
            		if (!(this.fromsettings | this.withSourceEntries) & (libPath.contains("..") || libPath.contains("."+Functions.separator))){
            			libPath = ".." + Functions.getSeparator() + ".." + Functions.getSeparator() + libPath;
            		}
					if (!existingLibPaths.contains(libPath)){
						//add to libPaths
						Element aNode = xmlDocument.createElement("listOptionValue");
						aNode.setAttribute("builtIn", "false");
						aNode.setAttribute("value", libPath);
						libPathNode.appendChild(aNode);
						existingLibPaths.add(libPath);
					}
				}
				// Removals happen after the additions, on nodes collected before any change.
				for (int i = 0; i < libNameNodesToRemove.size(); i++){
					libsNode.removeChild(libNameNodesToRemove.elementAt(i));
				}
			}
		}			
	}
}

/**
 * Collects, depth first, the IDs of groups and sub-groups whose excluded configurations include
 * configName. IDs are returned as stored, without the folder-name swap setFiles_ applies to link
 * names.
 */
private Vector<String> getExcludedGroups(Vector<IGroup> groups, String configName){
    Vector<String> excludedGroups = new Vector<String>();
    for (IGroup group : groups) {
        if (group.getExcludedConfigs() != null){
            if (group.getExcludedConfigs().contains(configName)){//check if excluded in configuration
                excludedGroups.add(group.getGroupID());
            }
        }
        //handle sub-groups
        if (group.getSubGroups() != null){
            excludedGroups.addAll(getExcludedGroups(group.getSubGroups(), configName));
        }
    }
    return excludedGroups;
}

/**
 * Collects every excluded name of every source entry listed for configName; configName must be a
 * key of sourceEntries.
 */
private Vector<String> getExcludedGroups(Map<String,Map<String, Vector<String>>> sourceEntries, String configName){
	Vector<String> excludedGroups = new Vector<String>();
	for (String sourceEntry : sourceEntries.get(configName).keySet()){
		for (String excluded : sourceEntries.get(configName).get(sourceEntry)){
			excludedGroups.add(excluded);
		}
	}
	return excludedGroups;
}

/**
 * Collects, depth first, group ID, separator and file name for each file excluded from configName,
 * with the group ID as stored.
 */
private Vector<String> getExcludedFiles(Vector<IGroup> groups, String configName){
    Vector<String> excludedFiles = new Vector<String>();
    for (IGroup group : groups) {
        //handle group files
        if (group.getFiles() != null){
            for (IFile grpFile : group.getFiles()) {
                if (grpFile.getExcludedConfigs() != null){
                    if (grpFile.getExcludedConfigs().contains(configName)){
                        excludedFiles.add(group.getGroupID() + Functions.separator + grpFile.getName());
                    }
                }
            }
        }
        //handle sub-groups
        if (group.getSubGroups() != null){
            excludedFiles.addAll(getExcludedFiles(group.getSubGroups(), configName));
        }
    }
    return excludedFiles;
}

/**
 * Same collection as the map overload of getExcludedGroups: every excluded name of every source
 * entry listed for configName, which must be a key of the map.
 */
private Vector<String> getExcludedFiles(Map<String,Map<String, Vector<String>>> sourceEntries, String configName){
	Vector<String> excludedFiles = new Vector<String>();
	for (String sourceEntry : sourceEntries.get(configName).keySet()){
		for (String excluded : sourceEntries.get(configName).get(sourceEntry)){
			excludedFiles.add(excluded);
		}
	}
	return excludedFiles;
}

/**
 * Collects the paths of .a and .lib files, depth first, leaving out files excluded from
 * configName, then appends the additional libraries the user set for projectName and configName.
 */
private Vector<String> getLibs(Vector<IGroup> groups, String configName) throws IOException{
    Vector<String> libs = new Vector<String>();
    for (IGroup group : groups) {
        //handle group files
        if (group.getFiles() != null){
            for (IFile grpFile : group.getFiles()) {
                if (Functions.getExtension(grpFile.getPath()).equals(".a") || Functions.getExtension(grpFile.getPath()).equals(".lib")){//get libs
                    if (grpFile.getExcludedConfigs() != null){
                        if (!grpFile.getExcludedConfigs().contains(configName)){
                            libs.add(grpFile.getPath());
                        }
                    } else {
                        libs.add(grpFile.getPath());
                    }
                }
            }
        }
        //handle sub-groups
        if (group.getSubGroups() != null){
            libs.addAll(getLibs(group.getSubGroups(), configName));
        }
    }
    //check user settings
    Map<String, Vector<String>> linkLibs = settings.getLinkAdditionalLibs().get(projectName);
    if (linkLibs != null){
    	if (!linkLibs.isEmpty()){
    		if (linkLibs.get(configName) != null && !linkLibs.get(configName).isEmpty()){
    			libs.addAll(linkLibs.get(configName));
    		}
    	}
    }
    return libs;
}

	/**
	 * Sets the Optimization Level option of the C and C++ compiler tools in every configuration to
	 * the tool's option prefix plus the level the Optimizations helper maps from a value. Map keys
	 * are not compared with configuration names, so each non-empty value is applied to all
	 * configurations and the last one in iteration order remains.
	 */
	@Override
	public void setOptimization(Map<String, String> optimizationByConfig, String file) throws IOException {
		String extvalue = null;
		String addvalue = "fr.ac6.managedbuild.gnu.cpp.optimization.level.";
		String addvaluec = "fr.ac6.managedbuild.gnu.c.optimization.level.";
		Map.Entry<String, String> m_optimize = null;
		NodeIteratorImpl iterator = null;
		DocumentImpl doc = null;
		Element root = null;
		Node current = null;
		Element optelt = null;
		Element currentElement = null;
		Node toolic = null;
		Node option = null;
		OutputStream out = null;
		DOMParser parser = null;
	    InputSource is = null;
	    InputStream inputStream = null;
		
		// Opened before the try, so a missing file is thrown to the caller.
		inputStream = new FileInputStream(file);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
 		is = new InputSource(reader);
		is.setEncoding("UTF-8");

		try {
			parser = new DOMParser();
			try {
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			doc = (DocumentImpl) parser.getDocument();
			root = doc.getDocumentElement();

			for (Iterator<Map.Entry<String, String>> iter = optimizationByConfig.entrySet().iterator(); iter.hasNext();) {
				m_optimize = iter.next();

				// An empty value is skipped and changes nothing.
				if (!m_optimize.getValue().equals("")) {

					AllNodes nf1 = new AllNodes();
					iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, nf1, true);

					current = iterator.nextNode();

					while (current != null) {
						final String configuration = "configuration";
						final String folderinfo = "folderInfo";
						final String tool = "toolChain";
						final String optim = "Optimization Level";
						
						String currentName = current.getNodeName();
						if (currentName.equals(configuration)) {
							// current is reused to walk the configuration's children; the node
							// iterator keeps its own position, so the outer walk resumes from
							// where the iterator stood.
							current = current.getFirstChild();
							if(current != null)
							{
								while (current.getNextSibling() != null) {
									currentName = current.getNodeName();
									if (currentName.equals(folderinfo)) {
										toolic = current.getFirstChild();
										while (toolic.getNextSibling() != null) {
											String toolicchildanme = toolic.getNodeName();
											if (toolicchildanme.equals(tool)) {
												option = toolic.getFirstChild();
												while (option.getNextSibling() != null)
												{
													currentElement = null;
													if (option.getNodeType() == Node.ELEMENT_NODE) {
														currentElement = (Element) option;
													}
													if (currentElement != null) {
														final String namecpp = "MCU G++ Compiler";
														final String namec = "MCU GCC Compiler";
														String name = currentElement.getAttribute("name");
														if (name.equals(namec) || name.equals(namecpp)) {
															Node child = option.getFirstChild();
															if (child != null) {															
																while (child.getNextSibling() != null) {
																	optelt = null;
																	if (child.getNodeType() == Node.ELEMENT_NODE) {
																		optelt = (Element) child;
																	}
																	if (optelt != null) 
																	{
																		String ext = "name";
																		String csuperclass = optelt.getAttribute(ext);
																		if(csuperclass.equals(optim)){
																			// The C prefix is used first and replaced by the C++
																			// prefix for the C++ tool, so each tool gets an ID
																			// from its own option family.
																			extvalue = addvaluec + Optimizations.setSW4STM32Optimization(m_optimize.getValue()); // c
	                                                                        													
																			if (name.equals(namecpp)) {
																				extvalue = addvalue + Optimizations.setSW4STM32Optimization(m_optimize.getValue()); // cpp
																			}
																			final String valuenodename = "value";
																			optelt.setAttribute(valuenodename, extvalue);
																		}
																	}
																	child = child.getNextSibling();

																}
															}
														}
													}
													option = option.getNextSibling();
												}
				
											}
											toolic = toolic.getNextSibling();
										}
									}

									current = current.getNextSibling();
								}								
							}						
						}

						current = iterator.nextNode();
					}
				}
			}

			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(file);
			DOMBuilder domb = new DOMBuilder();
			Document jdocument = domb.build(doc);
			outputter.output(jdocument, out);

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

	@Override
	public void setWorkSpaceFile(String file, String ides) throws IOException {		
		
	}

	@Override
	public void removeExcludedProject(String file) throws IOException {
	}

	@Override
	public boolean setStartupFile(String file) throws IOException {
		boolean startupisset = false;
		InputStream inputStream = new FileInputStream(file);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		try {
			String extension = Functions.getExtension(file);
			DOMParser parser = new DOMParser();
			try {
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			DocumentImpl doc = (DocumentImpl) parser.getDocument();
			Element root = doc.getDocumentElement();
			AllNodes nf1 = new AllNodes();
			NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, nf1, true);
			if (extension.equals(".project")) {
				String startup = "";
				for (Node current = iterator.nextNode(); current != null; current = iterator.nextNode()) {
					String currentName = current.getNodeName();
					if (currentName.equals("projectDescription")) {
						if (!settings.getStartupFiles().isEmpty()
								&& ((HashMap) settings.getStartupFiles().get(projectName)).containsKey(configName)
								&& ((HashMap) settings.getStartupFiles().get(projectName)).get(configName) != null) {
							startup = (String) ((Vector) ((HashMap) settings.getStartupFiles().get(projectName))
									.get(configName)).elementAt(0);
						}
						if (startup.equals("")) {
							return false;
						}
					} else if (currentName.equals("linkedResources")) {
						String startupName = swParentGroupName + "/SW4STM32/" + Functions.getFileName(startup);
						// one parent level for the project folder plus one per leading "../" or "..\"
						int loc = 1;
						if (startup.contains("..")) {
							while (startup.contains("..")) {
								loc++;
								startup = startup.replaceFirst("\\.\\.[/\\\\]", "");
							}
						} else {
							startup = Functions.getFileName(startup);
						}
						startup = "PARENT-" + Integer.toString(loc) + "-PROJECT_LOC/" + startup;
						if (update) {
							for (int i = 0; i < current.getChildNodes().getLength(); i++) {
								Node linkNode = current.getChildNodes().item(i);
								if (linkNode instanceof Element && ((Element) linkNode).getElementsByTagName("name")
										.item(0).getTextContent().contains("startup_")) {
									Element linkElt = (Element) linkNode;
									linkElt.getElementsByTagName("name").item(0).setTextContent(startupName);
									linkElt.getElementsByTagName("location").item(0).setTextContent(startup);
									break;
								}
							}
						} else {
							Node newLink = doc.createElement("link");
							Node linkName = doc.createElement("name");
							linkName.setTextContent(startupName);
							newLink.appendChild(linkName);
							Node linkType = doc.createElement("type");
							linkType.setTextContent(Functions.getFileName("1"));
							newLink.appendChild(linkType);
							Node linkLocation = doc.createElement("location");
							linkLocation.setTextContent(startup);
							newLink.appendChild(linkLocation);
							current.insertBefore(newLink, current.getFirstChild());
						}
						startupisset = true;
						break;
					}
				}
			}

			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.transform(new DOMSource(doc), new StreamResult(new File(file)));
				inputStream.close();
			} catch (TransformerConfigurationException ex) {
				Logger.getLogger(KeilGenerator.class.getName()).log(Level.SEVERE, null, ex);
			} catch (TransformerException ex) {
				Logger.getLogger(KeilGenerator.class.getName()).log(Level.SEVERE, null, ex);
			}
		} catch (FileNotFoundException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
		return startupisset;
	}

     @Override
	public void setCPU(Map<String,String> deviceByConfig, Map<String,String> cpuCoreByConfig, String cprojectPath)
			throws FileNotFoundException, UnsupportedEncodingException, IOException {

		FileInputStream inputStream = new FileInputStream(new File(cprojectPath));
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		Vector<String> cnames = new Vector<String>();
		cnames.add("Debug");
		cnames.add("Release");
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = dBuilder.parse(inputStream);
			final String Cproject = ".cproject";
			String extension = Functions.getExtension(cprojectPath);
			if (extension.contains(Cproject)) {
				String cpucore = Families.getCPUFamiy(deviceByConfig.get(configName),devicedb);
				
				if(cpuCoreByConfig != null){
					if(cpuCoreByConfig.containsKey(configName)){
						String cpuCoreUser = cpuCoreByConfig.get(configName);
						if(cpuCoreUser != null){
							if(cpuCoreUser.contains("M4")){
								cpucore = "Cortex-M4";
							}else if (cpuCoreUser.contains("M0+")){
								cpucore = "Cortex-M0+";
							}
						}
					}
				}
				
				cpucore = "ARM " + cpucore;

				for (String n : cnames) {
					if (!cpuCore.equals("")) {
						n += "_" + cpuCore;
					}
					String path2core = String.format("/cproject/storageModule/cconfiguration/"
							+ "storageModule/configuration[@name='%s']/folderInfo/toolChain/option[@name='Core']/listOptionValue", n);
					NodeList corenode = (NodeList) xPath.compile(path2core).evaluate(doc, XPathConstants.NODESET);
					if (corenode.getLength() == 2) {
						((Element) corenode.item(0)).setAttribute("value", cpucore);
						((Element) corenode.item(1)).setAttribute("value", cpucore.replace("ARM Cortex-", "C"));
					}
				}
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(new File(cprojectPath)));
			inputStream.close();
		} catch (ParserConfigurationException ex) {
			Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		} catch (XPathExpressionException ex) {
			Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		} catch (TransformerConfigurationException ex) {
			Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		} catch (TransformerException ex) {
			Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public void setDebugOptions(Map<String,String> device, Map<String,String> cpucore, Map<String,String> dbg, Map<String,String> flasher, String file,
			double vers, String defaultconfig) throws IOException {
		String path = Functions.getParent(file);
		String customfile1 = path + Functions.getSeparator() + customfile + ".xml";
		// Only a board file of the project's own (a device without a board in the database) is edited.
		if (new File(customfile1).exists()) {
			InputStream inputStream = new FileInputStream(customfile1);
			Reader reader = new InputStreamReader(inputStream,"UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			OutputStream out = null;
			String debugprobe = "";
			if (!defaultconfig.equals("") && dbg != null && dbg.get(defaultconfig) != null) {
				debugprobe = dbg.get(defaultconfig).toUpperCase();
			}
			try {
				DOMParser parser = new DOMParser();
				try {
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					parser.parse(is);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				DocumentImpl doc = (DocumentImpl) parser.getDocument();
				Node root = doc.getDocumentElement();
				AllNodes nf1 = new AllNodes();
				NodeIteratorImpl iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, nf1, true);
				Node current = iterator.nextNode();
				while (current != null) {
					String currentName = current.getNodeName();
					if (currentName.equals("board") && current.getNodeType() == Node.ELEMENT_NODE) {
						((Element) current).setAttribute("id", customfile);
					}
					if (currentName.equals("name")) {
						current.setTextContent(customfile);
					}
					// the first debug interface node ends the walk
					if (currentName.equals("dbgIF")) {
						if (!debugprobe.equals("") && !defaultconfig.equals("")) {
							current.setTextContent(debugprobe);
						}
						break;
					}
					current = iterator.nextNode();
				}

				XMLOutputter outputter = new XMLOutputter();
				out = new FileOutputStream(customfile1);
				DOMBuilder domb = new DOMBuilder();
				Document jdocument = domb.build(doc);
				outputter.output(jdocument, out);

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

	@Override
	public void setCpuClock(Map<String,String> deviceByConfig, Map<String,String> cpuClockByConfig, String file) throws IOException {
		
	}
	
  	@Override
	public void setDeviceType(Map<String,String> devicesByConfig, Map<String,String> cpuCoreByConfig, Vector<String> config, String file) throws IOException {
		
		OutputStream out = null;

		String defaultconfig = config.elementAt(0);

		Map.Entry<String, String> m_device = null;
		NodeIteratorImpl iterator = null;
		DocumentImpl doc = null;
		Node root = null;
		Node current = null;
		Element currentElement = null;
		Node toolic = null;
		Node option = null;
		String devicevalue = null;
	    DOMParser parser = null;
	    InputSource is = null;
	    InputStream inputStream = null;
		
		inputStream = new FileInputStream(file);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
 		is = new InputSource(reader);
		is.setEncoding("UTF-8");
		
		try {

			parser = new DOMParser();
			try {
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			doc = (DocumentImpl) parser.getDocument();
			root = doc.getDocumentElement();

			// only the device of the first configuration is used
			m_device = devicesByConfig.entrySet().iterator().next();

			AllNodes nf1 = new AllNodes();
			iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, nf1, true);
			current = iterator.nextNode();
			while (current != null) {
				
				final String configuration = "configuration";
				final String folderinfo = "folderInfo";
				final String tool = "toolChain";
				final String Mcu = "Mcu";
				
				String currentName = current.getNodeName();
				if (currentName.equals(configuration)) {
					current = current.getFirstChild();
					if(current != null)
					{
						while (current.getNextSibling() != null) {									
							currentName = current.getNodeName();
							if (currentName.equals(folderinfo)) {
								toolic = current.getFirstChild();
								while (toolic.getNextSibling() != null) {
									String toolicchildanme = toolic.getNodeName();
									if (toolicchildanme.equals(tool)) {
										option = toolic.getFirstChild();
										while (option != null)
										{ 
											currentElement = null;
											if (option.getNodeType() == Node.ELEMENT_NODE) {
												currentElement = (Element) option;
											}
											if (currentElement != null) {
												final String ext = "name";
												String name = currentElement.getAttribute(ext);

												if (name.equals(Mcu)) {
													final String valuenodename = "value";
													String deviceName = Families.getSw4Stm32Family(m_device.getValue(),devicedb);
													devicevalue = deviceName;
													currentElement.setAttribute(valuenodename, devicevalue);
													Families.mcu=deviceName;
													if(deviceName == null || deviceName.isEmpty())
														Families.mcu="default";
													
													
													// Set Board
													Node nodeelt = currentElement.getNextSibling();
													Element elt = null;
													if(nodeelt.getNodeType() == Node.TEXT_NODE){
														 nodeelt = nodeelt.getNextSibling();  															
													}
													if(nodeelt.getNodeType() == Node.ELEMENT_NODE){
														elt = (Element) nodeelt;
													}

													if(elt != null){
														setDeviceBoard(elt, Functions.getParent(file),defaultconfig);															
													}
													
											
												}
											}
											option = option.getNextSibling();
										}

									}
									toolic = toolic.getNextSibling();
								}
							}

							current = current.getNextSibling();
						}							
					}						
				}

				current = iterator.nextNode();
			}

			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(file);
			DOMBuilder domb = new DOMBuilder();
			Document jdocument = domb.build(doc);
			outputter.output(jdocument, out);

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

	public void setDeviceBoard(Element eltboard, String ioc,String include) throws IOException {
		
		String boardname = eltboard.getAttribute("name");
 		
		if(!cpuCore.equals("")){
			customfile = projectName;
		}else{
			customfile = include;
			String[] splitedcycle = customfile.split(" ");
			if(splitedcycle.length > 1)
			{
				if(splitedcycle[splitedcycle.length-1].equals("Configuration")){
					String newname = "";
					for(int c=0 ;c < splitedcycle.length-1 ; c++ ){
						newname += splitedcycle[c];
					}
					customfile = newname;
				}
			}	
		}	 
		if (boardname.equals("Board")) {
			final String valuenodename = "value";
			String boardName = Families.getDeviceBoard(include);
			Families.board = boardName;
			String board2set = boardName;
			eltboard.setAttribute(valuenodename, board2set);
			
			if(board2set.equals("custom"))
			{
				eltboard.setAttribute(valuenodename, customfile);
				if(!isUpdate())
				{
					setCustomBoard(ioc,customfile);
				}
			}	
		
		}
	}
    
    /**
     * Create the board file
     * @param path
     * @param config
     * @throws IOException
     */
    public void setCustomBoard(String path, String config) throws IOException {
        
        String boardFile = path + Functions.getSeparator() +  config +  ".xml";
        customfile = config;
        URL boardtemplate = board_;

        
        FileWriter fw = null;
        Scanner sc = null;
        String line = null;
        try {
            sc = new Scanner(boardtemplate.openStream());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fw = new FileWriter(boardFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        BufferedWriter out = new BufferedWriter(fw);
        
        while(sc.hasNextLine()){
            try {
                line = sc.nextLine();
                line += "\n";
                if (line.contains("%STM32device%")) 
                {
                    if(Families.mcu != null)
                    {
                        line = line.replace("%STM32device%", Families.mcu);
                    } 
                }
                out.write(line);
                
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
    }
    
    
    
    
    /**
     * Sets the project name in the project file, taken from the project name
     * when a cpu core and a project name are set, otherwise from the configuration name.
     * @param configName
     * @param filePath
     * @throws IOException 
     */
    @Override
    public void setProjectName(String configName, String filePath)
            throws IOException {
        String ext =  Functions.getExtension(filePath);
        boolean buildPathset = false;
        boolean workspaceset = false;
        OutputStream out = null;
        InputStream inputStream= new FileInputStream(filePath);
        Reader reader = new InputStreamReader(inputStream,"UTF-8");
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");
        String nameToSet;
        try {
                DOMParser parser = new DOMParser();
                try {
                    parser.parse(is);
                } catch (SAXException | IOException ex) {
                    // A file that cannot be parsed stops the conversion before any hook rewrites it.
                    throw new UncheckedIOException(filePath + " cannot be parsed", new IOException(ex));
                }
                DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                Element elt1 = doc1.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iter=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                
                if(cpuCore.equals("") || projectName.equals("")) {
                    nameToSet = configName; 
                } else { 
                    nameToSet = projectName;
                }
                
                
                switch (ext) {
                    case ".project":
                        for (Node current = iter.nextNode(); current != null;) {
                            String nodeName = current.getNodeName();
                            if (nodeName.equals("name")) {
                                Node parent_node = current.getParentNode();
                                String parentName = parent_node.getNodeName();
                                if (parentName.equals("projectDescription")) {
                                    current.setTextContent(nameToSet);
                                }
                                break;
                            }
                            current = iter.nextNode();
                        }
                        break;
                    case ".cproject":
                        for (Node current = iter.nextNode(); current != null;) {
                            String nodeName = current.getNodeName();
                            Element element = null;
                            if(current.getNodeType() == Node.ELEMENT_NODE) {
                                element = (Element)current;
                             }
                            if (nodeName.equals("resource")) {
                                String attrName = "workspacePath";
                                element.setAttribute(attrName, nameToSet);
                                workspaceset = true;
                            }
                            if (nodeName.equals("builder")) {
                                String attrName = "buildPath";
                                String buildPath = element.getAttribute(attrName);
                                buildPath = buildPath.replace("$(PROJECT_NAME)", nameToSet);
                                element.setAttribute(attrName, buildPath);
                                buildPathset = true;
                            }
                            if(buildPathset == true && workspaceset == true) {
                                break;
                            }
                            current = iter.nextNode();
                         }
                    break;
                }
                // Output the document
                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream(filePath);
                DOMBuilder builder=new DOMBuilder();
                Document jdomDoc=builder.build(doc1);
                outputter.output(jdomDoc, out);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if(out!=null) out.close();
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

 }
    
    
    
    
    
    @Override
    public void setLinkerPath(String filePath) throws IOException {
        Vector<String> linkersByConfig = settings.getLinkerFiles().get(projectName).get(configName);
        if(!linkersByConfig.isEmpty()) {
            OutputStream out = null;
            InputStream inputStream= new FileInputStream(filePath);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                if(!linkersByConfig.isEmpty()) {
                    // linker script path relative to the project directory
                    String linkerfile = ".."+Functions.getSeparator()+Functions.getFileName(linkersByConfig.elementAt(0));
                    DOMParser parser = new DOMParser();
                    try {
                        parser.parse(is);
                    } catch (SAXException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                    Element elt1 = doc1.getDocumentElement();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                    //1st search for configurations
                    Node current = iterator.nextNode();
                    while(current != null) {
                        String s = current.getNodeName();
                        if(s.equals("configuration")) {
                            Node node1 = current.getFirstChild();
                            if (node1 != null) {
                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("folderInfo")) {
                                        Node node3 = node1.getFirstChild();
                                        while (node3.getNextSibling() != null) {
                                            String s3 = node3.getNodeName();
                                            if (s3.equals("toolChain")) {
                                                Node node4 = node3.getFirstChild();
                                                while (node4.getNextSibling() != null) {
                                                    Element currentElement = null;
                                                    if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                        currentElement = (Element) node4;
                                                    }
                                                    String attrName = "name";
                                                    String toolName = null;
                                                    if (currentElement != null) {
                                                        toolName = currentElement.getAttribute(attrName);
                                                        if (toolName.equals("MCU G++ Linker") || toolName.equals("MCU GCC Linker")) {
                                                            Node node5 = node4.getFirstChild();
                                                            if (node5 != null) {
                                                                while (node5.getNextSibling() != null) {
                                                                    Element currentElement1 = null;
                                                                    if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                        currentElement1 = (Element) node5;
                                                                    }
                                                                    String optionAttrName = "name";
                                                                    String optionName = null;
                                                                    if (currentElement1 != null) {
                                                                        optionName = currentElement1.getAttribute(optionAttrName);
                                                                        if (optionName.equals("Linker Script (-T)")) {
                                                                            currentElement1.setAttribute("value", linkerfile);
                                                                            break;
                                                                        }
                                                                    }
                                                                    node5 = node5.getNextSibling();
                                                                }
                                                            }
                                                        }
                                                    }
                                                    node4 = node4.getNextSibling();
                                                }
                                            }
                                            node3 = node3.getNextSibling();
                                        }
                                    }
                                    node1 = node1.getNextSibling();
                                }
                            }
                        }
                        current = iterator.nextNode();
                        
                    }
                    // Output the document
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(filePath);
                    DOMBuilder builder=new DOMBuilder();
                    Document jdomDoc=builder.build(doc1);
                    outputter.output(jdomDoc, out);
                }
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
    
    
    
    @Override
    public void removeFiles(Vector<String> filestoremove, String filePath)
            throws IOException {
        if(!filestoremove.isEmpty()) {
            OutputStream out = null;
            InputStream inputStream= new FileInputStream(filePath);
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
                DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                Element elt1 = doc1.getDocumentElement();
                AllNodes allelements = new AllNodes();
                NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                Node current = iterator.nextNode();
                while(current != null) {
                    String name = current.getNodeName();
                    if(name.equals("linkedResources")) {
                        Vector<Node> linknodes = new Vector<Node>();
                        Node linknode = current.getFirstChild();
                        while(linknode != null) {
                            String linkname = linknode.getNodeName();
                            if(linkname.equals("link")) {
                                Node namenode = linknode.getFirstChild();
                                while(namenode != null) {
                                    String name2 = namenode.getNodeName();
                                    if(name2.equals("name")) {
                                        Node locnode = namenode.getNextSibling();
                                        while(locnode != null) {
                                            String locuri = locnode.getNodeName();
                                            if(locuri.equals("location")) {
                                                String dirloc = locnode.getTextContent();
                                                if(!dirloc.equals("virtual:/virtual")) {
                                                    String fileLoc = Functions.getTSFileLoc(dirloc);
                                                    fileLoc = fileLoc.replaceAll(" ", "");
                                                    fileLoc = fileLoc.replaceAll("\n", "");
                                                    //if a file has to be removed we select the corresponding node to be removed
                                                    if (filestoremove.contains(fileLoc)) {
                                                        linknodes.add(linknode);
                                                    }
                                                }
                                            }
                                            locnode = locnode.getNextSibling();
                                        }
                                    }
                                    namenode = namenode.getNextSibling();
                                }
                            }
                            linknode = linknode.getNextSibling();
                        }
                        //if some files have to be removed we remove all their references from the project
                        if(!linknodes.isEmpty()) {
                            for(int i = 0; i < linknodes.size(); i++) {
                                linknodes.elementAt(i).getParentNode().removeChild(linknodes.elementAt(i));
                            }
                        }
                    }
                    current = iterator.nextNode();
                }
                // Output the document
                XMLOutputter outputter = new XMLOutputter();
                out = new FileOutputStream(filePath);
                DOMBuilder builder=new DOMBuilder();
                Document jdomDoc=builder.build(doc1);
                outputter.output(jdomDoc, out);
                cleanGroupTargets(filePath);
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
    
    @Override
    public void cleanGroupTargets(String file) {
        
    }
    
    @Override
    public void setOutputName(Map<String, String> confOutNameMap, String filePath) {
        
    }
    
    @Override
    public void setOutputDirectory(Map<String, Map<String, String>> confOutDirMap,
            String filePath) {
        
    }
    
    /**
     * This method clears the compiler include paths of the current configuration
     * that are indicated in the parameter from the project file. 
     * @param cIncToRemove
     * @param filePath
     * @throws IOException 
     */
    @Override
    public void removeCincludes(Map<String, Vector<String>> cIncToRemove, String filePath)
            throws IOException {
        
        Vector<String> cIncToRemove_conf = new Vector<String>();
        if(cIncToRemove != null) {
            if(!cIncToRemove.isEmpty()) {
                if (cIncToRemove.containsKey(configName)) {
                    cIncToRemove_conf = cIncToRemove.get(configName);
                }
                Vector<String> cinctoremove_transformed = new Vector<String>();
                for(String c_inc_to_remove : cIncToRemove_conf) {
                    c_inc_to_remove = c_inc_to_remove.replaceAll(" ", "");
                    c_inc_to_remove = c_inc_to_remove.replaceAll("\n", "");
                    cinctoremove_transformed.add(c_inc_to_remove);
                }
                OutputStream out = null;
                InputStream inputStream= new FileInputStream(filePath);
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
                    DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
                    Element elt1 = doc1.getDocumentElement();
                    AllNodes allelements = new AllNodes();
                    NodeIteratorImpl iterator=(NodeIteratorImpl) doc1.createNodeIterator(elt1, 1, allelements, true);
                    //1st search for configurations
                    Node current = iterator.nextNode();
                    while(current != null) {
                        String s = current.getNodeName();
                        if(s.equals("configuration")) {
                            Node node1 = current.getFirstChild();
                            if (node1 != null) {
                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("folderInfo")) {
                                        Node node3 = node1.getFirstChild();
                                        while (node3.getNextSibling() != null) {
                                            String s3 = node3.getNodeName();
                                            if (s3.equals("toolChain")) {
                                                Node node4 = node3.getFirstChild();
                                                while (node4.getNextSibling() != null) {
                                                    Element currentElement = null;
                                                    if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                        currentElement = (Element) node4;
                                                    }
                                                    String attrName = "name";
                                                    String toolName = null;
                                                    if (currentElement != null) {
                                                        toolName = currentElement.getAttribute(attrName);
                                                        if (toolName.equals("MCU G++ Compiler") || toolName.equals("MCU GCC Compiler")) {
                                                            Node node5 = node4.getFirstChild();
                                                            if (node5 != null) {
                                                                while (node5 != null) {
                                                                    Element currentElement1 = null;
                                                                    if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                        currentElement1 = (Element) node5;
                                                                    }
                                                                    String valueTypeAttrName = "valueType";
                                                                    if (currentElement1 != null) {
                                                                        String valueType = currentElement1.getAttribute(valueTypeAttrName);
                                                                        if (valueType.equals("includePath")) {
                                                                            Node node6 = node5.getFirstChild();
                                                                            if (node6 != null) {
                                                                                while (node6 != null) {
                                                                                    Element currentElt = null;
                                                                                    if (node6.getNodeType() == Node.ELEMENT_NODE) {
                                                                                        currentElt = (Element) node6;
                                                                                    }
                                                                                    String valueAttr = "value";
                                                                                    if (currentElt != null) {
                                                                                        String inc = currentElt.getAttribute(valueAttr);
                                                                                        // Quotes are stripped only when the value contains a
                                                                                        // space, since quoting wraps paths with spaces.
                                                                                        // Spaces and newlines are removed afterwards. For
                                                                                        // example "\"../my dir/inc\"" becomes
                                                                                        // "../mydir/inc", as the entries to remove are
                                                                                        // normalized above.
                                                                                        if (inc.contains(" ")) {
                                                                                            inc = inc.replaceAll("^\"", "");
                                                                                            inc = inc.replaceAll("\"$", "");
                                                                                        }
                                                                                        //Remove spaces and line breaks
                                                                                        inc = inc.replaceAll(" ", "");
                                                                                        inc = inc.replaceAll("\n", "");
                                                                                        if (!fromsettings) {
                                                                                            if (inc.contains(".." + Functions.getSeparator() + ".." + Functions.getSeparator())) {
                                                                                                inc = inc.substring(6, inc.length());
                                                                                            }
                                                                                        }
                                                                                        if (cinctoremove_transformed.contains(inc)) {
                                                                                            currentElt.setAttribute(valueAttr, "");
                                                                                        }
                                                                                    }
                                                                                    node6 = node6.getNextSibling();
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    node5 = node5.getNextSibling();
                                                                }
                                                            }
                                                        }
                                                    }
                                                    node4 = node4.getNextSibling();
                                                }
                                            }
                                            node3 = node3.getNextSibling();
                                        }
                                    }
                                    node1 = node1.getNextSibling();
                                }
                            }
                        }
                        current = iterator.nextNode();
                    }
                    // Output the document
                    XMLOutputter outputter = new XMLOutputter();
                    out = new FileOutputStream(filePath);
                    DOMBuilder builder=new DOMBuilder();
                    Document jdomDoc=builder.build(doc1);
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
    public void setTchainTemplate(URL file) {
      
    }
    
    @Override
    public void removeCDefines(Map<String, Vector<String>> cDefinesToRemove,String filePath) throws IOException {
        Vector<String> cDefinesToRemove_conf = new Vector();
        if (cDefinesToRemove == null || cDefinesToRemove.isEmpty()) {
            return;
        }
        if (cDefinesToRemove.containsKey(configName)) {
            cDefinesToRemove_conf = cDefinesToRemove.get(configName);
        }
        /*
         Strip spaces and newlines from the definitions to remove so that
         they match the form used for the comparison with .cproject
         */
        Vector<String> cdefinestoremove_transformed = new Vector();
        for (String c_define_to_remove : cDefinesToRemove_conf) {
            c_define_to_remove = c_define_to_remove.replaceAll(" ", "");
            c_define_to_remove = c_define_to_remove.replaceAll("\n", "");
            cdefinestoremove_transformed.add(c_define_to_remove);
        }


        OutputStream out = null;
        InputStream inputStream=  new FileInputStream(filePath);

        Reader reader = new InputStreamReader(inputStream,"UTF-8");

        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();

            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }

            try {
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc1 = (DocumentImpl) parser.getDocument();

            Node elt1 = doc1.getDocumentElement();

            AllNodes allelements = new AllNodes();
            NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1,NodeFilter.SHOW_ELEMENT,allelements,true);
            Node current = iterator.nextNode();
            while (current != null) {

                String  nodeName= current.getNodeName();

                if (nodeName.equals("configuration")) {
                    Node node1= current.getFirstChild();

                    if (node1!= null) {

                        while ((node1.getNextSibling())!= null) {
                            String name= node1.getNodeName();
                            if (name.equals("folderInfo")) {

                                Node node3= node1.getFirstChild();

                                while ((node3.getNextSibling())!= null) {
                                    String name3= node3.getNodeName();

                                    if (name3.equals("toolChain")) {

                                        Node node4= node3.getFirstChild();

                                        while ((node4.getNextSibling())!= null) {

                                            //change compiler settings
                                            Element currentElement = null;
                                            if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                currentElement = (Element) node4;
                                            }

                                            String id="name";

                                            if (currentElement != null) {
                                                String toolName = currentElement.getAttribute(id);
                                                if( toolName.equals("MCU G++ Compiler") || toolName.equals("MCU GCC Compiler"))  {

                                                    Node node5= node4.getFirstChild();

                                                    if (node5 != null) {
                                                        for (; node5 != null; node5 = node5.getNextSibling()) {
                                                            Element currentElement1 = null;
                                                            if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                currentElement1 = (Element) node5;

                                                            }

                                                            /* Look for the option whose valueType is "definedSymbols".
                                                             That's where the definitions for C files are stored.*/
                                                            String id1 = "valueType";
                                                            if (currentElement1 != null) {
                                                                String valueType
                                                                        = currentElement1.getAttribute(id1);
                                                                if (valueType.equals("definedSymbols")) {

                                                                    Node node6 = node5.getFirstChild();
                                                                    Vector<Node> nodestoremove = new Vector();
                                                                    if (node6 != null) {
                                                                        do {
                                                                            if (node6 == null) {
                                                                                break;
                                                                            }
                                                                            Element currentElt = null;
                                                                            if (node6.getNodeType() == Node.ELEMENT_NODE) {
                                                                                currentElt = (Element) node6;
                                                                            }
                                                                            String val = "value";
                                                                            if (currentElt != null) {
                                                                                String cdefine
                                                                                        = currentElt.getAttribute(val);

                                                                                //Remove the quotes before comparison
                                                                                if (cdefine.contains(" ")) {
                                                                                    cdefine = cdefine.replaceAll("^\"", "");
                                                                                    cdefine = cdefine.replaceAll("\"$", "");
                                                                                }
                                                                                //Remove the spaces before comparison
                                                                                cdefine = cdefine.replaceAll(" ", "");
                                                                                cdefine = cdefine.replaceAll("\n", "");

                                                                                if (cdefinestoremove_transformed.contains(cdefine)) {
                                                                                    nodestoremove.add(node6);
                                                                                }
                                                                            }
                                                                            node6 = node6.getNextSibling();
                                                                        } while (node6 != null);
                                                                    }

                                                                    if (nodestoremove.isEmpty() == false) {
                                                                        for (int i = 0; i < nodestoremove.size(); i++) {
                                                                            node5.removeChild(nodestoremove.elementAt(i));
                                                                        }
                                                                    }

                                                                    break;
                                                                }
                                                            }

                                                        }
                                                    }

                                                }
                                            }
                                            node4 = node4.getNextSibling();
                                        }

                                    }
                                    node3 = node3.getNextSibling();
                                }
                            }
                            node1 = node1.getNextSibling();
                        }
                    }

                }
                current = iterator.nextNode();
            }
            XMLOutputter outputter = new XMLOutputter();

            out = new FileOutputStream(filePath);

            // jdom document which will be used to write to the xml file

            DOMBuilder builder = new DOMBuilder();
            org.jdom.Document jdomDoc = builder.build(doc1);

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



    @Override
    public void removeADefines(Map<String, Vector<String>> adefinestoremove, String s) throws IOException {

    }
    
    
 @Override
  public void removeAincludes(Map<String, Vector<String>> includes, String file) throws IOException {
      throw new UnsupportedOperationException("Not supported yet.");
  }
   
   @Override
   public boolean setRTOSFiles(Map<String, String> deviceByConfig,String filePath) throws IOException {
       
      OutputStream out = null;
       InputStream inputStream=  new FileInputStream(filePath);
               
             
       Reader reader = new InputStreamReader(inputStream,"UTF-8");
                 
                 
       InputSource is = new InputSource(reader);
       is.setEncoding("UTF-8");
          try {
             
         
          String ext= Functions.getExtension(filePath);
          DOMParser parser = new DOMParser();

          try {
              parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
              parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          } catch (SAXException e) {
              e.printStackTrace();
          }
                
          try {
              parser.parse(is);
          } catch (SAXException | IOException e) {
              e.printStackTrace();
          }
         
          DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
              
                
          Element elt1 = doc1.getDocumentElement();
                

			
          AllNodes allelements = new AllNodes();
          NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1,NodeFilter.SHOW_ELEMENT,allelements,true);
          
          if (ext.equals(".project")) {
              Node current = iterator.nextNode();
              while (current != null) {
                  
                  String linknode= current.getNodeName();
                  if (linknode.equals("link")){
                      Node linkset= current.getFirstChild();
                      
                      while (linkset!=null) {
                          String name2= linkset.getNodeName();
                          if (name2.equals("location")) {
                              
                              String filename=linkset.getTextContent();
                              if ((Functions.toUpper(Functions.getFileName(filename))).equals("PORT.C")){
                                  Vector<String> pdir=Functions.stringToVector(getPortdir());
                                  boolean foundTCdir=false;
                                    String parentDir=Functions.getParent(filename);
                                    String parentDirName="";
                                    while (!foundTCdir & parentDir!=null ) {
                                        
                                        parentDirName=Functions.getFileName(parentDir);
                                        if (pdir.contains(parentDirName)) {
                                            foundTCdir=true;
                                        } else {
                                            parentDir=Functions.getParent(parentDir);
                                        }                                       
                                    }
                                    String f;
                                    if (foundTCdir) 
                                         f=filename.replace(parentDirName, "GCC");
                                    else
                                        f=filename;
                                      linkset.setTextContent(f);
                              }
                          }
                          
                          
                          linkset=linkset.getNextSibling();
                      }
                  }
                  current = iterator.nextNode();
              }
              
          }
          
          XMLOutputter outputter = new XMLOutputter();

            out = new FileOutputStream(filePath);
            DOMBuilder builder = new DOMBuilder();
            org.jdom.Document jdomDoc = builder.build(doc1);
            outputter.output(jdomDoc, out);


          
          
          
          } catch (FileNotFoundException ex) {
              Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
          } catch (IOException ex) {
              Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
          } finally{
            try {
                out.close();
            } catch (IOException ex) {
             Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
          }
       
       
       
       
       return false;
       
   }
    
            /*
	 * configure FPU settings in cproject
	 */
	@Override
	public void setFPU(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, String filePath, double version) throws IOException {

            if (!isUpdate()) {
            
            OutputStream out = null;    
            String cpucore="";
            String fpu_option="";
            String floatabi_option="";

            InputStream inputStream=  new FileInputStream(filePath);
     
                 Reader reader = new InputStreamReader(inputStream,"UTF-8");
                 InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
         
		try {
                    DOMParser parser = new DOMParser();

                  try {
                      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                  } catch (SAXException e) {
                      e.printStackTrace();
                  }
                
                  try {
                      parser.parse(is);
                  } catch (SAXException | IOException e) {
                      e.printStackTrace();
                  }
                    
               DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
			Node elt1 = doc1.getDocumentElement();
                        
                         


                    Iterator it = deviceByConfig.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> it1 = (Map.Entry<String, String>) it.next();
                        String deviceName = it1.getValue();

                   String familyName = Families.getTrueSTUDIOFamily(deviceName, devicedb);
                  
                    if (familyName != null)
                    {
                      cpucore=Families.getCPUFamiy(deviceName, devicedb);
                      
                        String cpuCoreUser=null;
                    if (cpuCoreByConfig != null && cpuCoreByConfig.containsKey(it1.getKey())) {
                       
                        cpuCoreUser = cpuCoreByConfig.get(it1.getKey());
                        if (cpuCoreUser.contains("M4")){
                           cpucore="Cortex-M4";
                        }
                        else if (cpuCoreUser.equals("M0+")){
                           cpucore="Cortex-M0+";
                        }
                    }
                       fpu_option = Families.getFPU(familyName, cpuCoreUser,devicedb);

                        switch(fpu_option) {
                            case "SP" : 
                                fpu_option = "fpv4-sp-d16";
                                if ((cpucore.contains("Cortex-M7")) || (cpucore.contains("Cortex-M33"))) 
                                    fpu_option="fpv5-sp-d16";
                                floatabi_option = "hard";
                                break;
                            case "DP" :
                                fpu_option = "fpv5-d16";
                                floatabi_option = "hard";
                                break;
                            default:
                                fpu_option = "no";
                                floatabi_option = "soft";
                                break;
                        }
                        
                    }                   
                    
                   
                String floatabi = "fr.ac6.managedbuild.option.gnu.cross.floatabi." + floatabi_option;
                String fpu = "fr.ac6.managedbuild.option.gnu.cross.fpu." + fpu_option;
			
			
			AllNodes allelements = new AllNodes();
			NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1,NodeFilter.SHOW_ELEMENT,allelements,true);
			Node current = iterator.nextNode();
			while (current != null) {

				String  nodeName= current.getNodeName();
				
				if (nodeName.equals("configuration")) {
					 		Node node1= current.getFirstChild();
					 		
					 		if (node1!= null) {
							 					 		
					 			
					 			while ((node1.getNextSibling())!= null) {
					 				
					 				
					 				String name= node1.getNodeName();
					 				
					 				if (name.equals("folderInfo")) {
						 				
						 				Node node3= node1.getFirstChild();
						 				while ((node3.getNextSibling())!= null) {
						 					String name3= node3.getNodeName();
									 							
										 	if (name3.equals("toolChain")) {

                                                                                              Element currentElement = null;
                                                                                              if (node3.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                    currentElement = (Element) node3;
                                                                                              }
                                                                         
                                                                                              String id1="name";

									 		     if (currentElement != null) {
                                                                            String toolName = currentElement.getAttribute(id1);
									 	            if( toolName.equals("Ac6 STM32 MCU GCC") || toolName.equals("Ac6 STM32 MCU GCC"))  {
									 	     
									            	for (Node node5= node3.getFirstChild(); (node5.getNextSibling())!= null; node5=node5.getNextSibling()) {
									            		
                                                                                                        if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                              String attrName  = ((Element)node5).getAttribute("name");
                                                                                                              switch (attrName ) {
                                                                                                                    case "Floating point hardware":
                                                                                                                              ((Element)node5).setAttribute("value",fpu);
										 			             break;
                                                                                                                    case "Floating-point ABI":
                                                                                                                          ((Element)node5).setAttribute("value",floatabi);
										 			                 break;
                                                                                                              }
										 				
										 			 }
									 	     
									            	}
									            }
									     }
								       }
								 			node3 = node3.getNextSibling();
								 		}
								 	
								 	}
								 	node1 = node1.getNextSibling();
								  }
							
								
							}
					 	
					    }
				current = iterator.nextNode();
					}
			}
			XMLOutputter outputter = new XMLOutputter();
                  
            out = new FileOutputStream(filePath);
        
                
                // jdom document which will be used to write to the xml file
               
			
			DOMBuilder builder = new DOMBuilder();
			org.jdom.Document jdomDoc = builder.build(doc1);
                       
			outputter.output(jdomDoc, out);
                   
	
		
		} catch (FileNotFoundException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (XPathExpressionException ex) {
                    Logger.getLogger(SysWbgenerator.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                     try {
                out.close();
            } catch (IOException ex) {
              Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
            }
                }

            
		
  }
}

	@Override
	public void setCdtUid(String cprojectfile)
	{
		OutputStream out = null;
		try
		{
			DOMParser parser = new DOMParser();
			InputStream inputStream = new FileInputStream(cprojectfile);
			Reader reader = new InputStreamReader(inputStream,"UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			try
			{
				parser.parse(is);
			}
			catch (SAXException | IOException e1)
			{
				e1.printStackTrace();
			}
			DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
			Node elt1 = doc1.getDocumentElement();
			AllNodes allelements = new AllNodes();
			NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
			Map<String,String> id_map = new HashMap<String,String>();
			Node current = iterator.nextNode();
			while (current != null)
			{
				Element currentElement = (Element) current;
				String id_attr = currentElement.getAttribute("id");
				String instanceId_attr = currentElement.getAttribute("instanceId");


				if(id_attr.contains("$(UID)")) {

					String idString = id_attr.substring(0, id_attr.indexOf("$"));
					String uid;
					if(id_map.containsKey(idString))
						uid = id_map.get(idString);
					else {
						uid = Integer.toString(Functions.getRandomNumber());
						id_map.put(idString, uid);
					}
					id_attr = id_attr.replace("$(UID)", uid);
					currentElement.setAttribute("id", id_attr);
				}

				if(instanceId_attr.contains("$(UID)")) {

					String[] id_list = instanceId_attr.split(";");
					String id_value = "";
					for(String id: id_list) {
						String idString = id.substring(0, id.indexOf("$"));
						String uid;
						if(id_map.containsKey(idString))
							uid = id_map.get(idString);
						else {
							uid = Integer.toString(Functions.getRandomNumber());
							id_map.put(idString, uid);
						}
						id = id.replace("$(UID)", uid);
						id_value += id + ";";
					}
					id_value = id_value.substring(0, id_value.length()-1);
					currentElement.setAttribute("instanceId", id_value);
				}


				current = iterator.nextNode();
			}
			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(cprojectfile);
			DOMBuilder builder = new DOMBuilder();
			org.jdom.Document jdomDoc = builder.build(doc1);
			outputter.output(jdomDoc, out);
		}
		catch (FileNotFoundException ex)
		{
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IOException ex)
		{
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();

			} catch (IOException ex)
			{
				Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public void setProjectUID(Vector<String> vect, String cprojectfile) throws IOException
	{
		OutputStream out = null;
		InputStream inputStream = new FileInputStream(cprojectfile);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		try
		{
			DOMParser parser = new DOMParser();
			try
			{
				parser.parse(is);
			}
			catch (SAXException | IOException e1)
			{
				e1.printStackTrace();
			}
			DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
			Node elt1 = doc1.getDocumentElement();
			AllNodes allelements = new AllNodes();
			NodeIteratorImpl iter = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
			String s1 = configName;
			if(!cpuCore.equals("") && !projectName.equals("")) {
				s1 = projectName;

			}
			Node current = iter.nextNode();
			while (current != null)
			{
				String s = current.getNodeName();
				Element element = (Element) current;
				if(s.equals("project"))
				{
					String test = element.getAttribute("id");
					test = test.replace("$(PROJECT_NAME)", s1);
					element.setAttribute("id", test);
				}

				current = iter.nextNode();
			}
			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(cprojectfile);
			DOMBuilder builder = new DOMBuilder();
			org.jdom.Document jdomDoc = builder.build(doc1);
			outputter.output(jdomDoc, out);
		}

		catch (FileNotFoundException ex)
		{
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IOException ex)
		{
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();

			}
			catch (IOException ex)
			{
				Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}


	@Override
	public void setUseCmsis(String file, Map<String,String> cmsismapvals)
	{

	}

	/*
	 * Points the startup file entry of the "Application/MDK-ARM" group at the startup file name
	 */
	@Override
	public void updateStartupPath(String projFile) throws IOException, ParserConfigurationException, SAXException {

		Convertor.generateDebugInfoFile("SysWebGenerator::updateStartupPath: In\r\n");

		// Get project extension
		String extension = Functions.getExtension(projFile);

		// Setup XML document builder
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();

		if(extension.contains(".uvproj")) {

			// Get project's XML document
			org.w3c.dom.Document document = builder.parse(new FileInputStream(new File(projFile)));
			document.getDocumentElement().normalize();

			// Lookup inside all "Group" nodes
			NodeList groupNodes = document.getElementsByTagName("Group");
			for(int i=0; i<groupNodes.getLength(); i++) {
				Node groupNode = groupNodes.item(i);

				// Check if it is the "Application / MDK-ARM" group
				Node groupNameNode = ((Element)groupNode).getElementsByTagName("GroupName").item(0);
				if(groupNameNode!=null) {
					if(groupNameNode.getTextContent().equals("Application/MDK-ARM")) {

						// Get "Files" node
						Node filesNode = ((Element)groupNode).getElementsByTagName("Files").item(0);
						if(filesNode!=null) {

							// Lookup inside all "File" nodes
							NodeList fileNodes = ((Element)filesNode).getElementsByTagName("File");
							for(int j=0; j<fileNodes.getLength(); j++) {
								Node fileNode = fileNodes.item(j);

								// Check if it is the startup file
								Node fileNameNode = ((Element)fileNode).getElementsByTagName("FileName").item(0);

								if(fileNameNode.getTextContent().contains("startup_")) {
									// Set the file path to the startup file name
									Node filePathNode = ((Element)fileNode).getElementsByTagName("FilePath").item(0);
									filePathNode.setTextContent(fileNameNode.getTextContent());

									break;
								}
							}
						}

						break;
					}
				}
			}

			// Update file on disk
			XMLOutputter outputter = new XMLOutputter();
			OutputStream out = new FileOutputStream(projFile);
			DOMBuilder domBuilder = new DOMBuilder();
			org.jdom.Document jdomDoc = domBuilder.build(document);
			outputter.output(jdomDoc, out);
			out.close();
		}

		Convertor.generateDebugInfoFile("SysWebGenerator::updateStartupPath: Out\r\n");
	}


	@Override
	public void setMemoryRegions(LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegions, String projFile) throws IOException
	{
		Convertor.openDebugLogFile();
		Convertor.generateDebugInfoFile("SysWbgenerator::setMemoryRegions: In\r\n");

		String linkerFileName = "";

		// Retrieve target's linker file name from the project file
		SysWbParser swParser = new SysWbParser(projFile,result);
		Map<String, String> linkerFromProject = (Map) swParser.getLinkerFromProjectFile().get(projectName);

		if(linkerFromProject!=null && !linkerFromProject.isEmpty()) {

			for(String configName : linkerFromProject.keySet()) {
				if(memRegions.containsKey(configName)) {
					LinkedHashMap<String, Vector<String>> mem = memRegions.get(configName);
					String ram1Start = "";
					String ram1SizeHex = "";
					int ram1Size = 0;
					String ram1SizeStr = "";
					String ram2Start = "";
					String ram2SizeHex = "";
					int ram2Size = 0;
					String ram2SizeStr = "";
					String rom1Start = "";
					String rom1SizeHex = "";
					int rom1Size = 0;
					String rom1SizeStr = "";
					String rom2Start = "";
					String rom2SizeHex = "";
					int rom2Size = 0;
					String rom2SizeStr = "";
					if(!mem.get(mem.keySet().toArray()[0]).isEmpty())
					{
						ram1Start = mem.get(mem.keySet().toArray()[0]).elementAt(0);
						ram1SizeHex = mem.get(mem.keySet().toArray()[0]).elementAt(1);
						ram1SizeHex = ram1SizeHex.replace("0x", "");
						ram1Size = (Integer.parseInt(ram1SizeHex.trim(), 16)+1) / 1024;
						ram1SizeStr = ram1Size + "K";
					}
					else
					{
						if (result != null)
						{
							result.AddWarning("No RAM memory defined in reference project");
						}
					}
					if(!mem.get(mem.keySet().toArray()[1]).isEmpty())
					{
						ram2Start = mem.get(mem.keySet().toArray()[1]).elementAt(0);
						ram2SizeHex = mem.get(mem.keySet().toArray()[1]).elementAt(1);
						ram2SizeHex = ram2SizeHex.replace("0x", "");
						ram2Size = (Integer.parseInt(ram2SizeHex.trim(), 16)+1) / 1024;
						ram2SizeStr = ram2Size + "K";
					}
					if(!mem.get(mem.keySet().toArray()[2]).isEmpty())
					{
						rom1Start = mem.get(mem.keySet().toArray()[2]).elementAt(0);
						rom1SizeHex = mem.get(mem.keySet().toArray()[2]).elementAt(1);
						rom1SizeHex = rom1SizeHex.replace("0x", "");
						rom1Size = (Integer.parseInt(rom1SizeHex.trim(), 16)+1) / 1024;
						rom1SizeStr = rom1Size + "K";
					}
					else
					{
						if (result != null)
						{
							result.AddWarning("No FALSH memory defined in reference project");
						}
					}
					if(!mem.get(mem.keySet().toArray()[3]).isEmpty())
					{
						rom2Start = mem.get(mem.keySet().toArray()[3]).elementAt(0);
						rom2SizeHex = mem.get(mem.keySet().toArray()[3]).elementAt(1);
						rom2SizeHex = rom2SizeHex.replace("0x", "");
						rom2Size = (Integer.parseInt(rom2SizeHex.trim(), 16)+1) / 1024;
						rom2SizeStr = rom2Size + "K";
					}

					linkerFileName = linkerFromProject.get(configName);
					linkerFileName = Functions.changeFileStructure(linkerFileName, '\\',Functions.separator.charAt(0));
					linkerFileName = linkerFileName.replace("../", "");
					linkerFileName = Functions.getParent(projFile) + Functions.separator + linkerFileName;

					// Now check & patch linker file
					if(new File(linkerFileName).isFile()) {
						String tmpLinker = linkerFileName + "_tmp";
						FileWriter fw = null;
						Scanner sc = null;
						BufferedWriter out = null;
						String line = null;
						try
						{
							File ltfile = new File(linkerFileName);
							sc = new Scanner(ltfile);
						}
						catch (FileNotFoundException e2)
						{
							e2.printStackTrace();
						}
						try
						{
							fw = new FileWriter(tmpLinker);
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
						out = new BufferedWriter(fw);
						while (sc.hasNextLine())
						{
							try
							{
								line = sc.nextLine() + "\r\n";

								String memAccess = "";
								if (line.split(":").length == 2)
								{
									memAccess = line.split(":")[0];
									memAccess = memAccess.replaceAll(".*\\(", "");
									memAccess = memAccess.replaceAll("\\).*", "");
								}

								if (line.startsWith("RAM (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
								{
									line = "RAM (" + memAccess + ")      : ORIGIN = " + ram1Start + ", LENGTH = "
											+ ram1SizeStr + "\r\n";
								}
								else
									if (line.startsWith("RAM1 (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
									{
										line = "RAM1 (" + memAccess + ")      : ORIGIN = " + ram1Start + ", LENGTH = "
												+ ram1SizeStr + "\r\n";
									}
									else
										if (line.startsWith("CCMRAM (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
										{
											line = "CCMRAM (" + memAccess + ")      : ORIGIN = " + ram2Start + ", LENGTH = "
												+ ram2SizeStr + "\r\n";
										}
										else
											if (line.startsWith("FLASH (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
											{
												line = "FLASH (" + memAccess + ")      : ORIGIN = " + rom1Start + ", LENGTH = "
														+ rom1SizeStr + "\r\n";
											}
											else
												if (line.startsWith("FLASH1 (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
												{
													line = "FLASH1 (" + memAccess + ")      : ORIGIN = " + rom1Start + ", LENGTH = "
															+ rom1SizeStr + "\r\n";
												}
												else
													if (line.startsWith("FLASH2 (") && line.contains("ORIGIN =") && line.contains("LENGTH ="))
													{
														line = "FLASH2 (" + memAccess + ")      : ORIGIN = " + rom2Start + ", LENGTH = "
															+ rom2SizeStr + "\r\n";
													}

								out.write(line);
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
						}

						sc.close();
						try
						{
							out.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						// Updates linker file on disk
						File oldFile = new File(linkerFileName);
						oldFile.delete();
						File newFile = new File(tmpLinker);
						newFile.renameTo(oldFile);
					}
				}
			}
		}

		Convertor.generateDebugInfoFile("SysWbgenerator::setMemoryRegions: Out\r\n");
		Convertor.closeDebugLogFile();
	}



	@Override
	public void setInifile(Map<String, String> deviceMap,String s) throws IOException
	{

	}

	@Override
	public void setOutPutType(Map<String, String> outputType,String projectFile) throws IOException
	{
		String ext = Functions.getExtension(projectFile);
		if (ext.equals(".cproject"))
		{
			if(outputType.containsKey(configName))
			{
				if(outputType.get(configName).equals("Library"))
				{

					OutputStream out = null;
					InputStream inputStream = new FileInputStream(projectFile);
					Reader reader = new InputStreamReader(inputStream,"UTF-8");
					InputSource is = new InputSource(reader);
					is.setEncoding("UTF-8");
					try
					{
						DOMParser parser = new DOMParser();
						try
						{
							parser.parse(is);
						}
						catch (SAXException | IOException e1)
						{
							e1.printStackTrace();
						}
						DocumentImpl doc1 = (DocumentImpl) parser.getDocument();
						Node elt1 = doc1.getDocumentElement();
						AllNodes allelements = new AllNodes();
						NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1, NodeFilter.SHOW_ELEMENT, allelements, true);
						Node current = iterator.nextNode();
						while (current != null)
						{
							String s = current.getNodeName();
							if(s.equals("configuration"))
							{
								Element currentElement = null;
								if(current.getNodeType() == Node.ELEMENT_NODE)
									currentElement = (Element) current;
								if(currentElement != null)
								{
									if (currentElement.hasAttribute("buildArtefactType")) {
										currentElement.setAttribute("buildArtefactType","org.eclipse.cdt.build.core.buildArtefactType.staticLib");
										currentElement.setAttribute("artifactExtension","a");
										currentElement.setAttribute("postannouncebuildStep","");
										currentElement.setAttribute("postbuildStep","");
									}

								}
							}
							current = iterator.nextNode();
						}
						XMLOutputter outputter = new XMLOutputter();
						out = new FileOutputStream(projectFile);
						DOMBuilder builder = new DOMBuilder();
						org.jdom.Document jdomDoc = builder.build(doc1);
						outputter.output(jdomDoc, out);
					}

					catch (FileNotFoundException ex)
					{
						Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
					}
					catch (IOException ex)
					{
						Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
					}
					finally
					{
						try
						{
							if (out != null)
								out.close();

						}
						catch (IOException ex)
						{
							Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				}
			}
		}

	}

	@Override
	public void setCompiler (Map<String,String> compiler, String projectFile) throws IOException
	{
		return;
	}
	
	@Override
	public void removeLDefines (Map<String,Vector<String>> lDefToRemove,String projectFile) throws IOException
	{
		return;
	}
	
	@Override
	public void setLDefines (Map<String,Vector<String>> lDefToSet ,String projectFile) throws IOException
	{
		return;
	}
	
	
	@Override
	public void setOutputConvertor (Map<String,Vector<String>> outputConvertorByConfig, 	String projectFile) throws IOException{       
	    String ext = Functions.getExtension(projectFile);
	    if  ( (!ext.equals(".cproject")) ||
	    	  (outputConvertorByConfig.containsKey(configName) == false) ||
	    	  (!((outputConvertorByConfig.get(configName)).elementAt(0).equals("Hex")))
	        )
	    {
	    	  	
	    	return;
	    }
	    
	    InputStream inputStream= null;
	    OutputStream out = null;  
    	inputStream = new FileInputStream(projectFile);
    	
    	Reader reader = new InputStreamReader(inputStream,"UTF-8");
    	
    	InputSource is = new InputSource(reader);
    	is.setEncoding("UTF-8");
    
    	try {
    		  DOMParser parser = new DOMParser();
    		try {
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		  
      		  DocumentImpl document = (DocumentImpl) parser.getDocument();
      		  Node rootElement = document.getDocumentElement(); 
              
      		  Node node;
      		  AllNodes allNodes = new AllNodes(); 
      		  NodeIteratorImpl iterator = (NodeIteratorImpl) document.
      		      createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT, 
      		    	                 allNodes, true);       
      		  
              node = iterator.nextNode();
              while (node != null)
              {
        		   String nodeName =node.getNodeName();
        		   
        		   if (! nodeName.equals("configuration") )
        			   {
        			      node = iterator.nextNode();
        			      continue;
        			   }  
        		   
        		   Element element = null;
                   if (node.getNodeType() == Node.ELEMENT_NODE) {
                      element = (Element) node;
                   }
               
                   if (element != null)
                   {
                      if (element.hasAttribute("postbuildStep"))
                      {  
                          element.setAttribute("postbuildStep", 
                         	 "arm-none-eabi-objcopy -O ihex \"${BuildArtifactFileBaseName}.elf\" \"${BuildArtifactFileBaseName}.hex\" && arm-none-eabi-size \"${BuildArtifactFileName}\"");                 
                      }
                      
                      if (element.hasAttribute("postannouncebuildStep")){
                   	  element.setAttribute("postannouncebuildStep", 
                            "Generating hex and Printing size information:");
                      }
                   }
        		   
        	       node = iterator.nextNode();
              }
    		  
        	  XMLOutputter outputter = new XMLOutputter();
        	  out = new FileOutputStream(projectFile);               
        	
	    	  DOMBuilder builder = new DOMBuilder();
	    	  Document jdomDoc = builder.build(document);
	    	  
	    	  outputter.output(jdomDoc, out);
        }
        catch( FileNotFoundException ex ) {
        	Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch( IOException ex ) {
        	Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
	   		 	try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ex) {
					Logger.getLogger(TrueStudioGenerator.class.getName()).log(Level.SEVERE, null, ex);
				}     		
        		} 
    }
	
	@Override
	public void setPreBuildCommands (
			Map<String,String> preBuildCmdMap,
			String projectFile) throws IOException 
	
	{
	    String ext = Functions.getExtension(projectFile);
	    if ((!ext.equals(".cproject")) || (preBuildCmdMap == null)|| (preBuildCmdMap.containsKey(configName) == false)){
	    	return;
	    }
		String preBuildCmd =  preBuildCmdMap.get(configName);
		preBuildCmd = convertBuildCommand (preBuildCmd,projectFile);
		// The command is not added when the conversion yields a blank string (it puts a space before
		// each word, so an empty command comes back as one space).
		if (preBuildCmd.isBlank()) {
			return;
		}

		InputStream inputStream = null;
		OutputStream out = null;
		inputStream = new FileInputStream(projectFile);

		Reader reader = new InputStreamReader(inputStream, "UTF-8");

		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");

		try {
			DOMParser parser = new DOMParser();
			try {
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			DocumentImpl document = (DocumentImpl) parser.getDocument();
			Node rootElement = document.getDocumentElement();

			Node node;
			AllNodes allNodes = new AllNodes();
			NodeIteratorImpl iterator = (NodeIteratorImpl) document
					.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT,
							allNodes, true);

			node = iterator.nextNode();
			while (node != null) {
				String nodeName = node.getNodeName();

				if (!nodeName.equals("configuration")) {
					node = iterator.nextNode();
					continue;
				}

				Element element = null;
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) node;
				}

                String postBuildCommand = "";	               
				if (element != null) {
					if (element.hasAttribute("prebuildStep")) {
						postBuildCommand = element.getAttribute("prebuildStep");						               
						postBuildCommand += " && " +preBuildCmd;
					} 
					else {
						postBuildCommand = preBuildCmd;
					}
					element.setAttribute("prebuildStep",postBuildCommand);
				}
				
				node = iterator.nextNode();
			}

			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(projectFile);

			DOMBuilder builder = new DOMBuilder();
			Document jdomDoc = builder.build(document);
			outputter.output(jdomDoc, out);

		} catch (FileNotFoundException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(
					Level.SEVERE, null, ex);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(TrueStudioGenerator.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}
	}

	@Override
	public void setPostBuildCommands (	Map<String,String> postBuildCmdMap,
										String projectFile) throws IOException  
	
	{
	    String ext = Functions.getExtension(projectFile);
	    if ((!ext.equals(".cproject")) || (postBuildCmdMap == null)|| 
	    	(postBuildCmdMap.containsKey(configName) == false)){
	    	return;
	    }
		String postBuildCmd =  postBuildCmdMap.get(configName);
		postBuildCmd = convertBuildCommand (postBuildCmd,projectFile);
		if (postBuildCmd.isBlank()) {
			return;
		}

		InputStream inputStream = null;
		OutputStream out = null;
		inputStream = new FileInputStream(projectFile);

		Reader reader = new InputStreamReader(inputStream, "UTF-8");

		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");

		try {
			DOMParser parser = new DOMParser();
			try {
				parser.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			DocumentImpl document = (DocumentImpl) parser.getDocument();
			Node rootElement = document.getDocumentElement();

			Node node;
			AllNodes allNodes = new AllNodes();
			NodeIteratorImpl iterator = (NodeIteratorImpl) document
					.createNodeIterator(rootElement, NodeFilter.SHOW_ELEMENT,
							allNodes, true);

			node = iterator.nextNode();
			while (node != null) {
				String nodeName = node.getNodeName();

				if (!nodeName.equals("configuration")) {
					node = iterator.nextNode();
					continue;
				}

				Element element = null;
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) node;
				}

                String postBuildCommand = "";	               
				if (element != null) {
					if (element.hasAttribute("postbuildStep")) {
						postBuildCommand = element.getAttribute("postbuildStep");						               
						postBuildCommand += " && " +postBuildCmd;
						element.setAttribute("postbuildStep",postBuildCommand);
					} 
				}
				
				node = iterator.nextNode();
			}

			XMLOutputter outputter = new XMLOutputter();
			out = new FileOutputStream(projectFile);

			DOMBuilder builder = new DOMBuilder();
			Document jdomDoc = builder.build(document);
			outputter.output(jdomDoc, out);

		} catch (FileNotFoundException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(TrueStudioGenerator.class.getName()).log(
					Level.SEVERE, null, ex);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(TrueStudioGenerator.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}
	}
	
	private String convertBuildCommand (String buildCmd, String projectFile) throws IOException
	{
	 
		String sw4stm32BuildCmd;
		
		// check from 'cmd /c' in case of batch & exe usage for commands.
		if (buildCmd.contains("cmd /C")){
			buildCmd = buildCmd.replace("cmd /C ","");
			buildCmd = buildCmd.replaceAll("^\\s+", "");
			buildCmd = buildCmd.replaceAll("^\"", "");
			buildCmd = buildCmd.replaceAll("\"$", "");
		}	
		sw4stm32BuildCmd = "";

		// no use of batch file
		if (!buildCmd.contains(".bat")){
			for (String elt : buildCmd.split(" ")){
				if (elt.contains(".out")){
					elt = "\\\"${CWD}\\\\${BuildArtifactFileName}\\\""; 
				}
				else if (elt.endsWith(".exe")){
					elt = "\\\"" + elt + "\\\""; 	
				}
			    sw4stm32BuildCmd += " " + elt;
			}

			// command line includes an executable to call
			if(sw4stm32BuildCmd.contains(".exe")){
				sw4stm32BuildCmd = "echo \"" + sw4stm32BuildCmd + "\" > call_prg.bat && \"${CWD}\\call_prg.bat\"";
			}
			return sw4stm32BuildCmd;
		}		
		
		// the batch file is the first token of the command
		String batchFile = buildCmd.split(" ")[0];
		String sw4stm32BatchFile = batchFile;
                 
		// update the name of the generated file (the IDE name is embedded inside the file name,
		// i.e EWARM, TrueSTUDIO, ...
		sw4stm32BatchFile  = sw4stm32BatchFile.replace("EWARM", "SW4STM32");
		sw4stm32BatchFile  = sw4stm32BatchFile.replace("MDK-ARM", "SW4STM32");
		sw4stm32BatchFile  = sw4stm32BatchFile.replace("TrueSTUDIO", "SW4STM32");

		FileUtils.copyFile(new File(batchFile), new File(sw4stm32BatchFile));

		//sw4stm32BatchFile should be modified
		String tempFileName = sw4stm32BatchFile  + "_temp";
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(new File(sw4stm32BatchFile )));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(new File(tempFileName)));
		} catch (IOException e) {
			e.printStackTrace();
		}

		String currentLine = null;
		try {
			while ((currentLine = reader.readLine()) != null) {
				if (currentLine.contains("trans -a IAR")) {
					currentLine = currentLine.replace("trans -a IAR","trans -a GNU");
				}
				else if (currentLine.contains("trans")) {
					currentLine = currentLine.replace("trans", "trans -a GNU");
				}
				currentLine = currentLine.replace("EWARM", "SW4STM32");
				currentLine = currentLine.replace(".out", ".elf");
				currentLine = currentLine.replace("MDK-ARM", "SW4STM32");
				currentLine = currentLine.replace("TrueSTUDIO", "SW4STM32");
				writer.write(currentLine + "\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		File oldFile = new File(sw4stm32BatchFile );
		oldFile.delete();

		File newFile = new File(tempFileName);
		newFile.renameTo(oldFile);

		// get the relative path of the post build file
		String sw4stm32BatchRelativeFile = "../" + 
				(new File (Functions.getParent(Functions.getParent(projectFile)))).toURI().
				relativize((new File(sw4stm32BatchFile)).toURI()).getPath();


		// A batch file run with no argument is called alone.
		if (buildCmd.split(" ").length < 2) {
			return "\"" + sw4stm32BatchRelativeFile + "\"";
		}

		// get the relative path of the argument
		String arg = buildCmd.split(" ")[1];
		arg = arg.replace("EWARM", "SW4STM32");
		arg = arg.replace("MDK-ARM", "SW4STM32");
		arg = arg.replace("TrueSTUDIO", "SW4STM32");
		String argRelative = (new File (Functions.getParent(Functions.getParent(projectFile)))).toURI().relativize(
				new File(arg).toURI()).getPath();

		if (argRelative.equals("")){
			argRelative  = "../";
		}

		sw4stm32BuildCmd = "\"" + sw4stm32BatchRelativeFile + "\" " ;
		sw4stm32BuildCmd += "\"" + argRelative + "\"";

		return sw4stm32BuildCmd;
	}
        
       	private String getProjectFile(String projDir) {                
                File directory = new File(projDir);
      		String[] files = directory.list();

			if (files == null) {
				return "";
			}
			
      		for(int i= 0; i <files.length; i++) {
      			String filename =files[i];
        
      			filename = projDir+Functions.separator + filename;
        
      			File f = new File(filename);
        
      			if (f.isDirectory()){
      				String[] subfiles = f.list();
					if (subfiles == null) {
						continue;
					}

      				for(int j= 0; j < subfiles.length; j++ ){
      					String fileLongName=subfiles[j];
      					fileLongName = filename + Functions.separator + fileLongName;
                                
      					if (fileLongName.contains(".cproject")){        			    			
      						return fileLongName;
      					}
      				}
              
      			}        
              }
      		return "";
	}

    @Override
    public void setLanguage(Map<String, String> language, String projectFile)throws IOException{       
        String ext = Functions.getExtension(projectFile);
        if (!ext.equals(".project")) {
            return; 	
        }
        
        try {
            boolean cppNature = Tool.isLanguageSupported("SW4STM32", language.get("LanguageName"), language.get("LanguageVersion"));
            cppNature = cppNature && language.get("LanguageName").equals("Cpp");
            boolean mpuNature = this.settings.getDevice().get(projectName).get(configName).startsWith("STM32MP1");
            boolean dualCoreNature = settings.getCpuCoreMap().get(projectName) != null && ((settings.getCpuCoreMap().get(projectName)).size() > 1);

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
                            
                            Node parent = node.getParentNode();
                            String parentName = parent.getNodeName();
                            if (parentName.equals("projectDescription")) {
                                if (cppNature) {
                                	// Insert the nature of C++ language
                                	Node decl = document.createElement("nature");
                                	decl.setTextContent("org.eclipse.cdt.core.ccnature");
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

    @Override
    public void generateDataInitFile(String projectPath) throws IOException {
        Convertor.generateDebugInfoFile("Generator::generateDataInitFile: In\r\n");
        String ext = Functions.getExtension(projectPath);
        if (ext.equals(".project")) {
            String datainit_file = Functions.getParent(Functions.getParent(projectPath)) + Functions.getSeparator() + "data_init.c";
            if (withSourceEntries) {
                datainit_file = Functions.getParent(projectPath) + Functions.getSeparator() + "data_init.c";
            }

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
                        line = sc.nextLine() + "\r\n";
                        out.write(line);
                    }
                    sc.close();
                    out.close();
                    if (!withSourceEntries) {
                        // add a data_init.c link in the project file
                        FileInputStream fileIS = new FileInputStream(new File(projectPath));
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        org.w3c.dom.Document xmlDocument = builder.parse(fileIS);
                        String path2startup = "/projectDescription/linkedResources/link[contains(name,'startup_')]";
                        Node startupNode = ((NodeList) xPath.compile(path2startup).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                        if (startupNode != null) {
                            Node dataInitNode = startupNode.cloneNode(true);
                            String name = ((Element) dataInitNode).getElementsByTagName("name").item(0).getTextContent();
                            name = name.replaceAll("startup_.*$", "data_init.c");
                            ((Element) dataInitNode).getElementsByTagName("name").item(0).setTextContent(name);
                            if (((Element) dataInitNode).getElementsByTagName("location").item(0) != null) {
                                ((Element) dataInitNode).getElementsByTagName("location").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                            } else if (((Element) dataInitNode).getElementsByTagName("locationURI").item(0) != null) {
                                ((Element) dataInitNode).getElementsByTagName("locationURI").item(0).setTextContent("PARENT-1-PROJECT_LOC/data_init.c");
                            }
                            xmlDocument.importNode(dataInitNode, true);
                            startupNode.getParentNode().insertBefore(dataInitNode, startupNode);
                        } else {
                            String path2link = "/projectDescription/linkedResources/link";
                            Node linkNode = ((NodeList) xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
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

                Map<String, String> map = m.get(configName);
                if (map != null && !map.isEmpty()) {
                    if (ext.contains(".project")) {
                        if (map.containsKey("IlinkRawBinarySymbol")) {
                            String incBinFile = generateIncBinFile(map, projectFile);
                            String path2link = "/projectDescription[name='" + configName + "']/linkedResources/link";
                            Node cloneLinkNode = ((NodeList) xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            if (cloneLinkNode != null) {
                                Node newLinkNode = cloneLinkNode.cloneNode(true);
                                ((Element) newLinkNode).getElementsByTagName("name").item(0).setTextContent("Application/SW4STM32/" + Functions.getFileName(incBinFile));
                                ((Element) newLinkNode).getElementsByTagName("type").item(0).setTextContent("1");
                                if (((Element) newLinkNode).getElementsByTagName("locationURI").item(0) != null) {
                                    ((Element) newLinkNode).getElementsByTagName("locationURI").item(0).setTextContent("PARENT-1-PROJECT_LOC/" + Functions.getFileName(incBinFile));
                                } else if (((Element) newLinkNode).getElementsByTagName("location").item(0) != null) {
                                    ((Element) newLinkNode).getElementsByTagName("location").item(0).setTextContent("PARENT-1-PROJECT_LOC/" + Functions.getFileName(incBinFile));
                                }
                                newLinkNode = xmlDocument.importNode(newLinkNode, true);
                                cloneLinkNode.getParentNode().insertBefore(newLinkNode, cloneLinkNode.getParentNode().getFirstChild());
                            }
                        }
                    } else {
                        if (map.containsKey("IlinkExtraOptions")) {
                            String linkExtraOptions = map.get("IlinkExtraOptions");
                            String[] elts = linkExtraOptions.split("--");
                            for (int i = 1; i < elts.length; i++) {
                                String option = elts[i];
                                String[] optionElts = option.split(" ");
                                if (option.contains("config_search") && optionElts.length == 2) {
                                    String optionVal = optionElts[1];
                                    optionVal = optionVal.replace("EWARM", "SW4STM32");
                                    optionVal = "../" + optionVal;
                                    optionVal = Functions.changeFileStructure(optionVal, '\\', Functions.separator.charAt(0));
                                    String path2otherOptions = "/cproject/storageModule/cconfiguration/storageModule/configuration/folderInfo/toolChain/tool[contains(@id,'linker')]/option[contains(@id,'other')]";
                                    NodeList linkerOptionsNodes = (NodeList) xPath.compile(path2otherOptions).evaluate(xmlDocument, XPathConstants.NODESET);
                                    for (int j = 0; j < linkerOptionsNodes.getLength(); j++) {
                                        Node linkerOptionsNode = linkerOptionsNodes.item(j);
                                        Element aNode = xmlDocument.createElement("listOptionValue");
                                        aNode.setAttribute("builtIn", "false");
                                        aNode.setAttribute("value", "-L " + optionVal);
                                        linkerOptionsNode.appendChild(aNode);
                                    }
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
                binProjDir = binProjDir.replaceAll("EWARM.*", "SW4STM32");
                binProjDir = binProjDir.replaceAll("MDK-ARM.*", "SW4STM32");
                binProjDir = binProjDir.replaceAll("TrueSTUDIO.*", "SW4STM32");
                String incBinFile = "";
                if (binProjDir.contains("SW4STM32")) {
                    String binProjFile = getProjectFile(Functions.getParent(generateFilePath) + Functions.separator + ".." + Functions.separator + binProjDir);
                    binProjFile = Functions.changeFileStructure(binProjFile, '\\', Functions.separator.charAt(0));
                    SysWbParser swParser = new SysWbParser(binProjFile);
                    String conf = swParser.getConfig(binProjFile);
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

    @Override
    public void removeSourceEntries(Vector<String> entriesToRemove, String projectFile) throws IOException {
        // remove the given source entries from the first sourceEntries of each configuration
        String ext = Functions.getExtension(projectFile);
        if (ext.equals(".cproject")) {
            if (entriesToRemove != null && !entriesToRemove.isEmpty()) {
                // read the project file as UTF-8
                InputStream inputStream = new FileInputStream(projectFile);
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

                                while (node1.getNextSibling() != null) {
                                    String s2 = node1.getNodeName();
                                    if (s2.equals("sourceEntries")) {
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
                                        break;
                                    }
                                    node1 = node1.getNextSibling();
                                }

                            }
                        }
                        current = iterator.nextNode();
                    }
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
