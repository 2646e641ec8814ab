package generators;

import Util.AllNodes;
import Util.Functions;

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
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.FileUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tool.Tool;

/**
 * Adapts Eclipse project files for SW4STM32. Each setter rewrites the given file in place and
 * returns without change when the file has the wrong extension.
 */
public class SysWbgenerator extends Generator {

    private String configName = "";

    @Override
    public void setLanguage(Map<String, String> language, String projectFile)throws IOException{       
        // Natures live in the .project file, so any other file is left untouched.
        String ext = Functions.getExtension(projectFile);
        if (!ext.equals(".project")) {
            return; 	
        }
        
        try {
            boolean cppNature = Tool.isLanguageSupported("SW4STM32", language.get("LanguageName"), language.get("LanguageVersion"));
            // The C++ nature needs both SW4STM32 support for the language and the name "Cpp"; a
            // supported C language alone adds nothing.
            cppNature = cppNature && language.get("LanguageName").equals("Cpp");
            // The device is looked up by project and configuration, and any device name starting
            // with STM32MP1 counts as MPU.
            boolean mpuNature = this.settings.getDevice().get(projectName).get(configName).startsWith("STM32MP1");
            // More than one core entry for the project marks it as dual core; a missing entry
            // counts as single core.
            boolean dualCoreNature = settings.getCpuCoreMap().get(projectName) != null && ((settings.getCpuCoreMap().get(projectName)).size() > 1);

            // If none of the three natures applies, the file is not parsed or rewritten at all.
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
                    // SHOW_ELEMENT limits the walk to elements, taken in document order.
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
                            
                            // Only the natures list directly under projectDescription is edited,
                            // but the loop still stops and writes at this first natures node.
                            Node parent = node.getParentNode();
                            String parentName = parent.getNodeName();
                            if (parentName.equals("projectDescription")) {
                                if (cppNature) {
                                	// Insert the nature of C++ language
                                	Node decl = document.createElement("nature");
                                	decl.setTextContent("org.eclipse.cdt.core.ccnature");
                                	// The C++ nature goes first in the list; the MPU and dual core
                                	// natures are appended after any existing ones.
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

                        // The output stream is opened only after all edits, because opening it
                        // truncates the project file.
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

	/**
	 * Compiler and linker define settings are not written by this generator.
	 */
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
	    // Only a .cproject whose configuration entry lists "Hex" as its first element is changed.
	    // The list must hold at least one element, or elementAt(0) throws.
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
                      // Every configuration in the file is edited, but only where a postbuildStep
                      // already exists; the hex step replaces the old command instead of being
                      // appended.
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
	    // A null map or a missing configuration entry leaves the file unchanged.
	    if ((!ext.equals(".cproject")) || (preBuildCmdMap == null)|| (preBuildCmdMap.containsKey(configName) == false)){
	    	return;
	    }
		String preBuildCmd =  preBuildCmdMap.get(configName);
		preBuildCmd = convertBuildCommand (preBuildCmd,projectFile);
		// The command is not added when the conversion yields an empty string.
		if (preBuildCmd.equals("")) {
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

                // Despite its name, this holds the pre-build command.
                String postBuildCommand = "";	               
				if (element != null) {
					// An existing pre-build step is kept and the new one chained after it. For
					// example, "a" and "b" become "a && b". Without an existing step, the new
					// command is set alone.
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
		if (postBuildCmd.equals("")) {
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
					// Unlike the pre-build case, a configuration without a postbuildStep attribute
					// gets no post-build command.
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
			// Tokens are split on single spaces and each is prefixed with one, so the result
			// starts with a space.
			for (String elt : buildCmd.split(" ")){
				if (elt.contains(".out")){
					// Any token holding ".out" is replaced by the build artifact path, with its
					// quotes and backslash escaped for the echo below.
					elt = "\\\"${CWD}\\\\${BuildArtifactFileName}\\\""; 
				}
				else if (elt.endsWith(".exe")){
					elt = "\\\"" + elt + "\\\""; 	
				}
			    sw4stm32BuildCmd += " " + elt;
			}

			// command line includes an executable to call
			if(sw4stm32BuildCmd.contains(".exe")){
				// The command is echoed into call_prg.bat in the working directory, which is then
				// run. For example, " \"t.exe\" -v" becomes echo " \"t.exe\" -v" > call_prg.bat &&
				// "${CWD}\call_prg.bat".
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

		// The original batch file is kept; only the SW4STM32 copy is rewritten.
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
				// An IAR target is switched to GNU. Any other line mentioning trans gets "-a GNU"
				// after each occurrence of "trans".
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
				// Lines are always written with CRLF endings, whatever the source used.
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
		// The rewritten temp file replaces the copy by delete and rename.
		oldFile.delete();

		File newFile = new File(tempFileName);
		newFile.renameTo(oldFile);

		// get the relative path of the post build file
		String sw4stm32BatchRelativeFile = "../" + 
				(new File (Functions.getParent(Functions.getParent(projectFile)))).toURI().
				relativize((new File(sw4stm32BatchFile)).toURI()).getPath();


		// get the relative path of the argument
		String arg = buildCmd.split(" ")[1];
		arg = arg.replace("EWARM", "SW4STM32");
		arg = arg.replace("MDK-ARM", "SW4STM32");
		arg = arg.replace("TrueSTUDIO", "SW4STM32");
		// Paths are made relative to the grandparent of the project file. A path outside it stays
		// absolute, because relativize then returns the path unchanged.
		String argRelative = (new File (Functions.getParent(Functions.getParent(projectFile)))).toURI().relativize(
				new File(arg).toURI()).getPath();

		// An argument equal to the base directory relativizes to an empty path, so "../" is used
		// instead.
		if (argRelative.equals("")){
			argRelative  = "../";
		}

		// The result is two quoted paths. For example, "../a/b_SW4STM32.bat" "../".
		sw4stm32BuildCmd = "\"" + sw4stm32BatchRelativeFile + "\" " ;
		sw4stm32BuildCmd += "\"" + argRelative + "\"";

		return sw4stm32BuildCmd;
	}
        
       	/**
       	 * Returns the first entry containing ".cproject" one level below projDir. Files directly
       	 * in projDir are not checked. The match order follows File.list, and the result is "" when
       	 * nothing is found or the directory cannot be listed.
       	 */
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
                                
      					// This is a substring match, so names that only contain ".cproject" also
      					// qualify.
      					if (fileLongName.contains(".cproject")){        			    			
      						return fileLongName;
      					}
      				}
              
      			}        
              }
      		return "";
	}
}
