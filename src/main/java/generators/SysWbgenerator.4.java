package generators;
import Util.Functions;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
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

import project.IFile;
import project.IGroup;

public class SysWbgenerator extends Generator{
	private String cpuCore = "";
	private String configName = "";
	private String swParentGroupName = "Application";

	@Override
	public void setGroups(Vector<IGroup> groups,Vector<String> configs, String filename) throws IOException{
		
        org.w3c.dom.Document xmlDocument;
        // The stream is opened before the try so that the finally block can close it. The document
        // is fully parsed before the same path is written back at the end.
        FileInputStream file = new FileInputStream(new File(filename));
        DocumentBuilderFactory builderFactory;
        builderFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            xmlDocument = builder.parse(file);
            String ext = Functions.getExtension(filename);
            // A ".cproject" file gets exclusions and libraries. Any other file is treated as a
            // ".project" file and gets linked resources.
            if (ext.contains(".cproject")){//handle toolchain file of SysWb
                String artifactName = "${ProjName}";
                if (!cpuCore.equals("")){
                    artifactName = "${ProjName}_" + cpuCore;
                }

                // Only the configuration whose artifactName matches is edited. With cpuCore "M4",
                // this looks for "${ProjName}_M4".
                String path2excluding = String.format("/cproject/storageModule/cconfiguration/storageModule/configuration[@artifactName='%s']/sourceEntries/entry", artifactName);

                Vector<String> excludedFiles = new Vector<String>();
                Vector<String> excludedGroups = new Vector<String>();
                // Without source entries, exclusions come from the group tree for configName. With
                // source entries, they are looked up per entry inside the loop below.
                if (!withSourceEntries){
                    excludedGroups = getExcludedGroups(groups, configName);
                    excludedFiles = getExcludedFiles(groups, configName);
                }
                NodeList excludingNodes = (NodeList)xPath.compile(path2excluding).evaluate(xmlDocument, XPathConstants.NODESET);
                for (int i = 0; i < excludingNodes.getLength(); i++) {
                    Node excludingNode = excludingNodes.item(i);
                    // Entries that have no excluding attribute are left untouched; nothing is
                    // added to them.
                    if (((Element)excludingNode).hasAttribute("excluding")){//add to exisiting excluded by configuration
                    	//if using source entries
                    	if (this.withSourceEntries){
                    		String currentSourceEntry = ((Element)excludingNode).getAttribute("name");
                    		// The lookup goes settings by project, then configuration, then entry
                    		// name. Both lists are set to the same vector.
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
                                // An existing entry is kept only if it is still excluded or names
                                // a startup file. Anything else is dropped, so it becomes included
                                // again.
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
                        // The list is split again after filtering so the appends below do not
                        // duplicate kept entries. An empty value splits to a single empty string.
                        existingExcluded = excludingVal.split("\\|");
                        existingExcluded_ = new Vector<String>(Arrays.asList(existingExcluded));
                        // Groups are appended before files, joined with "|". Example:
                        // "a|startup_x.s" with excluded group "b" becomes "startup_x.s|b".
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
                // Libraries are collected for configName and then written into the linker options.
                Vector<String> libs = getLibs(groups, configName);
                setLibs(libs, xmlDocument, filename);
            }
            else {
            	//handle projectfile in SysWb
                //add groups to linkedResources
                String path2link = "/projectDescription/linkedResources/link";
                NodeList linkkedResources = (NodeList)xPath.compile(path2link).evaluate(xmlDocument, XPathConstants.NODESET);
                // The first existing link serves as the template for new links. Its locationURI is
                // renamed to location because setFiles_ fills the location element.
                Node firstLinkNode = linkkedResources.item(0);
                Node linkNodeClone = null;
                if (firstLinkNode != null){
                    linkNodeClone = firstLinkNode.cloneNode(true);
                    Node loc_node = ((Element)linkNodeClone).getElementsByTagName("locationURI").item(0);
                    if (loc_node != null){
                        xmlDocument.renameNode(loc_node, null, "location");
                    }
                } else {
                    // With no link present, a fresh template is built using a location element.
                    linkNodeClone = createLinkNode(xmlDocument, "location");
                }
                // The template node is never inserted itself; only clones of it are appended.
                setFiles_(groups, xmlDocument, linkNodeClone, filename);
                //remove auto generated link nodes
                if (!this.update && firstLinkNode != null)
                	firstLinkNode.getParentNode().removeChild(firstLinkNode);
            }
            //save file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The default transformer is used, so the output carries no added indentation.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(xmlDocument);
            StreamResult result = new StreamResult(new File(filename));
            transformer.transform(source, result);
	} catch (ParserConfigurationException ex) {
		            // Errors are logged and not rethrown. The file is written back only when every
		            // step before the transform succeeded.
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


    private void setFiles_(Vector<IGroup> groups, org.w3c.dom.Document xmlDocument, Node linkNodeClone, String projectPath) throws XPathExpressionException, IOException{
        for (IGroup group : groups) {
        	//handle group files
            if (group.getFiles() != null){
                //make group id correct
                String groupID = group.getGroupID();
                // Group IDs from other toolchains are mapped to the SW4STM32 folder name, so that
                // "Application/EWARM" becomes "Application/SW4STM32".
                groupID = groupID.replace("EWARM", "SW4STM32");
                groupID = groupID.replace("MDK-ARM", "SW4STM32");
                // An empty group ending in SW4STM32 sets the parent name. For example,
                // "Application/SW4STM32" yields "Application".
                if (groupID.endsWith("SW4STM32") && (group.getFiles().isEmpty())){//if has no files
                    this.swParentGroupName = groupID.replaceAll("/SW4STM32$", "");
                }
                for (IFile grpFile : group.getFiles()) {
                	String fileExt = Functions.getExtension(grpFile.getPath());
                	// Archives and libraries are skipped here; setLibs adds them as linker options
                	// instead.
                	if (!fileExt.equals(".a") & !fileExt.equals(".lib")){//check if file is not archive or library
                		boolean fileExist = false;//to check if file is already exist in .cproject 
		            	String filePath = grpFile.getPath();
		            	String fileName = convertFileName(grpFile.getName(), filePath, projectPath);
		            	filePath = Functions.getParent(filePath) + Functions.separator + fileName;
		            	String fileID = groupID + Functions.separator + fileName;
		            	// On update, a link with the same name is left as it is, so a repeated run
		            	// adds no duplicate.
		            	if (update){
			            	//search if the file is exist to update
			        		String path2fileName = "/projectDescription/linkedResources/link[name='" + fileID + "']";
			        		Node fileNode = (Node)((NodeList)xPath.compile(path2fileName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			        		if (fileNode != null)fileExist = true;
		            	}
		            	if(!fileExist){
			            	filePath = Functions.changeFileStructure(filePath, '\\', Functions.separator.charAt(0));
			                filePath = Functions.changeFileStructure(filePath, '/', Functions.separator.charAt(0));
			                // Relative paths are rewritten against the project location. Each
			                // leading "../" raises the parent count, which starts at 1. For
			                // example, "../../Drivers/x.c" becomes
			                // "PARENT-3-PROJECT_LOC/Drivers/x.c", and "Src/main.c" becomes
			                // "PARENT-1-PROJECT_LOC/Src/main.c".
			                if (!filePath.startsWith("/") && !(new File(filePath).isAbsolute())){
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
			    			// Any extension not listed keeps type "1" (file).
			    			String type = "1";//file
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
			    			// New links always go into the first linkedResources element.
			    			xmlDocument.getElementsByTagName("linkedResources").item(0).appendChild(newFileNode);
		            	}
                	}
                }
            }
            //handle sub-groups
            if (group.getSubGroups() != null){
                // Sub-groups reuse the same template. Their IDs are built from their own group
                // IDs.
                setFiles_(group.getSubGroups(), xmlDocument, linkNodeClone, projectPath);
            }
        }
    }
	
	/**
	 * Both Debug and Release are edited, suffixed with cpuCore when it is set, for the C and the
	 * C++ linker.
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
	if (update){
		for (String libToRemove : settings.getFilesToRemove().get(projectName)){
			if (libToRemove.endsWith(".a") || libToRemove.endsWith(".lib")){
				libToRemove = Functions.changeFileStructure(libToRemove, '\\' , Functions.separator.charAt(0));//convert slashes
				// Library names carry a leading colon, the same form used when adding them below.
				String name = ":" + Functions.getFileName(libToRemove);
				String path = Functions.getParent(libToRemove);
				// This condition and prefix must match the ones applied when adding paths, so that
				// names and paths compare equal.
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
			
			Node libsNode = (Node)((NodeList)xPath.compile(path2LibNames).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			Node libPathNode = (Node)((NodeList)xPath.compile(path2LibPaths).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
			// A configuration and linker pair is skipped unless both the libs and the libPaths
			// options exist.
			if (libsNode != null & libPathNode != null){//remove listOptionValue
				NodeList libNamesNodes = ((Element)libsNode).getElementsByTagName("listOptionValue");
				Vector<String> existingLibNames = new Vector<String>();
				Vector<Node> libNameNodesToRemove = new Vector<Node>();
				if ( libNamesNodes != null){
					for (int i = 0; i < libNamesNodes.getLength(); i++){
						Node libNode = libNamesNodes.item(i);
						// Every listOptionValue is expected to have a value attribute.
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
					libName = ":" + libName;
					// A name is added only if it is neither present nor scheduled for removal.
					// Added names are recorded so repeats within libs are written once.
					if (!existingLibNames.contains(libName) & !libNamesToRemove.contains(libName)){
						//add to libs
						Element aNode = xmlDocument.createElement("listOptionValue");
						aNode.setAttribute("builtIn", "false");
						aNode.setAttribute("value", libName);
						libsNode.appendChild(aNode);
						existingLibNames.add(libName);
					}
            		// For relative paths, two extra ".." levels are prepended unless paths come
            		// from settings or source entries. For example, "../lib" becomes
            		// "../../../lib".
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
				// Removal happens after the loops because the NodeList from getElementsByTagName
				// is live. Removing while iterating would shift the indexes.
				for (int i = 0; i < libNameNodesToRemove.size(); i++){
					libsNode.removeChild(libNameNodesToRemove.elementAt(i));
				}
			}
		}			
	}
}

/**
 * A group is listed by its ID when configName is among its excluded configurations. Sub-groups are
 * searched whether or not the parent matched.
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
 * configName must be a key of sourceEntries; otherwise the lookup yields null. The excluded names
 * of all entries are flattened into one list.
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
 * Each excluded file is listed as its group ID, the separator and the file name, which is the form
 * compared against excluding entries.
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
 * A library with no excluded configurations is included for every configuration. Duplicates are
 * possible here; setLibs writes each name and path once.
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

}
