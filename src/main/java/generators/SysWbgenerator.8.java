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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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

public class SysWbgenerator extends Generator
{
	private String cpuCore ="";
	private String configName = "";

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

					// The prefix is the text before the first '$'. Every id with the same prefix
					// gets the same random UID, whether it appears in "id" or in "instanceId" and
					// on whichever element.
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

					// Each ';'-separated part is cut at its own first '$', so every part is
					// expected to carry one.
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
					// Removes the ';' the loop added after the last part.
					id_value = id_value.substring(0, id_value.length()-1);
					currentElement.setAttribute("instanceId", id_value);
				}


				current = iterator.nextNode();
			}
			// The whole DOM, with its changes, is converted to JDOM and written back over the file
			// it was read from. The stream is closed in finally.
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
			// The project name replaces the placeholder only when both the CPU core and the
			// project name are set; otherwise the configuration name is used.
			if(!cpuCore.equals("") && !projectName.equals("")) {
				s1 = projectName;

			}
			Node current = iter.nextNode();
			while (current != null)
			{
				String s = current.getNodeName();
				Element element = (Element) current;
				// Only "project" elements are changed, and only the $(PROJECT_NAME) text inside
				// their id.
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

		// contains() rather than equals(), so both ".uvproj" and ".uvprojx" match; any other
		// extension leaves the file untouched.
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
					// The group name has to match exactly. Only the first such group is handled,
					// because the outer break at the end runs whether or not a startup file was
					// found.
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

								// Only the first file whose name contains "startup_" is changed,
								// and its path becomes the bare file name with no folder.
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
		// The parser's result is keyed by project name, then by configuration name, giving each
		// configuration's linker file path.
		Map<String, String> linkerFromProject = (Map) swParser.getLinkerFromProjectFile().get(projectName);

		if(linkerFromProject!=null && !linkerFromProject.isEmpty()) {

			// This loop variable hides the configName field, so inside the loop it is the
			// configuration key from the project file.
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
					// Regions are read by position in the map's insertion order: key 0 is the
					// first RAM, 1 the second RAM, 2 the first ROM and 3 the second ROM. Each
					// vector holds the start at index 0 and the hex size at index 1, and the map
					// needs at least four keys.
					if(!mem.get(mem.keySet().toArray()[0]).isEmpty())
					{
						ram1Start = mem.get(mem.keySet().toArray()[0]).elementAt(0);
						ram1SizeHex = mem.get(mem.keySet().toArray()[0]).elementAt(1);
						ram1SizeHex = ram1SizeHex.replace("0x", "");
						// The stored size is read as the last offset, so one is added before
						// converting to KiB; for example "0x1FFFF" gives (131071 + 1) / 1024 = 128
						// and becomes "128K". The hex text has to fit in a positive int for
						// parseInt.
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
					// An empty second RAM or ROM region adds no warning; its start and size stay
					// "" and are written that way into any matching line.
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
					// Backslashes become the platform separator and every "../" is dropped. The
					// path is then resolved against the project file's folder.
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
								// Scanner strips the line terminator, so every output line ends in
								// "\r\n", whatever the input used.
								line = sc.nextLine() + "\r\n";

								String memAccess = "";
								// The access flags are kept only when the line has exactly one
								// ':'. For "RAM (xrw)      : ORIGIN = ..." this leaves "xrw", the
								// text between the parentheses. Otherwise it is "" and the
								// rewritten line gets empty parentheses.
								if (line.split(":").length == 2)
								{
									memAccess = line.split(":")[0];
									memAccess = memAccess.replaceAll(".*\\(", "");
									memAccess = memAccess.replaceAll("\\).*", "");
								}

								// startsWith with the " (" suffix keeps "RAM (" from matching
								// "RAM1 (", and an indented line is never matched. RAM and RAM1
								// both take the first RAM region, and FLASH and FLASH1 both take
								// the first ROM region.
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
						// The patched copy is written beside the original and then renamed over it
						// once the original is deleted, so a partly written file never takes the
						// linker file's name.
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
			// Nothing is changed unless this generator's configuration maps to "Library" and the
			// file is a .cproject.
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
									// Only configuration elements that already carry
									// buildArtefactType are switched to a static library with
									// extension "a". Their post-build steps are cleared too.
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

}
