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
import javax.xml.xpath.XPathExpressionException;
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

import result.Result;

/**
 * Rewrites project XML files in place. It renames location elements, suffixes configurations with
 * the CPU core and fills compiler include paths.
 */
public class SysWbgenerator extends Generator {
    
    String customfile="custom";

    private String cpuCore = "";
    private String configName = "";
    private String swParentGroupName = "Application";

    public SysWbgenerator(Result res) {
        super(res);
    }
   
    public SysWbgenerator() {
       
    }

    @Override
    public void setCCAllowList(Map<String, String> device, String projectFile) throws FileNotFoundException, IOException, XPathExpressionException {
        
    }

    /**
     * Renames locationURI elements in projectFile and writes the result back over the same file.
     */
    public void replaceLocationUriNodes(String projectFile){
         OutputStream out=null;
        try {
            DOMParser parser = new DOMParser();
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
            InputSource is = new InputSource(reader);
            // With a character stream set, the parser reads the characters the Reader has already
            // decoded. This encoding value does not change how the bytes are decoded.
            is.setEncoding("UTF-8");
            try {
                // Parse errors are only printed, not rethrown. The method goes on with whatever
                // document the parser holds.
                parser.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }

            DocumentImpl doc = (DocumentImpl) parser.getDocument();

            NodeList nodes=doc.getElementsByTagName("locationURI");
            for (int i=0;i<nodes.getLength();i++){
                Node nodeToRename=nodes.item(i);
                // Elements whose text is exactly "virtual:/virtual" keep the locationURI name; all
                // others are renamed to location.
                if(nodeToRename.getTextContent().equals("virtual:/virtual")){
                    
                }else{
                    doc.renameNode(nodeToRename,null,"location");
                }
            }
            XMLOutputter outputter = new XMLOutputter();
            
            // Opening the output stream truncates the file, so it happens only after the whole
            // document has been parsed and edited in memory.
            out = new FileOutputStream(projectFile);
            DOMBuilder dombuilder = new DOMBuilder();
            // The Xerces DOM is converted to JDOM so the JDOM XMLOutputter can write it.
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
    * For .cproject files only. Resolves the project and CPU core for the first configuration and
    * stamps the core onto each configuration's name and artifactName.
    */
   @Override
   public void setConfigs(Vector<String> configs,String projectFile) throws IOException {
        String ext=Functions.getExtension(projectFile);
        if(ext.equals(".cproject")){
            // Only the first configuration in the vector is used.
            configName=configs.elementAt(0);
            // Picks the first project, in the map's iteration order, whose configuration list
            // contains configName. With no match, projectName keeps its prior value.
            Iterator<String> iteratorSettings = settings.getConfigs().keySet().iterator();
            while(iteratorSettings.hasNext()){
                String projName = iteratorSettings.next();
                if(settings.getConfigs().get(projName).contains(configName)){
                        projectName=projName;
                        break;
                }
            }
            // The file is rewritten only when the core map has an entry for this configuration.
            // Otherwise cpuCore keeps its previous value, which is empty on a new instance.
            if(settings.getCpuCoreMap() != null && settings.getCpuCoreMap().get(projectName).containsKey(configName)){
                cpuCore=settings.getCpuCoreMap().get(projectName).get(configName);
                // In update mode only devices whose name contains "MP1" are rewritten. cpuCore is
                // already set here, so setCIncludes still matches the suffixed artifact name even
                // when this file is left as is.
                if(update && !settings.getDevice().get(projectName).get(configName).contains("MP1")) return;
                OutputStream out=null;
                InputStream inputStream = new FileInputStream(projectFile);
                Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                try {
                    DOMParser parser = new DOMParser();
                    try {
                            parser.parse(is);
                    } catch (SAXException | IOException e) {
                        e.printStackTrace();
                    }
                    DocumentImpl doc = (DocumentImpl) parser.getDocument();
                    Node root = doc.getDocumentElement();

                    AllNodes ff = new AllNodes();
                    // Walks every element below root, with entity references expanded.
                    NodeIteratorImpl nodeIterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, ff, true);
                    Node theNode = nodeIterator.nextNode();
                    while (theNode != null) {
                        String theNodeName = theNode.getNodeName();
                       if (theNodeName.equals("configuration")) {
                        Element el = null;
                            if (theNode.getNodeType() == Node.ELEMENT_NODE) {
                                el = (Element) theNode;
                            }
                            if(el!=null){
                               if(el.hasAttribute("artifactName")){
                                   // artifactName is overwritten, not suffixed, so every
                                   // configuration carrying it gets "${ProjName}_" plus the core.
                                   // setCIncludes matches on this exact value.
                                   el.setAttribute("artifactName", "${ProjName}_"+cpuCore);
                               }
                               
                               if(el.hasAttribute("name")){
                                   String name=el.getAttribute("name");
                                   // The suffix check makes reruns idempotent. "Debug" with core
                                   // "CM4" becomes "Debug_CM4", and a second run leaves it, as it
                                   // does any name already ending in "CM4" even without the
                                   // underscore.
                                   if(!name.endsWith(cpuCore)){
                                        el.setAttribute("name", name+"_"+cpuCore);
                                   }                                    
                               }
                            }
                                
                        
                       }
                       theNode = nodeIterator.nextNode();
                    }
                    XMLOutputter outputter = new XMLOutputter();
                    // Truncates the project file, so this comes only after all edits are done in
                    // memory.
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

    @Override
    public void setCIncludes(Map<String,Vector<String>> includes,String projectFile) throws IOException {
        String ext=Functions.getExtension(projectFile);
        if(ext.equals(".cproject")){
        OutputStream out=null;
            InputStream inputStream = new FileInputStream(projectFile);
            Reader reader = new InputStreamReader(inputStream, "UTF-8"); // Assuming your XML is encoded as UTF-8.
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            try {
                DOMParser parser = new DOMParser();
                try {
                        parser.parse(is);
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }
                DocumentImpl doc = (DocumentImpl) parser.getDocument();
                Node root = doc.getDocumentElement();

                // The map keys are never read. Every entry's paths are applied to each
                // configuration whose artifactName matches, in the map's iteration order.
                Iterator<Map.Entry<String, Vector<String>>> iterator = includes.entrySet().iterator();

                while (iterator.hasNext()) {
                  Map.Entry<String, Vector<String>> entry = iterator.next();
                    AllNodes ff = new AllNodes();
                    NodeIteratorImpl nodeIterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, ff, true);
                    Node theNode = nodeIterator.nextNode();
                    while (theNode != null) {
                        String theNodeName = theNode.getNodeName();
                        
                        if (theNodeName.equals("configuration")) {          
                           // The artifactName to match is the one setConfigs writes:
                           // "${ProjName}_" plus the core when cpuCore is set, plain "${ProjName}"
                           // otherwise. setConfigs must therefore run first on the same instance,
                           // or no configuration matches when a core applies.
                           String artfcName="${ProjName}";
                           if(!cpuCore.equals("")){
                           artfcName="${ProjName}_"+cpuCore;}
                            if (theNode.getAttributes() != null & theNode.getAttributes().getNamedItem("artifactName") != null) {
                                if(theNode.getAttributes().getNamedItem("artifactName").getTextContent().equals(artfcName)){
                                    //iterate child nodes
                                    Node firstChild=theNode.getFirstChild();
                                    if(firstChild!=null){
                                        // Like the nested walks below, this loop stops before the
                                        // last child, which is never examined.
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
                                                                // Only the tools with these two exact names are
                                                                // changed; other tools in the tool chain are left
                                                                // untouched.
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
                                                                            // Only the first option whose valueType is
                                                                            // includePath is edited; the break below skips the
                                                                            // remaining options of this tool.
                                                                            if(nameImportant.equals("includePath")){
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
                                                               
                                                                                // Placeholders are added only when the option holds
                                                                                // fewer listOptionValue children than
                                                                                // valuesnb+nbinctoremove. The loop bound is
                                                                                // inclusive, so with 3 paths, nbinctoremove 0 and 1
                                                                                // existing child it runs for valnb 0, 1 and 2. The
                                                                                // CMSIS scan also lives inside this loop, so when
                                                                                // the count condition fails, or for paths past the
                                                                                // loop bound, no CMSIS root can be derived.
                                                                                if(numLiAP<(valuesnb+nbinctoremove)){
                                                                                   
                                                                                      for(int valnb=0;valnb<=((valuesnb+nbinctoremove)-numLiAP);valnb++){
                                                                                                                                                            

                                                                                 // An empty child is appended for every non-empty
                                                                                 // path and for every index past the end of the path
                                                                                 // list; empty paths get no slot.
                                                                                 if((valnb<valuesnb && ((entry.getValue().elementAt(valnb).equals("")!=true)))||valnb>=valuesnb)
                                                                                        {
                                                                                        
                                                                                         Element value = doc.createElement("listOptionValue");    
                                                                                         value.setAttribute("builtIn", "false");
                                                                                         value.setAttribute("value", "");
                                                                                         oC.appendChild(value);
                                                                                        }        
                                                                                           if(valnb<valuesnb){

                                                                                                         
                                                                                             String strHolderCMSIS=entry.getValue().elementAt(valnb);
                                                                                                if(strHolderCMSIS.contains(Functions.getSeparator()+"CMSIS" + Functions.getSeparator()+"Include"))
                                                                                                    flagCMSIS=true;
                                                                                                if(strHolderCMSIS.contains(Functions.getSeparator()+"CMSIS" + Functions.getSeparator()) && strPatCMSISInc.equals("NO")){
                                                                                                        int ind=strHolderCMSIS.indexOf(Functions.getSeparator()+"CMSIS"+ Functions.getSeparator());
                                                                                                        // The CMSIS root is the path cut just after the
                                                                                                        // matched separator plus "CMSIS" (ind+6, which holds
                                                                                                        // for a one-character separator), with Include
                                                                                                        // appended. With "/" as separator,
                                                                                                        // "../Drivers/CMSIS/Device/ST" gives ind=10,
                                                                                                        // substring(0,16)="../Drivers/CMSIS" and finally
                                                                                                        // "../Drivers/CMSIS/Include". Only the first
                                                                                                        // matching path sets it, because strPatCMSISInc must
                                                                                                        // still be "NO".
                                                                                                        strPatCMSISInc=strHolderCMSIS.substring(0,ind+6)+Functions.getSeparator()+"Include";
                                                                                                    }    
                                                                                             }

                                                                                    }//end of for 
                                                                                }




                                                                                    // One more empty entry is always appended, so at
                                                                                    // least one free slot exists even when no
                                                                                    // placeholders were added above.
                                                                                    Element value = doc.createElement("listOptionValue");    
                                                                                    value.setAttribute("builtIn", "false");
                                                                                    value.setAttribute("value", "");
                                                                                    oC.appendChild(value);
                                                                                        Node oParam= oC.getFirstChild();
                                                                                        
                                                                                        // i runs from 0 to the path count inclusive. Passes
                                                                                        // below the count copy paths, and the pass equal to
                                                                                        // the count handles the derived CMSIS include. The
                                                                                        // loop also ends early once oParam has no following
                                                                                        // sibling.
                                                                                        while(oParam.getNextSibling()!=null && i<=(entry.getValue().size())){
                                                                                            
                                                                                            String str="";
                                                                                            // el3 is the element after oParam, skipping at most
                                                                                            // one text node. It only gates whether a value is
                                                                                            // written.
                                                                                            Node myfirstChild=oParam.getNextSibling();
                                                                                            Element el3=null;
                                                                                            if(myfirstChild.getNodeType()==Node.TEXT_NODE){
                                                                                                myfirstChild=myfirstChild.getNextSibling();
                                                                                            }                                        
                                                                                            if (myfirstChild.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                el3 = (Element) myfirstChild;
                                                                                            }
                                                                                            // The CMSIS include is added only when no scanned
                                                                                            // path already held a separator-delimited CMSIS
                                                                                            // Include folder and a root was derived ("NO" means
                                                                                            // none). Roots containing a dot get two more "../"
                                                                                            // levels unless withSourceEntries is set. The value
                                                                                            // goes into el3 only if el3 is empty or already
                                                                                            // holds that path, so rerunning does not duplicate
                                                                                            // it.
                                                                                            if(i==(entry.getValue().size())){
                                                                                                    if(flagCMSIS==false){
                                                                                                    if((strPatCMSISInc.contains(".") || strPatCMSISInc.contains(".."))&& !strPatCMSISInc.equals("NO") && !withSourceEntries){
                                                                                                                strPatCMSISInc=".."+ Functions.getSeparator()+".."+Functions.getSeparator()+strPatCMSISInc ;
                                                                                                    } 
                                                                                                    str=strPatCMSISInc;
                                                                                                    if(el3!=null && !strPatCMSISInc.equals("NO")){
                                                                                                        String av=el3.getAttribute("value");
                                                                                                     if(av.equals("") || av.equals(strPatCMSISInc)){
                                                                                                        if(str.contains(" "))str="\""+str+"\"";
                                                                                                        el3.setAttribute("value",str);
                                                                                                    }
                                                                                                    }
                                                                                                }

                                                                                

                                                                                            }else{
                                                                                                String pp=str=entry.getValue().elementAt(i);
                                                                                                
                                                                                                pp=pp.replace("EWARM", "SW4STM32");
                                                                                                str=pp;
                                                                                                if(!fromsettings){
                                                                                                    // Checking ".." alone decides this, since any string
                                                                                                    // containing ".." also contains ".". Paths that came
                                                                                                    // from settings are left as given. With "/" as
                                                                                                    // separator, "../Core/Inc" becomes
                                                                                                    // "../../../Core/Inc".
                                                                                                    if(str.contains(".") && str.contains("..")){
                                                                                                        if(!withSourceEntries)
                                                                                                         str=".."+ Functions.getSeparator()+".."+Functions.getSeparator()+str ;  
                                                                                                    }
                                                                                                }
                                                                                                    // The segment is matched case-insensitively, but the
                                                                                                    // text replaced is the three characters after it in
                                                                                                    // their original case (ind+10 skips separator,
                                                                                                    // PORTABLE and separator). String.replace then swaps
                                                                                                    // every occurrence of those three characters in the
                                                                                                    // path for GCC, not only that segment.
                                                                                                    String patPortableStr=Functions.getSeparator()+"PORTABLE"+Functions.getSeparator()+"IAR"+Functions.getSeparator();
                                                                                                    int ind=str.toUpperCase().indexOf(patPortableStr);
                                                                                                    if(ind!=-1){                                             
                                                                                                        String patGetPortToReplace=str.substring(ind+10,ind+13);                                                  
                                                                                                        str=str.replace(patGetPortToReplace, "GCC");
                                                                                                    }


                                                                                                        // A path is written only if it is non-empty and not
                                                                                                        // already present, with quotes ignored as in
                                                                                                        // includeExist. It fills the first child whose value
                                                                                                        // attribute is empty, which is the first unused
                                                                                                        // placeholder. It is wrapped in double quotes when
                                                                                                        // it contains a space.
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
                                                                                                                                     if(str.contains(" "))str="\""+str+"\"";
                                                                                                                                     forExistGlby.setAttribute("value", str);
                                                                                                                                     break;
                                                                                                                                }
                                                                                                                                 forExistGrand=forExistGrand.getNextSibling();
                                                                                                                            }//END WHILE
                                                                                                        }
                                                                                                        
                                                                                            }
                                                                            
                                                                                            i++;
                                                                                            oParam=oParam.getNextSibling();
                                                                                        } //end while oParam
                                                                            

                                                                        
                                                                                // Entries left empty are removed. They are collected
                                                                                // first and removed afterwards because
                                                                                // getElementsByTagName returns a live list whose
                                                                                // indices would shift during removal.
                                                                                Vector<Node> emptyElements=new Vector<Node>();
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
            String filename=projectFile;
            // Truncates the project file, so this comes only after every map entry has been
            // applied in memory.
            out = new FileOutputStream(filename);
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
     * Returns true when a child element of fc has a non-empty value equal to inc once double
     * quotes are stripped from both, so a quoted path matches its unquoted form. The last child of
     * fc is never checked, and fc must have at least one child.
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
                if(currinc.equals("")==false && currinc.equals(inc)){
                    ret=true;
                    return ret;                          
                }
                               
            }
        firstNode=firstNode.getNextSibling();
        }
        return ret;
    }
     
}
