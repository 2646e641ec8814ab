package generators;

import Util.AllNodes;
import Util.Functions;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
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

import optimizations.Optimizations;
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

import selneRen.Families;

/**
 * Each method rewrites a project XML file in place: it parses the file, edits nodes, then writes
 * back to the same path. Failures are logged or printed, not thrown.
 */
public class SysWbgenerator extends Generator {
	/**
	 * When this is non-empty, configuration names get a "_" suffix and the custom board name is
	 * taken from projectName.
	 */
	private String cpuCore = "";

	@Override
	public void setOptimization(Map<String, String> devicesByConfig, String file) throws IOException {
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
		
		inputStream = new FileInputStream(file);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
 		is = new InputSource(reader);
		is.setEncoding("UTF-8");

		try {
			parser = new DOMParser();
			try {
				// These features keep the parser from resolving external entities or loading an
				// external DTD while reading the project file.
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

			for (Iterator<Map.Entry<String, String>> iter = devicesByConfig.entrySet().iterator(); iter.hasNext();) {
				m_optimize = iter.next();

				// An entry with an empty value changes nothing.
				if (!m_optimize.getValue().equals("")) {

					AllNodes nf1 = new AllNodes();
					// A fresh iterator for each entry walks every configuration whatever the key
					// is. With several non-empty values, the last one iterated is what stays in
					// the file.
					iterator = (NodeIteratorImpl) doc.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, nf1, true);

					current = iterator.nextNode();

					while (current != null) {
						final String configuration = "configuration";
						final String folderinfo = "folderInfo";
						final String tool = "toolChain";
						final String optim = "Optimization Level";
						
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
																			// The C prefix is set by default. For the G++ tool
																			// it is overwritten with the C++ prefix, so the
																			// value is a prefix plus the mapped level.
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

			// The Xerces DOM is turned into a JDOM document only so that XMLOutputter can
			// serialize it.
			XMLOutputter outputter = new XMLOutputter();
			// This opens the same file that was just parsed, and opening it truncates it, so it
			// has to stay after parsing.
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
						// Returning here skips the write, so the file is left as it was.
						if (startup.equals("")) {
							return false;
						}
					} else if (currentName.equals("linkedResources")) {
						// startup holds whatever projectDescription set earlier. If
						// linkedResources came first in document order, startup would still be
						// empty here.
						String startupName = swParentGroupName + "/SW4STM32/" + Functions.getFileName(startup);
						// one parent level for the project folder plus one per leading "../"
						int loc = 1;
						if (startup.contains("..")) {
							while (startup.contains("..")) {
								loc++;
								startup = startup.replaceFirst("\\.\\./", "");
							}
						} else {
							startup = Functions.getFileName(startup);
						}
						// Worked example: "../../Src/startup_x.s" loses two "../", so loc goes
						// from 1 to 3 and the location becomes
						// "PARENT-3-PROJECT_LOC/Src/startup_x.s". A path with no ".." keeps only
						// Functions.getFileName(startup), always at PARENT-1.
						startup = "PARENT-" + Integer.toString(loc) + "-PROJECT_LOC/" + startup;
						if (update) {
							for (int i = 0; i < current.getChildNodes().getLength(); i++) {
								Node linkNode = current.getChildNodes().item(i);
								// In update mode every element child of linkedResources must have
								// a name child. Only the first one whose name contains "startup_"
								// gets its name and location replaced.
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
							// A new link is inserted as the first child of linkedResources.
							current.insertBefore(newLink, current.getFirstChild());
						}
						startupisset = true;
						// Only the first linkedResources element is handled.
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
	public void setCPU(Map<String,String> cpu, Map<String,String> cpuCoreByConfig, String cprojectPath)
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
				String cpucore = Families.getCPUFamiy(cpu.get(configName),devicedb);
				
				if(cpuCoreByConfig != null){
					if(cpuCoreByConfig.containsKey(configName)){
						String cpuCoreUser = cpuCoreByConfig.get(configName);
						if(cpuCoreUser != null){
							// A user core choice overrides the family core. "M4" is tested before
							// "M0+", and any other value keeps the family core.
							if(cpuCoreUser.contains("M4")){
								cpucore = "Cortex-M4";
							}else if (cpuCoreUser.contains("M0+")){
								cpucore = "Cortex-M0+";
							}
						}
					}
				}
				
				// Example: "Cortex-M4" becomes "ARM Cortex-M4".
				cpucore = "ARM " + cpucore;

				// Configurations are matched by name, "Debug" and "Release". When cpuCore is
				// non-empty, "_" plus its value is appended, e.g. "Debug_X".
				for (String n : cnames) {
					if (!cpuCore.equals("")) {
						n += "_" + cpuCore;
					}
					String path2core = String.format("/cproject/storageModule/cconfiguration/"
							+ "storageModule/configuration[@name='%s']/folderInfo/toolChain/option[@name='Core']/listOptionValue", n);
					NodeList corenode = (NodeList) xPath.compile(path2core).evaluate(doc, XPathConstants.NODESET);
					// The Core option must hold exactly two listOptionValue entries, otherwise it
					// is left as is. For "ARM Cortex-M4" the first entry gets that string and the
					// second gets "CM4".
					if (corenode.getLength() == 2) {
						((Element) corenode.item(0)).setAttribute("value", cpucore);
						((Element) corenode.item(1)).setAttribute("value", cpucore.replace("ARM Cortex-", "C"));
					}
				}
			}

			// The file is written back even when the extension check failed. In that case its
			// content is unchanged.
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
		// Example: with customfile "MyBoard", the file read and rewritten is "MyBoard.xml" in the
		// parent path of file.
		String customfile1 = path + Functions.getSeparator() + customfile + ".xml";
		InputStream inputStream = new FileInputStream(customfile1);
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		if (new File(customfile1).exists()) {
			OutputStream out = null;
			String debugprobe = "";
			// The probe is the dbg value for defaultconfig, upper-cased. It stays empty if any
			// part is missing, and then dbgIF keeps its text.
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
					// Until the first dbgIF, every board element gets customfile as its id and
					// every name element gets it as text.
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
				// The output replaces the file that was just parsed, so it has to be opened only
				// after parsing is done.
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
	public void setCpuClock(Map<String,String> cpuClockByConfig, Map<String,String> cpucore, String file) throws IOException {
		
	}
	
  	@Override
	public void setDeviceType(Map<String,String> devicesByConfig, Map<String,String> cpuCoreByConfig, Vector<String> config, String file) throws IOException {
		
		OutputStream out = null;

		// config must hold at least one entry. The first entry is the default configuration passed
		// to setDeviceBoard as include.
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
													// Families.mcu is static and shared. It falls back
													// to "default" when no family name is found.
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
			// The output truncates the file that was parsed above, so it must stay after the tree
			// walk.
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
	
	/**
	 * Default board file name. setDeviceBoard overwrites it, and setDebugOptions reads it.
	 */
	String customfile = "custom";
	private String configName = "";
	private String swParentGroupName = "Application";

	public void setDeviceBoard(Element eltboard, String ioc,String include) throws IOException {
		
		String boardname = eltboard.getAttribute("name");
 		
		// customfile is a field that setDebugOptions reads to build the board file name, so that
		// name depends on this method having run first.
		if(!cpuCore.equals("")){
			customfile = projectName;
		}else{
			customfile = include;
			// Example: "My Board Configuration" ends in "Configuration", so it becomes "MyBoard".
			// A single word such as "Nucleo" is kept as is.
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
		// Only the option whose name attribute is "Board" gets a value.
		if (boardname.equals("Board")) {
			final String valuenodename = "value";
			String boardName = Families.getDeviceBoard(include);
			Families.board = boardName;
			String board2set = boardName;
			eltboard.setAttribute(valuenodename, board2set);
			
			// Only a "custom" board is renamed to the derived name. The custom board is created
			// only outside update mode.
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

	
}
