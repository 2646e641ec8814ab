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
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.xpath.XPathExpressionException;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Generator that edits a project file in place and writes it back to the same path. It can remove
 * C defines from compiler options, point port.c links at a GCC directory, and set FPU options.
 */
public class SysWbgenerator extends Generator {
    
    private String configName = "";

    @Override
    public void setTchainTemplate(URL file) {
      
    }
    
    /**
     * Deletes preprocessor symbols from the C and C++ compiler options and writes the file back in
     * place. Only the list stored under configName is used.
     */
    @Override
    public void removeCDefines(Map<String, Vector<String>> cDefinesToRemove,String filePath) throws IOException {
        Vector<String> cDefinesToRemove_conf = new Vector();
        // A null or empty map returns before the file is opened, leaving it untouched.
        if (cDefinesToRemove == null || cDefinesToRemove.isEmpty()) {
            return;
        }
        // A map without this key still causes the file to be parsed and rewritten, with nothing
        // removed.
        if (cDefinesToRemove.containsKey(configName)) {
            cDefinesToRemove_conf = cDefinesToRemove.get(configName);
        }
        /*
         Strip spaces and newlines from the definitions to remove so that
         they match the form used for the comparison with .cproject
         */
        Vector<String> cdefinestoremove_transformed = new Vector();
        // Both sides of the comparison drop every space and newline, so "A = 1" and "A=1" match.
        for (String c_define_to_remove : cDefinesToRemove_conf) {
            c_define_to_remove = c_define_to_remove.replaceAll(" ", "");
            c_define_to_remove = c_define_to_remove.replaceAll("\n", "");
            cdefinestoremove_transformed.add(c_define_to_remove);
        }


        OutputStream out = null;
        InputStream inputStream=  new FileInputStream(filePath);

        Reader reader = new InputStreamReader(inputStream,"UTF-8");

        InputSource is = new InputSource(reader);
        // When a character stream is supplied, the parser reads it directly and disregards any
        // encoding declared in the document. The UTF-8 reader above therefore decides the
        // decoding.
        is.setEncoding("UTF-8");

        try {
            DOMParser parser = new DOMParser();

            try {
                // With external entities and the external DTD turned off, the parser reads no
                // other file or URL that the document refers to.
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
            // The iterator visits every element under the root; below each configuration, the
            // loops descend by hand through folderInfo, toolChain and the tools.
            NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1,NodeFilter.SHOW_ELEMENT,allelements,true);
            Node current = iterator.nextNode();
            while (current != null) {

                String  nodeName= current.getNodeName();

                if (nodeName.equals("configuration")) {
                    Node node1= (Node) current.getFirstChild();

                    if (node1!= null) {

                        while ((node1.getNextSibling())!= null) {
                            String name= node1.getNodeName();
                            if (name.equals("folderInfo")) {

                                Node node3= (Node) node1.getFirstChild();

                                while ((node3.getNextSibling())!= null) {
                                    String name3= node3.getNodeName();

                                    if (name3.equals("toolChain")) {

                                        Node node4= (Node) node3.getFirstChild();

                                        while ((node4.getNextSibling())!= null) {

                                            //change compiler settings
                                            Element currentElement = null;
                                            if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                                currentElement = (Element) node4;
                                            }

                                            String id="name";

                                            if (currentElement != null) {
                                                String toolName = currentElement.getAttribute(id);
                                                // Both the C++ and the C compiler tools are cleaned.
                                                if( toolName.equals("MCU G++ Compiler") || toolName.equals("MCU GCC Compiler"))  {

                                                    Node node5= (Node) node4.getFirstChild();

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

                                                                    Node node6 = (Node) node5.getFirstChild();
                                                                    // Matches are collected here and removed only after
                                                                    // the sibling walk ends. Removing a node inside the
                                                                    // loop would clear its next-sibling link and stop
                                                                    // the walk early.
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
                                                                                    // Quotes are stripped only from values that contain
                                                                                    // a space, and before the spaces are removed. For
                                                                                    // example, the stored value "USE_X = 1" (with
                                                                                    // quotes) and the entry USE_X = 1 both become
                                                                                    // USE_X=1.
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
                                                                            node5.removeChild((Node) nodestoremove.elementAt(i));
                                                                        }
                                                                    }

                                                                    // Only the first option with valueType
                                                                    // definedSymbols in each compiler tool is cleaned;
                                                                    // any later ones are left as they are.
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

            // Opening the output truncates the file, so it is done only after the whole tree has
            // been edited in memory.
            out = new FileOutputStream(filePath);

            // jdom document which will be used to write to the xml file

            DOMBuilder builder = new DOMBuilder();
            // The Xerces DOM is turned into a JDOM document so that JDOM's XMLOutputter can write
            // it.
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



    /**
     * Does nothing; the file is not opened.
     */
    @Override
    public void removeADefines(Map<String, Vector<String>> adefinestoremove, String s) throws IOException {

    }
    
    
 @Override
  public void removeAincludes(Map<String, Vector<String>> cincToRemove, String file) throws IOException {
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
             
         
          // The extension is compared with ".project" below, so it must include the leading dot.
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
          
          // Only .project files are edited; any other file is still parsed and written back
          // unchanged.
          if (ext.equals(".project")) {
              Node current = iterator.nextNode();
              while (current != null) {
                  
                  String linknode= current.getNodeName();
                  if (linknode.equals("link")){
                      Node linkset= (Node) current.getFirstChild();
                      
                      while (linkset!=null) {
                          String name2= linkset.getNodeName();
                          if (name2.equals("location")) {
                              
                              String filename=linkset.getTextContent();
                              // Only links whose file name is port.c, in any letter case, are
                              // rewritten.
                              if ((Functions.toUpper(Functions.getFileName(filename))).equals("PORT.C")){
                                  Vector<String> pdir=Functions.stringToVector(getPortdir());
                                  boolean foundTCdir=false;
                                    String parentDir=Functions.getParent(filename);
                                    String parentDirName="";
                                    // Climbs the parent directories of the linked file until one's
                                    // name is in the port-directory list, or no parent remains.
                                    while (!foundTCdir & parentDir!=null ) {
                                        
                                        parentDirName=Functions.getFileName(parentDir);
                                        if (pdir.contains(parentDirName)) {
                                            foundTCdir=true;
                                        } else {
                                            parentDir=Functions.getParent(parentDir);
                                        }                                       
                                    }
                                    String f;
                                    // String.replace swaps every occurrence of the matched
                                    // directory name anywhere in the path. For example, with RVDS
                                    // in the list, a/RVDS/ARM_CM4F/port.c becomes
                                    // a/GCC/ARM_CM4F/port.c.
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
       
       
       
       
       // Always returns false, whether or not a link was changed.
       return false;
       
   }
    
            /*
	 * configure FPU settings in cproject
	 */
	@Override
	public void setFPU(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, String filePath, double version) throws IOException {

            // In update mode the file is neither read nor rewritten.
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
                        
                         


                    // The whole document is walked once per entry, and every configuration in the
                    // file gets that entry's FPU values. So the values from the entry iterated
                    // last are the ones that end up in the file.
                    Iterator it = deviceByConfig.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> it1 = (Map.Entry<String, String>) it.next();
                        String deviceName = it1.getValue();

                   String familyName = Families.getTrueSTUDIOFamily(deviceName, devicedb);
                  
                    // When no family is found, the FPU and ABI values from the previous entry are
                    // kept and written again for this entry.
                    if (familyName != null)
                    {
                      cpucore=Families.getCPUFamiy(deviceName, devicedb);
                      
                        String cpuCoreUser=null;
                    // A user-chosen core overrides the database core. Any name containing M4
                    // becomes Cortex-M4, and only the exact name M0+ becomes Cortex-M0+. The core
                    // is consulted only in the SP case below.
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

                        // Maps the FPU class to GCC option values. SP gives fpv4-sp-d16, or
                        // fpv5-sp-d16 on Cortex-M7 or Cortex-M33, with hard ABI. DP gives fpv5-d16
                        // with hard ABI. Anything else gives no FPU with soft ABI.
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
                    
                   
                // Example: SP on a Cortex-M7 yields
                // fr.ac6.managedbuild.option.gnu.cross.fpu.fpv5-sp-d16 and
                // fr.ac6.managedbuild.option.gnu.cross.floatabi.hard.
                String floatabi = "fr.ac6.managedbuild.option.gnu.cross.floatabi." + floatabi_option;
                String fpu = "fr.ac6.managedbuild.option.gnu.cross.fpu." + fpu_option;
			
			
			AllNodes allelements = new AllNodes();
			// A new iterator is created for each map entry, because each entry walks the whole
			// tree from the root again.
			NodeIteratorImpl iterator = (NodeIteratorImpl) doc1.createNodeIterator(elt1,NodeFilter.SHOW_ELEMENT,allelements,true);
			Node current = iterator.nextNode();
			while (current != null) {

				String  nodeName= current.getNodeName();
				
				if (nodeName.equals("configuration")) {
					 		Node node1= (Node) current.getFirstChild();
					 		
					 		if (node1!= null) {
							 					 		
					 			
					 			while ((node1.getNextSibling())!= null) {
					 				
					 				
					 				String name= node1.getNodeName();
					 				
					 				if (name.equals("folderInfo")) {
						 				
						 				Node node3= (Node) node1.getFirstChild();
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
									 	     
									            	// Each child of the toolChain element is checked.
									            	// Only element nodes carry the option name
									            	// attribute.
									            	for (Node node5= (Node) node3.getFirstChild(); (node5.getNextSibling())!= null; node5=node5.getNextSibling()) {
									            		
                                                                                                        if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                                                                                              String attrName  = ((Element)node5).getAttribute("name");
                                                                                                              switch (attrName ) {
                                                                                                                    // Only these two option names are changed; their
                                                                                                                    // value attribute is replaced with the full option
                                                                                                                    // id built above.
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
}
